/*
 * Saves UI settings from a JSON request into .nvUIConfig.json under the work path's
 * webapps/sys/config directory. If the file is missing, it is created and the request text is
 * written to it verbatim. If it exists, its contents are merged with the request, so request keys
 * replace matching saved keys and all other saved keys are kept.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

public class NVWriteColumnService {
	private static final String className = "NVWriteColumnService";

	public boolean getWirteColumnMethod(String requestParams) {
		
		try {
			HashMap<String,Object> mapn = new HashMap<>();
			JSONParser parser = new JSONParser();
			JSONObject obj = (JSONObject) parser.parse(requestParams);
			
			String directoryName=Config.getWorkPath() + "/webapps/sys/config/";
			
			File newFile = new File(directoryName);
			if(!newFile.exists()) 
			{
				newFile.mkdirs();
			}
			
			File file=new File(directoryName+"/.nvUIConfig.json");
			if(!file.exists()) 
			{
				file.createNewFile();

				String content = ""+requestParams;

				try(FileWriter fw = new FileWriter(file);)
				{
					fw.write(content);
				}
			}
			else
			{

				// The first key is taken from the raw text. For {"theme":"dark"}, the text before
				// the first colon is {"theme"; dropping the first character and the quotes leaves
				// theme.
				String requestText = requestParams.toString();
				String[] parts = requestText.split(":", 2);
				String key = parts[0].substring(1);
				key = key.replace("\"", "");
				System.out.println("inside else="+key);
				JSONObject fileobj = (JSONObject) parser.parse(new FileReader(file)); 
				System.out.println("fileobj : "+(fileobj).toString());

				for (Object fileKey : fileobj.keySet()) 
				{ 

					String keyStr = fileKey.toString(); 
					System.out.println("key="+keyStr);
					mapn.put(keyStr, fileobj.get(keyStr));
				}

				if(mapn.containsKey(key)){

					mapn.remove(key);
				}
				// Every request key is then put over the merged map, so matching saved values are
				// replaced regardless of the removal above.
				for (String requestKey : (Set<String>) (Set) obj.keySet()) 
				{ 
					mapn.put(requestKey, obj.get(requestKey));
				}
				
				
				System.out.println("mapn+++= "+mapn);
				StringBuilder sb = new StringBuilder();
				sb.append("{");
				int count = 0;
				int size = mapn.size();
				
				// The object is rebuilt by hand: keys are wrapped in quotes as they are, values go
				// through JSONValue, and entry order follows HashMap iteration rather than the
				// file's previous order.
				for (Map.Entry<String, Object> entry : mapn.entrySet()) {	
					
					count++;					
					sb.append("\"" + entry.getKey() + "\"").append(":").append(JSONValue.toJSONString(entry.getValue()));
					if(count < size)sb.append(",");
				}
				sb.append("}");
				String content = sb.toString().trim();
				try(FileWriter fw = new FileWriter(file);)
				{
					fw.write(content);
				}

			}	

		} catch (Exception e) {
			System.out.println("Exeception : "+e);
		}
		
		// Returns true even when parsing or writing failed; errors are only printed.
		return true;
	}
}
