/*
 * Turns a JSON description of a workbook into an .xlsx report template and stores it, along with
 * the request and a small metadata file, under the work path. getTemplateBuilderPOSTJSON walks
 * sheets, then rows, then cells, and builds one POI style per styled cell using getCustomColor and
 * borderSize. It writes merges, hyperlink formulas and images. Report cells become placeholder
 * headers from setcollectionHeader and get jx:area/jx:each comments from the insert* methods. All
 * members share the one workbook in wb. After the three files are written, copyToSlaveNodes pushes
 * each one to the other cluster nodes.
 */
package com.dorrerio.nv.webapi.services;

import com.dorrerio.nv.db.NVCluster;
import com.dorrerio.nv.dto.NVClusterSlaveInfo;
import com.dorrerio.nv.util.CmdExec;
import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellReference;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds one workbook and fills it during a single call to getTemplateBuilderPOSTJSON, so each
 * build needs a fresh instance.
 */
public class NVAdHocTemplateBuilder {
  private static final String className = "NVAdHocTemplateBuilder";
  /**
   * Every sheet, style, comment and picture goes into this one XSSF workbook. The comment helpers
   * find sheets here through getSheetAt, not through the Sheet they are passed.
   */
  Workbook wb = new XSSFWorkbook();
  /**
   * Stays null until the first successful copy to another node. After that it grows by one entry
   * per node for each file copied.
   */
  List<NVClusterSlaveInfo> copiedToSlave = null;

