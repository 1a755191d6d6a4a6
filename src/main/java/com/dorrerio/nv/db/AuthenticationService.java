/*
 * Decides whether an access token is accepted: Database must know it, and it must not be older
 * than a limit of CUSTOM_TIME seconds. Each authenticate call re-reads that limit from an
 * INI-style file under the work environment and parses it into per-section key maps. The result is
 * kept in a shared static field.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticationService {

static BufferedReader br = null;

/**
 * Headers look like [name]; key lines look like key = value, where the value starts at the first
 * non-space character.
 */
private static final Pattern modulePattern = Pattern.compile("^\\[\\s*([\\w ]+)\\s*\\]$");
private static final Pattern keyValuePattern = Pattern.compile("^([\\w ]+) *= *(\\S.*)$");
 private static final String CUSTOM_TIME = "CUSTOM_TIME";
   private static String customTime = "";

	public boolean authenticate(String accessToken) {

		if (null == accessToken) {
			return false;
		}
        int isValid = 0;
		boolean isToken = Database.isValidToken(accessToken);
	
		
		if (isToken) {
		  isValid = 1;
		
		} else {
			isValid = 0;
		
		}
		
	
	    // Refreshes customTime, which must then parse as an integer or parseInt throws.
	    getName();
    // token expires once it is older than CUSTOM_TIME seconds
    long Timer = System.currentTimeMillis() - (Integer.parseInt(customTime)*1000);
			// With a limit of 600, the cutoff is now minus 600000 ms; a stored time at or before
			// it counts as expired.
			if (Database.tokenTime != null && Timer >= Database.tokenTime.get("accessToken")) 
				{
				    isValid = 0;
				}

		return isValid == 1 ? true : false;
	}
public static void getName() {
String path = Config.getWorkEnvPath() + "/webapps/sys/ApiConfig.js";
try (BufferedReader br = Files.newBufferedReader(Paths.get(path), Charset.defaultCharset())) { 
Map<String, Map<String,String>> data = parse(br);
// Sections are visited in sorted order, so the last section's CUSTOM_TIME wins, or null if that
// section lacks it.
for (Map.Entry<String,Map<String,String>> moduleEntry : data.entrySet()) {
  customTime = moduleEntry.getValue().get(CUSTOM_TIME);
}
} catch (IOException e) { }
}




private static Map<String, Map<String, String>> parse(BufferedReader br) throws IOException {
String line;
String remainingLine = "";
boolean eof = false;
Map<String, Map<String, String>> modules = new TreeMap<String, Map<String, String>>();
Map<String, String> module = new TreeMap<String, String>();

// Keys that appear before any header land in this unnamed section.
modules.put("", module);

while (!eof) {
line = br.readLine(); 
eof = (line == null);
// A null from readLine marks the end of file; it becomes an empty line so the loop ends.
if (line == null) {
line = "";
}

// Trim spaces
line = remainingLine + line.trim();
remainingLine = "";

if (line.isEmpty()) {
continue;
}

Matcher m = modulePattern.matcher(line);

if (m.matches()) {
String moduleName = m.group(1).trim();
// A repeated header reopens the existing section, so its keys merge.
module = modules.get(moduleName);
if (module == null) {
module = new TreeMap<String, String>();
modules.put(moduleName, module);
}
continue;
}

m = keyValuePattern.matcher(line);

if (m.matches()) {
// A duplicate key keeps its last value; lines matching neither pattern are ignored.
module.put(m.group(1).trim(), m.group(2).trim());
continue;
}
}
return modules;
}


}
