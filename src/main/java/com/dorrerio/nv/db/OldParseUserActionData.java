/*
 * Turns a user-action file into a JSON-style fragment of the form `"name" : [line,line,...]`, with
 * a leading comma when addComa is nonzero. write reads the file as text lines, but hands off to
 * writeFile2 when the first line starts with neither '{' nor '['. writeFile2 parses chunks of the
 * form "<type>|<length>\n" followed by a body, gunzips type 2 bodies through decompressBytes, and
 * passes the joined text to finalUserActionData for the same wrapping. With compression "rsync",
 * each line is rewritten by handler.updateUA, and lines for which it returns null are dropped.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

public class OldParseUserActionData 
{
  /**
   * Class tag passed to Log.stackTraceLog.
   */
  private static String className = "OldParseUserActionData";

  public OldParseUserActionData()
  {
  }
 
  /**
   * Lines are joined as they are read, so name "ua", addComa 1 and lines {a} and {b} give `,"ua" :
   * [{a},{b}]`; after an exception, whatever was built so far is returned.
   */
  public String write(String fileName, String name, String compression, int addComa, NVResourceVersionHandler handler)
  {
    StringBuilder data = new StringBuilder();
    String line = null;
    int i = 0;
    boolean oldfile = true;

    try (FileInputStream file = new FileInputStream(new File(fileName));
       BufferedReader in = new BufferedReader (new InputStreamReader (file));)
    {
      while ((line = in.readLine()) != null)
      {
        // Only the first line decides the file format; later lines are never checked.
        if(oldfile)
        {
          if ((line.charAt(0) != '{' && line.charAt(0) != '['))
            return writeFile2(fileName, name, compression, addComa, handler);
          else 
            oldfile = false;
        }

        if(compression.equals("rsync")) 
        {
          if (checkUpdateUA(line, handler))
            continue;
          line = handler.updateUA(line);
        }

        // The first kept line opens the array, and each later one is preceded by a comma
        // separator.
        if (i == 0)
        {
          if (addComa != 0)
            data.append(",");
          data.append("\"" + name + "\" : [");
        }
        else
          data.append(",");
        data.append(line);
        i++;
      }

      // An empty file, or one whose lines were all dropped, still yields an empty array such as
      // `"ua" : []`.
      if (i == 0)
      {
        if (addComa != 0)
          data.append(",");
        data.append("\"" + name + "\" : [");
      }
      data.append("]");
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
    return data.toString();
  }
  
  /**
   * Returns true when the handler drops the line by returning null.
   */
  public boolean checkUpdateUA(String line, NVResourceVersionHandler handler)
  {
    if(handler.updateUA(line) == null)
      return true;
    return false;
  }

  /**
   * Loads the whole file into memory, then walks it chunk by chunk, appending each decoded body to
   * plaintext in file order.
   */
  public String writeFile2(String fileName, String name, String compression , int addComa, NVResourceVersionHandler handler) throws Exception
  {
    int i = 0;
    int data_type = 0;	
    int bodylen = 0;
    byte cHar=0;

    Path path = Paths.get(fileName);
    StringBuilder string = null;

    StringBuilder sb = new StringBuilder();
    sb.ensureCapacity(10244);
    int len = 0;

    try (InputStream fi = new FileInputStream(fileName);)
    {
      byte[] byteArray = Files.readAllBytes(path);
      len = byteArray.length;
      StringBuilder plaintext = new StringBuilder();
      while (i < len)
      {
        if (sb.length() != 0)
          sb.delete(0,sb.length());
        cHar = byteArray[i];
        // each chunk header is "<type>|<length>\n"; type 2 marks a gzip-compressed body
        while ((byteArray[i] != '|') && i < len ) 
        {
          sb.append(((char)byteArray[i]));
          i++;
        }
        // Skips the '|' separator.
        i++;
        data_type = Integer.parseInt(sb.toString());
        sb.delete(0,sb.length());
        while ((byteArray[i] != '\n') && i < len )
        {
          sb.append(((char)byteArray[i]));
          i++;
        }
        // Skips the newline, so i now points at the first body byte.
        i++;
        bodylen = Integer.parseInt(sb.toString());
        System.out.println("Body Type - " + data_type + ", Body Length - " + bodylen );

        if (data_type == 2) 
        {
          String decData; 
          decData = decompressBytes(byteArray, i, bodylen);
          plaintext.append(decData);
        }
        else 
        {
          // Non-gzip bodies are decoded as text with the platform default charset.
          string = new StringBuilder(new String(byteArray, i, bodylen));
          plaintext.append(string);
        }
        // Jumps past the body to the next chunk header.
        i = i + bodylen;
      }

      // Passing 0 makes the first line open the array.
      return finalUserActionData(0, plaintext.toString(), compression, addComa, name, handler);
    }
    catch (IOException ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
    }
    // Reached only after an IOException has been logged.
    return "";
  }       

  /**
   * A len of 0 decompresses the whole array from index 0 and ignores offset; otherwise only the
   * given slice is decompressed, and it is decoded as UTF-8 in 4K-char reads.
   */
  public String decompressBytes(byte[] binaryString, int offset, int len) throws Exception
  {
    InputStream is;
    InputStreamReader r;
    StringWriter writer = null;
    String out = "";
    StringBuilder plaintext = null;

    //create GZIP InputStream
    if (len == 0)
      is = new GZIPInputStream(new ByteArrayInputStream(binaryString));
    else
      is = new GZIPInputStream(new ByteArrayInputStream(binaryString, offset, len));

    r = new InputStreamReader(is, "UTF-8");
    char[] buffer = new char[4 * 1024];
    writer = new StringWriter();


    //read from GZIPInputStream to plaintext
    plaintext = new StringBuilder();
    int n = 0;
    while ((n = r.read(buffer, 0, buffer.length)) > 0) 
    {
      plaintext.append(buffer, 0, n);
    }
    out = plaintext.toString();
    return out;
  }

  /**
   * i is the count of lines already emitted; a nonzero value makes the first line get only a
   * comma, with no opening `"name" : [`.
   */
  public String finalUserActionData(int i, String body, String compression, int addComa, String name, NVResourceVersionHandler handler)
  {
    StringBuilder data = null;
    String line = "";
    String temp = "";

    // Trailing empty strings are dropped by split, but an empty body still yields one empty
    // element, giving `"ua" : []`.
    String[] lineArray = body.split("\n"); 
    for ( int j = 0; j < lineArray.length; j++)
    {
      line = lineArray[j];
      if(compression.equals("rsync")) 
      {
        if (checkUpdateUA(lineArray[j], handler))
          continue;

        line = handler.updateUA(lineArray[j]);
      }

      if ( i == 0)
      {
        if (addComa != 0)
          temp = temp +  ",";
        temp = temp + "\"" + name + "\" : [";
      }
      else
        temp = temp + ",";

      temp = temp + line;
      i++;
    }
    if (i == 0)
    {
      if (addComa != 0)
        temp = temp + ",";
      temp = temp + "\"" + name + "\" : [";
    }
    return temp + "]";
  }
}
