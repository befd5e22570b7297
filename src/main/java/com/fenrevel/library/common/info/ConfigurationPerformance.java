/*
 * Pairs a metric id with its unadjusted value, written to JSON as metric and valueUnadjusted.
 */
package com.fenrevel.library.common.info;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.MetricData;

public record ConfigurationPerformance(
    @JsonProperty("metric") String metric,
    @JsonProperty("valueUnadjusted") double valueUnadjusted) {

    public ConfigurationPerformance {
    }

    /**
     * The id comes from metricId (the short name for StandardMetricData) and the value from
     * getValue. The metric argument must be non-null.
     */
    public static ConfigurationPerformance fromMetricData(MetricData metric) {
        return new ConfigurationPerformance(metric.metricId(), metric.getValue());
    }

    @JsonProperty("metric")
    @Override
    public String metric() {
        return this.metric;
    }

    @JsonProperty("valueUnadjusted")
    @Override
    public double valueUnadjusted() {
        return this.valueUnadjusted;
    }

}
