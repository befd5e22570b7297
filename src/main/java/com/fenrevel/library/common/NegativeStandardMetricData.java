/*
 * StandardMetricData with reversed ordering and a mirrored relative ratio; the constructor is
 * marked as Jackson's creator, binding each argument to a named JSON property.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public final class NegativeStandardMetricData extends StandardMetricData {

    @JsonCreator
    public NegativeStandardMetricData(@JsonProperty("value") double _value,
                                      @JsonProperty("lowerConfidenceInterval") double _ci_lower,
                                      @JsonProperty("upperConfidenceInterval") double _ci_upper,
                                      @JsonProperty("b_values") double[] _bvalues, @JsonProperty("mi") MetricMeta _mi,
                                      @JsonProperty("lower_bound") double _lower_bound, @JsonProperty("upper_bound") double _upper_bound,
                                      @JsonProperty("name") String _name,
                                      @JsonProperty("short_name") String _short_name) {
        super(_value, _ci_lower, _ci_upper, _bvalues, _mi, _lower_bound, _upper_bound, _name, _short_name);
    }

    /**
     * Negates the comparison, so a larger value sorts earlier; this instance still compares as
     * greater than null.
     */
    @Override
    public int compareTo(MetricData o) {
        if (o == null) return Integer.MAX_VALUE;
        return -Double.compare(this.getValue(), o.getValue());
    }

    /**
     * Mirror of the base ratio: returns |(d - value)/d| only when the value is at or above d, and
     * 0 otherwise; d=0.5 and value=0.6 give 0.2.
     */
    @Override
    public double relativeRatio(double d) {
        double ret = (d - this.getValue()) / d;
        return (ret > 0) ? 0d : Math.abs(ret);
    }
}
