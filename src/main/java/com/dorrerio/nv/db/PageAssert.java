/*
 * Builds a short list of CSS selector entries for one page template and returns it as a JSON
 * array. getCssPathFromPageName turns the page id into a page name through NVReportQuery and has
 * readJsonFile load that page's templates file. It then picks the template with the requested id
 * and converts up to five of its entries into CssSelector objects, which Gson serializes. A
 * missing file, a missing template or any exception along the way yields null.
 */
package com.dorrerio.nv.db;

import com.dorrerio.nv.util.Config;
import com.dorrerio.nv.util.Log;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PageAssert 
{
  /**
   * Used as the class label in debug log lines.
   */
  private String className = "PageAssert";
  private Gson gson = null;
  private NVReportQuery nvReportQuery = null;

  public PageAssert () 
  {
    nvReportQuery = new NVReportQuery();
    gson = new Gson();
  }
  
  public JsonArray getCssPathFromPageName(int pageid, int templateId)
  {
    Log.debugLog(className, "getCssPathFromPageName", "", "", "method start, pageid: "+pageid+", templateId: "+templateId);
    String pageName = nvReportQuery.getPageName(pageid);
    
    JsonObject templates = null;
    JsonArray finalTemplatePichedData = null;
    List<CssSelector> cssSelectList = new ArrayList<CssSelector>();
    JsonParser parser = new JsonParser();
    
    try 
    {
    	templates = readJsonFile(pageName);
    	
    	if (templates == null) 
    		return null;
    	
      JsonArray temps = (JsonArray) templates.get("templates");
      
      for (int i=0; i < temps.size(); i++)
      {
        JsonObject template = new JsonObject();
        
        template = (JsonObject) temps.get(i);
        
        // The first template with a matching id that has addedToBase or clickable wins.
        // addedToBase is taken over clickable when both exist, and a matching template with
        // neither is passed over.
        if (template.get("id").getAsInt() == templateId)
        {
        	if (template.get("addedToBase") != null)
        	{
        		finalTemplatePichedData = (JsonArray) template.get("addedToBase");
                break;
        	}
        	else if (template.get("clickable") != null)
        	{
        		finalTemplatePichedData = (JsonArray) template.get("clickable");
                break;
        	}
        }
      }
      
      // No usable template ends in the catch below, so the caller gets null.
      if (finalTemplatePichedData == null) throw new NullPointerException();
      
      // Example: 8 entries give 5 iterations, 3 entries give 3, and an empty array gives an empty
      // result.
      int traverseTill = (finalTemplatePichedData.size() > 5) ? 5 : finalTemplatePichedData.size();       // reduce loop to max 5 if size is more than 5
     
      for (int i=0; i < traverseTill; i++)
      {
        CssSelector cssSelect = new CssSelector();
        
        cssSelect.cssPath = finalTemplatePichedData.get(i).getAsJsonObject().get("cssPath").getAsString();
        
        // Only the first selector gets operator, property, value and value type; later ones keep
        // only cssPath.
        if (i == 0)
        {
        	cssSelect.operator = "=";
        	cssSelect.propertyName = "NA";
        	cssSelect.value = "NA";
        	cssSelect.valueType = "static";
        }
      
        cssSelectList.add(cssSelect);
      }
      
      // By default Gson leaves out null fields, so entries after the first serialize with cssPath
      // alone.
      JsonArray finalResult = (JsonArray) parser.parse(gson.toJson(cssSelectList));
      
      System.out.println("result: "+finalResult);
    
      return finalResult;
    }
    catch (Exception ex)
    {
      Log.stackTraceLog(pageName, "getCssPathFromPageName", "", "", "Exception", ex);
      return null;
    }
  }
  
  public JsonObject readJsonFile(String pagename) 
  {
    String data = "";
    String templatePath = "";

    try 
    {
      // Example: page name home resolves to the templates folder under the work path plus
      // home_templates.json.
      templatePath = Config.getWorkPath()+"/webapps/nettest/sys/nettest/templates/" + pagename + "_templates.json";

      File f = new File(templatePath);
      System.out.println("------"+templatePath+ "  file exist: "+f.exists());
      
      if (!f.exists()) return null;
      
      try (BufferedReader br = new BufferedReader(new FileReader(f))) 
      {
        // Lines are joined with no separator; JSON treats line breaks only as whitespace between
        // tokens.
        for (String line; (line = br.readLine()) != null;) 
          data = data + line;
      }

      JsonParser jsonParser = new JsonParser();
      
      // A top-level value that is not an object fails this cast, and the catch returns null.
      JsonObject JsonObj = (JsonObject)jsonParser.parse(data);
     
      return JsonObj;   
    } 
    catch(Exception ex)
    {
      Log.stackTraceLog(pagename, "readJsonFile", "", "", "Exception", ex);
     
      return null;
    }
  }
  
  /**
   * Gson serializes these fields by name, one instance per chosen template entry.
   */
  public class CssSelector 
  {
    String cssPath;
    String operator;
    String value;
    String valueType;
    String propertyName;
  }
  
  public static void main(String[] args) 
  {
      PageAssert obj = new PageAssert ();
    
      obj.getCssPathFromPageName(-1,-1);
      
  }
}
