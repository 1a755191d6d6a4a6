/*
 * Renders the same kind of export data as a PDF download, using the com.lowagie PDF library to
 * write straight to the servlet response's output stream. getDownloadPdf opens a single 2000 by
 * 4500 point page document. It adds a logo table, title, filter criteria and total through the
 * NVCreatePdfTable helpers, then turns each JSON row into a list of strings in header order and
 * passes the rows, headers and column widths to NVCreatePdfTable.addContent. Exceptions are
 * logged, and the response is returned either way.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVReportQuery;
import com.dorrerio.nv.dto.NVSessionExportDTO;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NVExportPdf
{
  private static final String className = "NVExportPdf";
  private static NVReportQuery nvReportQuery = new NVReportQuery();
  static Document document = null;
  HttpServletResponse response = null;
  /**
   * Resolved once per instance from Config.getWorkPath(), so the logo file must exist under that
   * work directory for the image to load.
   */
  String logopath = Config.getWorkPath() + "/webapps/netstorm/images/logo.png";

  public NVExportPdf(HttpServletResponse response)
  {
    this.response = response;
  }

  public HttpServletResponse getDownloadPdf(NVSessionExportDTO nvSessionExportDTO)
  {
    Log.debugLog(className, "getDownloadPdf", "", "", "<====methos start ====>");

    JSONArray data = new JSONArray();
    float[] width = new float[0];
    String storehomevalue = "";
    int ofhomedelivery = 0;
    String houseDelivery = "";
    String sheetName = "";
    String sessionLabel = "Session";
    Image image = null;
    try
    {
      JSONObject rowObject;
      data = nvSessionExportDTO.getExportdata();
      String[] HEADER_ARRAY = nvSessionExportDTO.getHEADER_ARRAY();
      width = nvSessionExportDTO.getTableWidhs();
      String filtercriteria = nvSessionExportDTO.getFiltercriteria();
      int tatolcount = nvSessionExportDTO.getTatolcount();
      String filterValue = "";
      String pdfTitle = nvSessionExportDTO.getPdfTitle();
      String fileName = nvSessionExportDTO.getFilename();
      String Flag = nvSessionExportDTO.getFilterFlag();

      // The page size is given in PDF points; this one page size applies to the whole document.
      Rectangle page = null;
      page = new Rectangle(2000, 4500);
      Document document = new Document(page);
      // Headers are set before getOutputStream, and the PdfWriter is bound to the stream before
      // document.open, which the library requires before any content is added.
      response.setContentType("application/pdf");
      response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".pdf\"");
      OutputStream os = response.getOutputStream();
      PdfWriter writer = PdfWriter.getInstance(document, os);

      document.open();

      // A missing or unreadable logo is only logged; image stays null and the export carries on
      // with the logo table.
      try
      {
        image = Image.getInstance(logopath);
      }
      catch (Exception e)
      {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
      }

      PdfPTable table = NVCreatePdfTable.returnLogoPdfTable(image);
      document.add(table);

      NVCreatePdfTable.returnScreenTitle(pdfTitle, document);
      NVCreatePdfTable.returnFilterCriteria(filtercriteria, document);
      NVCreatePdfTable.returnTotalSessions(tatolcount, Flag, document);
      ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
      rowObject = new JSONObject();
      // Each cell is the row value for the header at the same position, so column order follows
      // HEADER_ARRAY; a missing key becomes the text "null".
      for (int unique = 0; unique < data.size(); unique++)
      {
        ArrayList<String> row = new ArrayList<String>();
        rowObject = (JSONObject) data.get(unique);
        for (int uniqueid = 0; uniqueid < HEADER_ARRAY.length; uniqueid++)
        {
          row.add("" + rowObject.get(HEADER_ARRAY[uniqueid]) + "");
        }
        list.add(row);
      }

      NVCreatePdfTable.addContent(document, list, HEADER_ARRAY, width);
      // Closing the document finishes the PDF and writes its remaining bytes to the response
      // stream.
      document.close();

    }
    catch (Exception ex)
    {
      Log.stackTraceLog(className, "", "", "", "Exception - ", ex);
      System.out.println("FileNotFoundException occurs.." + ex.getMessage());
    }
    return response;
  }
}
