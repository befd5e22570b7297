/*
 * Immutable holder of one numeric metric or threshold value, and the base of CategoricalInfo.
 * Jackson writes a "type" name with each instance, by default the simple class name, so a reader
 * can tell Info from CategoricalInfo. Both flag methods report false here and are overridden in
 * the subclass.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Objects;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(CategoricalInfo.class),
        @JsonSubTypes.Type(Info.class)
})
public class Info implements Serializable {
    private static final long serialVersionUID = 8149733484489909167L;


    private final double info;

    @JsonCreator
    public Info(@JsonProperty("info") double info) {
        this.info = info;
    }

    public double getInfo() {
        return info;
    }

    // The subclass overrides this to carry its extra fields into the copy.
    public Info withThreshold(double info) {
        return new Info(info);
    }

    @JsonIgnore
    public boolean isOptimizedForMetric() {
        return false;
    }

    @JsonIgnore
    public boolean isQuantile() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Info info1 = (Info) o;
        // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==. For
        // example, two Info(NaN) objects are equal.
        return Double.compare(info1.info, info) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(info);
    }

    @Override
    public String toString() {
        return "Info{" +
                "info=" + info +
                '}';
    }
}
