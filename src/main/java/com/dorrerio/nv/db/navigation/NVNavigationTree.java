package com.dorrerio.nv.db.navigation;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.DBConnectionManager;
import com.dorrerio.nv.util.Log;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This is Navigation tree of flow path in RUM product.
 * Each session's page sequence is merged into the tree, so pages reached by the same path share a node.
 * count is how often a node was reached, exitCount is how often a session ended there.
 * Consecutive repeats of the same page are not new nodes: TotalRep counts every repeat,
 * Sample counts each run of repeats once.
 * Populate this object once and to get information, call its methods. Don't populate it again and again.
 */
public class NVNavigationTree{
  //NVNavigationTree provides flow of user navigation
  public int totalpageview = 0;
  private static final String className = "NVNavigationTree";
  public int totalsessionview =0;
  public int debugLevel = Log.getDebugLevel();
  
  //Save no of depth, can be given manually. currently no of pages.
  static final int MAX_DEPTH = 50;
  int max_depth;

  //Sometimes user may not want to go deep into any pathway or search a particular session. 
  //Give cutoffs for these. Start and end time is mandatory, other filter is optional.
  long starttime=-1, endtime=-1;
  int channel=-1;
  int page_count=-1;

  //Keep a map pageid -> pagename. This can grow to thousands.
  HashMap<Integer,String>  pageNameMap;//List is not yet loaded when code is started

  //Final node.
  ArrayList<NVNavigationTreeNode> navigationTree;//List is not yet loaded when code is started
  
  /**
   * One path that sessions ended on, with how many ended there.
   */
  public static class UniqPathData {
    //Following is unique path with counts
    public String path; //Page names separated by comma
    public long count; //No. of sessions that ended after this pathway
    public UniqPathData(String path, long count) {
      this.path = path;
      this.count = count;
    }
  }
  
  ArrayList<UniqPathData> uniqPathList = null;
  
  /**
   * Cell of pageCountArray: row is the entry page of a session, column is a page visited in that session.
   */
  public static class NVPageCountNode{
    //No. of visits of the column page in sessions entered through the row page
    public long count=0;
    
    //No. of sessions entered through this page
    public long entryCount=0;
    
    //No. of sessions that ended on the column page
    public long exitCount=0;
    public String pageName=null;//Page name for this id
    //Pageid value for this pageName. if pageName is "Others", value is -1
    public int pageid=-1;
  }
  
  //Two dimentional array of Node having all combinations of paths.
  //Cutoff threshold is MAX_DEPTH.
  NVPageCountNode pageCountArray[][]=null; //pageCountArray[50] indicated "Others"
  
  int maxPageId=-1;
  /**
   * Transition counts: row is the previous page, column the next page, the last column counts
   * exits and row 0 counts entries.
   */
  int pageCountArray2[][]=null;
  
 
  //Constructor. Useful for UI
  public NVNavigationTree(long starttime, long endtime, int channel, int page_count, int max_depth) {
    this.max_depth = max_depth;
    this.starttime = starttime;
    this.endtime = endtime;
    this.channel = channel;
    this.page_count = page_count;
    
    pageCountArray = new NVPageCountNode[NVNavigationTree.MAX_DEPTH+1][NVNavigationTree.MAX_DEPTH+1];
    for ( int i = 0; i < NVNavigationTree.MAX_DEPTH+1; i++){
      for ( int j = 0; j < NVNavigationTree.MAX_DEPTH+1; j++){
        pageCountArray[i][j] = new NVPageCountNode();
      }
    }
    
      }

  public void initPageCountArray2(){
    // Sized from maxPageId, which only loadPageMetaData sets. Before that it is -1 and the array
    // is 1 by 1. The extra index holds the exit column.
    pageCountArray2 = new int[maxPageId+2][maxPageId+2];
  }

  public void updatePageCountArray(int[] pageList, int pageCount){

    if(pageCountArray == null)
    return;

    int entryPageid = pageList[0];

    for (int i=0; i<pageCount; i++){
      int pageid = pageList[i];

      // some page is other
      if(pageid == -1)
        pageid = NVNavigationTree.MAX_DEPTH;

      //Update entry page of the session
      if(i == 0){
        entryPageid = pageid;

        //Only save pages which are in limit.
        if(pageid > NVNavigationTree.MAX_DEPTH || pageid < 0)
          return;

        System.out.println("entryPageId---+-" + entryPageid);
        // Cells get labels only in initPageCountArray, so a session is dropped while its entry
        // label is null. This includes every session counted against the array built in the
        // constructor.
        if(pageCountArray[entryPageid][0].pageName == null)
          return;

        pageCountArray[entryPageid][0].entryCount++;
      }

      if(pageid <= NVNavigationTree.MAX_DEPTH && pageid >= 0){
        if (i == pageCount-1)//Last page
          pageCountArray[entryPageid][pageid].exitCount++;
        pageCountArray[entryPageid][pageid].count++;
      }
    }
  }
  
