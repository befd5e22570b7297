/*
 * Abstract base for a scored metric: a point value, a confidence interval, a sorted array of
 * finite bootstrap values and a MetricMeta descriptor, serialized by Jackson with a "type"
 * property that selects one of four registered subclasses. Subclasses supply the bounds, names,
 * ordering and copies with a new value or threshold. Before relativeRatio(MetricData) is called,
 * both instances need setBValInds, mapping a shared key to a position in each b_values array; that
 * map is transient and ignored by JSON, so it must be rebuilt after deserialization.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fenrevel.lib.array.utils.DoubleArrayUtils;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;
import com.fenrevel.library.common.util.CommonDoubles;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * These names are the values written to and read from the "type" property; renaming one stops JSON
 * written with the old name from being read.
 */
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MultiMetricData.class, name = "multimetricdata"),
        @JsonSubTypes.Type(value = StandardMetricData.class, name = "stdmetricdata"),
        @JsonSubTypes.Type(value = RocMultiMetricData.class, name = "rocmultismetricdata"),
        @JsonSubTypes.Type(value = NegativeStandardMetricData.class, name = "negstdmetricdata")
})
public abstract class MetricData implements Comparable<MetricData>, Serializable {

    private static final long serialVersionUID = -8445941458884450320L;

    protected double value;

    @JsonProperty("upperConfidenceInterval")
    protected double upper_confidence_interval;

    @JsonProperty("lowerConfidenceInterval")
    protected double lower_confidence_interval;

    @JsonProperty("b_values")
    protected double[] b_values;

    @JsonProperty("mi")
    protected MetricMeta metric_info;

    // Maps a key shared between instances to an index into b_values; relativeRatio(MetricData)
    // reads it to pair bootstrap values across two metrics.
    @JsonIgnore
    private transient HashMap<Integer, Integer> b_valInds;

    public MetricData() {
    }

    public MetricData(double value, double ci_lower, double ci_upper, double[] b_values, MetricMeta mi) {
        this.value = value;
        this.lower_confidence_interval = ci_lower;
        this.upper_confidence_interval = ci_upper;
        this.metric_info = mi;
        // Sorting puts -Infinity first and +Infinity then NaN last, so trimNaN then removes every
        // non-finite value; the caller's array is sorted in place, while the trimmed copy is what
        // gets stored.
        Arrays.sort(b_values);
        this.b_values = DoubleArrayUtils.trimNaN(b_values);
    }

    // Defaults; subclasses that carry an id or class name override these.
    public String metricId() {
        return null;
    }

    public String className() {
        return "";
    }

    public double getValue() {
        return value;
    }

    public abstract MetricData withThreshold(double threshold);

    public abstract MetricData withValue(double new_value, double ci_lower, double ci_upper, double[] b_values);

    @JsonIgnore
    public double getUpperConfidenceInterval() {
        return upper_confidence_interval;
    }

    @JsonIgnore
    public double getLowerConfidenceInterval() {
        return lower_confidence_interval;
    }

    @JsonIgnore
    public double[] getBValues() {
        return b_values;
    }

    @JsonIgnore
    public HashMap<Integer, Integer> getBValInds() {
        return b_valInds;
    }

    @JsonIgnore
    public void setBValInds(HashMap<Integer, Integer> b_valInds) {
        this.b_valInds = b_valInds;
    }

    @JsonIgnore
    public MetricMeta getMetricInfo() {
        return metric_info;
    }

    public abstract Double lowerBound();

    public abstract Double upperBound();

    public abstract String getName();

    public abstract String getShortName();

    // Relative shortfall of this value against reference d, floored at 0: d=0.8 and value=0.6 give
    // 0.25, while a value above d gives 0.
    public double relativeRatio(double d) {
        double ret = (d - getValue()) / d;
        return ret < 0 ? 0d : ret;
    }

    public SimpleMetricData relativeRatio(MetricData d) {
        double ALPHA = 0.05;
        double[] d_b_values = d.getBValues();
        // Only keys present in both maps produce a ratio; n counts the filled slots, and the
        // unfilled tail is cut off below.
        double[] relative_b_values = new double[b_valInds.size()];
        int n = 0;
        for (Integer i : b_valInds.keySet()) {
            if (d.b_valInds.containsKey(i)) {
                relative_b_values[n] = (d_b_values[d.b_valInds.get(i)] - b_values[b_valInds.get(i)]) / d_b_values[d.b_valInds.get(i)];
                n++;
            }
        }
        // trimNaN runs before the sort, so it removes non-finite ratios only at the two ends of
        // the unsorted array, and n is recounted afterwards.
        relative_b_values = DoubleArrayUtils.trimNaN(Arrays.copyOf(relative_b_values, n));
        n = relative_b_values.length;
        double ret = (d.getValue() - this.getValue()) / d.getValue();
        if (ret < 0 || Double.isInfinite(ret)) {
            ret = 0d;
        }
        // Percentile indices for a 95% interval: n=100 gives 2 and 97, while n of 0 or 1 gives 0
        // and 0, which is why the empty case below can substitute a one-element array holding ret.
        int lowidx = (int) Math.floor(n * ALPHA / 2);
        int hiidx = (int) Math.floor(n * (1 - ALPHA / 2));
        Arrays.sort(relative_b_values);
        if (n == 0) {
            relative_b_values = new double[]{ret};
        }
        // Ratios are negative where this value exceeds the reference's; they are clamped to 0,
        // like the point ratio above.
        relative_b_values = Arrays.stream(relative_b_values).map(dbl -> {
            if (dbl < 0d) {
                dbl = 0d;
            }
            return dbl;
        }).toArray();
        return new SimpleMetricData(ret, relative_b_values[lowidx], relative_b_values[hiidx], relative_b_values);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + Arrays.asList(value,
                metric_info,
                Arrays.asList(lower_confidence_interval, upper_confidence_interval),
                Arrays.toString(b_values));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + Double.hashCode(this.value);
        hash = 37 * hash + Double.hashCode(this.upper_confidence_interval);
        hash = 37 * hash + Double.hashCode(this.lower_confidence_interval);
        hash = 37 * hash + Arrays.hashCode(this.b_values);
        hash = 37 * hash + Objects.hashCode(this.metric_info);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MetricData other = (MetricData) obj;
        // Compares the same fields that hashCode mixes, with the doubles and b_values going
        // through CommonDoubles; the transient index map is part of neither.
        return CommonDoubles.equals(this.value, other.value)
                && CommonDoubles.equals(this.lower_confidence_interval, other.lower_confidence_interval)
                && CommonDoubles.equals(this.upper_confidence_interval, other.upper_confidence_interval)
                && CommonDoubles.equals(this.b_values, other.b_values)
                && Objects.equals(this.metric_info, other.metric_info);
    }

    public String toShortString() {
        return this.toString();
    }
}
