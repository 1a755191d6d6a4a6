/*
 * Holds a page's name, its view total as a double and a list of FormOverallStats, plus a transient
 * String-keyed map of the same type that nothing here keeps in step with the list.
 */
package com.dorrerio.nv.dto;

import java.util.List;
import java.util.Map;

public class PageOverallStats
{
    private String  name;
    private double  view;
    private List<FormOverallStats> forms;
    private transient Map<String, FormOverallStats> formsMap;

    public PageOverallStats() {}
    
    public PageOverallStats(String name, double view, List<FormOverallStats> forms, Map<String, FormOverallStats> formsMap)
    {
        super();
        this.name = name;
        this.view = view;
        this.forms = forms;
        this.formsMap = formsMap;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getView() {
        return view;
    }

    /**
     * Accepts an int, which Java widens to the double field, so only the constructor can set a
     * fractional view value.
     */
    public void setView(int view) {
        this.view = view;
    }

    public List<FormOverallStats> getForms() {
        return forms;
    }

    public void setForms(List<FormOverallStats> forms) {
        this.forms = forms;
    }

    public Map<String, FormOverallStats> getFormsMap() {
        return formsMap;
    }

    public void setFormsMap(Map<String, FormOverallStats> formsMap) {
        this.formsMap = formsMap;
    }
    
}
