/*
 * A named metric result with fixed lower and upper bounds on top of MetricData's value, interval,
 * b-values and metric meta. Jackson builds it through the creator, which takes the meta as a plain
 * object and converts it with MetricMeta.fromJsonObject. Code that already holds a MetricMeta
 * calls the other constructor. Both with-methods return new instances that keep the names and
 * bounds, and the short name doubles as the metric id.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class StandardMetricData extends MetricData {

    private final String name;
    private final String short_name;
    @JsonProperty private final double lower_bound;
    @JsonProperty private final double upper_bound;


    /**
     * Java picks this overload whenever the fifth argument's static type is MetricMeta, since that
     * is more specific than Object. The conversion in the creator therefore runs only for Jackson
     * or for callers passing an Object.
     */
    public StandardMetricData(@JsonProperty("value") double value, @JsonProperty("lowerConfidenceInterval") double ci_lower, @JsonProperty("upperConfidenceInterval") double ci_upper, @JsonProperty("b_values") double[] b_values,
        @JsonProperty("mi") MetricMeta mi,
        @JsonProperty("lower_bound") double lower_bound, @JsonProperty("upper_bound") double upper_bound,
        @JsonProperty("name") String name, @JsonProperty("short_name") String short_name) {
        super(value, ci_lower, ci_upper, b_values, mi);
        this.lower_bound = lower_bound;
        this.upper_bound = upper_bound;
        this.name = name;
        this.short_name = short_name;
    }


    /**
     * mi arrives as the raw value Jackson read, and it is turned into a MetricMeta before it
     * reaches MetricData.
     */
    @JsonCreator
    public StandardMetricData(@JsonProperty("value") double value, @JsonProperty("lowerConfidenceInterval") double ci_lower, @JsonProperty("upperConfidenceInterval") double ci_upper, @JsonProperty("b_values") double[] b_values,
        @JsonProperty("mi") Object mi,
        @JsonProperty("lower_bound") double lower_bound, @JsonProperty("upper_bound") double upper_bound,
        @JsonProperty("name") String name, @JsonProperty("short_name") String short_name) {
        super(value, ci_lower, ci_upper, b_values, MetricMeta.fromJsonObject(mi));
        this.lower_bound = lower_bound;
        this.upper_bound = upper_bound;
        this.name = name;
        this.short_name = short_name;
    }

    @Override
    public MetricData withThreshold(double thres) {
        // metric_info must be non-null because the new meta comes from its own withThreshold.
        return new StandardMetricData(value, lower_confidence_interval, upper_confidence_interval, b_values, this.metric_info.withThreshold(thres), lower_bound, upper_bound, name, short_name);
    }

    @Override
    public MetricData withValue(double new_value, double ci_lower, double ci_upper, double[] b_values) {
        return new StandardMetricData(new_value, ci_lower, ci_upper, b_values, this.metric_info, lower_bound, upper_bound, name, short_name);
    }


    @Override
    public Double lowerBound() {
        return lower_bound;
    }

    @Override
    public Double upperBound() {
        return upper_bound;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getShortName() {
        return short_name;
    }

    @Override
    public String metricId() {
        return this.short_name;
    }

    @Override
    public int compareTo(MetricData o) {
        // Any instance sorts after null; against another metric only getValue is compared.
        if (o == null) return Integer.MAX_VALUE;
        return Double.compare(this.getValue(), o.getValue());
    }

    @Override
    public String toShortString() {
        // Shows only the name and the meta, leaving out the value, interval and bounds.
        return "StandardMetricData{" + "name='" + name +
                "'info='" + this.getMetricInfo() + "'" +
                '}';
    }
}
