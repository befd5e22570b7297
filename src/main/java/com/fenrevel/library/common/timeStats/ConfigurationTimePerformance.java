/*
 * Holds six long values, named as a total and an average for each of pp, fs and model. It is an
 * immutable record whose JSON names match the component names.
 */
package com.fenrevel.library.common.timeStats;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ConfigurationTimePerformance(
        @JsonProperty("ppTotal")
        long ppTotal,
        @JsonProperty("fsTotal")
        long fsTotal,
        @JsonProperty("modelTotal")
        long modelTotal,
        @JsonProperty("ppAvg")
        long ppAvg,
        @JsonProperty("fsAvg")
        long fsAvg,
        @JsonProperty("modelAvg")
        long modelAvg
) {
    @JsonProperty("ppTotal")
    @Override
    public long ppTotal() {
        return ppTotal;
    }

    @JsonProperty("fsTotal")
    @Override
    public long fsTotal() {
        return fsTotal;
    }

    @JsonProperty("modelTotal")
    @Override
    public long modelTotal() {
        return modelTotal;
    }

    @JsonProperty("ppAvg")
    @Override
    public long ppAvg() {
        return ppAvg;
    }

    @JsonProperty("fsAvg")
    @Override
    public long fsAvg() {
        return fsAvg;
    }

    @JsonProperty("modelAvg")
    @Override
    public long modelAvg() {
        return modelAvg;
    }
}
