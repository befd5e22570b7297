/*
 * Extends the plain numeric value of Info with an InfoType and a free-text tag, so a class's
 * thresholds can be told apart by tag and by how they were produced. Every field is final, and
 * withThreshold builds a copy with a new value while keeping the type and tag. Jackson maps the
 * fields in snake_case and builds instances through the three-argument constructor.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Objects;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
public class CategoricalInfo extends Info {

    private static final long serialVersionUID = -6478283814618746661L;


    private final InfoType type;
    private final String tag;

    @JsonCreator
    public CategoricalInfo(@JsonProperty("info") double info, @JsonProperty("type") InfoType type, @JsonProperty("tag") String tag) {

        super(info);
        this.type = type;
        this.tag = tag;
    }

    /**
     * This form fixes the type to DEFAULT.
     */
    public CategoricalInfo(@JsonProperty("info") double info, @JsonProperty("tag") String tag) {
        super(info);
        this.type = InfoType.DEFAULT;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public InfoType getType() {
        return type;
    }

    @Override
    public CategoricalInfo withThreshold(double info) {
        return new CategoricalInfo(info, this.type, this.tag);
    }

    @Override
    @JsonIgnore
    public boolean isOptimizedForMetric() {
        // Overrides Info's false, so only METRIC_OPT entries report metric optimisation.
        // @JsonIgnore keeps these derived flags out of the JSON.
        return type == InfoType.METRIC_OPT;
    }

    @Override
    @JsonIgnore
    public boolean isQuantile() {
        return type == InfoType.QUANTILE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals compares the numeric value, so two entries are equal only when value, type
        // and tag all match.
        if (!super.equals(o)) return false;
        CategoricalInfo that = (CategoricalInfo) o;
        return type == that.type &&
                Objects.equals(tag, that.tag);
    }

    @Override
    public int hashCode() {
        // The numeric value is left out of the hash. Objects that are equal still hash alike,
        // because they share type and tag.
        return Objects.hash(type, tag);
    }

    @Override
    public String toString() {
        return "CategoricalInfo{" +
                "info=" + getInfo() +
                ", type=" + type +
                ", tag='" + tag + '\'' +
                '}';
    }
}
