/*
 * Records four long values named as milliseconds for AI, cv, learning progress and the total, as a
 * record mapped by Jackson.
 */
package com.fenrevel.library.common.timeStats;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ExecutionTimeStatistics(
        @JsonProperty("AIMillis")
        long AIMillis,
        @JsonProperty("cvMillis")
        long cvMillis,
        @JsonProperty("learningProgressMillis")
        long learningProgressMillis,
        @JsonProperty("totalMillis")
        long totalMillis

) {
    /**
     * The explicit property keeps the capitalised AIMillis name in JSON; totalMillis is stored as
     * given, not summed from the other three.
     */
    @JsonProperty("AIMillis")
    @Override
    public long AIMillis() {
        return AIMillis;
    }

    @JsonProperty("cvMillis")
    @Override
    public long cvMillis() {
        return cvMillis;
    }

    @JsonProperty("learningProgressMillis")
    @Override
    public long learningProgressMillis() {
        return learningProgressMillis;
    }

    @JsonProperty("totalMillis")
    @Override
    public long totalMillis() {
        return totalMillis;
    }
}
