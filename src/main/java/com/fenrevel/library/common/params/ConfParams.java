/*
 * Holds configuration values keyed by string. Instances come from Jackson through the "map"
 * property, from empty(), or from the Builder, and are read through lookup or a copied map.
 */
package com.fenrevel.library.common.params;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic conf params
 * <p>
 * params = {key, object}
 */
public class ConfParams {

    @JsonProperty("map")
    private final Map<String, Object> map;

    @JsonCreator
    public ConfParams(@JsonProperty("map") final Map<String, Object> map){
        // The given map is stored by reference, not copied, so later changes to it show through
        // lookup.
        this.map = map;
    }

    public Object lookup(String key){
        // Returns null both for a missing key and for a key mapped to null.
        return map.get(key);
    }

    public Map<String, Object> map(){
        // Returns a fresh HashMap, so callers can change the result without touching this
        // instance.
        return new HashMap<>(map);
    }

    public static ConfParams empty(){
        return new ConfParams(new HashMap<>());
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {

        private final Map<String, Object> params = new HashMap<>();

        public Builder add(String key, Object val) {
            // A repeated key replaces the earlier value.
            params.put(key, val);

            return this;

        }

        public ConfParams build(){
            // The builder's own map is handed over, so calling add after build also changes the
            // built ConfParams.
            return new ConfParams(params);
        }

    }


}
