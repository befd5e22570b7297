/*
 * Bundles one hyperparameter configuration's preprocessing, feature selection and model settings
 * with its optMetric performance, its duration in milliseconds and whether it was dropped. Each
 * part is another record in this package, so the whole serializes as nested JSON objects.
 */
package com.fenrevel.library.common.info;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

public record HyperparamConfigurationExecutionInfo(
    @JsonProperty("preprocess") PreprocessorParamsInfo preprocess,
    @JsonProperty("fs") FeatureSelectorParamsInfo fs,
    @JsonProperty("model") ModelTrainParamsInfo model,
    @JsonProperty("optMetric") ConfigurationPerformance optMetric,
    @JsonProperty("durationMillis") long durationMillis,
    @JsonProperty("isDropped") @JsonAlias("is_dropped") boolean isDropped) {

    public HyperparamConfigurationExecutionInfo {
    }

    @JsonProperty("preprocess")
    @Override
    public PreprocessorParamsInfo preprocess() {
        return this.preprocess;
    }

    @JsonProperty("fs")
    @Override
    public FeatureSelectorParamsInfo fs() {
        return this.fs;
    }

    @JsonProperty("model")
    @Override
    public ModelTrainParamsInfo model() {
        return this.model;
    }

    @JsonProperty("optMetric")
    @Override
    public ConfigurationPerformance optMetric() {
        return this.optMetric;
    }

    @JsonProperty("durationMillis")
    @Override
    public long durationMillis() {
        return this.durationMillis;
    }

    /**
     * Reading accepts either isDropped or is_dropped, but writing always uses isDropped.
     */
    @JsonProperty("isDropped")
    @JsonAlias("is_dropped")
    @Override
    public boolean isDropped() {
        return this.isDropped;
    }
}