  public void updatePageCountArray2(int[] pageList, int pageCount){

    if(pageCountArray2 == null)
    return;

    int prevPageid=-1;
    int pageid=-1;
  
    for (int i=0; i<pageCount; i++){

      //Update entry pages, which comes from parent
      if(i == 0){
        int entryPageid = pageList[i];
      
        // some page is other
        if(entryPageid == -1)
          entryPageid = maxPageId;
  
        //Only save pages which are in limit.
        if(entryPageid  < 0 || entryPageid > maxPageId)
          return;
  
        // Row 0 holds entry counts: column k counts sessions whose first page is k.
        pageCountArray2[0][entryPageid]++;
      }
    
      pageid = pageList[i];
    
      // some page is other
      if (pageid == -1)pageid=maxPageId;
  
      //Only save pages which are in limit.
      if(pageid < 0 || pageid> maxPageId){
        // Resetting prevPageid keeps a transition from being counted across a skipped page, so 3,99,5
        // with maxPageId 9 adds no 3->5 cell.
        prevPageid=-1;//Important. When below page is out of range then page before that is not the previous one.
        continue;
      }else{//Only count when previous page exists
        if(prevPageid!=-1) pageCountArray2[prevPageid][pageid]++;
      }
        
      prevPageid=pageid;
    
      if (i == pageCount-1){//Last child
        // Column maxPageId+1 counts sessions whose last page was prevPageid. With maxPageId 9 and
        // pages 3,5,5, cells [0][3], [3][5], [5][5] and [5][10] each gain 1.
        pageCountArray2[prevPageid][maxPageId+1]++;//last column for exit node after last page.
      }
    }
  }
  
  public void initPageCountArray(){
    pageCountArray = new NVPageCountNode[NVNavigationTree.MAX_DEPTH+1][NVNavigationTree.MAX_DEPTH+1];
    String pageName=null;
    // Needs pageNameMap loaded. Column 0 of each row carries that row's entry-page label; ids
    // above MAX_DEPTH have no slot.
    for ( int i = 0; i < NVNavigationTree.MAX_DEPTH+1; i++){
      for ( int j = 0; j < NVNavigationTree.MAX_DEPTH+1; j++){
        pageCountArray[i][j] = new NVPageCountNode();
        if(j == 0){//for label
          if(i != NVNavigationTree.MAX_DEPTH){    
            pageName = pageNameMap.get(i);
            if(pageName != null){
              pageCountArray[i][j].pageName = pageName;
              pageCountArray[i][j].pageid = i;
            }
          }else{
            pageCountArray[i][j].pageName = "Others";
            pageCountArray[i][j].pageid = -1;
          }
        }
        else if(j != NVNavigationTree.MAX_DEPTH){
          pageName = pageNameMap.get(j);
          if(pageName != null){
            pageCountArray[i][j].pageName = pageName;
            pageCountArray[i][j].pageid = i;
          }
        }
        else{
          pageCountArray[i][j].pageName = "Others";
          pageCountArray[i][j].pageid = -1;
        }
          
      }
    }  
  }
  
  //Constructor. Useful for UI
  public NVNavigationTree(long starttime, long endtime, int channel, int max_depth) {
    // Leaves pageCountArray null until initPageCountArray runs, and page_count at -1, so no page
    // count filter applies.
    this.max_depth = max_depth;
    this.starttime = starttime;
    this.endtime = endtime;
    this.channel = channel;
  }
  