  /**
   * Returns true only when all three files are written and, with clustering on, copied to every
   * other node. Any exception, including a ClassCastException or NullPointerException from a
   * missing or mistyped JSON key, makes it return false.
   */
  public boolean getTemplateBuilderPOSTJSON(JSONObject jobject) {
    String name = (String)jobject.get("name");
    String group = (String)jobject.get("group");
    String description = (String)jobject.get("description");

    JSONArray sheetlevel = new JSONArray();

    // A request without "sheets" leaves this null, and the first loop then throws, so the method
    // returns false.
    sheetlevel = (JSONArray)jobject.get("sheets");
    JSONArray crqlist = new JSONArray();
    JSONObject objlist = new JSONObject();
    try {
      int commentflag ;
      int templateSheetId =1;
      // Creates every sheet before any content is written, so getSheetAt(i) in the next loop
      // matches JSON order and formulas that name a later sheet can find it.
      for (int i = 0; i < sheetlevel.size(); i++) {
        commentflag =1;
        JSONObject jsonObject = (JSONObject)sheetlevel.get(i);
        wb.createSheet("" + jsonObject.get("name"));
      }
      // commentflag goes back to 1 for each sheet, so each sheet gets exactly one area comment,
      // placed at its first report cell.
      for (int i = 0; i < sheetlevel.size(); i++) {
        commentflag = 1;
        JSONObject jsonObject = (JSONObject)sheetlevel.get(i);
        Sheet sheet = wb.getSheetAt(i);
        sheet.setDefaultColumnWidth(15);
        String sheetname = jsonObject.get("name").toString();
        // The comment helpers look up wb.getSheetAt(templateSheetId - 1), so "id" must be the
        // sheet's 1-based position in the array, or the comments land on another sheet.
        templateSheetId = Integer.parseInt(jsonObject.get("id").toString());
        sheet.setDisplayGridlines((boolean)jsonObject.get("showGridLines"));
        sheet.setDisplayRowColHeadings((boolean)jsonObject.get("showHeaders"));
        // When "isProtected" is true, the sheet is protected as a whole.
        if ((boolean)jsonObject.get("isProtected")) {
          CellStyle style = wb.createCellStyle();
          style.setLocked(true);
          sheet.protectSheet("password");
        }
        JSONArray rows = new JSONArray();
        JSONObject cells = new JSONObject();
        // A sheet without "rows" keeps the empty array and gets no rows.
        if (jsonObject.containsKey("rows")) {
          rows = (JSONArray)jsonObject.get("rows");
        }
        JSONObject cellJson = null;
        // Row j in JSON becomes sheet row j. A null entry creates no row, and it leaves that sheet
        // row missing for later lookups.
        for (int j = 0; j < rows.size(); j++) {
           if(rows.get(j) != null) {
          
          JSONObject rowJson = (JSONObject)rows.get(j);
          Row iRow = sheet.createRow(j);
          if(rowJson.get("cells")!= null){
          JSONArray cellsJson = (JSONArray)rowJson.get("cells");
          for (int k = 0; k < cellsJson.size(); k++) {
            // The cell is created before the null check, so a null JSON entry still leaves an
            // empty cell that the comment helpers can later find with getCell.
            Cell iCell = iRow.createCell(k);
            if(cellsJson.get(k)!= null){
            cellJson = (JSONObject)cellsJson.get(k);
            CellStyle cellStyle = null;
            // A style object is made only when a later branch writes to it: style, wrap, a
            // formatted value, or a hyperlink. A cell with none of these keeps the default style.
            if (cellJson.containsKey("style") ||
                (cellJson.containsKey("wrap") && (cellJson.get("wrap") != null)) ||
                (cellJson.containsKey("value") && (cellJson.get("value") != null) &&
                 (cellJson.containsKey("format") && (cellJson.get("format") != null))) ||
                (cellJson.containsKey("hyperlink"))) {
              cellStyle = wb.createCellStyle();
            }
            if (cellJson.containsKey("style")) {
              JSONObject styleobj= (JSONObject)cellJson.get("style");
              
              // A fresh font is made for each styled cell, so cells never share a font object.
              Font font = wb.createFont();

              if (styleobj.get("fontWeight") != null &&
                  styleobj.get("fontWeight").toString().equals("bold")) {
                font.setBold(true);
              }
              if (styleobj.get("fontStyle") != null &&
                  styleobj.get("fontStyle").toString().equals("italic")) {
                font.setItalic(true);
              }
              // A byte value of 1 asks for a single underline. "underline line-through" skips this
              // branch and sets both flags in the next one.
              if (styleobj.get("textDecoration") != null &&
                  styleobj.get("textDecoration").toString().equals("underline")) {
                font.setUnderline((byte)1);
              }
              if (styleobj.get("textDecoration") != null &&
                  styleobj.get("textDecoration").toString().equals("underline line-through")) {
                font.setStrikeout(true);
                font.setUnderline((byte)1);
              }
              // Only "center", "left" and "right" are mapped. Any other value leaves the default
              // alignment.
              if (styleobj.containsKey("textAlign")) {
                if (styleobj.get("textAlign") != null  &&    styleobj.get("textAlign").toString().equals("center")) {
                  cellStyle.setAlignment(CellStyle.ALIGN_CENTER);
                }
                if (styleobj.get("textAlign") != null &&
                    styleobj.get("textAlign").toString().equals("left")) {
                  cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
                }
                if (styleobj.get("textAlign")!= null &&
                    styleobj.get("textAlign").toString().equals("right")) {
                  cellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
                }
              }
              
              if (styleobj.containsKey("verticalAlign")) {
                if (styleobj.get("verticalAlign") != null &&
                    styleobj.get("verticalAlign").toString().equals("middle")) {
                  cellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
                }
                if (styleobj.get("verticalAlign")!= null &&
                    styleobj.get("verticalAlign").toString().equals("top")) {
                  cellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
                }
                if (styleobj.get("verticalAlign") != null &&
                    styleobj.get("verticalAlign").toString().equals("bottom")) {
                  cellStyle.setVerticalAlignment(CellStyle.VERTICAL_BOTTOM);
                }
              }
              
              if (styleobj.containsKey("fontFamily") && styleobj.get("fontFamily") != null  )
              font.setFontName(styleobj.get("fontFamily").toString());
              // The unit and the fraction are dropped, and the number is used as points with no
              // conversion. For example, "12.5pt" becomes "12.5", then 12, and "14px" becomes 14
              // points.
              if(styleobj.containsKey("fontSize") && styleobj.get("fontSize") != null ){
                                    String fontsize = styleobj.get("fontSize").toString();
                                    if (fontsize.contains("pt"))
                                      fontsize = fontsize.split("pt")[0];
                                    if (fontsize.contains("px")) {
                                      fontsize = fontsize.split("px")[0];
                                     }
                                    if (fontsize.contains(".")) {
                                      fontsize = fontsize.split("\\.")[0];
                                    } 
                                    font.setFontHeightInPoints(Short.parseShort(fontsize.trim()));
              }
              if(styleobj.containsKey("color") && styleobj.get("color")!= null ){
              font.setColor(getCustomColor(styleobj.get("color").toString()));
             }
              // The solid fill pattern is what makes the foreground colour show as the cell
              // background.
              if(styleobj.containsKey("backgroundColor") && styleobj.get("backgroundColor")!= null){
              cellStyle.setFillForegroundColor(getCustomColor(styleobj.get("backgroundColor").toString()));
              cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
            }
             // Expects three space-separated parts, "width type color". For "1px solid #000",
             // solid takes its size from "1px" and the colour is #000. For "2px dotted red", the
             // size comes from "dotted" instead.
             if (styleobj.containsKey("borderLeft") && styleobj.get("borderLeft")!= null) {
               String str[] = styleobj.get("borderLeft").toString().split(" ");              
              String side = str[0];
              String type = str[1];
              String color =str[2];
              if(type.equals("solid")){               
                cellStyle.setBorderLeft(borderSize(side));
                }else{
              cellStyle.setBorderLeft(borderSize(type));
              }
                cellStyle.setLeftBorderColor(getCustomColor(color));
             }
              if(styleobj.containsKey("borderRight") && styleobj.get("borderRight")!= null){
                String str[] = styleobj.get("borderRight").toString().split(" ");              
               String side = str[0];
               String type = str[1];
               String color =str[2];
               if(type.equals("solid")){               
                 cellStyle.setBorderRight(borderSize(side));
                 }else{
               cellStyle.setBorderRight(borderSize(type));
               }
                 cellStyle.setRightBorderColor(getCustomColor(color));
              }
            
              if(styleobj.containsKey("borderTop") && styleobj.get("borderTop")!= null){
                String str[] = styleobj.get("borderTop").toString().split(" ");              
               String side = str[0];
               String type = str[1];
               String color =str[2];
               if(type.equals("solid")){               
                 cellStyle.setBorderTop(borderSize(side));
                 }else{
               cellStyle.setBorderTop(borderSize(type));
               }
                 cellStyle.setTopBorderColor(getCustomColor(color));
              }
              if(styleobj.containsKey("borderBottom") && styleobj.get("borderBottom")!= null){
                String str[] = styleobj.get("borderBottom").toString().split(" ");              
               String side = str[0];
               String type = str[1];
               String color =str[2];
               if(type.equals("solid")){               
                 cellStyle.setBorderBottom(borderSize(side));
                 }else{
               cellStyle.setBorderBottom(borderSize(type));
               }
                 cellStyle.setBottomBorderColor(getCustomColor(color));
              }
            
              // Plain "line-through" sets strikeout only. The combined value was handled above.
              if(styleobj.containsKey("textDecoration") && styleobj.get("textDecoration")!= null && styleobj.get("textDecoration").toString().equals("line-through")) {
                font.setStrikeout(true);
              }
              cellStyle.setFont(font);
              iCell.setCellStyle(cellStyle);
            }
            if (cellJson.containsKey("wrap") && (cellJson.get("wrap")!= null)) {
              // The JSON value must be a boolean. Any other type throws a ClassCastException,
              // which ends the build.
              cellStyle.setWrapText((Boolean)cellJson.get("wrap"));
              iCell.setCellStyle(cellStyle);
            }
            // A value with no format is always stored as text. With a format, the format string is
            // registered in the workbook and attached to the cell's style.
            if (cellJson.containsKey("value") && (cellJson.get("value")!= null)) {
              if(cellJson.containsKey("format") && (cellJson.get("format")!= null) ){
              String format=cellJson.get("format").toString();
              String value=cellJson.get("value").toString();

                cellStyle.setDataFormat(wb.createDataFormat().getFormat(format));
                  iCell.setCellStyle(cellStyle);
                  // Only 1 to 15 plain digits become a number, a length a double holds exactly.
                  // "00123" is stored as 123.0, while "12.5", "-3" and a 16-digit id stay text.
                  if((value != null) &&!value.equals("")&& value.matches("^[0-9]{1,15}$")) {
                double numericvalue=Double.parseDouble(value);
                    iCell.setCellValue(numericvalue);
              }else{
                iCell.setCellValue(value);
                }
              }else{
            iCell.setCellValue(cellJson.get("value").toString());

              }
            
            }
            // Merges run from the current cell. With rowSpan 2 and colSpan 3 at j=4, k=1, the
            // region covers rows 4–5 and columns 1–3. A span of 1 in both directions is skipped,
            // since a one-cell region would add nothing.
            if ((cellJson.containsKey("rowSpan") && (cellJson.get("rowSpan")!= null)) && (cellJson.containsKey("colSpan") && (cellJson.get("colSpan")!= null))) {
              int spanrow =Integer.parseInt(cellJson.get("rowSpan").toString());
              int spancol =Integer.parseInt(cellJson.get("colSpan").toString());
              if(spanrow >=2 || spancol >=2)              
              sheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(j, j+spanrow-1,k,k+spancol-1));
                }else if (cellJson.containsKey("rowSpan") && (cellJson.get("rowSpan")!= null)){
                  int spanrow =Integer.parseInt(cellJson.get("rowSpan").toString());
                              if(spanrow >=2)                             
                  sheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(j, j+spanrow-1,k,k));

                }else if (cellJson.containsKey("colSpan") && (cellJson.get("colSpan")!= null)){
                  int spancol =Integer.parseInt(cellJson.get("colSpan").toString());
                if (spancol >=2)
                  sheet.addMergedRegion(new org.apache.poi.ss.util.CellRangeAddress(j,j,k,k+spancol-1));
                }
            
            
            // The hyperlink becomes a HYPERLINK formula. Its display text is the cell value, or
            // the address when there is no value. Double quotes are doubled so the text stays
            // inside one string literal.
            if (cellJson.containsKey("hyperlink")) {
             JSONObject addressobj=(JSONObject)cellJson.get("hyperlink");
             String address= addressobj.get("address").toString();
              String value=address;
             if (cellJson.get("value") != null) {
              value= cellJson.get("value").toString();
             }
             // Excel string literals escape a double quote by doubling it
             String formulaValue = value.replace("\"", "\"\"");
             // An address containing "http" becomes an external link. Any other address is put
             // into CELL("Address", …) as a reference, and a "#" in front of it makes the link
             // jump inside the workbook.
             if (address.contains("http") || address.contains("https")) {
                iCell.setCellFormula("HYPERLINK(\""+address.replace("\"", "\"\"")+"\",\""+formulaValue+"\")");
              }else{
            iCell.setCellFormula("HYPERLINK(CONCATENATE(\"#\",CELL(\"Address\","+address+")),\""+formulaValue+"\")");
              }
              // The blue underlined font replaces any font set by the "style" block on the same
              // cell.
              Font hlink_font = wb.createFont();
              hlink_font.setColor(IndexedColors.BLUE.getIndex());
              hlink_font.setUnderline((byte)1);
              cellStyle.setFont(hlink_font);
              iCell.setCellStyle(cellStyle);
            }
            
            // Only the first entry of the "image" array is placed. The picture's position comes
            // from its own row and column indexes, not from the cell that holds it.
            if (cellJson.containsKey("image")) {
              JSONArray img =(JSONArray)cellJson.get("image");
              JSONObject img_obj =(JSONObject)img.get(0);
              String src= img_obj.get("src").toString();
              String id= img_obj.get("id").toString();
              int height=((Long)img_obj.get("height")).intValue();
              int width=((Long)img_obj.get("width")).intValue();
              int left=((Long)img_obj.get("left")).intValue();
              int top=((Long)img_obj.get("top")).intValue();
              int start_row=((Long)img_obj.get("startrowindex")).intValue();
              int start_col=((Long)img_obj.get("startcolindex")).intValue();
              int end_row=((Long)img_obj.get("endrowindex")).intValue();
              int end_col=((Long)img_obj.get("endcolindex")).intValue();
              // src is split at its first comma, and only the part after it is decoded as Base64.
              // A src with no comma throws, so the method returns false.
              insertImage(sheet, src.split(",",2)[1], height, width, start_row,start_col,end_row,end_col); 
            }
            // Each report cell adds its crq name and type, plus userName for "custom", to crqlist,
            // which is later saved to the .dmcrq file.
            if (cellJson.containsKey("report")) {
              JSONObject reportinfo =(JSONObject)cellJson.get("report");
              JSONObject objinfo =new JSONObject();
              objinfo.put("crqName", reportinfo.get("crqname"));
              objinfo.put("type", reportinfo.get("type"));
              if(reportinfo.get("type").toString().equals("custom"))
                objinfo.put("userName", reportinfo.get("userName"));
              crqlist.add(objinfo);          
              
              // The defaults stand for a plain, non-custom report with a single row and no
              // buckets.
              int crqrowslength=1;
              boolean customreportflag = false;
              if(reportinfo.containsKey("crqrowslength"))
                crqrowslength =Integer.parseInt(reportinfo.get("crqrowslength").toString());
              if(reportinfo.containsKey("customreportflag"))
                customreportflag=Boolean.parseBoolean(reportinfo.get("customreportflag").toString());
              JSONArray bucketArr = new JSONArray();
              if(reportinfo.containsKey("bucketArr"))
                bucketArr = (JSONArray)reportinfo.get("bucketArr"); 
              boolean headercollectionflag = false;
              if(reportinfo.containsKey("headercollectionflag"))
                headercollectionflag=Boolean.parseBoolean(reportinfo.get("headercollectionflag").toString());
              // A custom report with several rows uses bucket-combined headers when buckets exist,
              // and plain columnInfo otherwise. A single-row custom report takes the same choice
              // in the next two branches, but with bucket-less comments.
              if(customreportflag==true &&  crqrowslength > 1){       
          JSONArray bucketArr1 = (JSONArray)reportinfo.get("bucketArr");
          if(bucketArr1.size() > 0){
            JSONArray finalHeader = getMultiDimBucketHeader(bucketArr1, ((JSONArray)reportinfo.get("columnInfo")),((JSONArray)reportinfo.get("rowname")),headercollectionflag );
                    
            // The area comment goes above the first report cell of the sheet. Its position depends
            // on the bucket count, so it is placed while that count is known.
            if(commentflag==1){           
            insertSheetCommentmultidim(sheet, templateSheetId, rows.size(), j, k, bucketArr.size(), crqrowslength,headercollectionflag);
            commentflag =0;
            }
            setcollectionHeader(iRow, finalHeader, k);
            insertcommentmultidimbucket(sheet, templateSheetId,k ,j,reportinfo.get("row").toString(),finalHeader.size(),reportinfo.get("name").toString());
            // k is the index into the JSON cells and also the sheet column, so moving it past the
            // header also skips the JSON cells under that span. For example, a 4-column header at
            // k=2 takes columns 2–5, and the loop resumes at 6.
            k=k+finalHeader.size()-1;
          }else{
            JSONArray columninfovalue = (JSONArray)reportinfo.get("columnInfo");
                    
            if(commentflag==1){           
            insertSheetCommentmultidim(sheet, templateSheetId, rows.size(), j, k, bucketArr.size(), crqrowslength,headercollectionflag);
            commentflag =0;
            }
            setcollectionHeader(iRow, columninfovalue, k);
            insertcommentmultidimbucket(sheet, templateSheetId,k ,j,reportinfo.get("row").toString(),columninfovalue.size(),reportinfo.get("name").toString());
            k=k+columninfovalue.size()-1;
          }
              } else if(customreportflag==true &&  crqrowslength ==1 && bucketArr.size() >0){
          
                JSONArray finalHeader = getMultiDimBucketHeader(bucketArr, ((JSONArray)reportinfo.get("columnInfo")),((JSONArray)reportinfo.get("rowname")),headercollectionflag );
                    
                if(commentflag==1){           
                insertSheetCommentmultidim(sheet, templateSheetId, rows.size(), j, k, bucketArr.size(), crqrowslength,headercollectionflag);
            commentflag =0;
                }
          setcollectionHeader(iRow, finalHeader, k);
                    insertcommentmultidimbucket(sheet, templateSheetId,k ,j,reportinfo.get("row").toString(),finalHeader.size(),reportinfo.get("name").toString());
          k=k+finalHeader.size()-1;
              } else if(customreportflag==true &&  crqrowslength ==1 && bucketArr.size() ==0){
                JSONArray columninfovalue = (JSONArray)reportinfo.get("columnInfo");
                
          if(commentflag==1){           
          insertSheetCommentsingledim(sheet, templateSheetId, rows.size(), j, k);
              commentflag =0;
          }
          setcollectionHeader(iRow, columninfovalue, k);
                insertcommentsingledim(sheet, templateSheetId,k ,j,reportinfo.get("row").toString(),columninfovalue.size(),reportinfo.get("name").toString());
                k=k+columninfovalue.size()-1;
              }else if (customreportflag==false) {          
                // A non-custom report uses its "headers" list directly. Its lastCell column comes
                // from the report's "column" value.
                JSONArray headers = (JSONArray)reportinfo.get("headers");

                if(commentflag==1){           
                  insertSheetComment(sheet, templateSheetId, rows.size(), j, k);
              commentflag =0;
                }
                setcollectionHeader(iRow, headers, k);
                insertcomment(sheet, templateSheetId, k,j,
                              reportinfo.get("row").toString(),
                              reportinfo.get("column").toString(),
                              reportinfo.get("name").toString());
                k=k+ headers.size()-1;
             }
            }
           }
           }
           }
           }
        }

      }
      // This metadata goes into the .dmcrq file. The report type is always "fixed".
      objlist.put("crqList", crqlist);
      objlist.put("name", name + "");
      objlist.put("description", description);
      objlist.put("group", group);
      objlist.put("reportType", "fixed");
      String reportXlsFileName =  Config.getWorkPath() + "/webapps/reports/templatereports/xls/";
      String reportjsonFileName =  Config.getWorkPath() + "/webapps/reports/templatereports/templateJSON/";
      String datmodelFileName =  Config.getWorkPath() + "/webapps/reports/templatereports/datamodel/";
      // The name is rejected before any file is written if it would put a file outside its
      // directory. For example, "../x" canonicalises to outside the directory and makes the method
      // return false.
      if (!isInsideDir(reportXlsFileName, reportXlsFileName + "/" + name + ".xlsx") ||
          !isInsideDir(reportjsonFileName, reportjsonFileName + "/" + name + ".json") ||
          !isInsideDir(datmodelFileName, datmodelFileName + "/" + name + ".dmcrq")) {
        return false;
      }
      File reportXlsDir = new File(reportXlsFileName);
      // A failed mkdirs is only printed. The next write then throws, and the method returns false.
      if (!reportXlsDir.exists()) {
        if (reportXlsDir.mkdirs()) {
          System.out.println("Directory is created!");
        } else {
          System.out.println("Failed to create directory!");
        }
      }
      FileOutputStream out =new FileOutputStream(new File(reportXlsFileName + "/" + name +".xlsx"));
      wb.write(out);
      out.close();
      File reportjsonFileDir = new File(reportjsonFileName);
      if (!reportjsonFileDir.exists()) {
        if (reportjsonFileDir.mkdirs()) {
          System.out.println("Directory is created!");
        } else {
          System.out.println("Failed to create directory!");
        }
      }
      BufferedWriter jsonfile =new BufferedWriter(new FileWriter(reportjsonFileDir+"/"+name+".json"));
      // The .json file stores the whole incoming request unchanged, not the metadata.
      jsonfile.write(jobject.toJSONString());
      jsonfile.close();
      File datmodelfiledir = new File(datmodelFileName);
      if (!datmodelfiledir.exists()) {
        if (datmodelfiledir.mkdirs()) {
          System.out.println("Directory is created!");
        } else {
          System.out.println("Failed to create directory!");
        }
      }
      BufferedWriter datafile =new BufferedWriter(new FileWriter(datmodelfiledir+"/"+name+".dmcrq"));
      datafile.write(objlist.toJSONString());
      datafile.close();
      // The three files are copied in order, and copying stops at the first failure. Files already
      // written or copied stay in place.
      if(!copyToSlaveNodes(reportXlsFileName + "/" + name +".xlsx"))
        return false;
      if(!copyToSlaveNodes(reportjsonFileName + "/" + name +".json"))
        return false;
      if(!copyToSlaveNodes(datmodelFileName + "/" + name +".dmcrq"))
        return false;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Both paths are canonicalised, which resolves "..", so the check compares real locations. The
   * trailing separator stops a sibling such as "xls2" from matching "xls".
   */
  private static boolean isInsideDir(String dir, String path) throws IOException {
    String base = new File(dir).getCanonicalPath() + File.separator;
    return new File(path).getCanonicalPath().startsWith(base);
  }

