/*
 * Reads a file of length-prefixed records. Each record is a header made of an ASCII type digit,
 * one separator byte and a decimal length ended by a newline, followed by that many payload bytes.
 * The payload is plain text for type 1 and gzip data for any other type. hasNext reads the next
 * header and next reads its payload, so the two must alternate; offset counts the bytes consumed
 * and lastPacketStart keeps where the pending header began. read joins payloads into one JSON
 * array under a size limit and appends a resume position, and readUseractionData does this for
 * several pages of a session to build one JSON object.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.dorrerio.nv.util.NVUtils;
import com.dorrerio.nv.util.SessionReportData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

public class NVUserActionParser 
{
  private static final String CLASSNAME = "NVUserActionParser";

  /**
   * Stored in nextPacketType to mean there is no usable header; hasNext returns false for it and
   * next reads a header again when it sees it.
   */
  public static final byte UNKNOWN_FORMAT = -1; 
  public static final byte TEXT_FORMAT = 1; 
  public static final byte GZIP_FORMAT = 2; 
  
  /**
   * Set to null once the stream is closed, which getOffset reports as -1.
   */
  FileInputStream fis = null;
  String filename = null; 
  /**
   * Byte position in the file just past the last byte read, starting at the offset passed to the
   * constructor.
   */
  int offset = 0;
  int nextPacketLength = -1;
  /**
   * Starts at -1, the same value as UNKNOWN_FORMAT, so the first call to next reads a header
   * itself.
   */
  byte nextPacketType = -1;
  /**
   * Start of the most recently read header; resuming from this position reads that packet again
   * whole.
   */
  int lastPacketStart = 0;
  
  public NVUserActionParser(String filename, int offset) throws FileNotFoundException 
  {
    this.filename = filename;
    this.offset = offset;

    fis = new FileInputStream(new File(filename));
    // Zero parses from the start; any other value skips that many bytes, so it should be a header
    // boundary such as the "o" value that read reports.
    if(offset == 0)
    {
      //Treat as a normal file
    }
    else
    {
      // Goto specific offset for processing partial file
      try
      {
        int bytesSkipped = (int)fis.skip(this.offset);
        // A short skip is only logged, and parsing starts wherever the stream stopped.
        if(bytesSkipped != this.offset)
        {
          Log.errorLog(CLASSNAME, "NVUserActionParser" , "", "", "skip expected - " + offset + ", actual - " + bytesSkipped);
        }
      }
      catch(IOException ex)
      {
        //Close the file
        try {
          // If skipping throws, the stream is closed and set to null, so getOffset will report -1.
          fis.close();
          fis = null;
        }
        catch(Exception ex1)
        {
          //Ignore this
        }
      }
    }
  }
  
  /**
   * Reads the next header as a side effect, so two calls without next in between skip a packet;
   * any exception, such as a non-numeric length, becomes a false result.
   */
  public boolean hasNext()
  {
    if(Log.getDebugLevel() > 4)	
      Log.debugLog(CLASSNAME, "hasNext" , "", "", "Method starts ");
    try
    {
      readNextHeader();
    }
    catch(Exception ex)
    {
      Log.stackTraceLog(CLASSNAME, "hasNext" , "", "", "exception in readNextHeader", ex);
      nextPacketType = UNKNOWN_FORMAT;
    }
    return nextPacketType != UNKNOWN_FORMAT; 
  }
  
  void readNextHeader() throws IOException
  {
    StringBuilder strBuild;
    int c;

    if(Log.getDebugLevel() > 4)
      Log.debugLog(CLASSNAME, "readNextHeader", "", "", "Method starts ");
    // Recorded before reading so that getOffset points at this header even after it has been
    // consumed.
    lastPacketStart = offset;
    //Find the packet type
    nextPacketType = (byte)fis.read();
    offset++;
    // End of file gives -1, equal to UNKNOWN_FORMAT; otherwise the digit is shifted down by 48
    // below, so '1' (49) becomes TEXT_FORMAT and '2' becomes GZIP_FORMAT.
    if (nextPacketType == -1)
    {
      // We hit end of file. Close the stream and return
      close();
      return;
    }
    // Convert ASCII digit to its numeric value
    nextPacketType = (byte)(nextPacketType-48);
    //Skip separator byte
    fis.read();
    offset++;
    //Find length of the next packet till we hit \n
    strBuild = new StringBuilder();
    // Collects the length digits; for the bytes 1, a separator, 42 and a newline, this yields 42
    // and leaves offset just past the newline.
    while(true)
    {
      c = fis.read();
      if(c == -1) break;
      offset++;
      if(c == '\n')
        break;
      else
        strBuild.append((char)c);   
    }
    if(Log.getDebugLevel() > 4)
      Log.debugLog(CLASSNAME, "readNextHeader", "", "", "c ==> " + (char)c);
    // A header with no newline is incomplete, so the stream is closed and the type marked unknown;
    // if no digits were seen, the parse below throws and hasNext reports false.
    if (c == -1)
    {
      //We hit end of file
      close();
      nextPacketType = UNKNOWN_FORMAT;
    }
    nextPacketLength = Integer.parseInt(strBuild.toString());
    if(Log.getDebugLevel() > 4)
      Log.debugLog(CLASSNAME, "readNextHeader", "", "", "nextPacketLength :" + nextPacketLength + " and nextPacketType :" + nextPacketType);
  }

  public String next()
  {
    String s;
    byte []data; 

    // After a failed header this tries once more to read one, and returns null when there is none.
    if(nextPacketType == UNKNOWN_FORMAT)
    {
      //Call for previous failure, so try again
      if(!hasNext()) return null;
    }

    // read the data till nextPacketLength
    data = new byte[nextPacketLength];
    try
    {
      int readCnt;
      // Uses a single read call; any count other than the full length closes the stream and
      // returns null, which ends read's loop.
      readCnt = fis.read(data);
      if(readCnt != nextPacketLength)
      {
        Log.errorLog(CLASSNAME, "next" , "", "", "read mismatch expected - " + nextPacketLength + ", actual - " + readCnt);
        close();
        return null;
      }
      offset += nextPacketLength;
      // if type 1 then return it
      if(nextPacketType == TEXT_FORMAT)
      {
        s = new String(data);
      }
      else
      {
        s = decompressBytes(data, 0, 0);
      }
    }
    catch(Exception ex) 
    {
      // A failure here returns an empty string, which read skips without adding a separator.
      Log.stackTraceLog(CLASSNAME, "read" , "", "", "Exception in read()", ex);
      s = "";
    }
    return s;
  }
 

  /**
   * Returns the UTF-8 text inflated from bytes; len 0 means the whole array, otherwise len bytes
   * from start. Errors are logged and any text read before them is returned, possibly empty.
   */
  public String decompressBytes(byte[] bytes, int start, int len) 
  {
    String outStr = null;
    GZIPInputStream gzipStream;
    InputStreamReader isr = null;

    gzipStream = null;
    StringBuilder strBuild = new StringBuilder();

    try 
    {
      if(len == 0)
        gzipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
      else
        gzipStream = new GZIPInputStream(new ByteArrayInputStream(bytes, start, len));
      isr = new InputStreamReader(gzipStream, StandardCharsets.UTF_8);

      char[] buffer = new char[4096];
      int readCount;

      while ((readCount = isr.read(buffer, 0, buffer.length)) > 0) 
      {
        strBuild.append(buffer, 0, readCount);
      }
    } 
    catch (Exception e) 
    {
      Log.stackTraceLog(CLASSNAME, "decompressBytes" , "", "", "exception in decompressBytes", e);
    }
    finally 
    {
      try
      {
        if(gzipStream !=  null)
          gzipStream.close();
        if(isr != null)
          isr.close();
      }
      catch(Exception ex) { }
    }
    outStr = strBuild.toString();


    return outStr;
  }

  public String read(int max, boolean isFirstTime)
  {
    StringBuilder strBuild;
    String packet;
    boolean isFirst;
    int currOffset;
    
    if(Log.getDebugLevel() > 4) 
    {
      Log.debugLog(CLASSNAME, "read", "", "", "Method Start ");
       if(Log.getDebugLevel() > 4) 
       {
         Log.debugLog(CLASSNAME, "read", "", "", "nextPacketLength ==> " + nextPacketLength);
         Log.debugLog(CLASSNAME, "read", "", "", "max ==> " + max);
       }
    }
    
    strBuild = new StringBuilder();
   
    strBuild.append("[");
    
    isFirst = true;
    // The size check is skipped for the first page, so it gets at least one packet even if that
    // packet exceeds max; otherwise nothing is read when the next packet would already reach max.
    // For gzip packets the length compared is the compressed size.
    if(isFirstTime || (hasNext() && (strBuild.length() + nextPacketLength) < max))
    {
      while(true)
      {
        packet = next();
        if(packet == null)
          break;
        // Empty payloads add no text and no comma; the loop carries on only while another packet
        // exists and still fits.
        if(packet.isEmpty())
        {
          if(!hasNext() || (strBuild.length() + nextPacketLength) >= max)
            break;
          continue;
        }
        if(!isFirst)
          strBuild.append(",");
        isFirst = false;
        //Pick up content from { .... }\n
        if(packet.charAt(0) == '{')
        {
          //Remove last char ie \n
          packet = packet.substring(0, packet.length() - 1);
          //Replace each packet terminator i.e "}\n" with "},"
          packet = packet.replace("}\n", "},");
          strBuild.append(packet);
        }
        else
        {
          //Remove first char and last two chars
          packet = packet.substring(1, packet.length() - 2);
          // For a payload such as [x]\n the substring leaves x.
          strBuild.append(packet);
        }
        // This hasNext consumes the following header; if that packet then does not fit,
        // lastPacketStart still points at its header, so the reported offset resumes with it.
        if(!hasNext()) break;
        if((strBuild.length() + nextPacketLength) >= max)
          break;
      }
    }
    
    currOffset = getOffset();

    // While the stream is open, packets remain, so a trailing {"o": N} marks where to resume;
    // after end of file the array has no marker. Stopping before a header at byte 5000 appends
    // {"o": 5000}.
    if(currOffset != -1)
    {
      if(!isFirst)
        strBuild.append(", ");
      strBuild.append("{\"o\": " + currOffset + "}");
    }
   
    strBuild.append("]");
    
    return strBuild.toString();
  }

  public int getOffset()
  {
    if(fis != null)
      return lastPacketStart;
    else
      return -1;
  }
  
  public void close() 
  {
    if(fis != null)
    {
      try
      {
        fis.close();
        fis = null;
      }
      catch(Exception ex)
      {
      }
    }
  }

  
  /**
   * True only for a path strictly below baseDir after both are made absolute and normalized, so a
   * page name whose .. segments climb out of the rum directory is rejected; paths that cannot be
   * parsed give false.
   */
  private static boolean isInsideDir(String baseDir, String path)
  {
    try
    {
      Path base = Paths.get(baseDir).toAbsolutePath().normalize();
      Path target = Paths.get(path).toAbsolutePath().normalize();
      return target.startsWith(base) && !target.equals(base);
    }
    catch(InvalidPathException ex)
    {
      return false;
    }
  }

  /**
   * Builds a JSON object that maps each page id to its array from read. For example, requestPages
   * 3_0,home,5_1200,cart asks for page 3 from byte 0 under home and page 5 from byte 1200 under
   * cart.
   */
  public static String readUseractionData(String sid, String requestPages)
  {
    boolean isFirst = true;
    StringBuilder strBuild = null;
    int maxSize = 2_500_000;
    if(Log.getDebugLevel() > 4) 
      Log.debugLog(CLASSNAME, "readUseractionData" , "", "", "Method Start with sid :" + sid + " and requestPages :" + requestPages);
    String[] pages = requestPages.split(",");

    String hpdId = NVUtils.getHpdId(sid);

    SessionReportData sessionReportData = new SessionReportData();

    BigDecimal bsid = new BigDecimal(sid);

    // If dynamic page size need
    //For any invalid value we will take default maxSize
    try
    {
      // A missing or non-numeric nv.ua.maxsize keeps the 2,500,000 default.
      maxSize = Integer.parseInt(Config.getValue("nv.ua.maxsize"));
    }
    catch(Exception ex)
    {
      maxSize = 2_500_000;
    }

    if(Log.getDebugLevel() > 4) 
      Log.debugLog(CLASSNAME, "readUseractionData", "", "", "Method Start with sid :" + sid + " and requestPages :" + requestPages );

    strBuild = new StringBuilder();
    strBuild.append("{");
    // Entries come in pairs: a pageid_offset entry followed by the page name.
    for(int i = 0; i < pages.length; i += 2)
    {

      int pageid = Integer.parseInt(pages[i].split("_")[0]);
      int offset = Integer.parseInt(pages[i].split("_")[1]);
      String pageName = pages[i+1];


      String useractionDataOldPath = Config.getHPDRootPath() + "/rum/" + pageName + "/" + hpdId + "/useraction/";

      if(!isInsideDir(Config.getHPDRootPath() + "/rum/", useractionDataOldPath))
      {
        Log.errorLog(CLASSNAME, "readUseractionData" , "", "", "useraction path for page " + pageName + " is outside rum directory, skipping.");
        if(!isFirst)
          strBuild.append(", ");
        isFirst = false;
        // A rejected page still gets an empty array under its id.
        strBuild.append("\"" + pageid + "\": []");
        continue;
      }

      String filePathSuffix = sessionReportData.getSplitDir(bsid, pageName, Config.getHPDRootPath() + "/rum/");
      // If dir structure has been changed then take relative path
      String useractionData = useractionDataOldPath;
      // getSplitDir can add a subdirectory below the useraction folder; null keeps the flat
      // layout.
      if(filePathSuffix != null) useractionData += (filePathSuffix + '/');

      String filename = useractionData + "useraction_"+ sid + "_" + pageid + ".json";

      Log.debugLog(CLASSNAME, "readUseractionData" , "", "", "filename - " + filename);
      try
      {
        NVUserActionParser uap = new NVUserActionParser(filename, offset);
        // Each page is limited to what remains of maxSize after the text already built, and
        // isFirst lets the first page exceed that limit.
        String content = uap.read(maxSize - strBuild.length(), isFirst);
        // Must be read before close, since a closed parser reports -1.
        int nextOffset = uap.getOffset();

        uap.close();

        if(content != null)
        {
          if(!isFirst)
            strBuild.append(", ");
          isFirst = false;
          strBuild.append("\"" + pageid + "\": ");
          strBuild.append(content);

          //If we get some partial content then it means our buffer is full and we need to break loop
          if (nextOffset != -1)//This means it is partial file
          {
            Log.debugLog(CLASSNAME, "readUseractionData" , "", "", "partial content read from file - " + filename + ", useraction data length - " + strBuild.length());
            // Once one file stops early, later pages are left out of this response.
            break;
          }
        }
      }
      catch(FileNotFoundException exp)
      {
        //Missing file, send an empty list for this page
        Log.errorLog(CLASSNAME, "readUseractionData" , "", "", "useraction file " + filename + " not found, skipping.");
        if(!isFirst)
          strBuild.append(", ");
        isFirst = false;
        strBuild.append("\"" + pageid + "\": []");
      }
    }
    strBuild.append("}");
    return strBuild.toString(); 
  }

}
