/*
 * Removes repeated runs from a recorded sequence of page and action steps. Whenever a block of
 * entries is directly followed by an identical block, the second copy is deleted and scanning
 * resumes at the start of the first. foldActions does this for NVTestCaseService.Action lists,
 * comparing by id. foldSeq does it for SeqInfo lists, comparing through SeqInfo.equals and
 * skipping "withinAction" entries. Both change and return the list they are given, and start runs
 * foldSeq on a sample JSON sequence and prints the joined keys.
 */
package com.dorrerio.nv.webapi.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Fold {
        Gson g = new Gson();

	public static void main(String[] args){
            Fold f = new Fold();
            f.start();
	}

        private void start(){
                String j = "[{\"name\":\"NewTransaction\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"type\":\"action\",\"id\":\"button\",\"templateId\":0,\"eventType\":2,\"attr\":\"{id:button}\"},{\"type\":\"action\",\"id\":\"#TenderPalette_tenderPalette_1>.xcTreeNode\",\"templateId\":0,\"eventType\":2},{\"type\":\"action\",\"id\":\"#widget_TENDER_CONFIRM_AMOUNT_field_requestedAmount>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3,\"value\":\"6.OTkuOTEk\"},{\"name\":\"SignOff\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"name\":\"SignOff\",\"type\":\"page\",\"templateId\":0,\"eventType\":-1},{\"type\":\"action\",\"id\":\"#widget_POS_SIGNON_field_UserId>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3},{\"type\":\"action\",\"id\":\"#widget_POS_SIGNON_field_Password>.dijitInputContainer>input\",\"templateId\":0,\"eventType\":3,\"value\":\" 8.KioqKioqKio=\"},{\"name\":\"scan\",\"type\":\"action\",\"id\":\"scan\",\"templateId\":0,\"eventType\":2,\"value\":\"\",\"attr\":\"\"}]";
                System.out.println("original Seq  is : "+ j);
                ArrayList<SeqInfo> seq = new ArrayList<SeqInfo>();
                // The TypeToken subclass keeps the generic element type, so Gson builds SeqInfo
                // objects; fields absent from an entry stay null or 0.
                seq = g.fromJson(j, new TypeToken<ArrayList<SeqInfo>>() {}.getType());
                ArrayList<SeqInfo> s1 = foldSeq(seq);
                StringBuilder s = new StringBuilder();
                for(SeqInfo i: s1){
                    s.append(i.toString());
                }
                String strsq = s.toString();
                 System.out.println("strsq is : "+strsq);
        }
		/**
		 * For each i, the shortest preceding block (length 1) is tried first and then grown. Once
		 * fewer than sl entries remain from i, no longer block fits. Example with ids A B A B C:
		 * at i=2, length 1 compares B with A and fails. Length 2 matches A B with A B, so entries
		 * 2 and 3 are removed, leaving A B C, and the scan restarts at index 0.
		 */
		List<NVTestCaseService.Action> foldActions(List<NVTestCaseService.Action> seq){
                    for(int i = 0; i< seq.size(); i++){
                        for(int j = i-1; j >= 0; j--){
                            int sl = i - j;
                            if((seq.size() - i) < sl) break;
                            boolean iseq = compareAct(seq, j, i, sl);
                            if(iseq) {
                                    removeRangeAct(seq, i, sl);
                                    // step i back by sl + 1 so the loop increment resumes at j
                                    i = i - sl-1;
                                    break;
                            }
                        }
                }
                return seq;
        }
        /**
         * Each removal shifts later entries left, so the same index is removed sl times.
         */
        private void removeRangeAct(List<NVTestCaseService.Action> seq, int i, int sl){
            while(sl-->0){
                seq.remove(i); 
            }
        }
    /**
     * Returns false at the first pair whose ids differ. A null entry or null id on either side
     * counts as a match.
     */
    private boolean compareAct(List<NVTestCaseService.Action> seq, int j, int i, int sl){
        int q = j + sl;
        while(j < q && i < seq.size()){
            if(seq.get(i) == null || seq.get(i).id == null || seq.get(j) == null || seq.get(j).id == null) {
            }else if(seq.get(i).id.equals(seq.get(j).id)){
            }else{
                return false;
            }
            j++;
            i++;
        }
        return true;
    } 
    /**
     * Follows the same scan as foldActions, but the repeat may span a different number of entries
     * than the earlier block, because compare skips withinAction entries. The count that compare
     * returns is what gets removed. In the sample, the second SignOff page directly follows the
     * first, so at length 1 the two compare equal by name and the copy is removed.
     */
    ArrayList<SeqInfo> foldSeq(ArrayList<SeqInfo> seq){
                       
                    for(int i = 0; i< seq.size(); i++){
                        if(!seq.get(i).type.equals("page")){
                        }
                        for(int j = i-1; j >= 0; j--){
                            if(!seq.get(j).type.equals("page")){

                            }
                            int sl = i - j;
                            if((seq.size() - i) < sl) break;
                            int lenwithin = compare(seq, j, i, sl);
                            if(lenwithin > 0) {
                                    removeRange(seq, i, lenwithin);
                                    i = i - sl-1;
                                    break;
                            }
                        }
                  }
                return seq;
    }
    /**
     * Skips withinAction entries on each side independently and returns how many entries from i
     * the match used. It returns 0 on a mismatch or when the list ends first. Example P W P X,
     * j=0, i=2: P equals P, the W at index 1 is skipped, and i ends at 3, so 1 is returned.
     */
    int compare(ArrayList<SeqInfo> seq, int j, int i, int sl){
        int q = j + sl;
        while(j < q && i < seq.size()){
            if(seq.get(j).type.equals("withinAction") && seq.get(i).type.equals("withinAction")){
               j++;
               i++;
            }else if(seq.get(j).type.equals("withinAction")){
                j++;
            }else if(seq.get(i).type.equals("withinAction")){
                i++;  
            }else if(seq == null || seq.get(j) == null || seq.get(i) == null){
                j++;
                i++;
            }else if(seq.get(j).equals(seq.get(i))){
                j++;
                i++;
            }else{
                return 0;
            }
            
        }
        // q equals the starting i, so i - q counts the entries taken from the repeat side.
        return j < q ? 0 : i - q;
    }

    /**
     * Removes the length that compare returned, using the same left-shifting removal as
     * removeRangeAct.
     */
    static void removeRange(ArrayList<SeqInfo> seq, int i, int sl){
            while(sl-->0){
                seq.remove(i); 
            }
    }
     /**
      * One recorded step. toString picks its key by type, "page", "action" or "withinAction".
      */
     public static class SeqInfo{
            String name;
            String type;
            String id;
            int templateId;
            String pageStat;
            String eventtyp;
            List<String []> actions;
            int eventType;
            String value;
            String templatename;
            String actionname;
            String attr;
            String pageURI;
            String actionURI;

          public String getTemplatename() {
            return templatename;
          }

          public void setTemplatename(String templatename) {
            this.templatename = templatename;
          }

          public String getActionname() {
            return actionname;
          }

          public void setActionname(String actionname) {
            this.actionname = actionname;
          }

          public String getName() {
            return name;
          }

          public void setName(String name) {
            this.name = name;
          }

          public String getType() {
            return type;
          }

          public void setType(String type) {
            this.type = type;
          }

          public String getId() {
            return id;
          }

          public void setId(String id) {
            this.id = id;
          }

          public int getTemplateId() {
            return templateId;
          }

          public void setTemplateId(int templateId) {
            this.templateId = templateId;
          }

          public String getPageStat() {
            return pageStat;
          }

          public void setPageStat(String pageStat) {
            this.pageStat = pageStat;
          }

          public String getEventtyp() {
            return eventtyp;
          }

          public void setEventtyp(String eventtyp) {
            this.eventtyp = eventtyp;
          }

          public List<String[]> getActions() {
            return actions;
          }

          public void setActions(List<String[]> actions) {
            this.actions = actions;
          }

          public int getEventType() {
            return eventType;
          }

          public void setEventType(int eventType) {
            this.eventType = eventType;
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
            
            
            /**
             * templatename is stored in name, actionname in value, and attType in eventType.
             */
            public SeqInfo(String type, String templatename, String id, int tempId, String pageStat, int attType, String actionname) {
                this.type = type;
                this.name = templatename;
                this.id = id;
                this.templateId = tempId;
                this.pageStat = pageStat;
                this.eventType = attType;
                this.value = actionname;
            }
            
            public SeqInfo(String type, String templatename, String id, int attType , String actionname, String attr) {
                this.type = type;
                this.name = templatename;
                this.id = id;
                this.eventType = attType;
                this.value = actionname;
                this.attr = attr;
            }

        /**
         * Sets only type and the actions list.
         */
        public SeqInfo(String within_action, List<String[]> allClose) {
            this.type = within_action;
            this.actions = allClose;
        }

        /**
         * The parameter pageStat fills type, and eventtyp fills pageStat.
         */
        public SeqInfo(String pageStat, String templatename, String id, int templateId, String eventtyp) {
                this.type = pageStat;
                this.name = templatename;
                this.id = id;
                this.templateId = templateId;
                this.pageStat = eventtyp;
            }
            public SeqInfo(){
                
            }  
          /**
           * Compares only the toString keys, so pages match by name and actions by id. value,
           * eventType, templateId and attr are ignored.
           */
          @Override
            public boolean equals(Object obj) {
                if (this == obj) return true;
                if ((this == null) || (obj == null) || (obj.getClass() != this.getClass()))
                return false;
                SeqInfo test = (SeqInfo)obj;
                if((this.toString() != null) && (test.toString() != null)){
                    return (this.toString().equals(test.toString()));
                }
                    return false;
                }
            /**
             * Gives a page's name, an action's id, or an empty string for withinAction or any
             * other type.
             */
            @Override
            public String toString(){
                if(this.type.equals("page")) 
                    return this.name;
                else if(this.type.equals("action")) 
                    return this.id;
                else if(this.type.equals("withinAction"))
                    return "";
                return "";
            }
            /**
             * Pages hash name, pageStat (empty when null) and templateId. Other types hash id
             * (empty when null) and eventType, which is omitted when it is 0.
             */
            @Override
            public int hashCode() {
            String str = "";
            if(this.type.equals("page")){
                str = str + this.name;
                str = str + ((this.pageStat != null)? this.pageStat : "");
                str = str + this.templateId;
            }
            else str = str + ((this.id != null)?this.id:"") + ((this.eventType != 0)? this.eventType : "");
            return (str).hashCode();
        }
        }
        
}
