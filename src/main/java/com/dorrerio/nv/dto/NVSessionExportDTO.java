/*
 * Carries what a session table export needs: column headers and widths, filter text and flag, a
 * total count, the rows as a JSON array, and the output file name and PDF title. All of it moves
 * between callers through getters and setters only.
 */
package com.dorrerio.nv.dto;

import java.io.Serializable;

import org.json.simple.JSONArray;

public class NVSessionExportDTO implements Serializable {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly, bypassing the accessors.
     */
    String[] HEADER_ARRAY;
    float[] tableWidhs;
    String filtercriteria;
    int tatolcount;
    JSONArray exportdata;
    String pdfTitle;
    String filename;
    String[] columnwidth;
    String filterflag;

    public String getFilterFlag() {
        return filterflag;
    }

    public void setFilterFlag(String filterflag) {
        this.filterflag = filterflag;
    }

    /**
     * Accessor names are capitalised differently from the fields, as with ColumnWidth for
     * columnwidth and FilterFlag for filterflag.
     */
    public String[] getColumnWidth() {
        return columnwidth;
    }

    public void setColumnWidth(String[] columnwidth) {
        this.columnwidth = columnwidth;
    }
    
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
    
    public String getPdfTitle() {
        return pdfTitle;
    }

    public void setPdfTitle(String pdfTitle) {
        this.pdfTitle = pdfTitle;
    }
        
    /**
     * Arrays and the JSONArray are stored and returned by reference, so a caller that changes one
     * after a set or get also changes what this object holds.
     */
    public String[] getHEADER_ARRAY() {
        return HEADER_ARRAY;
    }

    public void setHEADER_ARRAY(String[] hEADER_ARRAY) {
        HEADER_ARRAY = hEADER_ARRAY;
    }

    public float[] getTableWidhs() {
        return tableWidhs;
    }


    public void setTableWidhs(float[] tableWidhs) {
        this.tableWidhs = tableWidhs;
    }


    public String getFiltercriteria() {
        return filtercriteria;
    }


    public void setFiltercriteria(String filtercriteria) {
        this.filtercriteria = filtercriteria;
    }

    public int getTatolcount() {
        return tatolcount;
    }

    public void setTatolcount(int tatolcount) {
        this.tatolcount = tatolcount;
    }


    public JSONArray getExportdata() {
        return exportdata;
    }


    public void setExportdata(JSONArray exportdata) {
        this.exportdata = exportdata;
    }

}
