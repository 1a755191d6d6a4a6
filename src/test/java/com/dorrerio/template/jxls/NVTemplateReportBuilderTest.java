/*
 * Runs NVTemplateReportBuilder.main on the template each_if_demo_sep.xls, writing
 * target/each_if_demo_output.xls. It then reads the first sheet back with Apache POI and compares
 * every row, with cells joined by '|', against the expected text.
 */
package com.dorrerio.template.jxls;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/** The builder's main fills the shipped each/if demo template with its own data. */
public class NVTemplateReportBuilderTest
{
  @Test
  public void mainFillsTheDemoTemplate() throws Exception
  {
    File out = new File("target/each_if_demo_output.xls");
    // Deleting first stops an output left by an earlier run from passing if main writes nothing.
    out.delete();
    NVTemplateReportBuilder.main(new String[]{"each_if_demo_sep.xls", out.getPath()});
    try(Workbook wb = WorkbookFactory.create(new FileInputStream(out)))
    {
      Sheet s = wb.getSheetAt(0);
      StringBuilder b = new StringBuilder();
      for(Row r : s)
      {
        // DataFormatter gives each cell's text as displayed, so numbers such as 1500 and 0.15 are
        // compared as text.
        r.forEach(c -> b.append(new DataFormatter().formatCellValue(c)).append('|'));
        b.append('\n');
      }
      // staff: only those with a bonus (Neil has none); order totals: everyone
      assertEquals("Staff|\nName|Age|Payment|Bonus|\nElsa|28|1500|0.15|\nOleg|32|2300|0.25|\nMaria|34|1700|0.15|\nJohn|35|2800|0.2|\n||||\n"
          + "Order totals|\nName|Age|Payment|Bonus|\nElsa|28|1500|0.15|\nOleg|32|2300|0.25|\nNeil|34|2500|0|\nMaria|34|1700|0.15|\nJohn|35|2800|0.2|\n", b.toString());
    }
  }
}
