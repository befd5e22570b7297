/*
 * Describes one feature selector setting for JSON: which selector, its ConfParams, a description,
 * a name, a short name and hyperparameters as string-to-string pairs. Accessors return the stored
 * map and params themselves.
 */
package com.fenrevel.library.common.info;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.params.ConfParams;

import java.util.Map;

public record FeatureSelectorParamsInfo(
    @JsonProperty("id") FeatureSelectorId id,
    @JsonProperty("params") ConfParams params,
    @JsonProperty("description") String description,
    @JsonProperty("name") String name,
    @JsonProperty("shortName") String shortName,
    @JsonProperty("hyperparameters") Map<String, String> hyperparameters) {

    /**
     * The compact constructor performs no checks, so null or empty parts are kept as given.
     */
    public FeatureSelectorParamsInfo {
    }

    @JsonProperty("id")
    @Override
    public FeatureSelectorId id() {
        return this.id;
    }

    @JsonProperty("params")
    @Override
    public ConfParams params() {
        return this.params;
    }

    @JsonProperty("description")
    @Override
    public String description() {
        return this.description;
    }

    @JsonProperty("name")
    @Override
    public String name() {
        return this.name;
    }

    @JsonProperty("shortName")
    @Override
    public String shortName() {
        return this.shortName;
    }

    @JsonProperty("hyperparameters")
    @Override
    public Map<String, String> hyperparameters() {
        return this.hyperparameters;
    }

}