  /**
   * Runs the cluster control tool with a sync operation for one file and one node name. Only a
   * zero exit value counts as success, and the command's output is logged on failure.
   */
  private boolean copyFilesToSlave(String templateFileName, NVClusterSlaveInfo slaveInfo){
    String cmd = Config.getHPDRootPath() + "/bin/" +"nsi_cluster_control";
    String args = " -o sync -f \"" + templateFileName + "\" -n " + slaveInfo.getName();

    Log.debugLog(className, "copyToSlaveId", "", "", "Command to copy template report to slave node - " + cmd + args);
    CmdExec ce = new CmdExec();
    Vector <String> out =  ce.getResultByCommand(cmd, args, 1, "appuser", "appuser");
    int status = ce.getExitValue();

    if(status !=0){
      Log.errorLog(className, "copyToSlaveId", "", "", "Failed to copy template report to slave node. Command - " + cmd + args + ", output - " + out.toString());
      return false;
    }
    return true;
  }
  /**
   * Does nothing and returns true when clustering is off. Otherwise it copies the file to every
   * node except this one and stops at the first failure.
   */
  private boolean copyToSlaveNodes(String fileName) {
    if(!NVCluster.clusterEnable)
      return true;
    Log.debugLog(className, "copyToSlaveNode", "", "", "Method Called");
    List <NVClusterSlaveInfo>slaveList = new ArrayList <NVClusterSlaveInfo>(NVCluster.getSlaveList().values());
    int slaveId = NVCluster.selfSlaveId;
    
    // A self id of -1 is treated as node 1, so node 1 is skipped as the local node.
    if(slaveId == -1)
      slaveId = 1;
    Log.debugLogAlways(className, "copyToSlaveNode", "", "", "SELF SLAVE ID"+slaveId+" slave node " );

    for( NVClusterSlaveInfo slaveInfo : slaveList){
      if(slaveInfo.getSlaveId() == slaveId )
        continue;
      if(!copyFilesToSlave(fileName, slaveInfo)){
        return false;
      }
      // Records each node that received the file. The three calls share this list, so a node
      // appears once for each file.
      if ( copiedToSlave == null )
        copiedToSlave = new ArrayList <NVClusterSlaveInfo>();
      copiedToSlave.add(slaveInfo);
    }
    Log.debugLog(className, "copyToSlaveNode", "", "", " Template Reports copied to all nodes successfully");
    return true;
  }
  /**
   * Writes one placeholder expression per header name into columns k onward. For example, k=3 with
   * ["a","b"] fills D with ${collectionEntry.getProperty("a")} and E with the one for "b". A null
   * array writes nothing.
   */
  public void setcollectionHeader(Row iRow, JSONArray array, int k) {
    if (array != null) {
      int item = 0;
      for (int i = k; i < array.size() + k; i++) {
        iRow.createCell(i).setCellValue("${collectionEntry.getProperty(\"" +
                                        array.get(item) + "\")}");
        item++;
      }
    }
  }

