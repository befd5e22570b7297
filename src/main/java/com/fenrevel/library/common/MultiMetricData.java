/*
 * Concrete metric that carries its own bounds, display names, class name and id as serialized
 * fields. Jackson builds it through the no-argument constructor and fills the annotated fields,
 * while code uses the full constructor, which hands the shared parts to MetricData. Copies made by
 * withThreshold and withValue keep every descriptive field and change only the metric info or the
 * measured values.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;

public class MultiMetricData extends MetricData {

    private static final long serialVersionUID = -2885110867609193177L;

    @JsonProperty("name")
    private String name;

    @JsonProperty("short_name")
    private String short_name;


    @JsonProperty("lower_bound")
    private double lower_bound;


    @JsonProperty("upper_bound")
    private double upper_bound;

    @JsonProperty("class_name")
    private String class_name;

    @JsonProperty("metric_id")
    private String metric_id;

    public MultiMetricData() {
    }

    public MultiMetricData(double _value, double _ci_lower, double _ci_upper, double[] _bvalues, MetricMeta _mi,
                           double _lower_bound, double _upper_bound, String _name,
                           String _short_name,
                           String _class_name, String _id) {
        super(_value, _ci_lower, _ci_upper, _bvalues, _mi);
        this.lower_bound = _lower_bound;
        this.upper_bound = _upper_bound;
        this.name = _name;
        this.short_name = _short_name;
        this.class_name = _class_name;
        this.metric_id = _id;
    }

    @Override
    public String className() {
        return class_name;
    }

    /**
     * this.b_values goes back through the constructor, which sorts and trims it into a new array,
     * so the copy does not share its array with this instance.
     */
    @Override
    public MetricData withThreshold(double threshold) {
        return new MultiMetricData(value, lower_confidence_interval, upper_confidence_interval,
                b_values, metric_info.withThreshold(threshold), lower_bound, upper_bound, name, short_name,
                class_name, metric_id);
    }

    @Override
    public MetricData withValue(double new_value, double ci_lower, double ci_upper, double[] b_values) {
        return new MultiMetricData(new_value, ci_lower, ci_upper, b_values,
                metric_info, lower_bound, upper_bound, name, short_name,
                class_name, metric_id);
    }


    @Override
    public String metricId() {
        return metric_id;
    }

    @JsonIgnore
    public String getMetricId() {
        return metric_id;
    }

    @Override
    @JsonIgnore
    public Double lowerBound() {
        return this.lower_bound;
    }

    @Override
    @JsonIgnore
    public Double upperBound() {
        return this.upper_bound;
    }

    @Override
    @JsonIgnore
    public String getName() {
        return this.name;
    }


    @Override
    @JsonIgnore
    public String getShortName() {
        return this.short_name;
    }

    @JsonIgnore
    public String getClassname() {
        return this.class_name;
    }

    /**
     * Orders ascending by value, so a higher value sorts later; this instance compares as greater
     * than a null argument.
     */
    @Override
    public int compareTo(MetricData o) {
        if (o == null) return Integer.MAX_VALUE;
        return Double.compare(this.getValue(), o.getValue());
    }

    /**
     * Unlike toString, omits the value, the interval and the bootstrap values.
     */
    @Override
    public String toShortString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MultiMetricData{");
        sb.append("info='").append(this.getMetricInfo()).append('\'');
        sb.append(", class_name='").append(class_name).append('\'');
        sb.append(", metric_id='").append(metric_id).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
