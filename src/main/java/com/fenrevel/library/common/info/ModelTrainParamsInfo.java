/*
 * Describes one model training setting for JSON: the model kind, its ConfParams, an interpretable
 * flag, a description, a name, a short name and hyperparameters as string pairs. The kind is read
 * and written under the property name type, although the accessor is named id.
 */
package com.fenrevel.library.common.info;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.params.ConfParams;

import java.util.Map;

public record ModelTrainParamsInfo(
    @JsonProperty("type") ModelId id,
    @JsonProperty("params") ConfParams params,
    @JsonProperty("interpretable") boolean interpretable,
    @JsonProperty("description") String description,
    @JsonProperty("name") String name,
    @JsonProperty("shortName") String shortName,
    @JsonProperty("hyperparameters") Map<String, String> hyperparameters) {

    /**
     * The compact constructor performs no checks, so null parts and any interpretable value are
     * kept as given.
     */
    public ModelTrainParamsInfo {
    }

    @JsonProperty("type")
    @Override
    public ModelId id() {
        return this.id;
    }

    @JsonProperty("params")
    @Override
    public ConfParams params() {
        return this.params;
    }

     /**
      * This value is stored as passed, not read from ModelId.isInterpretable.
      */
     @JsonProperty("interpretable")
    @Override
    public boolean interpretable() {
        return this.interpretable;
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
