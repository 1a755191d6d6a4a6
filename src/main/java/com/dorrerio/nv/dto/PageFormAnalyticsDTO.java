/*
 * Holds aggregate form analytics for one page as a plain mutable bean: page-wide counts and
 * averages at the top, and per-field figures in the inner Fields class. Every metric, counts
 * included, is stored as a double, and each average has a matching sample-count field beside it.
 * No method here computes, checks or links any of these values. The fields list and the transient
 * formMap are set separately through the constructor or setters, and nothing keeps them
 * consistent, so a caller that fills one must fill the other itself.
 */
package com.dorrerio.nv.dto;

import java.util.List;
import java.util.Map;

public class PageFormAnalyticsDTO
{
    /**
     * Counts are held as double rather than an integer type, so they can carry fractional values,
     * and whole numbers above 2^53 lose precision.
     */
    private double  totalPageView;
    private double  totalUniqueFormInteraction;
    private double  totalUniqueFormSubmit;
    private double  totalFormSubmit;
    private double  totalUniqueFailedSubmit;
    /**
     * Page-level averages, each paired with the SampleCounts field of the same stem declared
     * below; this class stores the pair but never uses the count to recompute the average.
     */
    private double  avgFillDuration;
    private double  avgBlankField;
    private double  avgRefilledField;
    private double  fillDurationSampleCounts;
    private double  blankFieldSampleCounts;
    private double  refilledFieldSampleCounts;
    private List<Fields> fields;
    /**
     * Marked transient, so Java object serialization and any other mechanism that honours the
     * modifier leaves it out; it keys Fields by String, and nothing here fills it from the fields
     * list or checks that the two agree.
     */
    private transient Map<String, Fields> formMap;

    /**
     * Takes all thirteen values positionally, eleven of them doubles, so swapping two arguments
     * still compiles; the list and map are stored as given, not copied, so later changes made by
     * the caller show through this object.
     */
    public PageFormAnalyticsDTO(double totalPageView, double totalUniqueFormInteraction, double totalUniqueFormSubmit, double totalFormSubmit, double totalUniqueFailedSubmit, double avgFillDuration, double avgBlankField, double avgRefilledField, double fillDurationSampleCounts, double blankFieldSampleCounts, double refilledFieldSampleCounts, List<Fields> fields, Map<String, Fields> formMap)
    {
        this.totalPageView = totalPageView;
        this.totalUniqueFormInteraction = totalUniqueFormInteraction;
        this.totalUniqueFormSubmit = totalUniqueFormSubmit;
        this.totalFormSubmit = totalFormSubmit;
        this.totalUniqueFailedSubmit = totalUniqueFailedSubmit;
        this.avgFillDuration = avgFillDuration;
        this.avgBlankField = avgBlankField;
        this.avgRefilledField = avgRefilledField;
        this.fillDurationSampleCounts = fillDurationSampleCounts;
        this.blankFieldSampleCounts = blankFieldSampleCounts;
        this.refilledFieldSampleCounts = refilledFieldSampleCounts;
        this.fields = fields;
        this.formMap = formMap;
    }
    
    /**
     * Leaves every double at 0.0 and both fields and formMap null, so callers must check for null
     * before iterating either one.
     */
    public PageFormAnalyticsDTO() {}

    public double getTotalPageView() {
        return totalPageView;
    }

    public void setTotalPageView(double totalPageView) {
        this.totalPageView = totalPageView;
    }

    public double getTotalUniqueFormInteraction() {
        return totalUniqueFormInteraction;
    }

    public void setTotalUniqueFormInteraction(double totalUniqueFormInteraction) {
        this.totalUniqueFormInteraction = totalUniqueFormInteraction;
    }

    public double getTotalUniqueFormSubmit() {
        return totalUniqueFormSubmit;
    }

    public void setTotalUniqueFormSubmit(double totalUniqueFormSubmit) {
        this.totalUniqueFormSubmit = totalUniqueFormSubmit;
    }

    public double getTotalFormSubmit() {
        return totalFormSubmit;
    }

    public void setTotalFormSubmit(double totalFormSubmit) {
        this.totalFormSubmit = totalFormSubmit;
    }

    public double getTotalUniqueFailedSubmit() {
        return totalUniqueFailedSubmit;
    }

    public void setTotalUniqueFailedSubmit(double totalUniqueFailedSubmit) {
        this.totalUniqueFailedSubmit = totalUniqueFailedSubmit;
    }

    public double getAvgFillDuration() {
        return avgFillDuration;
    }

    public void setAvgFillDuration(double avgFillDuration) {
        this.avgFillDuration = avgFillDuration;
    }

    public double getAvgBlankField() {
        return avgBlankField;
    }

    public void setAvgBlankField(double avgBlankField) {
        this.avgBlankField = avgBlankField;
    }

    public double getAvgRefilledField() {
        return avgRefilledField;
    }

