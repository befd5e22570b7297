/*
 * Describes why a filter rule was rejected. It is a checked exception that carries a
 * human-readable message, a fixed error code string and an immutable map of the offending details.
 * Each failure kind has its own static factory, which builds the message, picks the matching code
 * and fills the payload keys. The constructor is private, so these factories are the only way to
 * create one. Callers can branch on code() and read payload() instead of parsing the message.
 */
package com.fenrevel.library.jaddatamaker.transform;

import com.fenrevel.library.datavec.annotations.VariableType;

import java.util.Map;
import java.util.Objects;

public final class FilterArgumentException extends Exception {
    /**
     * Codes returned by code(); each factory uses exactly one of these strings, so callers can
     * match on them.
     */
    private static final String UNKNOWN_FEATURE = "UnknownFeature";
    private static final String VALUE_NOT_FOUND = "ValueNotFound";
    private static final String UNKNOWN_OPERATOR = "UnknownOperator";
    private static final String ARITY_MISMATCH = "ArityMismatch";
    private static final String FEATURE_NOT_NUMERICAL = "FeatureNotNumerical";
    private static final String OPERAND_NOT_NUMERICAL = "OperandNotNumerical";
    private final String code;
    /**
     * Immutable copy made in the constructor; arity counts are stored as boxed integers, and
     * operators and types are stored by their toString text.
     */
    final private Map<String, Object> payload;

    public static FilterArgumentException unknownValue(String feature, String value) {
        return new FilterArgumentException(
                String.format("Value: %s not found in feature %s", value, feature),
                VALUE_NOT_FOUND,
                Map.of(
                        "feature", feature,
                        "value", value
                )
        );
    }


    public static FilterArgumentException unknownFeature(String feature) {
        return new FilterArgumentException(
                String.format("Unknown feature: %s", feature),
                UNKNOWN_FEATURE,
                Map.of("feature", feature)
        );
    }

    public static FilterArgumentException unknownOperator(String operator) {
        return new FilterArgumentException(
                String.format("Unknown operator: %s", operator),
                UNKNOWN_OPERATOR,
                Map.of("operator", operator)
        );
    }

    /**
     * Arity counts the feature as one argument, so operator < given filter values [1, 2] produces
     * the message saying it expected 2 arguments but got 3.
     */
    public static FilterArgumentException arityMismatch(FilterCompareOp operator, int expected, int actual) {
        return new FilterArgumentException(
                String.format("Arity mismatch. Operator %s expected %d arguments, but got %d", operator, expected, actual),
                ARITY_MISMATCH,
                Map.of(
                        "operator", operator.toString(),
                        "expected", expected,
                        "actual", actual
                )
        );
    }

    public static FilterArgumentException featureNotNumerical(FilterCompareOp operator, String feature, VariableType actual) {
        return new FilterArgumentException(
                String.format("Feature type mismatch. Operator %s expected feature '%s' to be numeric, but it has type %s", operator, feature, actual),
                FEATURE_NOT_NUMERICAL,
                Map.of(
                        "operator", operator.toString(),
                        "feature", feature,
                        "type", actual.toString()
                )
        );
    }

    public static FilterArgumentException operandNotNumerical(FilterCompareOp operator, String operand) {
        return new FilterArgumentException(
                String.format("Operand type mismatch. Operator %s expected operand '%s' to be numeric", operator, operand),
                OPERAND_NOT_NUMERICAL,
                Map.of(
                        "operator", operator.toString(),
                        "operand", operand
                )
        );
    }

    /**
     * Map.of in the factories and Map.copyOf here both reject null keys and values, so a null
     * feature, value or operand ends in a NullPointerException rather than this exception.
     */
    private FilterArgumentException(String message, String code, Map<String, ?> payload) {
        super(message);
        this.code = Objects.requireNonNull(code);
        this.payload = Map.copyOf(payload);
    }

    public String code() {
        return code;
    }

    public Map<String, Object> payload() {
        return payload;
    }
}
