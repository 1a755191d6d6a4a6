/*
 * Writes report parts into an OpenPDF (com.lowagie) Document: a striped data table, a
 * filter-criteria bar, a totals bar, a logo table and title bars. addContent stores the headers,
 * column widths and target document in static fields, then builds the table from them. Rows are
 * added cell by cell, so PdfPTable wraps to a new row after every header-count cells. Row striping
 * depends on a static counter that keeps its value across calls.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.util.Log;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;

public class NVCreatePdfTable
{
    private static final String className = "NVCreatePdfTable";
    /**
     * Headers, column widths and the target document are static and are overwritten by each
     * addContent call; returnHeaderTitle writes to whichever document was passed last.
     */
    private static String[] HEADER_ARRAY = new String[] {};
    static Document documentt;
    private static float[] columnWidths = new float[] {};
    /**
     * Row counter for striping. It starts at 1, is never reset, and is shared by all tables built
     * in this JVM.
     */
    private static int tableBackColor = 1;
    
    /**
     * Synchronized so that one caller's headers, widths and document are not replaced while
     * another caller is building its table. Any exception while building is swallowed, so a bad
     * width array or document state leaves the PDF without the table and gives no signal.
     */
    public static synchronized void addContent(Document document, ArrayList<ArrayList<String>> ListArray, String[] header_array, float[] column_width) 
    {
        Log.debugLog(className, "addContent", "", "", "<====methos start ====>");
        NVCreatePdfTable.documentt = document;
        try 
        {
            HEADER_ARRAY = header_array;
            columnWidths = column_width;
            createReportTable(new Paragraph(), ListArray);
        } catch (Exception e) 
        {
            
        }
    }
    
    private static void createReportTable(Paragraph paragraph, ArrayList<ArrayList<String>> ListArray) throws Exception 
    {
        Log.debugLog(className, "createReportTable", "", "", "<====methos start ====>");
        // Column count comes from the headers, and setWidths needs an array of exactly that length
        // or iText throws.
        PdfPTable table = new PdfPTable(HEADER_ARRAY.length);
        table.setWidthPercentage(100);
        table.setWidths(columnWidths);
        
        // With no row data, the method returns before adding headers or a table to the document.
        if(ListArray == null)
      {
          paragraph.add(new Chunk("No data to display."));
          return;
      }
           
      addHeaderInTable(HEADER_ARRAY, table);
       ArrayList<String> columnArrayListFirst  =  new ArrayList<String>();
        // Each inner list is copied and added cell by cell. A row with fewer or more values than
        // headers shifts the following cells into the wrong columns.
        for (int i = 0; i < ListArray.size(); i++ ) 
        {
            columnArrayListFirst = new ArrayList<String>();
            columnArrayListFirst.addAll(ListArray.get(i));

          for(int j=0;j<columnArrayListFirst.size();j++){
        
            addToTable(table,columnArrayListFirst.get(j));
          
          }
           
          // Advancing once per row makes every cell of a row share one background color. For
          // example, counter 2 gives light blue and counter 3 gives white.
          tableBackColor++;
           
            
        }
        documentt.add(table);
    }
    
    /**
     * Adds one white 16-pt header cell per name on a blue background; setHeaderRows(1) makes iText
     * repeat that first row on each new page.
     */
    public static void addHeaderInTable(String[] HEADER_ARRAY, PdfPTable table)
    {
        PdfPCell cell = null;
        for (String aHEADER_ARRAY : HEADER_ARRAY) 
        {
            Phrase tempPhase = new Phrase(aHEADER_ARRAY, FontFactory.getFont("Verdana", 16, Font.NORMAL, new Color(255, 255, 255)));
            cell = new PdfPCell(tempPhase);
            // Table backgroud color
             cell.setBackgroundColor(new Color(79,129,190));
             // bottom padding
             cell.setPaddingBottom(6);
             // Set their alignment
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
        }    
        //Set Header in every page
        table.setHeaderRows(1);
    }
    
    
    /**
     * Adds a full-width blue bar reading "Filter Criteria  :  " followed by the given text, then a
     * blank line. Errors are logged and the document is left as it was.
     */
    public static void returnFilterCriteria(String filterCriteria,Document document){
        
    PdfPCell head=null;
    String filterCriterias="Filter Criteria";
try{
    Font demo=FontFactory.getFont("Verdana", 13, Font.BOLD, new Color(255,255,255));  
    PdfPTable filterTable = new PdfPTable(1);
    filterTable.setWidthPercentage(100);
    head = new PdfPCell(new Paragraph(filterCriterias + "  :  "+ filterCriteria, demo));
    head.setBackgroundColor(new Color(79,129,190));
    head.setHorizontalAlignment(Element.ALIGN_LEFT);
    head.setPaddingBottom(5);
    head.setBorder(Rectangle.BOX);
    
    filterTable.addCell(head);
    document.add(filterTable);
    document.add(new Paragraph(Chunk.NEWLINE));
}catch(Exception e)
{
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
}
    
    /**
     * Adds a full-width bar such as "Total Sessions  :  42" built from the division name and
     * count, followed by a blank line.
     */
    public static void returnTotalSessions(int totalConcurrentSessions, String divisionName,Document document){
        
    PdfPCell head=null;
    String totalConcurrent="Total ";
try{
    Font demo=FontFactory.getFont("Verdana", 13, Font.BOLD, new Color(255,255,255));  
    PdfPTable filterTable = new PdfPTable(1);
    filterTable.setWidthPercentage(100);
    head = new PdfPCell(new Paragraph(totalConcurrent + divisionName + "  :  "+ totalConcurrentSessions, demo));
    head.setBackgroundColor(new Color(79,129,190));
    head.setHorizontalAlignment(Element.ALIGN_LEFT);
    head.setPaddingBottom(5);
    head.setBorder(Rectangle.BOX);
    
    
    filterTable.addCell(head);
    document.add(filterTable);
    document.add(new Paragraph(Chunk.NEWLINE));
}catch(Exception e)
{
   Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
}
    
    
    /**
     * Wraps the logo in a one-cell, borderless table 15% of the page wide with a fixed 15-point
     * cell height. It returns null if building fails.
     */
    public static PdfPTable returnLogoPdfTable(Image logoimage) {
        
        PdfPCell head = null;
        try{
            
                    PdfPTable imgTable = new PdfPTable(1);
                    imgTable.setWidthPercentage(15);
                    head = new PdfPCell();
                    head.setImage(logoimage);
                    head.setHorizontalAlignment(Element.ALIGN_LEFT);
                     head.setBorder(0);
                     head.setBorder(Rectangle.NO_BORDER);
                     head.setFixedHeight(15);
                    imgTable.addCell(head);
        
        return imgTable;
    }catch(Exception ex)
    {
    }
    return null;
    }
    
    /**
     * An instance method that writes to the static document set by the most recent addContent
     * call. Before any such call the document is null, and the resulting exception is only logged.
     */
    public void returnHeaderTitle(String headingTitle){
        
     PdfPCell head=null;
	
    try{
            
    Font title=FontFactory.getFont("Verdana", 12, Font.BOLD, new Color(255,255,255));  
    PdfPTable pageTitle = new PdfPTable(1);
    pageTitle.setWidthPercentage(100);
    head = new PdfPCell(new Paragraph(headingTitle, title));
     head.setBackgroundColor(new Color(79,129,190));
    head.setHorizontalAlignment(Element.ALIGN_LEFT);
    head.setPaddingBottom(4);
    head.setBorder(Rectangle.NO_BORDER);
    
    pageTitle.addCell(head);
    documentt.add(pageTitle);
}catch(Exception e)
{
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
}
    
    
     /**
      * Adds a centered 18-pt blue title on a light-blue, borderless bar to the given document,
      * followed by a blank line.
      */
     public static void returnScreenTitle(String headingTitle,Document document) {
        
     PdfPCell head=null;
     
     Float paddingBottom = 4f;
	
    Font title=FontFactory.getFont("Verdana", 18, Font.BOLD, new Color(79,129,190));  
    try{
            
        PdfPTable pageTitle = new PdfPTable(1);
        pageTitle.setWidthPercentage(100);
        head = new PdfPCell(new Paragraph(headingTitle, title));
         head.setBackgroundColor(new Color(219, 238, 244));
        head.setHorizontalAlignment(Element.ALIGN_CENTER);
        head.setPaddingBottom(paddingBottom);
        head.setBorder(Rectangle.NO_BORDER);
        
        pageTitle.addCell(head);
        document.add(pageTitle);
        document.add(new Paragraph(Chunk.NEWLINE));
    }catch(Exception e)
    {
        Log.stackTraceLog(className, "", "", "", "Exception - ", e);
    }
    
  }  
    
    
    
    /**
     * Adds one centered 12-pt black cell. Its background depends on the shared row counter: light
     * blue when the counter is even and white when it is odd.
     */
    public static void addToTable(PdfPTable table,String tabdata)
    {
        PdfPCell cell = null;
        Phrase phrase = new Phrase(tabdata,FontFactory.getFont("Verdana",12,Font.NORMAL, Color.BLACK));
        cell = new PdfPCell(phrase);
        cell.setPaddingBottom(4);
        if(tableBackColor % 2 ==0)
        {
          cell.setBackgroundColor(new Color(219, 238, 244));
        }
        else
        {
          cell.setBackgroundColor(new Color(255, 255, 255));
        }
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(cell);
    }

}