  //This should give page list, one session completely
  String sessionDataQuery(){
    String query="";
    String sessionTable="", pageTable="";

    sessionTable = "rumsessiontable_"+Config.getClientId()+ " as a, ";
    pageTable = " rumpagetable_"+Config.getClientId()+ " as b ";

    String condition="";
    // Both the session start and each page's navigation start must fall in [starttime, endtime).
    // Pages of a session that began in range but ran past endtime are left out.
    condition = " a.sid = b.sid and sessionstarttime >=  "+starttime+" and sessionstarttime < " +endtime + " and navigationstarttime >= "+starttime+" and navigationstarttime < " +endtime;
    
    // -1 turns the channel filter off; page_count -1 does the same for the page count filter.
    if(channel!=-1)
      condition += " and a.channel = "+channel+"";
    
    if(page_count!=-1)
      condition += " and pagecount >= "+page_count;
  
    // Rows must come grouped by sid and in page order, because fillNavigationTree finds session
    // boundaries by a change of sid.
    query = "select a.sid, b.pageid, timetoload, navigationstarttime from "+sessionTable +pageTable
      + " where "+condition+ " order by a.sid, b.pageinstance";
    
    Log.debugLog(className, "sessionDataQuery:", "", "","query:->"+ query);
    return  query;
  }

