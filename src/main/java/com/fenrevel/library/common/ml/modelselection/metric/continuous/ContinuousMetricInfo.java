/*
 * Holds one continuous metric value as an Info kept by the MetricMeta base. It can be built empty,
 * from an Info that Jackson reads from the "info" property, or from a plain double.
 */
package com.fenrevel.library.common.ml.modelselection.metric.continuous;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.ml.modelselection.metric.Info;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;

public final class ContinuousMetricInfo extends MetricMeta {

    private static final long serialVersionUID = 1231067889035164891L;

    public ContinuousMetricInfo(){}

    @JsonCreator
    public ContinuousMetricInfo(@JsonProperty("info") Info info){
        super(info);
    }

    /**
     * The raw double is wrapped in a new Info before it reaches the base constructor.
     */
    public ContinuousMetricInfo(double info){
        super(new Info(info));
    }

    @Override
    public String toString(){
        return "ContinuousMetricInfo:" + getInfo().getInfo();
    }
}
