/*
 * Turns recorded user sessions into ranked test cases. getTestCaseInfo parses a JSON filter;
 * getNavigationTreeData then queries session, page and user-action rows ordered by session, page
 * instance and time. createNavigationTree groups those rows per session, or per transaction, and
 * hands each group to updateNavigationTree, which merges it into a tree of page, action and
 * grouped-action nodes under rootNode, counting exits and keeping session ids. generateUniqSeq
 * walks that tree depth first and turns each node with enough exits into a TestCaseInfo, with page
 * tags and an estimated time, unless its folded step text already appears in seqHashList;
 * updatePri then ranks the cases into P1 to P5 by weight. The tree, tag list, hash list and
 * running time are instance fields, so the steps must run in this order on one instance.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.db.NVTimeFilter;
import com.dorrerio.nv.dto.NVTestGenerationDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVQueryUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class NVTestCaseService {
  
    /**
     * Name passed to each log call in this class as the source of the message.
     */
    String className = "NVTestCaseService";
    
    private Gson gson = new Gson();
    
    private JsonParser parser = new JsonParser();
    
    private NVTimeFilter timefilter;
    
    /**
     * Cap on duplicateSidList per tree node; 0 means the default cap of 5 applied in
     * updateNavigationTree.
     */
    int maxDuplicateSids = 0;
    
    /**
     * Minimum exitCount a tree node needs before generateUniqSeq turns its path into a test case;
     * generateUniqSeq may override it from nt.replay.exitcount, but never to less than 1.
     */
    int replayExit = 1;
    
    boolean logDuplicateSID = false; //should we log duplicate sid or not
    
    /**
     * Copied from the filter; when set, a change of transaction id also closes a group in
     * createNavigationTree, and updateNavigationTree cuts action chains at closing actions or long
     * gaps.
     */
    boolean transaction;
    
    /**
     * Copied from the filter; when set, updateNavigationTree puts all but the last action of a
     * page into one grouped within-page node instead of chaining every action.
     */
    boolean transit;
    
    String nvClientId = "";
    
    /**
     * Percentile cut-offs for P1 to P4, which updatePri checks in this order; a rank below all of
     * them gives P5. Positive threshold values from the filter replace these defaults slot by
     * slot.
     */
    int priorityThreshold[] = {95, 80, 50, 25};
    
    private JsonObject filtersjson = null;
    
    private boolean onlyFindSessions;
    private boolean isFilteredSessGenerated;
    
    /**
     * When false, createNavigationTree counts the result rows first and logs progress; when true,
     * it counts processed groups in processedRawRecordCount instead.
     */
    private boolean oldMode = false;

    /**
     * Number of session or transaction groups read by createNavigationTree, counted whether or not
     * a group passes the event filter.
     */
    private long rawCount = 0;
    
    long processedRawRecordCount = 0;
    
    /**
     * Root of the navigation tree; iterateAndAddTr recognises its pageid of -2 and never pushes a
     * step for it.
     */
    private PageNode rootNode = new PageNode(-2);
    /**
     * Filled only at the end of createNavigationTree, together with an extra 0 to 0 entry;
     * addIntoSequence and iterateAndAddTr read it, so the tree must be built first.
     */
    HashMap<Integer, Long> averagePageLoadTime; // key is pageid, value is the average time to load
    HashMap<String, List<Page>> pagesList = new HashMap<String, List<Page>>();
    private HashMap<String, PageNode> pageNodeList = new HashMap<>();
    
    private NVTestGenerationDTO testCaseFilterObj = null; 
    
    NVQueryTable nvquerytable = new NVQueryTable();

    Fold fold = new Fold();
    /**
     * Result list, rebuilt by generateUniqSeq and reordered in place by updatePri; it is null
     * until generateUniqSeq runs.
     */
    private ArrayList<TestCaseInfo> uniqTestCaseMap = null;
    
    private NVReportQuery nvReportQuery = new NVReportQuery();
    /**
     * Tags keyed by name; assignSinglePageTag adds a single-page tag for each new page name and
     * assignPageGroupTag scans every entry, so tags accumulate across test cases.
     */
    HashMap<String, TagInfo> tagList = new HashMap<>();
    
    /**
     * Buffer for the folded step text of the node being checked in iterateAndAddTr.
     */
    StringBuilder seqTextBuilder = new StringBuilder();
    
    /**
     * Folded copy of the current path, cleared after each hash check.
     */
    ArrayList<Fold.SeqInfo> foldedSeq = new ArrayList<Fold.SeqInfo>();
    
    String seqText = "";
    int seqhash;
    /**
     * Hashes of folded step texts already turned into test cases. A path whose text hashes to a
     * listed value is skipped, so two different texts with equal String hashes count as one.
     */
    ArrayList<Integer> seqHashList = new ArrayList<Integer>();
    
    /**
     * Running estimate for the path currently on the depth-first stack: addIntoSequence adds each
     * step's cost and iterateAndAddTr subtracts it again when leaving the node.
     */
    long estimateTime = 0;
    
    
    /**
     * Runs the whole pipeline for one JSON filter: parse it, build the tree from the database,
     * collect unique paths, then assign priorities. Any exception is logged and the list built so
     * far is returned, which is null if the failure happens before generateUniqSeq.
     */
    public  ArrayList<TestCaseInfo>  getTestCaseInfo(String filtersObj) {
      Log.debugLog(className, "getTestCaseInfo", "", "", "Method Start ");
      
      if(Log.getDebugLevel() > 2)Log.debugLog(className, "getTestCaseInfo", "", "", "filterCriteria => "+filtersObj);
      
      try {
        
        // A filter that is not a JSON object throws ClassCastException here and ends up in the
        // catch below.
        filtersjson = (JsonObject) new JsonParser().parse(filtersObj);
        Log.debugLog(className, "getTestCaseInfo", "", "", "filtersjson => "+filtersjson);
        testCaseFilterObj = gson.fromJson(filtersjson, NVTestGenerationDTO.class);
        Log.debugLog(className, "getTestCaseInfo", "", "", "testCaseFilterObj => "+testCaseFilterObj);
        // timeFilter supplies the query window; if it is missing, Gson yields null and
        // getNavigationTreeData fails inside its own catch, leaving the tree empty.
        timefilter = gson.fromJson(filtersjson.getAsJsonObject("timeFilter"), NVTimeFilter.class);
        Log.debugLog(className, "getTestCaseInfo", "", "", "timefilter => "+timefilter);
        // Only positive values replace a threshold, so 0 or a negative value keeps the default of
        // 95, 80, 50 or 25 for that slot.
        if(testCaseFilterObj.getpTh1() > 0) priorityThreshold[0] = testCaseFilterObj.getpTh1();
        if(testCaseFilterObj.getpTh2() > 0) priorityThreshold[1] = testCaseFilterObj.getpTh2();
        if(testCaseFilterObj.getpTh3() > 0) priorityThreshold[2] = testCaseFilterObj.getpTh3();
        if(testCaseFilterObj.getpTh4() > 0) priorityThreshold[3] = testCaseFilterObj.getpTh4();
        
        if(Log.getDebugLevel() > 2)Log.debugLog(className, "getTestCaseInfo", "", "", "priorityThreshold => "+ Arrays.toString(priorityThreshold));
        nvClientId = Config.getClientId();
        Log.debugLog(className, "getTestCaseInfo", "", "", "nvClientId => "+nvClientId);
        transaction = testCaseFilterObj.isTransaction();
        transit = testCaseFilterObj.isTransit();
        
        Log.debugLog(className, "getTestCaseInfo", "", "", "transit => "+transit);
        
        // Builds the tree under rootNode; this must happen before generateUniqSeq, which walks the
        // tree and reads averagePageLoadTime.
        getNavigationTreeData(testCaseFilterObj, timefilter, null);
        
        Log.debugLog(className, "getTestCaseInfo", "", "", "getNavigationTreeData done ");
        
        printNavigationTree();
        
        Log.debugLog(className, "getTestCaseInfo", "", "", "printNavigationTree done ");
        
        generateUniqSeq();
        
        Log.debugLog(className, "getTestCaseInfo", "", "", "uniqTestCaseMap size => "+uniqTestCaseMap.size());
        
        Log.debugLog(className, "getTestCaseInfo", "", "", "Printing uniq test case map:");
        
        for (TestCaseInfo testCaseInfo : uniqTestCaseMap) {
          
          Log.debugLog(className, "getTestCaseInfo", "", "", "TestCaseInfo priority: " + testCaseInfo.priority);
          Log.debugLog(className, "getTestCaseInfo", "", "",  testCaseInfo.weight + " | " + testCaseInfo.sequence.stream().map(step -> step.toString()).collect(Collectors.joining(" -> ")));
    
        }
        
        // Sorting happens here, between the two logging loops, so the first loop shows insertion
        // order and the second shows ascending weight.
        updatePri();
        
        for (TestCaseInfo testCaseInfo : uniqTestCaseMap) {
          
          Log.debugLog(className, "getTestCaseInfo", "", "", "TestCaseInfo updated priority: " + testCaseInfo.priority);
          Log.debugLog(className, "getTestCaseInfo", "", "",  testCaseInfo.weight + " | " + testCaseInfo.sequence.stream().map(step -> step.toString()).collect(Collectors.joining(" -> ")));
    
        }
      }catch (Exception e) {
        Log.errorLog(className, "getTestCaseInfo", "", "", "Exception in getTestCaseInfo: " + e.getMessage());
        e.printStackTrace();
      }
      
      return uniqTestCaseMap;
      
    }
    
    /**
     * Sorts the cases by weight (their node's exitCount) in ascending order and gives each one a
     * priority from its rank percentile (i+1)*100/n, using integer division. The first threshold
     * reached decides P1 to P4; reaching none gives P5. With the defaults and n=10: rank 10 gives
     * 100, so P1; rank 9 gives 90, so P2; rank 5 gives 50, so P3; rank 3 gives 30, so P4; rank 2
     * gives 20, so P5. Collections.sort is stable, so equal weights keep their insertion order.
     */
    public  void updatePri() {
     
      Collections.sort(uniqTestCaseMap, new Comparator<TestCaseInfo>() {
        @Override
        public int compare(TestCaseInfo a1, TestCaseInfo a2) {
            return a1.weight - a2.weight;
        }
      });
    
      int n = uniqTestCaseMap.size();
      
      for(int i = 0; i < n; i++) {
        
        int j = 0;
        for(j = 0; j < priorityThreshold.length; j++) {
          
          // Thresholds are tried from P1 downwards, so they must be in descending order for the
          // bands to nest.
          if((i+1)*100/n >= priorityThreshold[j]) {
            uniqTestCaseMap.get(i).priority = "P" + (j+1);
            
            break;
          }
        }
        
        // Falling through every threshold leaves j equal to the array length, which gives P5 with
        // four thresholds.
        if(j == priorityThreshold.length) uniqTestCaseMap.get(i).priority = "P" + (priorityThreshold.length + 1);
        
      }
    }
      
      /**
       * Starts a fresh result list and walks the tree from rootNode. seqHashList is not cleared,
       * so paths seen by an earlier call on this instance still count as duplicates.
       */
      public void generateUniqSeq() {
        
        uniqTestCaseMap = new ArrayList<TestCaseInfo>();
        
        // A non-numeric nt.replay.exitcount makes parseInt throw NumberFormatException, which
        // reaches the catch in getTestCaseInfo. Values below 1 are raised to 1, so a node with no
        // exits never becomes a test case.
        if (!Config.getValue("nt.replay.exitcount").equals("")) {
          this.replayExit = Integer.parseInt(Config.getValue("nt.replay.exitcount"));
          if(replayExit < 1) {
            replayExit = 1;
          }
          Log.debugLog(className, "generateUniqSeq", "", "", "replayExit count is:" + replayExit);
        }
        iterateAndAddTr(rootNode, null);
        
      }
      
      /**
       * Depth-first walk that keeps the current root-to-node path in seq and uses it as a stack.
       * Each node pushes its step, may emit a test case, recurses into its children with the same
       * list, then pops its step. Passing null starts a new path.
       */
      public void iterateAndAddTr(PageNode node, ArrayList<Fold.SeqInfo> seq) {

        if (seq == null) seq = new ArrayList<Fold.SeqInfo>();
        
        if (node.pageid != -2)
          addIntoSequence(node, seq);
        
        // A node at which at least replayExit sessions ended is a candidate. Its path is folded
        // from a copy, so seq itself stays unchanged for the children.
        if(node.exitCount >= replayExit) {
          
          foldedSeq = fold.foldSeq(new ArrayList<Fold.SeqInfo>(seq));
          
          for (Fold.SeqInfo seqInfo : foldedSeq) {
            // Grouped within-page steps are left out of the text, so two paths that differ only in
            // those steps hash the same and only the first becomes a test case.
            if (seqInfo.type.equals("withinAction")) {
              continue;
            }
            seqTextBuilder.append(seqInfo.toString());
            
          }
          
          seqText = seqTextBuilder.toString(); 
          seqhash = seqText.hashCode();
          // seqTextBuilder is reused as a field buffer and must be emptied before the next node builds its
          // text.
          seqTextBuilder.setLength(0);
          
          // The test case stores the raw path seq, not the folded one; the folded text only
          // decides whether the path is new.
          if (!seqHashList.contains(seqhash)){
              seqHashList.add(seqhash);
              addtestcase(node, seq);
              foldedSeq.clear();
          }
          else {
              foldedSeq.clear();
              if(Log.getDebugLevel() > 3)Log.debugLog(className, "iterateAndAddTr", "", "", "duplicate hash for sequence is : " + seqhash);
          }
          
        }
        
        // Children see this node's step on the stack, and estimateTime still includes its cost,
        // because the pop below runs only after them.
        if(node.children != null) {
          for(int i = 0; i < node.children.size(); i++) {
            iterateAndAddTr(node.children.get(i), seq);
          }
        }
        
        // leaving this node: take its step and its estimated time back out of the sequence
        if (node.pageid != -2) {
          // The last element is this node's own step, because every child has already popped what
          // it pushed.
          Fold.SeqInfo curseq = seq.get(seq.size() - 1);
          
          if (curseq.type.equals("page")) {
            // The page id is recovered from the stored page name, so this subtraction matches the
            // earlier addition only when getPageId maps the name back to the id that
            // addIntoSequence used.
            int pageid = nvReportQuery.getPageId(curseq.name);
            estimateTime -= averagePageLoadTime.get(pageid);
          }
          else {
            // Within-page and action steps both added 1000 in addIntoSequence.
            estimateTime -= 1000;
          }
          
          seq.remove(seq.size() - 1);
        }
      }
      
    /**
     * Pushes the step for one node and adds its cost: a page adds that page's average load time,
     * while a grouped within-page node or an action adds 1000.
     */
    private void addIntoSequence(PageNode node, ArrayList<Fold.SeqInfo> seq) {
      
      if (node.type == PageNode.PAGE) {
        String pageName = nvReportQuery.getPageName(node.pageid);
        seq.add(new Fold.SeqInfo("page", pageName, null, -1, null, null));
        estimateTime += averagePageLoadTime.get(node.pageid);
      }
      else if (node.type == PageNode.WITHIN_PAGE_ACTION) {
        seq.add(new Fold.SeqInfo("withinAction", node.withinPageActions));
        estimateTime += 1000;
      }
      else {
        if (node.actioncount > 1) {
          // A repeated action carries its count in front of the selector, for example count 3 and
          // selector #save give 3:#save, so repeats change the step text and its hash.
          seq.add(new Fold.SeqInfo("action", node.elementname, "" + node.actioncount + ":" + node.cssSelector, node.actionType, node.value, node.attr));
        } else {
          seq.add(new Fold.SeqInfo("action", node.elementname, node.cssSelector, node.actionType, node.value, node.attr));
        }
        estimateTime += 1000;
      }
    }
    
    /**
     * Records the current path as a test case. weight is the node's exit count and estimatedTime
     * is the running total for this path. sidList and duplicateSidList are assigned by reference,
     * so the case shares the node's own lists. idx is the list position at insertion, which the
     * later sort in updatePri does not update.
     */
    private void addtestcase(PageNode node, ArrayList<Fold.SeqInfo> seq) {

      TestCaseInfo tcase = new TestCaseInfo();
      
      tcase.weight = node.exitCount;
      tcase.sequence = new ArrayList<>(seq);
      
      int cnt = 0;
      // Single-page tag ids come first in tags, followed by page-group tag ids.
      int []singlePageTags = assignSinglePageTag(tcase);
      int[] pageGroupTags = assignPageGroupTag(tcase);
      
      int[] allTags = new int[singlePageTags.length + pageGroupTags.length];
      
      for(int i = 0; i < singlePageTags.length; i++) allTags[i] = singlePageTags[i];  
       
      for(int i = 0; i < pageGroupTags.length; i++) allTags[i + singlePageTags.length] = pageGroupTags[i];
      
      tcase.tags = allTags;
      tcase.sidList = node.sidList;
    
      tcase.estimatedTime = estimateTime;
      tcase.duplicateSidList = node.duplicateSidList;
      tcase.idx = uniqTestCaseMap.size();
        
      uniqTestCaseMap.add(tcase);
        
    }
    
    /**
     * Collects the distinct page names in the path, in first-seen order, and returns the id of
     * each name's tag, creating a one-page tag in tagList for any name seen for the first time.
     */
    public int[] assignSinglePageTag(TestCaseInfo testCase) {
      
      ArrayList <Integer> tagid = new ArrayList<Integer>();     
      // The array holds size/2+1 names. A page step beyond that throws
      // ArrayIndexOutOfBoundsException, which the empty catch absorbs, so that page gets no tag;
      // for three steps that are all pages, the array holds two and the third page is dropped.
      String []s = new String[testCase.sequence.size()/2 + 1];
      
      int i = 0;
      for (Fold.SeqInfo step : testCase.sequence) {
        
        if(step.type.equals("page")) {
          
          try {
          if (step.name != null) { 
          s[i++] = step.name;
          }
          }
          catch(Exception e) {
          }
          
        }      

      }
      
        //code to find unique elements from array
        Set<String> set = new LinkedHashSet<>(Arrays.asList(s));
        // Unfilled slots are null; the set keeps at most one null, and the loop below skips it.
        s = set.toArray(new String[set.size()]);
        
        for(int c = 0; c < s.length; c++) {
          String pageName = s[c];
          
          if(pageName != null) {
            TagInfo ti = tagList.get(pageName);
            if(ti == null ) {
              ArrayList <Fold.SeqInfo> tagSeq = new ArrayList<Fold.SeqInfo>();
              Fold.SeqInfo seqi = new Fold.SeqInfo();
              
              seqi.name = pageName;
              seqi.type = "page";
              
              tagSeq.add(seqi);
              // New tags keep type 0, which equals SINGLE_PAGE, so assignPageGroupTag does not
              // match them.
              ti = new TagInfo(pageName, tagSeq, (short)(0));
              tagList.put(pageName, ti);
            }
            
            if(ti != null )
            tagid.add(ti.id);  
            }
        }

      int []ret = new int[tagid.size()];
        
      for(int j = 0; j < tagid.size(); j++) ret[j] = tagid.get(j);
      
      return ret;   

    
    }
    
    /**
     * Returns the ids of every PAGE_GROUP tag in tagList that fits the path. With followSeq 1 the
     * tag's steps must appear in order; otherwise flag chooses between any-step and all-steps
     * matching. Ids come out in HashMap iteration order.
     */
    public int[] assignPageGroupTag(TestCaseInfo  testCase) {

      ArrayList <Integer> tagids = new ArrayList<Integer>();

      ArrayList<Fold.SeqInfo> s = testCase.sequence;
      
      for(String tagName: tagList.keySet()) {
        TagInfo ti = tagList.get(tagName);
        if(ti.type == TagInfo.PAGE_GROUP) {
          if(ti.followSeq == 1) {
            if(matchSequence(ti.sequence, s))
                 tagids.add(ti.id);
            else continue;
          }
          else {
            if(matchedInAll(ti.sequence, s, ti.flag))
                  tagids.add(ti.id);
          }
          
        }
      }
      
        int []ret = new int[tagids.size()];
        
        for(int j = 0; j < tagids.size(); j++) ret[j] = tagids.get(j);
        
        return ret; 
    }
    
    /**
     * True when every step of the tag sequence seq is found in s at or after the position of the
     * previous match. A step matches when the types are equal and the tag's name and id are each
     * null or equal. An empty seq always matches; a non-empty seq never matches an empty s.
     */
    private boolean matchSequence(ArrayList<Fold.SeqInfo> seq, ArrayList<Fold.SeqInfo> s) {
      
      int index = 0;
      int id = 0;
      for(id = 0; id < seq.size(); id++) {
        Fold.SeqInfo si = seq.get(id);
        for(; index < s.size(); index++) {
          Fold.SeqInfo step = s.get(index);

          if(step.type.equals(si.type) && (si.name == null || si.name.equals(step.name))
              && (si.id == null || si.id.equals(step.id))) {
            // index is not advanced past the match, so a single step of s can satisfy consecutive
            // tag steps; for example, the tag [page A, page A] matches a path that holds page A
            // once.
            break;
          }
            
        }
        // Reaching the end of s means this tag step was not found, so id stays below seq.size()
        // and the result is false.
        if(index == s.size()) break; 
      }
      
      if(id == seq.size()) return true;
      
      return false;
      
    }
    
    /**
     * With flag 1, returns true as soon as any tag step matches any path step. With flag 0,
     * returns true only if every tag step matches somewhere, in any order. Any other flag value
     * gives false. For an empty seq, flag 0 gives true and flag 1 gives false.
     */
    private boolean matchedInAll(ArrayList<Fold.SeqInfo> seq, ArrayList<Fold.SeqInfo> s, int flag) {
    
      for(int id = 0; id < seq.size(); id++) {
        Fold.SeqInfo si = seq.get(id);
        int f = 0;
        for(int index = 0;index < s.size(); index++) {
          Fold.SeqInfo step = s.get(index); 
      
          if(step.type.equals(si.type) && (si.name == null || si.name.equals(step.name))
              && (si.id == null || si.id.equals(step.id))) {
            f = 1;
            if(flag == 1) return true;
          }

        }
        
        if(flag == 0 && f == 0) {
          return false;
       
        }
        
        
      }
      if(flag == 0) return true;
      
      return false;   
    
    }    
    
    /**
     * Converts the filter's millisecond window to seconds shifted by Config.getCavEpochDiff(),
     * runs the navigation query and builds the tree from its rows. Errors are only logged, and the
     * tree stays as far as it was built.
     */
    public void getNavigationTreeData(NVTestGenerationDTO testCaseFilterObj, NVTimeFilter timefilter, String filteredSid) {
      
      if(Log.getDebugLevel() > 1)Log.debugLog(className, "getNavigationTreeData", "", "", "Method Start ");

      long totalRawSess = 0l;
      
      ResultSet rs = null;
      try {
        
        // For example, 5000 ms becomes 5 s before the epoch offset is subtracted.
        long starttime = timefilter.getStartTimeInMS()/1000;
        starttime -= Config.getCavEpochDiff();
        
        long stoptime = timefilter.getEndTimeInMS()/1000;
        stoptime -= Config.getCavEpochDiff();
       
        long queryCreationStartTime = System.currentTimeMillis();

        String query = createNavigationQuery(starttime, stoptime, testCaseFilterObj);
        
        Log.debugLog(className, "getNavigationTreeData", "", "", "query=> "+query);
        
        // These are the tables getStnQuery may rewrite for the time range; when its query yields
        // no result set, the unchanged query runs directly instead.
        String partitionTableArr[] = {"RUMSESSIONTABLE", "RUMPAGETABLE", "NVCUSTOMMETRICSTABLE", "NVEVENTSRECORDTABLE", "NVPAGEAGGREGATETABLE", "NVSESSIONAGGREGATETABLE", "nvjserrortable", "nvusertimingtable","NVSessEntryPgAggTable","rumuseractiontable"};

        rs = DBConnectionManager.executeQuery(NVQueryTable.getStnQuery(query, starttime, stoptime, partitionTableArr));

        if(rs == null) {
          rs = DBConnectionManager.executeQuery(query);
        }

        long queryCreationTime = System.currentTimeMillis() - queryCreationStartTime;

        Log.debugLog(className, "getNavigationTreeData", "", "", "Final Query: "+query);
        
        // createNavigationTree closes rs in its finally block.
        createNavigationTree(rs, filteredSid);
        
        //calculate raw records count
        totalRawSess = CalculateRawRecordCount(starttime, stoptime, testCaseFilterObj.getRemoteAddress(), Config.getClientId());
        
        
      }catch(Exception e) {
        Log.errorLog(className, "getNavigationTreeData", "", "", "Exception in creating navigation tree query: " + e.getMessage());
      }
     
    }
    
  /**
   * Reads rows ordered by sid, pageinstance and timestamp and groups them. A change of sid, or of
   * transaction id in transaction mode, closes the current group and passes it to
   * updateNavigationTree; a change of page instance starts a new Page; any other row adds an
   * action to the current Page. It also sums load times per page id into averagePageLoadTime.
   * Because sid and prevTranId start as null, the first row takes the page-instance branch unless
   * its pageinstance is -1.
   */
  private void createNavigationTree(ResultSet rs, String filteredSid) {
      
      if(Log.getDebugLevel() > 3)Log.debugLog(className, "createNavigationTree", "", "", "Method Start ");
      
      String sid = null,  transactionId = null ,currsid = null;
      
      int currpageid = -1, pageid = 0, pageinstance = 0, idtype = 0;
      
      int count = 0, totalSess = 0;
    
      String eventIdList = null;
      
      List<Page> pageInfolist = new ArrayList<Page>();
      
      // Placeholder that gives the same-page branch a Page to add to before any real page has been
      // read.
      Page pageInfo = new Page("-1", -2, -1, null, -1, null, -1, null, 0, 0, null); 
      
      String referrer = null, pagestatelist = null, url = null, elementname = null, attr = null;
      
      int templateId = -1, navtype = -1;
          
      long timetoload = 0l, timeStamp = 0, navigationstarttime = 0;
      
      String id = null, value = null, elementtype = null, elementsubtype = null;
      
      int eventtype = 0;
      
      String prevTranId = null;
      
      HashMap<Integer, Integer> pageCntPgId = new HashMap<Integer, Integer>();
      
      HashMap<Integer, Long> pageTimelist = new HashMap<Integer, Long>(); 
      
      Action action = null;
      
      ArrayList<Integer> eventFilter = testCaseFilterObj.getEvent();
      
      long totalRecordsInRs = 0;
      int recordsDiv = 0;
      int currentRows = 0;
      int updateprogress = 10;
      
      try {
        
        // Moving to the last row to count the rows needs a scrollable result set; beforeFirst then
        // rewinds it for the loop.
        if(!oldMode) {
          if (rs.last()) {
            totalRecordsInRs = rs.getRow();
          }
          
          rs.beforeFirst();
          
          // Progress is logged about 30 times, rising from 10 towards 90 percent: with 300 rows
          // recordsDiv is 10, and row 150 logs 10 + 150*80/300 = 50.
          recordsDiv = (int)totalRecordsInRs/30;
          if(Log.getDebugLevel() > 2)  Log.debugLog(className, "createNavigationTree", "", "", "totalRecordsInRs:" + totalRecordsInRs + " recordsDiv:" + recordsDiv);
        }
          
          while (rs.next()) {
            
            if(!oldMode) {
              ++currentRows;
              if (recordsDiv > 0 && currentRows %recordsDiv== 0){ 
                int percentComplete = (int)(updateprogress  + currentRows*80/totalRecordsInRs);
                Log.debugLog(className, "", "", "", "updating progress to percent:" + percentComplete);
              }
            }
          
            currsid = rs.getString("sid");
            pageid = rs.getInt("pageid");
            pageinstance = rs.getInt("pageinstance");
            eventtype = rs.getInt("eventtype");
            idtype = rs.getInt("idtype");
            // The eventlist column is selected only by the event-filtered query, so it is read
            // only when a filter is present.
            if (eventFilter != null && eventFilter.size() > 0) {
              eventIdList = rs.getString("eventlist");  //comma sep
            } 
            
            id = rs.getString("id");
            elementname = rs.getString("elementname");
            timetoload = rs.getLong("timetoload");
            transactionId = rs.getString("transactionid");
            attr = rs.getString("attr");
            
            navigationstarttime = (rs.getLong("navigationstarttime"));
            timeStamp = rs.getLong("timestamp");
            
            // An empty JSON attribute object is treated the same as having no attributes.
            if (attr != null && attr.equals("{}")) {
              attr = null;
            }
            
            // processTran returns false whenever an id is null, so mapping null to an empty string
            // keeps a change from a non-empty id to none detectable.
            if(transactionId == null) {
              transactionId = "";
            }
            
            // Every row adds its page's timetoload, including rows that only carry extra actions,
            // so the average is taken per row: rows of 200, 200 and 500 for one page average to
            // 300.
            if(pageTimelist.containsKey(pageid)) {
              pageTimelist.put(pageid, pageTimelist.get(pageid) + timetoload);
              pageCntPgId.merge(pageid, 1, Integer::sum);
            } else {
              pageTimelist.put(pageid, timetoload);
              pageCntPgId.put(pageid, 1);
            }
            
            if(id != null){
              
              // Trims the spaces around each '>' so that selectors from different rows compare
              // equal; for example, 'div > a' becomes 'div>a'.
              String idList[] = id.split(">");
              
              for(int i=0; i < idList.length; i++) {
                idList[i] = idList[i].trim();
              }
              
              id = String.join(">", idList);
            }
            
            value = rs.getString("value");
            
            referrer = rs.getString("referrer");
            if(referrer != null) {
              // The one-argument URLDecoder.decode uses the platform's default charset.
              referrer = URLDecoder.decode(referrer);
            }
            
            navtype = rs.getInt("navtype");
            
            url = rs.getString("url");
            if(url != null) {
              url = URLDecoder.decode(url);
            }
            
            elementtype = rs.getString("elementtype");
            elementsubtype = rs.getString("elementsubtype") ;
            
            // In transaction mode, processTran also splits a session whenever the transaction id
            // changes to empty or to a different non-empty id.
            if ((sid != null && !currsid.equals(sid)) || (transaction && processTran(prevTranId, transactionId))) { // a new session or transaction starts with this record
              
              ++rawCount;
            
              if (sid != null) {
  
                if(eventFilter != null) {
                  // With an event filter, a group reaches the tree only if one of its pages lists
                  // a wanted event id.
                  if(chkEvent(pageInfolist, eventFilter)) {
                    updateNavigationTree(pageInfolist);
                  }
                }
                else {
                  updateNavigationTree(pageInfolist);                    
                }
                
                if(oldMode) { processedRawRecordCount++; } //update processed raw records
                
              }
              
              pageInfolist.clear();
              // In this branch the new page joins the list only if its row carries an action, and
              // that action's eventtype is kept as read.
              pageInfo = new Page (currsid, pageid, pageinstance, referrer, navtype, url, templateId, pagestatelist, timetoload, navigationstarttime, eventIdList);
             
              if(id != null) {
                if(pageInfo.actions  == null) {
                  pageInfo.actions = new ArrayList<Action>();
                }
                pageInfo.actions.add(new Action(idtype, id, eventtype, value, elementname, attr, timeStamp));
              
                pageInfolist.add(pageInfo);
              }
              
            } else if(currpageid != pageinstance) { // a new page instance has started
              
              pageInfo = new Page (currsid, pageid, pageinstance, referrer, navtype, url, templateId, pagestatelist, timetoload, navigationstarttime, eventIdList);
              
              if(id != null) {
                
                if(pageInfo.actions  == null) {
                  pageInfo.actions = new ArrayList<Action>();
                }
                
                // Remaps eventtype 1 by element: a button-subtype input becomes 2, any other input
                // becomes 3, and any other element becomes 2. Rows with eventtype 1 need a
                // non-null elementtype, and inputs also a non-null elementsubtype.
                if (eventtype == 1) {
                  
                  if(elementtype.equals("input") || elementtype.equals("INPUT")) {
                    if(elementsubtype.equals("button")) {
                      //onclick
                      eventtype = 2;
                    } else {
                      //onchange
                      eventtype = 3;
                    }
                  } else {
                    eventtype = 2;
                  }
                    
                  }
                
                action = new Action(idtype, id, eventtype, value, elementname, attr, timeStamp);           
                
                pageInfo.actions.add(action);
              }
              
              pageInfolist.add(pageInfo);
            
              
            } else {
              
              // A row of the same page instance adds an action to the current Page.
              if(pageInfo.actions  == null) {
                pageInfo.actions = new ArrayList<Action>();
              }
              
              //we have pageinstance record read
              if (eventtype == 1) {
                
                //skip the record if the previous action was an onclick or onchange on the same id
                if((action != null
                    && id.equals(action.id))
                    && (action.actionType == 2 || action.actionType == 3)) {
                  // continue also skips the bookkeeping at the end of the loop, which leaves sid
                  // and currpageid unchanged; this row carries the same values anyway.
                  continue;
                }
            
                if(elementtype.equals("input") || elementtype.equals("INPUT")) {
                  if(elementsubtype.equals("button")) {
                    //onclick
                    eventtype = 2;
                  } else {
                    //onchange
                    eventtype = 3;
                  }
                } else {
                  eventtype = 2;
                }
                
                // This action is not kept in the action variable, so the duplicate check above
                // keeps comparing against the action remembered by the new-page branch or by the
                // else branch below.
                pageInfo.actions.add(new Action(idtype, id, eventtype, value, elementname, attr, timeStamp));
                
              }else {
                action = new Action(idtype, id, eventtype, value, elementname, attr, timeStamp);
                
                pageInfo.actions.add(action);
              }
            }
            
            // Remembers this row's keys so the next row can detect a new session, transaction or
            // page instance.
            prevTranId = transactionId;
            sid = currsid;
            currpageid = pageinstance;
          }
          
          
          // Averages use integer division: a page with a total of 1001 over 2 rows averages 500.
          for(int key : pageTimelist.keySet()) {
            
            // The map is created once, with a 0 to 0 entry, and then gets one average for each
            // page id seen.
            if (averagePageLoadTime == null) {
              averagePageLoadTime = new HashMap<Integer, Long>();
              averagePageLoadTime.put(0, 0l);
            }
  
            averagePageLoadTime.put(key, (((pageTimelist.get(key)) / pageCntPgId.get(key))));

          }
  
          Log.debugLog(className, "", "", "", ("pageInfolist.size():" + pageInfolist.size()));
        
          // The rows after the last boundary form the final group, which is flushed here.
          if(pageInfolist.size() > 0 && sid != null) {
            
            ++rawCount;
            
            if(oldMode) { processedRawRecordCount++; } //update processed raw records
            
            if(eventFilter != null) {
              if(chkEvent(pageInfolist, eventFilter)) {
                updateNavigationTree(pageInfolist);
              }
            }
            else {
              updateNavigationTree(pageInfolist);                    
            }
          }

      }catch(Exception e) {
        Log.stackTraceLog(className, "", "", "createNavigationTree", "Exception-", e);
      }
      finally {
        // The result set is closed even when a row fails; rows after the failing one are not
        // processed.
        NVQueryUtils.closeDBResources(null, null, rs);
      }
      
      if(Log.getDebugLevel() > 3)Log.debugLog(className, "createNavigationTree", "", "", "total sessions processed  = " + totalSess);
      if(Log.getDebugLevel() > 3)Log.debugLog(className, "createNavigationTree", "", "", "valid sessions count = " + count);
      
      if(Log.getDebugLevel() > 3)Log.debugLog(className, "", "", "", "rawCount:" + rawCount);
     
    }

    /**
     * True when any page's comma-separated eventid list contains an id from the filter. A token
     * that is not a number throws NumberFormatException, which ends the row loop of
     * createNavigationTree.
     */
    private boolean chkEvent(List<Page> pagesInfo, ArrayList<Integer> eventFilterList) {
      for(Page pageinfo : pagesInfo) {
        if(pageinfo.eventid != null) {
          String eventIds[] = pageinfo.eventid.split(",");
          
          for(String eveId : eventIds) {
            if(eventFilterList.contains(Integer.parseInt(eveId.trim()))){
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Merges one session or transaction group into the tree. Each page is looked up among
     * parentNode's page children and created if missing; its actions are added below it, either as
     * a chain in normal mode or as one grouped node plus a final action in transit mode. The node
     * reached on the last page, or where a transaction ends, gets the exit count and the session
     * id. An early return keeps the nodes added so far but records no exit.
     */
    private void updateNavigationTree(List<Page> pagesInfo) {

    Log.debugLog(className, "updateNavigationTree", "", "", "method called:" + pagesInfo.size());

    PageNode parentNode = rootNode;
    boolean newPageCreated = false;

    // page ids added in this call, used to stop on page sequences that end a transaction
    String pageSeq = "";
    
    try {

      for (int i = 0; i < pagesInfo.size(); i++) {

        Page pageInfo = pagesInfo.get(i);

        long navigationstarttime = pageInfo.navigationstarttime;
        PageNode currentNode = null;
        PageNode withinPageNode = null;
        
        String sid = pageInfo.sid;
        int pageid = pageInfo.pageid;
        int pageinstance = pageInfo.getPageinstance();
        
        PageNode pageNode = getPageNode(parentNode, pageid);
   
          if(pageNode == null) {
            
          Log.debugLog(className, "", "", "", "node is null");
          pageNode = new PageNode(PageNode.PAGE, pageid, null, null, navigationstarttime);
          
          // This check applies only in transaction mode without transit, and only when parentNode
          // is not the root.
          if(!transit && transaction && parentNode.pageid != -2) {   
            
              long parenttime = 0;
   
              // A parent without a selector is a page and gives its navigationstarttime; an action
              // parent gives timestamp/1000. Both are in seconds and are compared against a gap of
              // 30*60 seconds.
              if(parentNode.cssSelector == null)
                parenttime  = parentNode.navigationstarttime;
              else
                parenttime  = parentNode.timestamp/1000;
              
              if(parenttime > 0 && navigationstarttime  > parenttime + 30*60 ) {
                if(Log.getDebugLevel() > 2) Log.debugLog(className, "", "", "", "breaking on timestamp parenttime is "  + parenttime  + " current node time is : " + navigationstarttime);
                
                // Returning here skips attaching the new page and any exit marking for this group.
                return;
              }
              
              // pageSeq holds the ids of pages newly created in this call, and the check is a text
              // search: ids 5, 3, 2 give '5 3 2 ', which contains '3 2' and stops the group.
              pageSeq = pageSeq + pageid + " ";
              
              if(pageSeq.indexOf("3 2") != -1 || pageSeq.indexOf("3 1") != -1) {
                if(Log.getDebugLevel() > 2) Log.debugLog(className, "", "", "", "breaking on page seq : " + pageSeq);
                return;
              }
          }
          
            // Once set, newPageCreated stays true for the rest of the group and decides below
            // whether the exit goes to sidList or to duplicateSidList.
            newPageCreated = true;
            if(parentNode.children == null) parentNode.children = new ArrayList<PageNode>();
            parentNode.children.add(pageNode);

          }
          
            List<String[]> withnPgActions = null;
            int transactionEnded=0;
           
            if(pageInfo.actions != null) {
              
              if(!transit){
                
                for (int k = 0; k < pageInfo.actions.size(); k++) {
                  Action action = pageInfo.actions.get(k);

                  // Outside transaction mode this removal loop stops at once, so these selectors
                  // are kept.
                  if(!transaction ) {
                    break;
                  } 
                  
                  if(action != null && action.id != null && (action.id.equals(".cbLayout") || action.id.equals("li") || (action.id.indexOf("#ItemList") != -1))) {
                    // k is stepped back after a removal so the element that shifted into slot k is
                    // checked as well.
                    pageInfo.actions.remove(k);
                    k--;
                  }
                  
                }              
              
                // foldActions may return a different list; everything below works on its result.
                pageInfo.actions = fold.foldActions(pageInfo.actions);
              
                Action prevaction = null;
                
                for(int k = 0; k < pageInfo.actions.size(); k++) {
                  
                  Action action = pageInfo.actions.get(k);
                  
                  // In transaction mode the chain stops at these closing actions or at a gap of
                  // more than 30 minutes between actions (milliseconds here). transactionEnded then makes
                  // this node the session's exit.
                  if(transaction && ((action != null && action.elementname != null
                      && (action.elementname.equals("finalizeOrder") || action.elementname.equals("findItemInOrder")
                          || action.elementname.equals("voidTransaction") || action.elementname.equals("voidTender")
                          || action.elementname.equals("voidItem") || action.id.equals("#VOID_TXN_COMPLETED_field_Submit")))
                      || (prevaction != null && action.timestamp > prevaction.timestamp + 30*60*1000))) {
                    
                    if(prevaction != null && action.timestamp > prevaction.timestamp + 30*60*1000) {
                      if(Log.getDebugLevel() > 2) Log.debugLog(className, "", "", "", "breking on timestamp  curr time : " + action.timestamp + " prevtime : " + (prevaction.timestamp + 30*60*1000));
                    }
                    
                    // Ending the transaction breaks out of the action loop; the exit is then
                    // recorded on the last action node reached, or on the page node if no action
                    // node was added.
                    transactionEnded = 1;
                    break;
                  }

                  // Matching uses the selector alone, through isCsssEqual, so actions of a
                  // different type or value on a matching selector share one node.
                  currentNode = getActionNode(pageNode, action);
                  
                  if (currentNode == null) {
                    currentNode = new PageNode(PageNode.ACTION, pageid, action.id, action.elementname,
                        action.count, action.actionType, action.value, action.attr, action.timestamp);
                    
                    if(pageNode.children == null) {
                      pageNode.children = new ArrayList<PageNode>();
                    }

                    pageNode.children.add(currentNode);
                  }
                  
                  // pageNode now walks down the action chain, so the exit marking below lands on
                  // the deepest action node.
                  pageNode = currentNode;
                  
                  prevaction = action;
                  
                }
                
              } else {
                // In transit mode every action except the last goes into withnPgActions as
                // [actionType:id, elementname], and after the second-to-last one a single
                // WITHIN_PAGE_ACTION child of the page holds them all. For actions a, b and c, the
                // grouped node holds a and b, and the next loop handles c. A page with only one
                // action gets no grouped node.
                for(int k = 0; k < pageInfo.actions.size() - 1; k++) {

                  Action action = pageInfo.actions.get(k);

                  if (k != (pageInfo.actions.size() - 1)) {

                    if (withnPgActions == null) {
                      withnPgActions = new ArrayList<String[]>();
                    }

                    String[] tmpAction = new String[2];
                    
                    tmpAction[0] = (action.actionType) + ":" + action.id;
                    tmpAction[1] = action.elementname;

                    withnPgActions.add(tmpAction);

                    if (k == (pageInfo.actions.size() - 2)) {

                      withinPageNode = getWithinPageActionNode(pageNode, withnPgActions);
                      
                      if(withinPageNode == null) {
                        
                        withinPageNode = new PageNode(PageNode.WITHIN_PAGE_ACTION, withnPgActions);    
                                  
                        if(pageNode.children == null) {
                          pageNode.children = new ArrayList<PageNode>();
                        }

                        pageNode.children.add(withinPageNode);
                      }

                    }

                  }

                }

                // The last action goes under the grouped node when one exists and this is not the
                // group's last page, or under the page when there is no grouped node. When a
                // grouped node exists on the last page, the last action is not added.
                for (int k = 0; k < pageInfo.actions.size(); k++) {

                  if (k == (pageInfo.actions.size() - 1)) {

                    Action action = pageInfo.actions.get(k);

                    if (withinPageNode != null && i != (pagesInfo.size() - 1)) {
                    
                      currentNode = getActionNode(withinPageNode, action);
                      
                      if (currentNode == null) {
                        currentNode = new PageNode(PageNode.ACTION, pageid, action.id, action.elementname,
                            action.count, action.actionType, action.value, action.attr, action.timestamp);

                        if (withinPageNode.children == null) {
                          withinPageNode.children = new ArrayList<PageNode>();
                        }

                        withinPageNode.children.add(currentNode);
                      }
                    
                    } else if (withinPageNode == null) {
                      
                      currentNode = getActionNode(pageNode, action);
                      
                      if (currentNode == null) {
                        currentNode = new PageNode(PageNode.ACTION, pageid, action.id, action.elementname,
                            action.count, action.actionType, action.value, action.attr, action.timestamp);

                        if (pageNode.children == null) {
                          pageNode.children = new ArrayList<PageNode>();
                        }

                        pageNode.children.add(currentNode);
                      }
                    
                    }

                  }
                }
              }
            }

        // Exit marking happens on the last page of the group or where a transaction ended.
        // pageNode here is the page node in transit mode and the deepest action node otherwise.
        if (i == pagesInfo.size() - 1 || transactionEnded == 1) {

          pageNode.exitCount++;
          
          if(pageNode.sidList == null) {
            pageNode.sidList = new ArrayList<String>();
            if(!newPageCreated)
              pageNode.sidList.add(sid+"_"+pageinstance);
          }
          
          if (i == pagesInfo.size() - 1 || transactionEnded == 1) {

            pageNode.exitCount++;

            if(pageNode.sidList == null) {
              pageNode.sidList = new ArrayList<String>();
              if(!newPageCreated)
                pageNode.sidList.add(sid+"_"+pageinstance);
            }

            // A group that created a node records sid_pageinstance in sidList; a group that only
            // followed existing nodes records the bare sid in duplicateSidList, up to
            // maxDuplicateSids entries, or 5 when that is 0.
            if(newPageCreated) {
              pageNode.sidList.add(sid+"_"+pageinstance);
            }
            else {
              if(pageNode.duplicateSidList == null) {
                pageNode.duplicateSidList = new ArrayList<String>();
              }
              if(pageNode.duplicateSidList.size() < ((maxDuplicateSids == 0)?5:maxDuplicateSids))  // only a few sessions are kept for any sequence
                    pageNode.duplicateSidList.add(sid);
            }
          
            if(transactionEnded == 1)  return;
          }

          if(currentNode != null) {
            parentNode = currentNode;
          } else {
            parentNode = pageNode;
          }
        }

      }
            
    } catch (Exception e) {
      
      Log.stackTraceLog(className, "updateNavigationTree", "", "", "Exception-", e);
    }
    
  }

  /**
   * Prints each node's depth, page id and exit count, plus the session ids of nodes with exits,
   * and follows nextPageActionList recursively with growing indentation. It does not follow
   * children, so only nodes reached through nextPageActionList are printed.
   */
  void iterateAndPrint(PageNode node, int depth, String nm) {
    
    System.out.println(nm + "depth -  " + depth  + ", pageid " + node.pageid + ", exit count " + node.exitCount + ", next action count - " + ((node.nextPageActionList != null) ? node.nextPageActionList.size(): 0));
    
    if(node.exitCount > 0) {
      System.out.println("last node, sid list - " + node.sidList);
    }
    
    if(node.nextPageActionList == null) return;
    
    for(int i=0; i<node.nextPageActionList.size(); i++) {
      ActionInfo ai = node.nextPageActionList.get(i);
      
      System.out.println(nm + "\txpath - " + ai.cssSelector + ", nextpageid - " + ai.nextPage.pageid); 
      iterateAndPrint(ai.nextPage, depth + 1, nm + "  ");
    }
  }
  
  private void printNavigationTree() {
    
    iterateAndPrint(rootNode, 0, "");

  } 
  
  /**
   * Returns the first PAGE child of parent with this page id, or null when there is none or parent
   * has no children yet.
   */
  private PageNode getPageNode(PageNode parent, int pageid) {
    
    if(parent.children == null) return null;
    
    for(int i = 0; i < parent.children.size(); i++) {
      
      PageNode child = parent.children.get(i);
      if(child.type == PageNode.PAGE && child.pageid == pageid) {
        return child;
      }
    }
    
    return null;
  }
  
  /**
   * Returns the first ACTION child whose selector isCsssEqual to the action's id, or null.
   */
  private PageNode getActionNode(PageNode parent, Action action) {
    
    if(parent.children == null) return null;
    
    for(int i = 0; i < parent.children.size(); i++) {
      
      PageNode child = parent.children.get(i);
      if(child.type == PageNode.ACTION && isCsssEqual(child.cssSelector, action.id)) {
        return child;
      }
    }
    
    return null;
  }
  
  /**
   * Returns a WITHIN_PAGE_ACTION child with as many entries as withinAction. The result of
   * isCsssEqual is not used: curr only counts the pairs visited, which is size times size for an
   * equal-length child and so at least size. For any other child curr stays 0, so such a child
   * matches only when withinAction is empty.
   */
  private PageNode getWithinPageActionNode(PageNode parent, List<String[]> withinAction) {
    
    if(parent.children == null) return null;

    for(int i = 0; i < parent.children.size(); i++) {
      
      int curr = 0; 
      
      PageNode child = parent.children.get(i);
      if(child.type == PageNode.WITHIN_PAGE_ACTION && child.withinPageActions.size() == withinAction.size()) {
        
        for(String[] tmp : withinAction) {
          for(String[] tmp1 : child.withinPageActions) {
            isCsssEqual(tmp1[0], tmp[0]);
            curr++;
          }
        }
        
      }
         
      if(curr >= withinAction.size()) {
        return child;
      }
      
    }
    
    return null;
  }

  /**
   * Builds the SQL text that joins session pages to their user actions, using tables suffixed with
   * the client id. Sessions must start in [starttime, stoptime), pages in [starttime,
   * stoptime+1800), and actions, in milliseconds, in [starttime*1000, stoptime*1000+1800000]. The
   * final order by sid, pageinstance and timestamp is what the grouping in createNavigationTree
   * relies on.
   */
  String createNavigationQuery(long starttime, long stoptime, NVTestGenerationDTO filterDto) {

    String query = null, cavClientId = null;
    
    cavClientId = Config.getClientId();
    
    Log.debugLog(className, "createNavigationQuery", "", "", "######################### starttime:" + starttime + " ##############  gethostUrl" + filterDto.getHosturl() 
                                                            + "get broswerid  ==>"    +  testCaseFilterObj.getBrowser());

    
    List<Integer> browserId = testCaseFilterObj.getBrowser();
    
    if(cavClientId.equals("")) {
      cavClientId = Config.getClientId();
    }

    String hosturl = filterDto.getHosturl();
    
    String hostfilter = "";
    if (hosturl != null && !hosturl.equals("")) {
      // Single quotes are doubled so the host text stays inside the LIKE string literal.
      hostfilter = " and hostname like '%" + hosturl.replace("'", "''") + "%' ";
    }

    String browId = "";
    if (browserId != null && !browserId.equals("")) {
      String brs = browserId.stream().map(String::valueOf).collect(Collectors.joining(","));
      browId = " and browserid in (" + brs + ") ";
    }
    
    String chanelId = "";
    // nt.channel.id is inserted as written; for example, 1,2 gives a.channel in (1,2).
    if(!Config.getValue("nt.channel.id").equals("")) {
      chanelId = " and a.channel in ("+ Config.getValue("nt.channel.id").trim() +") ";
    }
    
    List<Integer> events = testCaseFilterObj.getEvent();
      
    Log.debugLog(className, "createNavigationQuery", "", "", " event name is "+events);

    try {

      // With events, only sessions that have one of these event ids recorded between starttime and
      // two hours after stoptime are kept, and each page instance gets its event ids in that
      // window, joined by commas, as eventlist.
      if (events != null && events.size() > 0) {
        
        String eveIdStr = events.stream().map(String::valueOf).collect(Collectors.joining(","));
        // string_agg and the ::text cast are PostgreSQL syntax.
        query = "select  a.sid, a.pageid, a.pageinstance, b.eventtype, b.idtype, b.id, b.elementname, b." + "value"
                + ", a.referrer, a.navtype, a.url, a.navigationstarttime, b.timestamp, a.timetoload, b.elementtype, b.elementsubtype, a.transactionid, b.attr, a.eventlist from "
                + "(select inq.*, inq2.eventlist from "
                + "(select b.* from rumsessiontable_" + cavClientId + " as a , rumpagetable_" + cavClientId
                + " as b where a.sid = b.sid and sessionstarttime >=  " + starttime + " and sessionstarttime < "
                + stoptime + " and navigationstarttime >= " + starttime + " and navigationstarttime < " + (stoptime + 1800) + browId + hostfilter + chanelId
                + " AND exists (select 1 from nveventsrecordtable_"+cavClientId+" as c where timestamp >="+starttime+" and timestamp <=" + (stoptime + 2*60*60) +" and a.sid = c.sid and eventid IN (" + eveIdStr + ")))"
                + " inq  left outer join (select sid, pageinstance, string_agg(eventid::text, ',') as eventlist from nveventsrecordtable_"+cavClientId+" where timestamp >="+starttime+" and timestamp <=" + (stoptime + 2*60*60) +" group by sid, pageinstance) inq2"
                + " on inq.sid = inq2.sid and inq.pageinstance = inq2.pageinstance";
        
        
      } else {
        
        query = "select  a.sid, a.pageid, a.pageinstance, b.eventtype, b.idtype, b.id, b.elementname, b."
            + "value"
            + ", a.referrer, a.navtype, a.url, a.navigationstarttime, b.timestamp, a.timetoload, b.elementtype, b.elementsubtype, a.transactionid, b.attr"
            + " from (select b.* from rumsessiontable_"
            + cavClientId + " as a , rumpagetable_" + cavClientId + " as b where a.sid = b.sid and sessionstarttime >=  " + starttime
            + " and sessionstarttime < " + stoptime + " and navigationstarttime >= " + starttime + " and navigationstarttime < " + (stoptime + 1800) + browId + hostfilter + chanelId;
        
      }
      
      // User actions with event types 1 to 3 are combined with named user-timing records of type
      // 3, which appear as eventtype 2 with idtype -1 and the action name as both id and element
      // name.
      query += ") a left outer join ((select sid, pageinstance, eventtype, idtype, id, elementname, value, timestamp, elementtype, elementsubtype, attr from rumuseractiontable_" + cavClientId
        + " b where timeStamp >= " + starttime * 1000l + " and timeStamp <= " + (stoptime * 1000l + (1800l * 1000l))
        + " and b.eventtype in (1,2,3)) UNION "
        + "(select sid, pageinstance, 2, -1, actionname, actionname, '', timestamp, '','','' " 
        + "from nvusertimingtable_"+cavClientId+" where  timeStamp >= " + starttime * 1000l + " and timeStamp <= " + (stoptime * 1000l + (1800l * 1000l))
        + " and type  = 3 and actionname in ('scan', 'finalizeOrder', 'findItemInOrder', 'voidTransaction', 'voidTender', 'voidItem' ))";
        
        query += ")";
        
        // The left join keeps pages without actions, which then come back as rows whose action
        // columns are null.
        query += " b on  (a.sid, a.pageinstance) = (b.sid,b.pageinstance)";
          
          Log.debugLog(className, "createNavigationQuery", "", "", "onlyFindSessions:"+onlyFindSessions+" isFilteredSessGenerated:"+isFilteredSessGenerated);
       
      query += " order by sid, pageinstance, timestamp";
       

    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "createNavigationQuery", "Exception ", e);
    }


    Log.debugLog(className, "createNavigationQuery", "", "",
        ("Data Collection query - " + query + " \n Supported browsers: " + browserId));

    return query;
  }

  /**
   * Keeps the first page, then each following page while validTransaction accepts it against the
   * previous URL, and returns the prefix before the first rejected page. A null list or one with
   * at most one page is returned unchanged; an exception returns the pages accepted so far.
   */
  public List<Page> validateSidTransaction(List<Page> pageinfoList) {

    if(pageinfoList == null || pageinfoList.size() <= 1) {
      return pageinfoList;
    }else {

      String url = null, prevUrl = null;
      Page pageinfo = null;
      boolean retFlag = false;
      List<Page> pList = new ArrayList<Page>();
  
      try {
        
      for(int i = 0; i < pageinfoList.size(); i++) {
        pageinfo = pageinfoList.get(i);
        url = pageinfo.url;
        
        if(i == 0) {
          pList.add(pageinfo);
          prevUrl = url;
          continue;
        } else {
          retFlag = validTransaction(pageinfo.referrer, pageinfo.navtype, url, prevUrl);
        }
        
        if(retFlag) {
          pList.add(pageinfo);
        } else if(retFlag == false) {
          return pList;
        }
        
        prevUrl = url;
      }
      
    } catch (Exception e) {
      Log.stackTraceLog(className, "", "", "validateSidTransaction", "Exception-", e);
    }
      
      return pList;
    }
  }

  private boolean validTransaction(String referer, int navType, String curr, String prev) {

    boolean validTran = true;
    String  url = null , prevUrl = null ;
    String currUrl = null, refUrl = null;

    try {
      
      if(navType == 2 || referer == null) {
        return false;
      }

      if(curr != null)
        currUrl = curr.split("/")[2];
    
      if(referer != null)
        refUrl  = referer.split("/")[2];
      
      
      if(!currUrl.equals(refUrl)) // if hostname of referer and curr url is not same return false
        validTran =  false;
      
      if(prev != null)
        url = prev.split("\\?")[0];
      
      if(referer != null)
          prevUrl = referer.split("\\?")[0];
      
      if(url != null && !url.equals(prevUrl))
        validTran = false;
      
    }catch(Exception e) {
      Log.stackTraceLog(className, "validTransaction", "", "", "Exception-", e);
    }
    
    return validTran;
  }

  
  /**
   * Counts sessions whose start lies between the two times, inclusive; with an event filter, only
   * sessions that have a matching event up to two hours after the end are counted. The count(*)
   * value is read through the column name count. Only SQLException is caught, and the result is 0
   * when no row comes back or on such an error.
   */
  private long CalculateRawRecordCount(long startDate, long endDate, String rcfileName, String clientId) {

    long totalrawSess = 0;
    String query = "";

    ResultSet rs = null;
    
    if (testCaseFilterObj.getEvent() != null && testCaseFilterObj.getEvent().size() > 0) {
      
      String eveIdStr = testCaseFilterObj.getEvent().stream().map(String::valueOf).collect(Collectors.joining(","));
      query = "select count(*) from rumsessiontable_" + clientId + " as a where sessionstarttime between " + startDate + " and " + endDate +
              " AND exists (select 1 from nveventsrecordtable_"+clientId+" as c where timestamp between "+startDate+" and " + (endDate + 2*60*60) +" and a.sid = c.sid and eventid IN (" + eveIdStr + "))";
    } else{
      query = "select count(*) from rumsessiontable_" + clientId + " where sessionstarttime between " + startDate + " and " + endDate + "";
    }
    
    Log.debugLog(className, "CalculateRawRecordCount", "", "", "query for total sessions:" + query);
    
    String partitionTableArr[] = {"RUMSESSIONTABLE", "NVEVENTSRECORDTABLE"};
    
    query = NVQueryTable.getStnQuery(query, startDate, endDate, partitionTableArr);
    

    Log.debugLog(className, "CalculateRawRecordCount", "", "", "final query for total sessions:" + query);

    try {

      rs = DBConnectionManager.executeQuery(query);

      if (rs.next()) {
        totalrawSess = rs.getLong("count");
      }

    } catch (SQLException sqlEx) {
      Log.stackTraceLog(className, "CalculateRawRecordCount", "", "", "", sqlEx);
    }
    
    if(Log.getDebugLevel() > 1) Log.debugLog(className, "CalculateRawRecordCount", "", "", "raw sessions count is :" + totalrawSess);
   
    return totalrawSess;
  }

  /**
   * True when the transaction id changes to empty or to a different non-empty value. 'T1' then
   * 'T2', or 'T1' then '', give true; '' then 'T1', two equal ids, or any null give false.
   */
  private boolean processTran(String prevTranId, String currTranId) {

    if(prevTranId == null || currTranId == null)
      return false;
    
    if(prevTranId.equals("") && currTranId.equals("")) {
      return false;
    } else if(prevTranId.equals("") && !currTranId.equals("")) {
      return false;
    } else if(!prevTranId.equals("") &&  currTranId.equals("")) {
      return true;
    } else if(!prevTranId.equals(currTranId)) {
      return true;
    }
    
    return false;
    
  }
  
  /**
   * Compares two selectors split on '>' with each segment trimmed. The segment counts must match,
   * and segments of s1 without :nth-child must be equal; segments with it may differ up to three
   * times, because cnt++ > 2 fails only on the fourth difference. Either argument being null gives
   * false.
   */
  public boolean isCsssEqual(String s1, String s2) {
    
    if(s1 == null || s2 == null) return false;
    
    String []arrOfStr1 = s1.split(">");
    String []arrOfStr2 = s2.split(">"); 
  
    int cnt = 0;
    
    if(arrOfStr1.length != arrOfStr2.length) return false;
    
    for(int i = 0; i < arrOfStr1.length; i++) {
      
      // Only t1 is checked for :nth-child, so the tolerance depends on argument order;
      // getActionNode passes the stored node selector first.
      String t1 = arrOfStr1[i].trim();
      String t2 = arrOfStr2[i].trim();
      
      if(t1.contains(":nth-child")) {
        if(!t1.equals(t2))  {
          if(cnt++ > 2 ) {
            return false;
          }
        }    
      } 
      else if(!t1.equals(t2)) return false;  
      
    }
     
    return true;
  }   

  /**
   * One generated test case: weight is the exit count of its last node, sequence holds the
   * unfolded path steps, sidList and duplicateSidList are that node's session lists, and updatePri
   * sets priority.
   */
  public static class TestCaseInfo {

    public  int weight;
    public  ArrayList<Fold.SeqInfo> sequence;
    public ArrayList<Fold.SeqInfo> completeSequence;
    public List<String> sidList;
    public List<String> duplicateSidList;
    boolean duplicate = false;
    public String priority;
    boolean addedInRepo = false;
    int[] tags;
    String ticid;
    int sequence_hash;
    int tcid;
    String scripturl;
    String mode;
    /**
     * Sum of the average page load times along the path, plus 1000 for each action or grouped
     * step.
     */
    Long estimatedTime;
    public TestCaseInfo() {
     
    }

    String scriptUrl = null;

    /**
     * Position in the list when the case was added, before updatePri sorts it.
     */
    int idx = -1;
    
    int frequency;
    
    int flag;
    
    int projectId;
    
    String projectPath;
    
    String ProjectName;
    
    String ProjectType;
    
    String testCasePath;
    
    int repoid;
    
    public List<String> getSidList() {
      return sidList;
    }

    public void setSidList(List<String> sidList) {
      this.sidList = sidList;
    }
  }

  /**
   * One page instance of a session, holding its actions in row order and, under an event filter,
   * its comma-separated event ids in eventid.
   */
  public class Page {

    String sid;
    int pageid;
    int pageinstance;
    List<Action> actions;
    String referrer;
    int navtype;
    String url;
    int templateId;
    String pagestatelist;
    long pageloadtime;
    long navigationstarttime;
    String eventid;
    Page(String sid, int pageid, int pageinstance, String referrer, int navtype, String url, int templateId, String pagestatelist, long pageloadtime, long navigationstarttime, String eventId) {
      this.sid = sid;
      this.pageid = pageid;
      this.pageinstance = pageinstance;
      this.referrer = referrer;
      this.navtype = navtype;
      this.url = url;
      this.templateId = templateId;
      this.pagestatelist = pagestatelist;
      this.pageloadtime = pageloadtime;
      this.navigationstarttime = navigationstarttime;
      this.eventid = eventId;
    }

    public String getSid() {
      return sid;
    }
    public void setSid(String sid) {
      this.sid = sid;
    }
    public int getPageid() {
      return pageid;
    }
    public void setPageid(int pageid) {
      this.pageid = pageid;
    }
    public int getPageinstance() {
      return pageinstance;
    }

    public void setPageinstance(int pageinstance) {
      this.pageinstance = pageinstance;
    }

    public List<Action> getActions() {
      return actions;
    }
    public void setActions(List<Action> actions) {
      this.actions = actions;
    }
    public String getReferrer() {
      return referrer;
    }
    public void setReferrer(String referrer) {
      this.referrer = referrer;
    }
    public int getNavtype() {
      return navtype;
    }
    public void setNavtype(int navtype) {
      this.navtype = navtype;
    }
    public String getUrl() {
      return url;
    }
    public void setUrl(String url) {
      this.url = url;
    }
    public int getTemplateId() {
      return templateId;
    }
    public void setTemplateId(int templateId) {
      this.templateId = templateId;
    }
    public String getPagestatelist() {
      return pagestatelist;
    }
    public void setPagestatelist(String pagestatelist) {
      this.pagestatelist = pagestatelist;
    }
    public long getPageloadtime() {
      return pageloadtime;
    }
    public void setPageloadtime(long pageloadtime) {
      this.pageloadtime = pageloadtime;
    }
  }
  
  /**
   * One user action on an element; id holds the trimmed selector path and actionType the remapped
   * event type.
   */
  public class Action {
    int idType;
    String id;
    int actionType;
    String value;
    String elementname;
    /**
     * Starts at 1; addIntoSequence puts a count above 1 in front of the selector.
     */
    int count = 1;
    String attr;
    long timestamp;
  
    
    public Action(int idType, String id, int actionType, String value, String elementname, String attr, long timestamp) {
      this.idType = idType;
      this.id = id;
      this.actionType = actionType;
      this.value = value;
      this.elementname = elementname;
      this.attr = attr;
      this.timestamp = timestamp;
    }
    public String getElementname() {
      return elementname;
    }
    public void setElementname(String elementname) {
      this.elementname = elementname;
    }
    public int getIdType() {
      return idType;
    }
    public void setIdType(int idType) {
      this.idType = idType;
    }
    public String getId() {
      return id;
    }
    public void setId(String id) {
      this.id = id;
    }
    public int getActionType() {
      return actionType;
    }
    public void setActionType(int actionType) {
      this.actionType = actionType;
    }
    public String getValue() {
      return value;
    }
    public void setValue(String value) {
      this.value = value;
    }
    public String getAttr() {
      return attr;
    }
    public void setAttr(String attr) {
      this.attr = attr;
    }
  }

  /**
   * Node of the navigation tree: a page, an action with a selector, or a grouped set of
   * within-page actions, told apart by type. exitCount counts the sessions that ended at this
   * node.
   */
  public class PageNode {

    short type;

    int nodeId;

    int pageid;
    String cssSelector;

    String pageName;
    int pageDepth;

    int exitCount;
    
    String elementtype;

    List<String[]> withinPageActions;

    List<String> sidList;
    
    List<String> duplicateSidList;

    List<ActionInfo> withinPageActionList;

    List<ActionInfo> nextPageActionList;

    /**
     * Null until the first child is added, except for nodes made by the root constructor, so
     * callers check for null before adding.
     */
    ArrayList<PageNode> children = null;
    
    int actioncount;
    
    int pageinstance;
    
    String elementname;

    static final short PAGE = 0;
    static final short ACTION = 1;
    static final short WITHIN_PAGE_ACTION = 2;
    
    int actionType;
    String value;
    String attr;
    long navigationstarttime, timestamp;


    /**
     * Used for the root; allocates children at once.
     */
    public PageNode(int pageid) {
      this.type = PAGE;
      this.pageid = pageid;

      children = new ArrayList<PageNode>();
    }
    
    public PageNode(short pagetype, int pageid, String cssSelector, String elementname, long navigationstarttime) {
      this.type = pagetype;
      
      this.pageid = pageid;
      
      // Only ACTION nodes keep a selector; updateNavigationTree uses a null selector to tell a
      // page parent from an action parent.
      if (this.type == ACTION) {
        this.cssSelector = cssSelector;
      }
      
      this.elementname = elementname;
      this.navigationstarttime = navigationstarttime;
      
    }
    
    public PageNode(short pagetype, int pageid, String cssSelector, String elementname, int actioncount, int actionType, String value, String attr, long timestamp) {
      this.type = pagetype;
      
      this.pageid = pageid;
      
      if (this.type == ACTION) {
        this.cssSelector = cssSelector;
      }
      
      this.elementname = elementname;
      this.actioncount = actioncount;
      this.actionType = actionType;
      this.value = value;
      this.attr = attr;
    }
    
    /**
     * type is always WITHIN_PAGE_ACTION whatever pagetype is passed, and pageid stays 0.
     */
    public PageNode(short pagetype, List<String[]> withinPageActions) {
      this.type = WITHIN_PAGE_ACTION;
      this.withinPageActions = withinPageActions;
    }
    
    
    public int getNodeId() {
      return nodeId;
    }

    public void setNodeId(int nodeId) {
      this.nodeId = nodeId;
    }

    public int getPageid() {
      return pageid;
    }

    public void setPageid(int pageid) {
      this.pageid = pageid;
    }

    public String getPageName() {
      return pageName;
    }

    public void setPageName(String pageName) {
      this.pageName = pageName;
    }

    public int getPageDepth() {
      return pageDepth;
    }

    public void setPageDepth(int pageDepth) {
      this.pageDepth = pageDepth;
    }

    public int getExitCount() {
      return exitCount;
    }

    public void setExitCount(int exitCount) {
      this.exitCount = exitCount;
    }

    public List<String> getSidList() {
      return sidList;
    }

    public void setSidList(List<String> sidList) {
      this.sidList = sidList;
    }

    public List<ActionInfo> getWithinPageActionList() {
      return withinPageActionList;
    }

    public void setWithinPageActionList(List<ActionInfo> withinPageActionList) {
      this.withinPageActionList = withinPageActionList;
    }

    public List<ActionInfo> getNextPageActionList() {
      return nextPageActionList;
    }

    public void setNextPageActionList(List<ActionInfo> nextPageActionList) {
      this.nextPageActionList = nextPageActionList;
    }

    public ArrayList<PageNode> getChildren() {
      return children;
    }

    public void setChildren(ArrayList<PageNode> children) {
      this.children = children;
    }
    public int getActionType() {
      return actionType;
    }
    public void setActionType(int actionType) {
      this.actionType = actionType;
    }
    public String getValue() {
      return value;
    }
    public void setValue(String value) {
      this.value = value;
    }
  }

  /**
   * Target of an action edge in nextPageActionList, which iterateAndPrint follows.
   */
  public class ActionInfo {

    String cssSelector;
    PageNode nextPage;
    int index;

    public String getCssSelector() {
      return cssSelector;
    }

    public void setCssSelector(String cssSelector) {
      this.cssSelector = cssSelector;
    }

    public PageNode getNextPage() {
      return nextPage;
    }

    public void setNextPage(PageNode nextPage) {
      this.nextPage = nextPage;
    }

    public int getIndex() {
      return index;
    }

    public void setIndex(int index) {
      this.index = index;
    }

  }

  /**
   * A tag matched against test case paths. assignSinglePageTag creates single-page tags, and
   * assignPageGroupTag matches PAGE_GROUP tags using followSeq and flag.
   */
  public static class TagInfo {
    
    int id;
    String name;
    String userGivenName;
    /**
     * A value of 1 means the tag's steps must appear in order, checked by matchSequence; otherwise
     * flag picks the rule applied in matchedInAll.
     */
    short followSeq;
    ArrayList<Fold.SeqInfo> sequence;
    String description;
    
    short type;
    
    static short SINGLE_PAGE = 0;
    static short PAGE_GROUP = 1;
    static short ADVANCE = 2;
    
    short flag; // 1: any element of the sequence may match, 0: all must match
    
    public TagInfo(String name, ArrayList<Fold.SeqInfo> seq, short followseq) {
      this.name = name;
      this.sequence = seq;
      this.followSeq = followseq;
    }
    
  }

 
}
