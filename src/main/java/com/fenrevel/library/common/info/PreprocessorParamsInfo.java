/*
 * Describes one preprocessing step for JSON: its kind under the property name type, its
 * ConfParams, a name, hyperparameters as string pairs and links. Links holds further records of
 * this same type, so one step can nest others and serializes as a tree.
 */
package com.fenrevel.library.common.info;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.params.ConfParams;

import java.util.List;
import java.util.Map;

public record PreprocessorParamsInfo(
    @JsonProperty("type") PrepId id,
    @JsonProperty("params") ConfParams params,
    @JsonProperty("name") String name,
    @JsonProperty("hyperparameters") Map<String, String> hyperparameters,
    @JsonProperty("links") List<PreprocessorParamsInfo> links) {

    /**
     * The compact constructor performs no checks, so a null links list is kept as null rather than
     * made empty.
     */
    public PreprocessorParamsInfo {
    }

    @JsonProperty("type")
    @Override
    public PrepId id() {
        return this.id;
    }

    @JsonProperty("params")
    @Override
    public ConfParams params() {
        return this.params;
    }

    @JsonProperty("name")
    @Override
    public String name() {
        return this.name;
    }

    @JsonProperty("hyperparameters")
    @Override
    public Map<String, String> hyperparameters() {
        return this.hyperparameters;
    }

    @JsonProperty("links")
    @Override
    public List<PreprocessorParamsInfo> links() {
        return this.links;
    }

}