  /**
   * Returns an indexed colour for "#rgb", "#rrggbb", a colour name, or "rgb(r,g,b)". Any other
   * form gives black. An unknown name gives grey 25%, and a bad rgb() gives white.
   */
  public short getCustomColor(String color) {
    short cellcolor=IndexedColors.BLACK.getIndex();
    if (color.contains("#")) {
      // Expands the short form by doubling each digit, so "#abc" becomes "#aabbcc". Six-digit
      // input does not match the pattern and passes through unchanged.
      String regex = "#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])$";
      String hex = color.replaceAll(regex, "#$1$1$2$2$3$3");
      int R = Integer.valueOf(hex.substring(1, 3), 16);
      int G = Integer.valueOf(hex.substring(3, 5), 16);
      int B = Integer.valueOf(hex.substring(5, 7), 16);
      // A new HSSF workbook supplies the default palette. The nearest palette entry stands in for
      // the exact RGB value, since styles here take only indexed colours.
      HSSFWorkbook workbook = new HSSFWorkbook();
      HSSFPalette palette = workbook.getCustomPalette();
      HSSFColor myColor=palette.findSimilarColor(R, G, B);
      cellcolor =myColor.getIndex();

    } else if ((color != null) && !color.equals("")&&color.matches("^[a-zA-Z]*$")) {
      try {
        cellcolor =IndexedColors.valueOf(color.toUpperCase()).getIndex();
      } catch (Exception e) {
        cellcolor=IndexedColors.GREY_25_PERCENT.getIndex();
        return cellcolor;
      }
    } else if (color.contains("rgb(")) {
      try {
      String rgb = color.trim();
      // Strips the leading "rgb(" and the trailing ")". For example, "rgb(255, 0, 0)" leaves "255,
      // 0, 0", which splits into 255, 0 and 0.
      rgb = rgb.substring(4, rgb.length() - 1);
      int R =Integer.parseInt(rgb.split(",")[0].trim());
      int G =Integer.parseInt(rgb.split(",")[1].trim());
      int B =Integer.parseInt(rgb.split(",")[2].trim());
      HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFPalette palette = workbook.getCustomPalette();
      HSSFColor myColor=palette.findSimilarColor(R, G, B);
        cellcolor =myColor.getIndex();
      } catch (Exception e) {
      cellcolor =IndexedColors.WHITE.getIndex();
        return cellcolor;
      }
    }
    return cellcolor;
    }
  
