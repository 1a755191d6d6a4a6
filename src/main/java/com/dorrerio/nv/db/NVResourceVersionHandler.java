/*
 * Rewrites resource references in a saved page dump so they point at version-suffixed files on
 * disk. A dump is either HTML (read plain or gzipped, then parsed with Jsoup) or a JSON node tree.
 * Both paths record a base href in basepath and bpath, then send each src or href value through
 * getFinalSrc. getFinalSrc maps the reference to a directory under the work path's webapps/ROOT,
 * lists files containing its file name, and picks one whose numeric suffix reaches curversion. The
 * constructor must run first, since it splits the host from the base path and loads confList;
 * basepath and bpath are never reset, so later calls on the same instance keep them.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NVResourceVersionHandler {

  private String className = "NVResourceVersionHandler";
  private String pagedumppath = "";
  /**
   * Lowest numeric file suffix that getFinalSrc will accept; fixed at construction.
   */
  private int curversion = 0;
  private String basepath = "";
  /**
   * Entries of confList from syncConfig.js, each read for the string keys directory and
   * subdirectory; stays null if loading fails, and getFinalSrc then skips the directory prefixing.
   */
  private JSONArray jsList;
  /**
   * Starts as "//" and gets the host part appended, so an absolute URL is rewritten only if it
   * contains this protocol-relative host marker.
   */
  private String srcip = "//";
  /**
   * Holds the node array last loaded by updateResourceVersionForJSON.
   */
  public JSONArray elements = null;
  /**
   * Set once a base tag is seen; getFinalSrc then resolves leading-slash paths under basepath
   * instead of the webapps root. Nothing sets it back to false.
   */
  public boolean bpath = false;

  public NVResourceVersionHandler(String dumpPath, int curversion2, String basepath2) {
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "constructor", "", "", "filepath: " + dumpPath + " ,version: " + curversion2 + " ,basepath: " + basepath2);

    pagedumppath = dumpPath;
    curversion = curversion2;
    if (basepath2.contains("/")) {
      srcip = srcip + basepath2.substring(0, basepath2.indexOf("/"));
      basepath = basepath2.substring(basepath2.indexOf("/"));

    } else {
      srcip = srcip + basepath2;
      basepath = basepath2;
    }

    try {

      String path = Config.getWorkEnvPath() + "/webapps/sys/syncConfig.js";

      if (Log.getDebugLevel() > 4) Log.debugLog(className, "constructor", "", "", "path for conf list: " + path);
      // Any read or parse failure, or a missing confList key, leaves jsList null while the object
      // stays usable.
      JSONObject json = (JSONObject) new JSONParser().parse(new FileReader(path));
      jsList = (JSONArray) json.get("confList");

    } catch (Exception e) {
      Log.stackTraceLog(className, "constructor", "", "", "Exception - ", e);

    }

  }

  /**
   * Returns the rewritten HTML as Jsoup serializes it; a missing or unreadable dump yields the
   * placeholder page from parseFileContent, which is processed the same way.
   */
  public String getChangedResourceContent() {

    Log.debugLog(className, "getChangedResourceContent", "", "", "method called.");
    Elements elements = null;
    Document doc = null;
    String versionedSrc = "";
    try {
      String htmlContent = parseFileContent();
      doc = Jsoup.parse(htmlContent);
      if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "html content: " + doc.toString());
      // Update Base Path
      for (Element e : doc.select("base[href]")) {
        // With several base tags the last href wins, and bpath stays true for every later call on
        // this instance.
        basepath = e.attr("href").trim();
        bpath = true;
      }

      // Update SRC Path
      elements = doc.select("[src]");
      if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "No of src element: " + elements.size());

      for (Element e : elements) {
        // Frame sources are left as they are; every other src attribute is rewritten.
        if (e.tagName().toLowerCase().equals("iframe") || e.tagName().toLowerCase().equals("frame")) {
          if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "ignore change to src path for tag : " + e.tagName());
          continue;
        }
        String srcPath = e.attr("src").trim();
        if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "src path: " + srcPath);
        versionedSrc = getFinalSrc(srcPath);
        e.attr("src", versionedSrc);
      }

      // Only link tags have their href rewritten; anchors and other href carriers are untouched.
      elements = doc.select("link[href]");
      if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "No of link elements: " + elements.size());

      for (Element e : elements) {
        String linkPath = e.attr("href").trim();
        if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "link href path: " + linkPath);

        versionedSrc = getFinalSrc(linkPath);

        e.attr("href", versionedSrc);
      }

    } catch (Exception e) {
      Log.stackTraceLog(className, "getChangedResourceContent", "", "", "Exception - ", e);
    }
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "getChangedResourceContent", "", "", "versioned html content: " + doc.toString());
    return doc.toString();
  }

  /**
   * Lines are concatenated without separators, so line breaks in the dump are dropped. Any failure
   * returns a fixed placeholder page instead of throwing.
   */
  private String parseFileContent() {

    BufferedReader br = null;
    StringBuilder sb = new StringBuilder();
    String line = "";
    FileInputStream fs = null;
    GZIPInputStream gzip = null;

    try {
      // Decompression is chosen by the .gz extension alone.
      if (pagedumppath.endsWith(".gz")) {
        fs = new FileInputStream(pagedumppath);
        gzip = new GZIPInputStream(fs);
        br = new BufferedReader(new InputStreamReader(gzip));
      } else {
        br = new BufferedReader(new FileReader(pagedumppath));
      }
      while (br.ready()) {
        line = br.readLine();
        sb.append(line);
      }
      br.close();

    } catch (FileNotFoundException e) {
      Log.stackTraceLog(className, "parseFileContent", "", "", "Exception: ", e);
      return "<html><body><b>No Page Dump Found for current Page</b></body></html>";
    } catch (IOException e) {
      Log.stackTraceLog(className, "parseFileContent", "", "", "Exception: ", e);
      return "<html><body><b>No Page Dump Found for current Page</b></body></html>";
    } catch (Exception e) {
      Log.stackTraceLog(className, "parseFileContent", "", "", "Exception: ", e);
      return "<html><body><b>No Page Dump Found for current Page</b></body></html>";
    } finally {
      // Streams are also closed here so an exception mid-read does not leave them open; close
      // errors are ignored.
      if (fs != null) {
        try {
          fs.close();
        } catch (IOException e) {

        }
      }
      if (gzip != null) {
        try {
          gzip.close();
        } catch (IOException e) {

        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {

        }
      }
    }

    return sb.toString();
  }

  /**
   * Maps non-numeric suffixes such as "js" to -1, which fails the >= curversion test unless
   * curversion is negative.
   */
  private int parseNumber(String str) {
    try {
      return Integer.parseInt(str);
    } catch (NumberFormatException nfe) {
      return -1;
    }
  }

  /**
   * Accepts any directory entry whose name contains the given text anywhere, so "b.js" also
   * matches "ab.js" and "b.js.3".
   */
  public class FileNameFilter implements FilenameFilter {
    private String filename;

    public FileNameFilter(String filename) {
      this.filename = filename;
    }

    @Override
    public boolean accept(File file, String s) {
      if (s.contains(filename)) {
        return true;
      }
      return false;
    }
  }

  /**
   * Returns "[]" when the dump cannot be read or holds no nodes; otherwise returns the same array,
   * rewritten in place.
   */
  public String updateResourceVersionForJSON() {
    elements = getJSONFromFile(pagedumppath);
    if (elements == null || elements.size() == 0) return "[]";
    traverseNodes(elements);
    return elements.toString();
  }

  /**
   * A missing file leaves content empty, which the parser rejects; that and any cast or read error
   * are logged and give null.
   */
  public JSONArray getJSONFromFile(String strPathStr) {
    File f = null;
    String content = "";
    JSONParser parser = new JSONParser();
    BufferedReader reader = null;
    try {
      f = new File(strPathStr);
      if (f.exists()) {
        String line = "";
        reader = new BufferedReader(new FileReader(f));
        while ((line = reader.readLine()) != null) {
          content += line;
        }
      }
      // The joined content is parsed as it was read.
      return (JSONArray) parser.parse(content);
    } catch (Exception ex) {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    } finally {
      if (reader != null) try {
        reader.close();
      } catch (IOException e) {

      }
    }
    return null;
  }

  /**
   * Walks the tree depth-first, rewriting a node's childNodes before the node itself. Only the
   * first base tag is taken, guarded by bpath, and it affects only nodes rewritten after it. Null
   * array entries are skipped.
   */
  public void traverseNodes(JSONArray ja) {

    for (int i = 0; i < ja.size(); i++) {

      JSONObject json = (JSONObject) ja.get(i);
      if (json == null) continue;

      if (!bpath && json.get("tagName") != null && ((String) json.get("tagName")).equalsIgnoreCase("base")) {
        bpath = true;
        basepath = (String) ((JSONObject) json.get("attributes")).get("href");
        if (Log.getDebugLevel() > 4) Log.debugLog(className, "updateVersion", "", "", "Base Tag Found (" + basepath + ")");
      }
      if (json.containsKey("childNodes")) {
        traverseNodes((JSONArray) json.get("childNodes"));
      }
      updateVersion(json);
    }
  }

  /**
   * When an element carries both src and href, only src is rewritten. The value is removed and put
   * back under the same key.
   */
  public void updateVersion(JSONObject jsonOb) {
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "updateVersion", "", "", "Called ");
    if (jsonOb.get("tagName") != null && (((String) jsonOb.get("tagName")).equalsIgnoreCase("iframe") || ((String) jsonOb.get("tagName")).equalsIgnoreCase("frame"))) {
      return;
    }
    if (jsonOb.containsKey("attributes") && (((JSONObject) jsonOb.get("attributes")).containsKey("src") || ((JSONObject) jsonOb.get("attributes")).containsKey("href"))) {

      String srcHref = "href";
      if (((JSONObject) jsonOb.get("attributes")).containsKey("src")) {
        srcHref = "src";
      }
      String tempPageDumpElementSrc = (String) ((JSONObject) jsonOb.get("attributes")).get(srcHref);
      ((JSONObject) jsonOb.get("attributes")).remove(srcHref);
      ((JSONObject) jsonOb.get("attributes")).put(srcHref, getFinalSrc(tempPageDumpElementSrc));
    }

  }

  /**
   * Turns a reference into a version-suffixed path. Absolute and protocol-relative URLs are cut
   * down to their path first; a URL with no path after the host is returned unchanged.
   */
  public String getFinalSrc(String tempPageDumpElementSrc) {
    String sourceHrefSrc = tempPageDumpElementSrc;
    if (tempPageDumpElementSrc.startsWith("http://") || tempPageDumpElementSrc.startsWith("https://") || tempPageDumpElementSrc.startsWith("//")) {
      tempPageDumpElementSrc = tempPageDumpElementSrc.substring(tempPageDumpElementSrc.indexOf("//") + 2);

      if (tempPageDumpElementSrc.indexOf("/") < 0) {
        return sourceHrefSrc;
      }
      tempPageDumpElementSrc = tempPageDumpElementSrc.substring(tempPageDumpElementSrc.indexOf("/"));
    }

    String searchKey = "";
    // The last path segment is the file name matched against directory entries, e.g. "b.js".
    searchKey = (tempPageDumpElementSrc.indexOf("/") > -1) ? tempPageDumpElementSrc.substring(tempPageDumpElementSrc.lastIndexOf("/") + 1).trim() : tempPageDumpElementSrc;

    if (jsList != null) {
      for (int i = 0; i < jsList.size(); i++) {
        JSONObject sElement = (JSONObject) jsList.get(i);
        String directoryValue = (String) (sElement.get("directory"));
        // The first confList entry whose subdirectory text occurs in the path and whose directory
        // equals basepath, ignoring case, prefixes the path with "/" + directory + "/".
        if (tempPageDumpElementSrc.contains((String) (sElement.get("subdirectory"))) && directoryValue.equalsIgnoreCase(basepath)) {
          tempPageDumpElementSrc = "/" + (String) (sElement.get("directory")) + "/" + tempPageDumpElementSrc;
          break;
        }
      }
    }

    String strPath;
    File resourcedr = null;
    String srcpath = "";
    // Builds the directory to list: leading-slash paths without a base tag hang directly off
    // webapps, and all others off webapps/basepath. Example: work path "/w", "/a/b.js" and no base
    // tag give "/w/webapps//a".
    strPath = (tempPageDumpElementSrc.indexOf("/") > -1) ? ((tempPageDumpElementSrc.startsWith("/") && !bpath) ? Config.getWorkPath() + "/webapps" + "/" + tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")).trim()
        : Config.getWorkPath() + "/webapps" + "/" + basepath + "/" + tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")).trim())
        : (tempPageDumpElementSrc.startsWith("/") && !bpath) ? Config.getWorkPath() + "/webapps" + "/" + tempPageDumpElementSrc : Config.getWorkPath() + "/webapps" + "/" + basepath + "/" + tempPageDumpElementSrc;
    // Unless ROOT already appears, every "webapps" in the path becomes "webapps/ROOT", so the
    // example becomes "/w/webapps/ROOT//a".
    if (strPath.indexOf("ROOT") == -1) {
      strPath = strPath.replace("webapps", "webapps/ROOT");
    }
    resourcedr = new File(strPath);

    // list returns null when the directory does not exist, and searchKey then stays the plain file
    // name.
    String[] listFile = resourcedr.list(new FileNameFilter(searchKey));
    if (listFile != null) {
      Arrays.sort(listFile);
      // Pick the first versioned file whose numeric suffix is at least the current version
      for (int i = 1; i < listFile.length; i++) {
        String versionSuffix = listFile[i].substring(listFile[i].lastIndexOf(".") + 1);
        if (parseNumber(versionSuffix) >= curversion) {
          searchKey = listFile[i];
          if (Log.getDebugLevel() > 4) Log.debugLog(className, "updateVersion", "", "", "Updating Version File : " + searchKey);
          break;
        }
      }
    }

    // Reassembles the path with the chosen file name. Leading-slash paths keep their directory
    // when there is no base tag or the base is "/"; otherwise basepath goes in front. A bare file
    // name becomes basepath + "/" + name, or "/" + name when basepath is "/". Example: "/a/b.js"
    // with no base tag and b.js.3 chosen gives "/a/b.js.3".
    tempPageDumpElementSrc = (tempPageDumpElementSrc.indexOf("/") > -1) ? (tempPageDumpElementSrc.startsWith("/") && !bpath) ? (tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")) + "/" + searchKey)
        : (tempPageDumpElementSrc.startsWith("/") && bpath && basepath.trim().equals("/") ? (tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")) + "/" + searchKey)
            : (!basepath.trim().equals("/") ? (basepath + "/" + tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")) + "/" + searchKey)
                : ("/" + tempPageDumpElementSrc.substring(0, tempPageDumpElementSrc.lastIndexOf("/")) + "/" + searchKey)))
        : (tempPageDumpElementSrc.startsWith("/") && !bpath) ? searchKey : (!basepath.trim().equals("/") ? (basepath + "/" + searchKey) : ("/" + searchKey));
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "updateVersion", "", "", "Final Src/href : " + tempPageDumpElementSrc);
    // Absolute URLs pointing at a host other than srcip are returned exactly as given, despite the
    // lookup above.
    if (sourceHrefSrc.startsWith("http://") || sourceHrefSrc.startsWith("https://") || sourceHrefSrc.startsWith("//")) {
      if (sourceHrefSrc.contains(srcip)) {
        return tempPageDumpElementSrc;
      } else {
        return sourceHrefSrc;
      }
    }
    return tempPageDumpElementSrc;
  }

  /**
   * Expects an object whose "d" array has at least four entries; entries 1 and 2, when non-empty
   * arrays, are walked as node trees and rewritten in place. Null or blank input gives null, while
   * other unsuitable input or a parse error returns the input unchanged.
   */
  public String updateUA(String input) {
    if (Log.getDebugLevel() > 4) Log.debugLog(className, "updateUA", "Called", "", "Json : " + input);
    if (input != null && !input.trim().equals("")) {
      try {
        JSONObject json = (JSONObject) new JSONParser().parse(input);
        if (!json.containsKey("d")) {
          return input;
        }
        JSONArray ja = (JSONArray) json.get("d");
        if (ja.size() < 4) {
          return input;
        }
        for (int i = 1; i < 3; i++) {
          if (ja.get(i) != null && ((JSONArray) ja.get(i)).size() > 0) {
            traverseNodes((JSONArray) ja.get(i));
          }
        }
        return json.toString();
      } catch (Exception ex) {
        Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      }
    } else {
      return null;
    }

    return input;
  }
}