    public void setAvgRefilledField(double avgRefilledField) {
        this.avgRefilledField = avgRefilledField;
    }

    public double getFillDurationSampleCounts() {
        return fillDurationSampleCounts;
    }

    public void setFillDurationSampleCounts(double fillDurationSampleCounts) {
        this.fillDurationSampleCounts = fillDurationSampleCounts;
    }

    public double getBlankFieldSampleCounts() {
        return blankFieldSampleCounts;
    }

    public void setBlankFieldSampleCounts(double blankFieldSampleCounts) {
        this.blankFieldSampleCounts = blankFieldSampleCounts;
    }

    public double getRefilledFieldSampleCounts() {
        return refilledFieldSampleCounts;
    }

    public void setRefilledFieldSampleCounts(double refilledFieldSampleCounts) {
        this.refilledFieldSampleCounts = refilledFieldSampleCounts;
    }

    /**
     * Returns the stored list itself, so edits made through the returned reference change this
     * object.
     */
    public List<Fields> getFields() {
        return fields;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    /**
     * Returns the same map instance that was set; it is null unless the constructor or setFormMap
     * supplied one.
     */
    public Map<String, Fields> getFormMap() {
        return formMap;
    }

    public void setFormMap(Map<String, Fields> formMap) {
        this.formMap = formMap;
    }
    
    /**
     * Non-static inner class: creating one needs an enclosing PageFormAnalyticsDTO, written as
     * outer.new Fields(...), and each instance holds a hidden reference to that outer object.
     */
    public class Fields
    {
        private String name;
        private double totalInteraction;
        private double totalUniqueInteraction;
        /**
         * Per-field averages, each stored next to its own sample count below; as at page level,
         * the pair is only held here and never recomputed.
         */
        private double avgFillDuration;
        private double avgHesitationDuration;
        private double totalLeftBlank;
        private double totalDropFromField;
        private double fillDurationSampleCounts;
        private double hesitationDurationSampleCounts;

        /**
         * Copies its nine positional arguments, eight of them doubles, straight into the fields
         * with no checks, so negative or NaN values are kept exactly as given.
         */
        public Fields(String name, double totalInteraction, double totalUniqueInteraction, double avgFillDuration, double avgHesitationDuration, double totalLeftBlank, double totalDropFromField, double fillDurationSampleCounts, double hesitationDurationSampleCounts)
        {
            this.name = name;
            this.totalInteraction = totalInteraction;
            this.totalUniqueInteraction = totalUniqueInteraction;
            this.avgFillDuration = avgFillDuration;
            this.avgHesitationDuration = avgHesitationDuration;
            this.totalLeftBlank = totalLeftBlank;
            this.totalDropFromField = totalDropFromField;
            this.fillDurationSampleCounts = fillDurationSampleCounts;
            this.hesitationDurationSampleCounts = hesitationDurationSampleCounts;
        }
        
        /**
         * Leaves name null and every double at 0.0; like every inner-class constructor, it still
         * needs an enclosing PageFormAnalyticsDTO instance.
         */
        public Fields() {}

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getTotalInteraction() {
            return totalInteraction;
        }

        public void setTotalInteraction(double totalInteraction) {
            this.totalInteraction = totalInteraction;
        }

        public double getTotalUniqueInteraction() {
            return totalUniqueInteraction;
        }

        public void setTotalUniqueInteraction(double totalUniqueInteraction) {
            this.totalUniqueInteraction = totalUniqueInteraction;
        }

        public double getAvgFillDuration() {
            return avgFillDuration;
        }

        public void setAvgFillDuration(double avgFillDuration) {
            this.avgFillDuration = avgFillDuration;
        }

        public double getAvgHesitationDuration() {
            return avgHesitationDuration;
        }

        public void setAvgHesitationDuration(double avgHesitationDuration) {
            this.avgHesitationDuration = avgHesitationDuration;
        }

        public double getTotalLeftBlank() {
            return totalLeftBlank;
        }

        public void setTotalLeftBlank(double totalLeftBlank) {
            this.totalLeftBlank = totalLeftBlank;
        }

        public double getTotalDropFromField() {
            return totalDropFromField;
        }

        public void setTotalDropFromField(double totalDropFromField) {
            this.totalDropFromField = totalDropFromField;
        }

        public double getFillDurationSampleCounts() {
            return fillDurationSampleCounts;
        }

        public void setFillDurationSampleCounts(double fillDurationSampleCounts) {
            this.fillDurationSampleCounts = fillDurationSampleCounts;
        }

        public double getHesitationDurationSampleCounts() {
            return hesitationDurationSampleCounts;
        }

        public void setHesitationDurationSampleCounts(double hesitationDurationSampleCounts) {
            this.hesitationDurationSampleCounts = hesitationDurationSampleCounts;
        }
    }
    
}