  /**
   * Maps a CSS width or line type to the short border code taken by the setBorder methods. "3px"
   * gives 5 and "dashed" gives 3. Any value not listed, including "solid", gives 1.
   */
  public short borderSize(String side) {
    short bordersize =(short)1;
    if (side.equals("1px") ) {
        bordersize =(short)1;
    } else if (side.equals("2px") ) {
        bordersize =(short)2;
    } else if (side.equals("3px") ) {
        bordersize =(short)5;
    }
    else if (side.equals("double") ) {
        bordersize =(short)6;
    }
    else if (side.equals("dotted") ) {
        bordersize =(short)4;
    }
    else if (side.equals("dashed") ) {
        bordersize =(short)3;
    }
    return bordersize;
  }
  
  /**
   * Builds the header for a multi dimensional crq of a fixed template.
   * Returns an empty array when no bucket is given.
   * @param bucketArr
   * @param columnInfo
   * @param rowName
   * @param isRowNameNeeded
   * @return header names
   */

  public JSONArray getMultiDimBucketHeader(JSONArray bucketArr,JSONArray columnInfo,JSONArray rowName,boolean isRowNameNeeded) 
  {
    JSONArray finalHeader = new JSONArray();
    if(bucketArr.size() > 0)
      finalHeader = excelsheetbucketformation(bucketArr, columnInfo,rowName, isRowNameNeeded);

    return finalHeader;
  }
  /**
   * Builds one header name for every combination of collection column and bucket entries,
   * optionally preceded by the row names.
   * @param bucket
   * @param collection
   * @param rowName
   * @param isRowNameNeeded
   * @return header names
   */
  public JSONArray excelsheetbucketformation(JSONArray bucket,JSONArray collection,JSONArray rowName,boolean isRowNameNeeded) {
    // Only the number of columns and bucket entries is used, never their content. Columns become
    // C0, C1… and the entries of bucket l become B(l+1).0, B(l+1).1….
    JSONArray bucket_collection = bucket;
    JSONArray bucket_row = new JSONArray();
    JSONArray col_names = new JSONArray();
    
    for(int i = 0;i<collection.size();i++)
      col_names.add("C"+i);
    bucket_row.add(col_names);
    JSONArray elemnt = null;
    JSONArray elemnt1 = null;
    for (int l = 0; l < bucket_collection.size(); l++) {
      elemnt=(JSONArray)bucket_collection.get(l);
      JSONArray elemtmp = new JSONArray();
      for (int i = 0; i < elemnt.size(); i++) {
        elemtmp.add("B" + (l + 1) + "."+i);
      }
      bucket_row.add(elemtmp);
    }
    //Adjusting all elements of inner array to outer array
    JSONArray mainParent = new JSONArray();
    JSONArray mainChild = new JSONArray();
    for(int i=0;i<col_names.size();i++)
      {
        mainChild = new JSONArray();
        mainChild.add(col_names.get(i));
        mainParent.add(mainChild);
      }
    JSONArray retSet = new JSONArray();
    for(int i=0;i<mainParent.size();i++)
    {
      retSet.add(mainParent.get(i));
    }
    // Crosses every partial name with each bucket in turn. Two columns and buckets of sizes 2 and
    // 1 give C0_B1.0_B2.0, C0_B1.1_B2.0, C1_B1.0_B2.0 and C1_B1.1_B2.0.
    for (int l = 1; l < bucket_row.size(); l++) {
      elemnt1 = (JSONArray)bucket_row.get(l);
      retSet = append(retSet,elemnt1);
    }

    JSONArray finalHeader = new JSONArray();
    // When requested, the row names come first, so the header width is the row-name count plus the
    // product size.
    if(isRowNameNeeded)
    {
      for(int i=0;i<rowName.size();i++)
        finalHeader.add(rowName.get(i));
    }
      String headerName = "";
    for (int m = 0; m < retSet.size(); m++) {
      JSONArray retSetSub = new JSONArray();
      retSetSub = (JSONArray)retSet.get(m);
      for (int n = 0; n < retSetSub.size(); n++) {
        if(n == 0){
          headerName = headerName+retSetSub.get(n);
        }else{
          headerName = headerName+"_"+retSetSub.get(n);
        }
      }
      finalHeader.add(headerName);
      headerName = "";
    }
    return finalHeader;
  }
  /**
   * Builds the cross product in order, with rows of a in the outer loop and strings of b in the
   * inner loop. For example, [[C0],[C1]] crossed with [B1.0,B1.1] gives four rows.
   */
  public JSONArray append(JSONArray a, JSONArray b) {
      JSONArray result = new JSONArray();
      JSONArray a_row = new JSONArray();
      for (int i = 0; i < a.size(); ++i) {
          for (int j = 0; j < b.size(); ++j) {
              try {
                a_row = concatArray((JSONArray) a.get(i), (String) b.get(j));
                } catch (Exception e) {
                  e.printStackTrace();
                }
                result.add(a_row);
            
          }
      }
      return result;
  }
  /**
   * Copies a and adds b at the end, so the caller's array is never changed.
   */
  public JSONArray concatArray(JSONArray a, String b) {
      JSONArray result = new JSONArray();
      for (int i = 0; i < a.size(); i++) {
        result.add(a.get(i));
      }
      result.add(b);
      return result;
  }
  
