/*
 * Pending configuration changes are kept as child elements of an NVChange root in the file at
 * XML_PATH. setElement appends one element, with an id and an operation, and rewrites the whole
 * file. The count and id queries read it back through parseXML, which parses the file anew on
 * every call and gives null on any failure. executeShell runs the external command and returns its
 * output, and deleteXML removes the file.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NVConfigChangesToXML
{
  public static final String className = "NVConfigChangesToXML";

  // File Path of XML
  public static final String XML_PATH = Config.getHPDRootPath() + "/rum/.pending_changes.xml";
  public static final String SHELL_PATH = Config.getHPDRootPath() + "/bin/nv_rtc_changes 2>/dev/null";

  /**
   * Output lines are joined without separators, so lines "a" and "b" give "ab". On failure a fixed
   * message is returned instead, which callers can tell apart only by its text.
   */
  public static String executeShell()
  {
    Log.debugLog(className, "executeShell", "", "", "Method started");
    String result = "";
    try
    {
      Process proc = Runtime.getRuntime().exec(SHELL_PATH);
      BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
      String line = null;
      while ((line = br.readLine()) != null)
        result += line.toString();
    }
    catch (Exception ex)
    {
      Log.debugLogAlways(className, "", "", "", "Exception while executing shell." + ex);
      return "Exception while applying changes.";
    }
    Log.debugLog(className, "executeShell", "", "", "Shell Executed : " + result);
    return result;
  }

  public static boolean deleteXML()
  {
    Log.debugLog(className, "deleteXML", "", "", "Method started");
    boolean isDeleted = false;
    try
    {
      // delete returns false when the file is absent.
      isDeleted = new File(XML_PATH).delete();
    }
    catch (Exception ex)
    {
      Log.debugLogAlways(className, "", "", "", "Exception deleting the XML file." + ex);
    }
    return isDeleted;
  }

  /**
   * Index map: 0 custom, 1 page, 2 event, 3 domwatcher, 4 callback, 5 businessprocess, 6
   * checkpoint, 8 hpdsettings, 9 userSegment. Index 7 counts every other child node, including
   * jsagent and any text node between elements. An unreadable file gives all zeros.
   */
  public static int[] getElementCounts()
  {
    Log.debugLog(className, "getElementCounts", "", "", "Method started");
    int[] count =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    Document doc = parseXML();
    if (doc != null)
    {
      // A document without an NVChange element makes ele null, and the loop then throws
      // NullPointerException.
      Element ele = (Element) doc.getElementsByTagName("NVChange").item(0);
      for (int i = 0; i < ele.getChildNodes().getLength(); i++)
      {
        Node node = ele.getChildNodes().item(i);
        if ("custom".equals(node.getNodeName()))
          count[0]++;
        else if ("page".equals(node.getNodeName()))
          count[1]++;
        else if ("event".equals(node.getNodeName()))
          count[2]++;
        else if ("domwatcher".equals(node.getNodeName()))
          count[3]++;
        else if ("callback".equals(node.getNodeName()))
          count[4]++;
        else if ("businessprocess".equals(node.getNodeName()))
          count[5]++;
        else if ("checkpoint".equals(node.getNodeName()))
          count[6]++;
        else if ("hpdsettings".equals(node.getNodeName()))
          count[8]++;
        else if ("userSegment".equals(node.getNodeName()))
          count[9]++;
        else
          count[7]++;
      }
    }
    return count;
  }

  /**
   * Counts only the listed element names, jsagent included, and no text nodes. The result equals
   * the getElementCounts total minus index 7, plus the jsagent elements.
   */
  public static int getChangeCount()
  {
    Log.debugLog(className, "getChangeCount", "", "", "Method started");
    int count = 0;
    Document doc = parseXML();
    if (doc != null)
    {
      Element ele = (Element) doc.getElementsByTagName("NVChange").item(0);
      for (int i = 0; i < ele.getChildNodes().getLength(); i++)
      {
        Node node = ele.getChildNodes().item(i);
        if ("custom".equals(node.getNodeName()) || "page".equals(node.getNodeName()) || "event".equals(node.getNodeName())
            || "domwatcher".equals(node.getNodeName()) || "callback".equals(node.getNodeName()) || "businessprocess".equals(node.getNodeName())
            || "checkpoint".equals(node.getNodeName()) || "jsagent".equals(node.getNodeName()) || "hpdsettings".equals(node.getNodeName())
            || "userSegment".equals(node.getNodeName()))
          count++;
      }
    }
    return count;
  }

  /**
   * No duplicate check: adding the same id and operation twice gives two elements.
   */
  public static boolean setElement(String elementName, String id, String operation)
  {
    Log.debugLog(className, "setElement", "", "", "Method started");
    Node root;
    Document doc = parseXML();
    // A missing or unparsable file leads to a fresh document holding only an empty NVChange root,
    // which overwrites the file when written. NullPointerException is thrown if even an empty
    // document cannot be made.
    if (doc == null)
    {
      Document tempDoc = null;
      try
      {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

        tempDoc = docBuilder.newDocument();
      }
      catch (Exception ex)
      {
        Log.debugLogAlways(className, "", "", "", "Exception creating new document." + ex);
      }
      if (tempDoc != null)
        tempDoc.appendChild(tempDoc.createElement("NVChange"));
      else
        throw new NullPointerException();
      doc = tempDoc;
    }
    root = doc.getElementsByTagName("NVChange").item(0);
    Node node = doc.createElement(elementName);
    ((Element) node).setAttribute("id", id);
    ((Element) node).setAttribute("operation", operation);
    root.appendChild(node);
    try
    {
      String xslPath = "xxe.xsl";
      TransformerFactory tf = TransformerFactory.newInstance();
      // An empty string for these JAXP properties denies all external DTD and stylesheet access
      // during the transform. The file's layout comes from the stylesheet loaded from "xxe.xsl".
      tf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
      tf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
      Transformer transformer = tf.newTransformer(new StreamSource(xslPath));
      transformer.transform(new DOMSource(doc), new StreamResult(new File(XML_PATH)));
    }
    catch (Exception ex)
    {
      Log.debugLogAlways(className, "", "", "", "Exception writing changes." + ex);
      return false;
    }
    return true;
  }

  /**
   * Gives "id:operation" strings for every matching element anywhere in the document, in document
   * order, e.g. "12:add". A missing attribute reads as an empty string (":add"). An unreadable
   * file gives null rather than an empty list.
   */
  public static ArrayList<String> getElementId(String elementName)
  {
    Log.debugLog(className, "getElementId", "", "", "Method started");
    ArrayList<String> ids = new ArrayList<String>();
    Document doc = parseXML();
    if (doc != null)
    {
      NodeList nodes = doc.getElementsByTagName(elementName);
      for (int i = 0; i < nodes.getLength(); i++)
      {
        Element ele = (Element) nodes.item(i);
        ids.add(ele.getAttribute("id") + ":" + ele.getAttribute("operation"));
      }
      return ids;
    }
    return null;
  }

  /**
   * External DTD and schema access is disabled. A missing file, like any other parse failure, is
   * logged and returns null.
   */
  public static Document parseXML()
  {
    Log.debugLog(className, "parseXML", "", "", "Method started");
    Document doc = null;
    try
    {
      File xmlFile = new File(XML_PATH);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
      factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.parse(xmlFile);
    }
    catch (Exception ex)
    {
      Log.debugLogAlways(className, "", "", "", "Exception while parsing XML file" + ex);
    }
    return doc;
  }
}
