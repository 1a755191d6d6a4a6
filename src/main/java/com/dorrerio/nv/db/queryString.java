/*
 * Holds one query parameter name and value; getQueryString splits a URL's query part into an array
 * of these.
 */
package com.dorrerio.nv.db;

import java.util.ArrayList;

class queryString {

	String name;
	String value;
	
	
	public queryString(String name, String value){
		this.name = name;
		this.value = value;
	}
	
	
		/**
		 * Takes the text after the first '?' and before the next '#'; a URL without '?' gives an
		 * empty array. Example: a?x=1&y&z=2=3#f gives x=1, y with an empty value, and z with value
		 * 2=3. Only the first '=' splits name from value. A bare trailing '?' gives one entry
		 * whose name and value are both empty.
		 */
		static queryString[] getQueryString(String url)
		{		
			String queryString = null;
			String[] nvPair = new String[0];
			queryString[] nvList = new queryString[0];
			ArrayList<queryString> newList = new ArrayList<queryString>();
			
			int index  = url.indexOf("?");
			
			if(index != -1){
				
				queryString = url.substring(index+1);
			
				index  = queryString.indexOf("#");
			
				if(index != -1)
					queryString = queryString.substring(0,index);
			
			}
			
			if(queryString == null)
				return nvList;
			
			nvPair = queryString.split("&");

			for(int i=0;i<nvPair.length;i++){
			
				int a = nvPair[i].indexOf("=");
				if(a == -1){
					newList.add(new queryString(nvPair[i], ""));
					continue;
				}
				newList.add(new queryString(nvPair[i].substring(0,a),nvPair[i].substring(a + 1)));
			}
			
		    nvList = new queryString[newList.size()];
			for(int i=0;i<newList.size();i++){
				nvList[i] = newList.get(i);
			}
			
			return nvList;
		}
}
