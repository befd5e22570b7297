/*
 * Groups three lists of parameter names, pp, fs and model, into a record whose components and
 * accessors both carry the matching JSON names.
 */
package com.fenrevel.library.common.params;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Colleciton of names paramenters
 * PPParams
 * FSParams
 * ModelParams
 */
public record GridSpace(
        @JsonProperty("ppParams")
        List<String> ppParams,
        @JsonProperty("fsParams")
        List<String> fsParams,
        @JsonProperty("modelParams")
        List<String> modelParams
) {
    @JsonProperty("ppParams")
    @Override
    public List<String> ppParams() {
        return ppParams;
    }

    @JsonProperty("fsParams")
    @Override
    public List<String> fsParams() {
        return fsParams;
    }

    @JsonProperty("modelParams")
    @Override
    public List<String> modelParams() {
        return modelParams;
    }
}
