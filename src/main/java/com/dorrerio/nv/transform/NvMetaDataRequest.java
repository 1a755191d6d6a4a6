/*
 * Holds the method-name-to-id table filled by NVTransformer, plus two helpers around it. sendData
 * posts the table as text lines to an endpoint derived from the configured auth URL, tagged with
 * the run's UUID. addUUID injects that UUID into a class as a static field. The map is static and
 * shared, so sendData sees only ids from transformClass calls made since transform last cleared
 * it.
 */
package com.dorrerio.nv.transform;

import com.dorrerio.nv.gradle.NVPluginExtension;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javassist.CtClass;
import javassist.CtField;

public class NvMetaDataRequest {
  /**
   * Key is the class name, a dot and the method name; the value is the id compiled into the
   * methodStartApi and methodEndApi calls.
   */
  public static HashMap<String, Integer> hashMap = new HashMap<>();
  /**
   * Last HTTP status seen by sendData; stays -1 if no request has completed.
   */
  static int responseCode = -1;
  static String randomUUIDString = "";

  static boolean instrumentedFlag = true;

  public static void sendData(NVPluginExtension extension, String randomUUIDString) {
    if (hashMap.size() > 0) {
      Iterator itr = hashMap.keySet().iterator();

      String mapping = "";
      // The body is a header line followed by one "id,Class.method" line per entry in HashMap
      // iteration order, e.g. "MethodId , MethodName\n0,com.a.B.run".
      mapping = "MethodId , MethodName";

      while (itr.hasNext()) {
        String key = (String) itr.next();
        try {
          if (mapping.equals("")) {
            mapping = mapping + hashMap.get(key) + "," + key;
          }
          else
            mapping = mapping + "\n" + hashMap.get(key) + "," + key;
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      String data = mapping;
      try {
        String response = "";
        HttpURLConnection urlConnection = null;

        String authUrl = extension.authURL;
        // Everything before the first "/rum" in authURL is kept as the base, then the save
        // endpoint and the UUID are appended to it.
        String baseUrl = authUrl.split("/rum")[0];
        baseUrl = baseUrl + "/test_rum?op=saveMethodMappingFile&d=" + randomUUIDString;

        URL obj = new URL(baseUrl);
        urlConnection = (HttpURLConnection) obj.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);

        OutputStream os = urlConnection.getOutputStream();
        os.write(data.getBytes());
        os.flush();
        os.close();
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        String line = "";
        while ((line = in.readLine()) != null) {
          response += line;
        }
        in.close();
        // The status is read after the response body has been drained.
        responseCode = urlConnection.getResponseCode();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public static void addUUID(String randomUUIDString, CtClass clazz) {
    // An empty UUID adds nothing. Otherwise it adds a public static String UUID set to that value;
    // if the class already has that field, addField throws, which is printed and ignored.
    if (!randomUUIDString.equals("")) {
      instrumentedFlag = false;
      try {
        clazz.addField(CtField.make("public static String  UUID  =  \"" + randomUUIDString + "\"; ", clazz));
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
