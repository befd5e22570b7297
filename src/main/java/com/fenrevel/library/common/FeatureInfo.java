package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A feature as shown to users: its category, type, name, statistics as a JSON string (or null)
 * and position.
 */
public record FeatureInfo(
    @JsonProperty("category") String category,
    @JsonProperty("type") String type,
    @JsonProperty("name") String name,
    @JsonProperty("stats") String stats,
    @JsonProperty("index") int index) {
}