  /**
   * Here will place comment before bucket for multidim
   * @param sheet
   * @param sheetid
   * @param rowLength
   * @param j
   * @param k
   * @param bucketSize
   * @param crqrowslength
   * @param headercollectionflag
   */
  public void insertSheetCommentmultidim(Sheet sheet, int sheetid, int rowLength, int j, int k,int bucketSize,int crqrowslength,boolean headercollectionflag) {
    System.out.println("bucketsize : "+bucketSize);
    // Every comment in this class uses the same anchor, which only sets where the comment box is
    // drawn.
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);
    Cell cell = null;
    // The area comment sits bucketSize + 2 rows above the report row. Without header collection it
    // also moves crqrowslength columns left. That row and cell must already exist, or the lookup
    // throws and the build fails.
    if (headercollectionflag) {
      cell = wb.getSheetAt(sheetid - 1).getRow(j-(bucketSize +2)).getCell(k);
    }else {
      cell = wb.getSheetAt(sheetid - 1).getRow(j-(bucketSize +2)).getCell(k-crqrowslength);
    }
  
    Comment comment1 = drawing.createCellComment(anchor);
  // The directive's lastCell is column IZ at row rowLength, the sheet's JSON row count. For
  // example, 20 rows give IZ20.
  comment1.setString(factory.createRichTextString("Author:\njx:area(lastCell=\"IZ" + rowLength + "\")\njx:each(items=\"collections\", var=\"collection\", lastCell=\"IZ" + rowLength + "\")"));
  
