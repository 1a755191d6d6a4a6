/*
 * Writes a tabular export as a downloadable HTML page straight into the servlet response passed to
 * the constructor. getDownloadHTML takes the rows, header names, column widths, title, filter
 * text, total count and filter label from an NVSessionExportDTO. It sets the content type and
 * attachment filename, then prints a heading, three blue bars (title, filter criteria, total) and
 * a bordered table whose width is the sum of the column widths. Any exception is logged, and the
 * same response object is returned whether or not writing succeeded.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVSessionExportDTO;
import com.dorrerio.nv.util.Log;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVExportHTML
{
  private static final String className = "NVExportHTML";
  private static NVReportQuery nvReportQuery = new NVReportQuery();
  HttpServletResponse response = null;
  public NVExportHTML(HttpServletResponse response)
  {
    this.response = response;
  }

  /**
   * Every row is a JSONObject looked up by header text, so each header string must equal a key in
   * the row objects. Column widths must be integer strings, or parseInt throws and the page stops
   * partway through after the exception is logged.
   */
  public HttpServletResponse getDownloadHTML(NVSessionExportDTO nvSessionExportDTO)
  {
    Log.debugLog("NVExporthtml", "getDownloadHTML", "", "", "<====methos start ====>");
   
    JSONArray data = new JSONArray();
    String houseDelivery = "";
    int ofhomedelivery = 0;
    String storehomevalue = "";
    String sheetName = "";
    String msgString [] = new String[0];
    String sessionLabel = "Session";
      
    try
    {
      JSONObject rowObject;
      data = nvSessionExportDTO.getExportdata();
      String[] HEADER_ARRAY = nvSessionExportDTO.getHEADER_ARRAY();
      String[] columnwidth = nvSessionExportDTO.getColumnWidth();
      String filtercriteria = nvSessionExportDTO.getFiltercriteria();
      int tatolcount = nvSessionExportDTO.getTatolcount();
      String pdfTitle = nvSessionExportDTO.getPdfTitle();
      String fileName = nvSessionExportDTO.getFilename();
      String Flag = nvSessionExportDTO.getFilterFlag();
      // Both headers are set before getWriter is called so they are applied to the response;
      // ".html" is appended to the DTO's filename.
      response.setContentType("text/html;charset=UTF-8");
      response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".html\"");

      PrintWriter out = response.getWriter();

      out.println("<html>");
      out.println("<head>");
      out.println("<title>"+pdfTitle+"</title>");
      out.println("</head>");
      out.println("<body>");
      out.println("<div>");
      out.println("<h3 style=\"font-size: 50px;color: blue;margin-bottom: -21px;\"> Dorrerio </h3>");
      int Data_width = 0;
      
      // The widths are summed into one pixel width shared by the title bars and the table; for
      // example, widths "100", "150" and "50" give 300px.
      for(int unique_id= 0; unique_id < columnwidth.length ; unique_id++)
      {
        Data_width=Data_width+Integer.parseInt(columnwidth[unique_id]);
      }
      out.println("<p style=\"font-size:30px;color:#ffffff;text-align: center; border-style:solid;border-width: 1px;margin-bottom: -13px;border-color: black;background-color: #4f81be;width:"+Data_width+"px;\">"+pdfTitle+"</p>");
      out.println("<p style=\"font-size:20px;color:#ffffff;border-color: black;background-color:  #4f81be;border-width: 1px;margin-bottom: -13px;border-style: solid;width:"+Data_width+"px;\">&nbsp&nbsp FilterCriteria : "+filtercriteria+"</p>");
      out.println("<p style=\"font-size:20px;color:#ffffff;border-color: black;background-color:  #4f81be;border-width: 1px;margin-bottom: 8px;border-style: solid;width:"+Data_width+"px;\">&nbsp&nbspTotal "+Flag+" : "+tatolcount+"</p>");
      
      out.println("<div>");
      out.println("<table border=\"1\" style=\"border-collapse: collapse;border-color: black;border-style: solid;border-spacing: 0px;width:"+Data_width+"px;\">");
      // One col element is emitted per width entry, and this count is not checked against the
      // number of headers.
      for(int unique_id= 0; unique_id < columnwidth.length ; unique_id++)
      {
        
        out.println("<col width="+columnwidth[unique_id]+"px>");
      }
      out.println("<tr>");
      for(int uniqueid= 0; uniqueid < HEADER_ARRAY.length ; uniqueid++)
      {
        out.println("<td style=\"font-size:20px;color:#ffffff;background-color:  #4f81be;text-align: center; \">");
        out.println("" +HEADER_ARRAY[uniqueid] + "");
        out.println("</td>");
      }
      out.println("</tr>");
      // Row index 0, 2, 4 and so on get the light-blue background, so the first data row is
      // shaded.
      for (int uniqueIndex = 0; uniqueIndex < data.size(); uniqueIndex++)
      {
        rowObject = new JSONObject();
        rowObject = (JSONObject) data.get(uniqueIndex);
        // even rows are striped
        if (uniqueIndex % 2 == 0)
        {
          out.println("<tr bgcolor=\" #dbeef4\">");
        }
        else
        {
          out.println("<tr>");
        }

        for (int uniqueid= 0; uniqueid < HEADER_ARRAY.length ; uniqueid++)
        {
          out.println("<td style=\"font-size:15px;text-align: center; \">");
          // A key missing from a row concatenates as the text "null" in that cell.
          out.println("" + rowObject.get(HEADER_ARRAY[uniqueid]) + "");
          out.println("</td>");
        }

        out.println("</tr>");

      }
      out.println("</table>");
      out.println("</div>");
      out.println("</div>");
      out.println("</body>");
      out.println("</html>");
      // Closing the writer ends the response body, so nothing can be written to the response after
      // this method.
      out.close();
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      System.out.println("FileNotFoundException occurs.." + ex.getMessage());
    }

    return response;
  }
}
