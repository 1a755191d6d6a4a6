/*
 * Turns a file's text into a one-image HTML page and moves it to a new path.
 * getFeedBackImageToHTML reads the file through getEncodedImageString and wraps its contents in a
 * PNG data URI. It also stores the source path in snapShotPath. getOutFilePath derives the output
 * name. manipulateBufferToHTML writes the page, deletes the file named by snapShotPath and returns
 * the written path, so it must run after getFeedBackImageToHTML on the same instance.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ExportFeedBackSnapShotToHTML 
{

  String className = "ExportFeedBackSnapShotToHTML";
  /**
   * Shared between calls: set by getFeedBackImageToHTML and used by manipulateBufferToHTML to pick
   * the file to delete.
   */
  String snapShotPath = "";
  public StringBuffer getFeedBackImageToHTML(String inFilePath)
  {
    StringBuffer inFileName = new StringBuffer();
    StringBuffer html = new StringBuffer();
    snapShotPath = inFilePath;
    try
    {
      inFileName.append(inFilePath);
      String encodedIMG = getEncodedImageString(inFileName.toString());
      html.setLength(0);
      html.append("<html>");
      html.append("\n");
      // The file contents go straight into a base64 data URI, so the file is expected to already
      // hold base64 text.
      html.append("<img src= "+"\"data:image/png;base64,"+encodedIMG+"\">");
      html.append("\n");
      html.append("</html>");
      return html;
    }catch (Exception e){
      Log.stackTraceLog(className, "getFeedBackImageToHTML", "", "", "Exception in exporting feedback to HTML",e);
      return html; 
    }
  }

  public String getEncodedImageString(String inFileName) 
  {
    String encodedImage = "";
    String line;
    File feedBackImgFile = new File(inFileName);

    try (BufferedReader br = new BufferedReader(new FileReader(feedBackImgFile))) 
    {
      // readLine drops line breaks, so base64 wrapped over many lines is joined into one unbroken
      // string; a read failure returns whatever was joined so far.
      while ((line = br.readLine()) != null) 
      {
        encodedImage = encodedImage + line;    
      }
    }catch (Exception e){
      Log.stackTraceLog(className, "getEncodedImageString", "", "", " Exception in encoding Image String ", e);
      return encodedImage;
    }
    return encodedImage;
  }

  public String getOutFilePath(String outFileNameStr)
  {
    StringBuffer outFileNameBuff = new StringBuffer();
    // The split is at the first dot of the file name, so dots in folder names stay.
    // "/home/a/snap.png" becomes "/home/a/snap_decoded.html", and a name already containing
    // "decoded" just gets ".html".
    String[] strValue = outFileNameStr.split("\\.(?=[^/]*$)");
    // The check covers the whole path before the extension, folders included, so "/decoded/x.png"
    // becomes "/decoded/x.html".
    if(strValue[0].indexOf("decoded") == -1)
    {
      outFileNameBuff.append(strValue[0] + "_decoded.html");
    }
    else
    {
      outFileNameBuff.append(strValue[0] + ".html");
    }
    if(Log.getDebugLevel() > 0)
      Log.debugLog(className, "getOutFilePath", "", ""," strValue[0] = "+strValue[0]+", strValue[1]  = "+strValue[1]);
    return outFileNameBuff.toString();
  }

  public String manipulateBufferToHTML(StringBuffer html, String writeFileName)
  {
    try
    {
      File file = new File(writeFileName);
      if (!file.exists()) 
      {
        file.createNewFile();
      }
      // FileWriter replaces any existing content of the output file.
      try (FileWriter fw = new FileWriter(file.getAbsoluteFile())) 
      {
        try (BufferedWriter bw = new BufferedWriter(fw))
        {
          bw.write(html.toString());
        }
      }
      File snapShotFile = new File(snapShotPath);
      snapShotFile.delete();
      Log.debugLog(className, "manipulateBufferToHTML", "", "", "removing .png file after decoding = "+snapShotPath);
      String absDecodedFeedBackSnapShotPath =  file.getAbsolutePath();
      // Keeps the path from the first "/hpd" onward; a path without it makes substring throw,
      // which the catch turns into an empty string after the page is written and the snapshot
      // deleted.
      absDecodedFeedBackSnapShotPath = absDecodedFeedBackSnapShotPath.substring(absDecodedFeedBackSnapShotPath.indexOf("/hpd"), absDecodedFeedBackSnapShotPath.length());
      return absDecodedFeedBackSnapShotPath;

    }
    catch (Exception e) 
    {
      Log.stackTraceLog(className, "manipulateBufferToHTML", "", "", "manipulateBufferToHTML", e);
      return ""; 

    }   

  }

  public static void main(String[] args) 
  {
    // Shows the required order: build the page first so snapShotPath is set, then write it to the
    // derived path.
    ExportFeedBackSnapShotToHTML obj = new ExportFeedBackSnapShotToHTML();
    StringBuffer bufferedContent = obj.getFeedBackImageToHTML("/home/user/Desktop/snapshot1.png");
    obj.manipulateBufferToHTML(bufferedContent,obj.getOutFilePath("/home/user/Desktop/snapshot1.png"));
  }
}
