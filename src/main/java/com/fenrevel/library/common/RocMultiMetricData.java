/*
 * Holds one metric result that carries its own name, short name, bounds and class label on top of
 * the value, confidence interval, b-values and metric meta kept by MetricData. The with-methods
 * never change the instance: each one builds a new instance and copies every extra field into it,
 * so the label and bounds survive a threshold or value change. Ordering compares only the values.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;

public class RocMultiMetricData extends MetricData {

    @JsonProperty("name")
    private String name;

    @JsonProperty("short_name")
    private String short_name;

    @JsonProperty("lower_bound")
    private double lower_bound;

    @JsonProperty("upper_bound")
    private double upper_bound;

    /**
     * className and getClassname both return this label; it is not derived from the metric meta.
     */
    @JsonProperty("class_name")
    private String class_name;

    public RocMultiMetricData() {}

    /**
     * The first five arguments go to MetricData and the last five fill this class's own fields.
     */
    public RocMultiMetricData(double _value, double _ci_lower, double _ci_upper, double[] _bvalues, MetricMeta _mi, double _lower_bound, double _upper_bound, String _name, String _short_name, String _class_name) {
        super(_value, _ci_lower, _ci_upper, _bvalues, _mi);
        this.lower_bound = _lower_bound;
        this.upper_bound = _upper_bound;
        this.name = _name;
        this.short_name = _short_name;
        this.class_name = _class_name;
    }

    @Override
    public String className() {
        return class_name;
    }

    @Override
    public MetricData withThreshold(double thres) {
        // metric_info must be non-null because the threshold is applied through it. Value,
        // interval and b-values carry over unchanged.
        return new RocMultiMetricData(value, lower_confidence_interval, upper_confidence_interval, b_values, this.metric_info.withThreshold(thres), lower_bound, upper_bound, name, short_name, class_name);
    }

    @Override
    public MetricData withValue(double new_value, double ci_lower, double ci_upper, double[] b_values) {
        return new RocMultiMetricData(new_value, ci_lower, ci_upper, b_values, metric_info, lower_bound, upper_bound, name, short_name, class_name);
    }


    /**
     * These getters are hidden from Jackson, so the annotated fields alone carry the bounds and
     * names in JSON.
     */
    @JsonIgnore
    @Override
    public Double lowerBound() {
        return lower_bound;
    }

    @JsonIgnore
    @Override
    public Double upperBound() {
        return upper_bound;
    }

    @JsonIgnore
    @Override
    public String getName() {
        return name;
    }

    @JsonIgnore
    @Override
    public String getShortName() {
        return short_name;
    }

    @JsonIgnore
    public String getClassname() {
        return class_name;
    }


    @Override
    public int compareTo(MetricData o) {
        // Any instance sorts after null. Otherwise only the values count: 0.7 against 0.8 gives a
        // negative result whatever the names or labels.
        if (o == null) return Integer.MAX_VALUE;
        return Double.compare(this.getValue(), o.getValue());
    }

    @Override
    public String toString() {
        return "ROC";
    }
}