  cell.setCellComment(comment1);
  }

  
  /**
   * Here will place comment for bucket for multidim
   * @param sheet
   * @param sheetid
   * @param k
   * @param j
   * @param row
   * @param count
   * @param name
   */
  public void insertcommentmultidimbucket(Sheet sheet, int sheetid, int k,
                                    int j, String row,String count,String name) {
    
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);

      Cell cell =
          wb.getSheetAt(sheetid - 1).getRow(j).getCell(k);
      CellReference ref = new CellReference("A2");
    String columnname = org.apache.poi.ss.util.CellReference.convertNumToColString(Integer.parseInt(count));
      Comment comment1 = drawing.createCellComment(anchor);
  comment1.setString(factory.createRichTextString("jx:each(items=\"collection.getProperty('"+name+"')\", var=\"collectionEntry\", lastCell=\"" +
                     columnname + (j + 1) + "\")"));
      cell.setCellComment(comment1);
  }
  /**
   * Places the sheet's area and collections directives two rows above the first plain report cell,
   * in the same column. That cell must already exist.
   */
  public void insertSheetComment(Sheet sheet, int sheetid, int rowLength, int j,
                                 int k) {
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);
    Cell cell = wb.getSheetAt(sheetid - 1).getRow(j-2).getCell(k);
    Comment comment1 = drawing.createCellComment(anchor);
    comment1.setString(factory.createRichTextString("Author:\njx:area(lastCell=\"IZ" + rowLength +
                         "\")\njx:each(items=\"collections\", var=\"collection\", lastCell=\"IZ" +
                         rowLength + "\")"));
    cell.setCellComment(comment1);
  }
  /**
   * Same as insertSheetComment, except the target is one column to the left of the report cell.
   */
  public void insertSheetCommentsingledim(Sheet sheet, int sheetid, int rowLength, int j,
      int k) {
System.out.println("dddddd");
XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);
Cell cell = wb.getSheetAt(sheetid - 1).getRow(j-2).getCell(k-1);
Comment comment1 = drawing.createCellComment(anchor);
comment1.setString(factory.createRichTextString("Author:\njx:area(lastCell=\"IZ" + rowLength +
          "\")\njx:each(items=\"collections\", var=\"collection\", lastCell=\"IZ" +
          rowLength + "\")"));
