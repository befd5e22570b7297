/*
 * Holds one variable's name, value map, value count and optional parent name, and can be saved
 * with Java serialization or with Jackson under four named properties. The public constructor and
 * numerical() make variables with no parent. generatedVariable() records the variable a derived
 * one came from. Equality and hashing use only the name and map, so two instances that differ only
 * in parent or count compare equal.
 */
package com.fenrevel.library.datavec.variable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public final class VariableMetaData implements Serializable {

    private static final long serialVersionUID = 2268883307762617471L;

    @JsonProperty("name")
    private final String name;
    @JsonProperty("map")
    private final ValueMap map;
    @JsonProperty("numvalues")
    private final int numvalues;
    @JsonProperty("parent")
    private final String parent;

    /**
     * Jackson builds instances through this constructor. It takes numvalues as stored rather than
     * asking the map, so after deserialization the count is whatever the JSON held.
     */
    @JsonCreator
    private VariableMetaData(
            @JsonProperty("name") String name,
            @JsonProperty("map") ValueMap map,
            @JsonProperty("numvalues") int numvalues,
            @JsonProperty("parent") String parent) {
        this.name = name;
        this.map = map;
        this.numvalues = numvalues;
        this.parent = parent;
    }

    /**
     * The count is read from map at once, so a null map throws NullPointerException here.
     */
    public VariableMetaData(String name, ValueMap map) {
        this.name = name;
        this.map = map;
        this.numvalues = map.getNumValues();
        this.parent = null;
    }

    public Optional<String> parentVariable() {
        return Optional.ofNullable(this.parent);
    }

    /**
     * Lets generated variables group under their source. For example, parent "color" with name
     * "color_0" gives "color", while a variable with no parent gives its own name.
     */
    public String parentOrName() {
        return Optional.ofNullable(this.parent).orElse(this.name);
    }

    public static VariableMetaData generatedVariable(String name, ValueMap map, String parent) {
        return new VariableMetaData(name, map, map.getNumValues(), parent);
    }

    /**
     * Uses the shared DirectValueMap, whose count is Integer.MAX_VALUE, so numerical variables
     * report that as their number of values.
     */
    public static VariableMetaData numerical(String name) {
        return new VariableMetaData(name, DirectValueMap.INSTANCE);
    }

    /**
     * Jackson ignores this getter, so the count is written only once, through the numvalues field.
     */
    @JsonIgnore
    public int getNumValues() {
        return this.numvalues;
    }

    public String getName() {
        return this.name;
    }

    @JsonIgnore
    public ValueMap getValueMap() {
        return this.map;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VariableMetaData other = (VariableMetaData) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return Objects.equals(this.map, other.map);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.name);
        hash = 37 * hash + Objects.hashCode(this.map);
        return hash;
    }

    @Override
    public String toString() {
        // Prints, for example, VariableMetaData[age, 2147483647, DirectValueMap], with the parent
        // left out.
        return getClass().getSimpleName() + Arrays.asList(name, numvalues, map);
    }
}
