/*
 * Names the three kinds of analysis and maps to one either from a text name or from the kind an
 * Outcome reports. Each constant keeps its own name as its value, and toJsonString writes the
 * constant out through the library's Json helper.
 */
package com.fenrevel.library.datavec.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.encoding.Json;

public enum AnalysisType {
    CLASSIFICATION("CLASSIFICATION"),
    REGRESSION("REGRESSION"),
    SURVIVAL("SURVIVAL");

    private final String value;

    @JsonCreator
    AnalysisType(@JsonProperty("type") String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching ignores case, so "regression" gives REGRESSION. Any other text throws
     * UnsupportedOperationException with the input as its message, and a null s throws
     * NullPointerException from toUpperCase.
     */
    public static AnalysisType fromStr(String s) {
        return switch (s.toUpperCase()) {
            case "CLASSIFICATION" -> CLASSIFICATION;
            case "REGRESSION" -> REGRESSION;
            case "SURVIVAL" -> SURVIVAL;
            default -> throw new UnsupportedOperationException(s);
        };
    }

    /**
     * The checks run in a fixed order: categorical, then continuous, then survival. An outcome
     * that reports more than one kind takes the first match, and one that reports none throws an
     * exception naming its class.
     */
    public static AnalysisType from(Outcome ename) {
        if (ename.isCategorical()) {
            return CLASSIFICATION;
        } else if (ename.isContinuous()) {
            return REGRESSION;
        } else if (ename.isSurvival()) {
            return SURVIVAL;
        } else {
            throw new UnsupportedOperationException(String.format("Outcome type: %s, is not supported.", ename.getClass()));
        }
    }

    public String toJsonString() throws JsonProcessingException {
        return Json.writeAsStringOrThrow(this);
    }

}