cell.setCellComment(comment1);
System.out.println("gggggggggggggggg");
}

  /**
   * Attaches a jx:each over the named collection property to the report cell. Its lastCell is
   * column k + count on the same row, in 1-based form. For example, k=2, count=3, j=4 gives "F5".
   */
  public void insertcommentmultidimbucket(Sheet sheet, int sheetid, int k,
                                    int j, String row,int count,String name) {
    
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);

      Cell cell =
          wb.getSheetAt(sheetid - 1).getRow(j).getCell(k);
    Comment comment1 = drawing.createCellComment(anchor);
  CellReference ref = new CellReference("A2");
    String columnname = org.apache.poi.ss.util.CellReference.convertNumToColString(k + count);
  comment1.setString(factory.createRichTextString("jx:each(items=\"collection.getProperty('"+name+"')\", var=\"collectionEntry\", lastCell=\"" + columnname + (j + 1) + "\")"));
    
    cell.setCellComment(comment1);
  }

  /** Places the collection comment for a non-custom report.
   * 
   * @param sheet
   * @param sheetid
   * @param k
   * @param j
   * @param row
   * @param startcolumn
   * @param name
   */
  public void insertcomment(Sheet sheet, int sheetid, int k, int j, String row,
                            String startcolumn,String name) {
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);
      Cell cell = wb.getSheetAt(sheetid - 1).getRow(j).getCell(k);
    Comment comment1 = drawing.createCellComment(anchor);
      CellReference ref = new CellReference("A2");
    // Here the lastCell column is the report's "column" value plus k. For example, column "3" at
    // k=1 gives index 4, "E", and j=0 makes the reference E1.
    String columnname = org.apache.poi.ss.util.CellReference.convertNumToColString(Integer.parseInt(startcolumn)+
                          k);
  comment1.setString(factory.createRichTextString("jx:each(items=\"collection.getProperty('"+name+"')\", var=\"collectionEntry\", lastCell=\"" + columnname + (j + 1) + "\")"));
      cell.setCellComment(comment1);
  }
  /**
   * Builds the same directive and lastCell as the int overload of insertcommentmultidimbucket. It
   * is used for single-row custom reports without buckets.
   */
  public void insertcommentsingledim(Sheet sheet, int sheetid, int k,
                                    int j, String row,int count,String name) {
    
    XSSFDrawing drawing = (XSSFDrawing)sheet.createDrawingPatriarch();
    XSSFCreationHelper factory = (XSSFCreationHelper)wb.getCreationHelper();
    XSSFClientAnchor anchor = drawing.createAnchor(0, 0, 0, 0, 4, 2, 6, 5);
      Cell cell = wb.getSheetAt(sheetid - 1).getRow(j).getCell(k);
    Comment comment1 = drawing.createCellComment(anchor);
  CellReference ref = new CellReference("A2");
    String columnname = org.apache.poi.ss.util.CellReference.convertNumToColString(k + count);
  comment1.setString(factory.createRichTextString("jx:each(items=\"collection.getProperty('"+name+"')\", var=\"collectionEntry\", lastCell=\"" + columnname + (j + 1) + "\")"));
      cell.setCellComment(comment1);
  }

  /**
   * Decodes the Base64 payload and anchors the picture from (start_row, start_col) to (end_row,
   * end_col). Any decode failure throws out to the caller's catch.
   */
  public void insertImage(Sheet sheet,String img_src , int height, int width,int start_row,int start_col,int end_row,int end_col) throws Exception 
  {    
         byte[] bytes = Base64.getDecoder().decode(img_src.getBytes(StandardCharsets.UTF_8));   
              // The bytes are always registered as PNG, whatever format the source had.
              int pictureIdx =wb.addPicture(bytes, Workbook.PICTURE_TYPE_PNG);
              CreationHelper helper = wb.getCreationHelper();
              Drawing drawing = sheet.createDrawingPatriarch();
              ClientAnchor anchor = helper.createClientAnchor();
              anchor.setCol1(start_col);
              anchor.setRow1(start_row);
              anchor.setCol2(end_col);
              anchor.setRow2(end_row);
              anchor.setDx1(0);
              anchor.setDy1(0);
              // width and height are offsets inside the end cell, not the full picture size. The
              // start corner sits exactly at its cell's top-left.
              anchor.setDx2(width);
              anchor.setDy2(height);
              // The picture moves and resizes with the cells it is anchored to.
              anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
              drawing.createPicture(anchor, pictureIdx);
                    }

  }
