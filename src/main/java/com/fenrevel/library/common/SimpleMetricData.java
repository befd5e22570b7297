/*
 * A bare metric result with a value, a confidence interval and b-values, but no metric meta, names
 * or separate bounds. Its bounds are the interval ends, and withValue returns a new instance built
 * from the given numbers.
 */
package com.fenrevel.library.common;

public class SimpleMetricData extends MetricData {

    private static final long serialVersionUID = -2885118345609193177L;

    public SimpleMetricData(double _value, double _ci_lower, double _ci_upper, double[] _bvalues) {
        super(_value, _ci_lower, _ci_upper, _bvalues, null);
    }

    /**
     * The bounds are the confidence interval ends, so each new interval passed to withValue also
     * moves the bounds.
     */
    @Override
    public Double lowerBound() {
        return this.lower_confidence_interval;
    }

    @Override
    public Double upperBound() {
        return this.upper_confidence_interval;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getShortName() {
        return "";
    }


    @Override
    public double getValue() {
        return value;
    }

    @Override
    public MetricData withThreshold(double thres) {
        return null;
    }

    @Override
    public MetricData withValue(double value, double ci_lower, double ci_upper, double[] b_values) {
        return new SimpleMetricData( value,  ci_lower,  ci_upper,  b_values);
    }

    @Override
    public double[] getBValues() {
        return b_values;
    }

    @Override
    public int compareTo(MetricData metricData) {
        return 0;
    }



}