  /**
   * Look into coming children or child if already subtree exists for a parent.
   */
  NVNavigationTreeNode getNavigationTreeNode(ArrayList<NVNavigationTreeNode> children, int pageid){
    if (debugLevel > 3)
        Log.debugLog(className, "getNavigationTreeNode:", "", "", "method start:");
  
    try{
      NVNavigationTreeNode child;
      // Linear scan over siblings; null means the page is new at this position.
      for (int i=0;i<children.size();i++){
        child = children.get(i);
        if (child.pageid == pageid){
          return child;
        }
      }
      return null;
    }catch(Exception e){
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }

  //Adds the page list of one session to the tree
  void updateNavigationTree(int[] pageList, int pageCount){
    if (debugLevel > 3)
      Log.debugLog(className, "updateNavigationTree:", "", "pageList size:" + pageList.length, "pageCount:" + pageCount);
    
    NVNavigationTreeNode child=null;
    int pageid=0, level=0;
    ArrayList arrayToUse = this.navigationTree;
    
    // -2 is the root's id and never a page id, not even for "Others" (-1), so the first page of a
    // session is never taken as a repeat.
    int previous = -2;
    boolean isRep = false;
    
    updatePageCountArray(pageList, pageCount);
    updatePageCountArray2(pageList, pageCount);
    
    for (int i=0; i<pageCount; i++){
      pageid = pageList[i];
      // Only consecutive repeats fold into the current node. For A,A,A,B node A gets count 1,
      // totalRepCount 2 and totalRepSampleCount 1. A return to A after another page adds a new
      // node deeper in the path.
      if(previous == pageid){
        if(isRep == false)
          child.totalRepSampleCount++;
        child.totalRepCount++;
        isRep = true;
        // A session ending inside a run of repeats still records its exit on the repeated node.
        if (i == pageCount-1)
          child.exitCount++;
      }
      else{
        isRep = false;
        previous = pageid;
        // The first distinct page is matched among the top-level nodes, and every later one among
        // the children of the node just reached, so each path from the top is one page sequence.
        if(level!=0){
          arrayToUse = child.children;
        }
        level++;
        child = getNavigationTreeNode(arrayToUse, pageid);
        if (child == null){
          child = new NVNavigationTreeNode(pageid);
          child.pageName = pageNameMap.get(pageid);
          child.expanded = true;
          child.nodeType = "page";
          //attach
          arrayToUse.add(child);
        }
        child.count++;
        
        //Record end of session
        if (i == pageCount-1)
          child.exitCount++;
      }
    }
  }
  
  void fillNavigationTree(){
    if (debugLevel > 3)
        Log.debugLog(className, "fillNavigationTree:", "", "", "method start:");
    
    if (pageNameMap == null)
      loadPageMetaData();
    
    String query = sessionDataQuery(); 
    
    //Fill session data here and calculate appropriate graph nodes.
    ResultSet rs = null;
    
    long startTime = System.currentTimeMillis();
    long duration=0;
    
    String prev=null;
    //Pages of one session; pages beyond 512 are dropped
    int pageList[] = new int[512];
    int pageCount=0;
    
    try{
      rs = DBConnectionManager.executeQuery(query);
      
      duration = System.currentTimeMillis() - startTime;
      Log.debugLog(className, "fillNavigationTree", "", "", "Execute duration of data Query in millis: " + duration);
      
      while(rs.next()){
        String sessionid = rs.getString(1);
        // Counts every row, including pages past the 512th that never reach the tree.
        totalpageview++;
                if(prev!= null && !sessionid.equals(prev)){
          totalsessionview++;
          if(pageCount > 0){
            updateNavigationTree( pageList, pageCount);//Update after one full session is complete
            pageCount = 0;
          }
        }
        prev = sessionid;
        
        //Get page value
        if (pageCount < 512)
          pageList[pageCount++] = rs.getInt(2);
      }

      //Last session has no following row to trigger its update
      if(prev != null){
        totalsessionview++;
        if(pageCount > 0)
          updateNavigationTree( pageList, pageCount);
      }
    }catch(Exception e){
      Log.stackTraceLog(className,  "", "", "", "Exception - ", e);
    }finally{
      try{
        if(rs != null) rs.close();
      }catch(Exception e){
        Log.stackTraceLog(className,  "", "", "", "Exception - ", e);
      }
    }
  }

  /**
   * Method to get final node to use. Fills the tree from DB and puts it under a root node.
   */
  public NVNavigationTreeNode getNavigationTree(){
    // Only the tree list is reset here. totalpageview and totalsessionview keep adding on each
    // call, so fill once as the class note says.
    navigationTree = new ArrayList<NVNavigationTreeNode>();
    fillNavigationTree();//Fills based on data in DB
    // Its count is the number of sessions. Each session adds exactly one to one top-level node, so
    // top-level counts add up to it.
    NVNavigationTreeNode root = new NVNavigationTreeNode(-2);//-2 reserved for root
    root.setPageName("Root");
    root.setCount(this.totalsessionview); 
    //Root node is just for view for UI
    root.setExitCount(0);
    root.setChildren(navigationTree);
    root.setExpanded(true);
    root.setNodeType("root");
    return root;
  }
  
  /**
   * Load metadata to map. Should be available in memory for fast processing.
   */
  void loadPageMetaData(){
    if (debugLevel > 3)
      Log.debugLog(className, "loadPageMetaData:", "", "", "method start:");
    
    long startTime = System.currentTimeMillis();
    long duration=0;

    pageNameMap = new HashMap<Integer,String> ();
    
    ResultSet rs = null;
    String query = "select pageid, pagename from nvpagemetadatatable_"+Config.getClientId();
    Log.debugLog(className, "loadPageMetaData:", "", "", "query:" + query);
    
    int pageid =0;
    String pagename = null;
    try{
      rs = DBConnectionManager.executeQuery(query);
      
      duration = System.currentTimeMillis() - startTime;
      Log.debugLog(className, "loadPageMetaData", "", "", "Execute duration of data Query in millis: " + duration);
      
      while(rs.next()){
        pageid = rs.getInt(1);
        pagename = rs.getString(2);
        // maxPageId tracks the highest id read. "Others" (-1) is put after the loop so it never
        // raises it.
        pageNameMap.put(pageid, pagename);
        if(pageid > maxPageId)
        maxPageId = pageid;
      }
      // Lets tree and path code look up a name for -1 like any other page.
      pageNameMap.put(-1, "Others");//It will be only for show purpose and -1 is taken care in code, otherwise hashmap wont work.
      
      rs.close();
    }catch(Exception e){
      Log.stackTraceLog(className,  "", "", "", "Exception - ", e);
    }
    return;
  }

  /**
   * Recursively traverse tree and detect paths
   * 
   */
  public void searchUniqPath(ArrayList<NVNavigationTreeNode> children, String pathSoFar){
    if (debugLevel > 3)
        Log.debugLog(className, "searchUniqPath:", "", "", "method start:");
    try{
      NVNavigationTreeNode child;
      for (int i=0;i<children.size();i++){
        child = children.get(i);
        
        //Append pagename to already formed path - This path here is till depth of this tree
        String pageName = pageNameMap.get(child.pageid);
        String path;
      if(pathSoFar.equals(""))
          path = pageName + "";
      else
        path = pathSoFar + "," + pageName;
        
        // Only nodes where sessions ended yield a path, counted by those sessions. If 3 sessions
        // ended at B after A, the entry is "A,B" with 3.
        if (child.exitCount > 0)
          uniqPathList.add(new UniqPathData( path, child.exitCount));

        // Depth-first, so a prefix path is listed before the longer paths that extend it.
        searchUniqPath(child.children, path);
      }
    }catch(Exception e){
      Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
  }
  
  /**
   * Method to send unique paths with the number of sessions that ended after them,
   * sorted by count, most common first. A limit of 0 returns all paths.
   */
  public List<UniqPathData> getUniqPath( int limit){
        if (debugLevel > 3)
            Log.debugLog(className, "getUniqPath:", "", "", "method start:");
        
    try{
      if (pageNameMap == null)
        loadPageMetaData();
      if (navigationTree == null){
        navigationTree = new ArrayList<NVNavigationTreeNode>();
        fillNavigationTree();//Fills based on data in DB
      }
      
      //Loop navigationTree
      uniqPathList = new ArrayList<UniqPathData>();

            if (debugLevel > 3)
              Log.debugLog(className, "getUniqPath:", "", "", "uniqPathList size:" +uniqPathList.size());
      searchUniqPath(navigationTree, "");
      
      //Sort
      Collections.sort(uniqPathList, new Comparator<UniqPathData>() {
          @Override
          public int compare(UniqPathData pg1, UniqPathData pg2) {
            if (pg1.count > pg2.count) return -1;
            if (pg1.count < pg2.count) return 1;
            return 0;//This means equal
          }
        });
      
      if (limit == 0 || uniqPathList.size() < limit)
        return uniqPathList;//All
        // subList is a view of uniqPathList, not a copy.
        return uniqPathList.subList(0, limit);//Apply limit
    }catch(Exception e){
            Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    return null;
  }
  
  public NVPageCountNode[][] getPageCountMetrix(){
    if (pageNameMap == null)
      loadPageMetaData();
    
    // The array is rebuilt here, so its counts come only from a fill that runs after this point.
    // If the tree was already filled, they stay zero.
    initPageCountArray();
    
    if (navigationTree == null){
      navigationTree = new ArrayList<NVNavigationTreeNode>();
      fillNavigationTree();//Fills based on data in DB
    }
    
    return pageCountArray;
  }
  
  public int[][] getPageCountMetrix2(){
    if (pageNameMap == null)
      loadPageMetaData();
    
    // Rebuilt the same way: counts come only from a fill that runs after this point.
    initPageCountArray2();
    
    if (navigationTree == null){
      navigationTree = new ArrayList<NVNavigationTreeNode>();
      fillNavigationTree();//Fills based on data in DB
    }
    
    return pageCountArray2;
  }
  
  public String printPageCountMetrix2(boolean print){
    int[][] metrix;
    if (pageCountArray2 == null)
      metrix = getPageCountMetrix2();
    else
      metrix = pageCountArray2;

    StringBuffer buffer = new StringBuffer();
    
    //Row header
    String colName[] = new String[maxPageId+2];
    // Headers cover only ids 1..maxPageId that have a name.
    for (int i=1; i< maxPageId+1; i++){
      String pageName = pageNameMap.get(i);
      if (pageName == null && i != maxPageId+1) continue;
      if(i!=0) buffer.append(",");
      if (i== maxPageId+1){
        buffer.append("Others");
        colName[maxPageId] = "Others";
      }else{
        buffer.append(pageName);
        colName[i] = pageName;
      }
    }
    
    //Write next pages to current metrix
    for (int i=0; i< maxPageId+2; i++){
      if (i!=0 && colName[i]==null) continue;
      buffer.append("\n").append(colName[i]!=null?colName[i]:"");//Row header at beginning of each row.
      // The exit column maxPageId+1 is always written. Row 0 shows entry counts, with a blank in
      // the exit column.
      for (int j=1; j< maxPageId+2; j++){
        if (j!=maxPageId+1 && colName[j]==null) continue;
        buffer.append(",");
        
        if(i==0){
          if(j==0 || j== maxPageId+1)buffer.append("");
          else buffer.append(metrix[0][j]+"");
        } else{
          if(j== maxPageId+1)buffer.append(metrix[i][j]+"");//Dont show pageid for others, just put count
          else buffer.append(metrix[i][j]+"");
        }
      }
    }
              
    return buffer.toString();
  }
  
  public JSONArray getPageCountMetrix2Data()
  {
    int[][] metrix = new int[NVNavigationTree.MAX_DEPTH+1][NVNavigationTree.MAX_DEPTH+1];
    JSONArray json = new JSONArray();

    if (pageCountArray2 == null) {
      getPageCountMetrix2();
    }
    metrix = pageCountArray2;

    String colName[] = new String[maxPageId + 2];
    String pageName = "";
    for (int i = 1; i < maxPageId + 1; i++) {
      pageName = pageNameMap.get(Integer.valueOf(i));

      if ((pageName == null) && (i != maxPageId + 1))
        continue;
      if (i == maxPageId + 1)
        colName[maxPageId] = "Others";
      else {
        colName[i] = pageName;
      }
    }

    try {
      // Output is one object. "Header" holds a single object of column labels, and "Data" holds
      // one object per row keyed "column"+page id, with column0 as the row label.
      JSONObject grids = new JSONObject();
      JSONArray headers = new JSONArray();
      JSONObject headersChildElement = new JSONObject();
      for (int i = 0; i < maxPageId + 2; i++)
      {
        boolean needColumn = ((pageName != null) || (i == maxPageId + 1));

        if (needColumn)
        {
          headersChildElement.put("column" + i, colName[i] != null ? colName[i] : "");
        }

      }

      headers.add(headersChildElement);
      grids.put("Header", headers);

      JSONArray rows = new JSONArray();

      for (int i = 0; i < metrix.length; i++) {
        if ((i != 0) && (colName[i] == null))
        {
          continue;
        }

        JSONObject rowsChildElement = new JSONObject();
        rowsChildElement.put("column0", colName[i]);

        for (int j = 1; j < metrix[i].length; j++) {
          if ((j != maxPageId + 1) && (colName[j] == null)) {
            continue;
          }

          if (i == 0) {
            if ((j == 0) || (j == maxPageId + 1))
              rowsChildElement.put("column" + j, "");
            else {
              rowsChildElement.put("column" + j, Integer.valueOf(metrix[0][j]));
            }
          }
          else if (j == maxPageId + 1) {
            rowsChildElement.put("column" + j, Integer.valueOf(metrix[i][j]));
          }
          else {
            rowsChildElement.put("column" + j, Integer.valueOf(metrix[i][j]));
          }

        }

        rows.add(rowsChildElement);
      }

      grids.put("Data", rows);

      json.add(grids);
    }
    catch (Exception e)
    {
      Log.stackTraceLog("NVNavigationTree", "getPageCountMetrix2", "", "", "Exception : ", e);
    }
    return json;
  }

  public int getTotalSessionCount(){
      
    Log.debugLog(className, "getTotalSessionCount", "" , "", "sessioncount" + totalsessionview);
    
    return totalsessionview;
    
  }
  public int getTotalPageCount(){
    return totalpageview; 
   }
  
  public static class NVNavigationTreeNode{
    int pageid = 0;
    String pageName=null;//Page name for this id

    long count=0;//This is row count. How many time it came as input. Count can be millions.
    long exitCount=0;//Count when it was last. With this know when session ends.
    long totalRepCount=0;//Total count of repetition at current level. 
    long totalRepSampleCount=0;//Total sample of repetition at current level. 
    
    boolean expanded = false;//On UI same variable should be set: when collapse is pressed.
    String nodeType="";//"page/root"
    ArrayList<NVNavigationTreeNode> children=null;

    public NVNavigationTreeNode(int pageid){
      this.pageid = pageid;
      children = new ArrayList<NVNavigationTreeNode>();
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
    public long getCount() {
      return count;
    }
    public void setCount(long count) {
      this.count = count;
    }
    public long getExitCount() {
      return exitCount;
    }
    
    public void setExitCount(long exitCount) {
      this.exitCount = exitCount;
    }
    public long getTotalRepCount() {
      return totalRepCount;
    }
    public void setTotalRepCount(long totalRepCount) {
      this.totalRepCount = totalRepCount;
    }
    public long getTotalRepSampleCount() {
      return totalRepSampleCount;
    }
    public void setTotalRepSampleCount(long totalRepSampleCount) {
      this.totalRepSampleCount = totalRepSampleCount;
    }
    public ArrayList<NVNavigationTreeNode> getChildren() {
      return children;
    }
    public void setChildren(ArrayList<NVNavigationTreeNode> children) {
      this.children = children;
    }
    public boolean getExpanded() {
      return expanded;
    }
    public void setExpanded(boolean expanded) {
      this.expanded = expanded;
    }
    public String getNodeType() {
      return nodeType;
    }
    public void setNodeType(String nodeType) {
      this.nodeType = nodeType;
    }
  }
  
  /**
   * Main Method to test.
   */
  public static void main(String[] args){
    // Four-argument constructor, so no page count filter.
    NVNavigationTree nvnavigationTree = new NVNavigationTree(112457533L, 113062333L, -1, NVNavigationTree.MAX_DEPTH);
    System.out.println(nvnavigationTree.printPageCountMetrix2(true));
  }
}
