/*
 * Base of the column statistics types, with JSON polymorphism keyed by a "type" property: "num"
 * for NumericStats and "ord" for CategoricalStats. Optional facts come as a known/value pair:
 * isDistinctValueCountKnown and isNumericValueCountKnown default to false, and the matching
 * getters throw IllegalStateException. Callers therefore check the flag first, and subclasses
 * override the flag and the getter together.
 */
package com.fenrevel.library.datavec.stats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = NumericStats.class, name = "num"),
        @JsonSubTypes.Type(value = CategoricalStats.class, name = "ord")
})
public abstract class DataStats implements Serializable {

    public abstract String toJsonString() throws JsonProcessingException;

    // A plain cast: calling it on another subtype throws ClassCastException, as does asNumerical
    // below.
    public CategoricalStats asCategorical() {
        return (CategoricalStats) this;
    }

    public NumericStats asNumerical() {
        return (NumericStats) this;
    }

    @JsonIgnore
    public abstract boolean hasMissingValues();

    // Throws unless overridden, and there is no flag to test beforehand.
    @JsonIgnore
    public boolean isBinary() {
        throw new IllegalStateException("Binary status is not known");
    }

    @JsonIgnore
    public boolean isDistinctValueCountKnown() {
        return false;
    }

    @JsonIgnore
    public int getDistinctValueCount() {
        throw new IllegalStateException("Distinct value count is not known");
    }

    @JsonIgnore
    public boolean isNumericValueCountKnown() {
        return false;
    }

    @JsonIgnore
    public int getNumericValueCount() {
        throw new IllegalStateException("Numeric value count is not known");
    }

    @JsonIgnore
    public abstract boolean isNumericPositive();

}
