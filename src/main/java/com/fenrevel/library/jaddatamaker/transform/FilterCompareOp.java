/*
 * Defines the comparison operators a filter leaf can use, each with a display symbol, a
 * checkArguments step that validates a rule and an evaluate step that tests one feature value of a
 * sample. fromString turns a symbol into an operator. checkArguments must succeed before evaluate
 * is relied on, because evaluate reads filter values by position without checking how many there
 * are. Numeric handling depends on the feature type: a representation type of Double.class means
 * values go through NumericalUtils.asNumeric, and any other type is compared as raw strings.
 */
package com.fenrevel.library.jaddatamaker.transform;

import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.library.datavec.annotations.VariableType;

import java.util.Arrays;
import java.util.List;

public enum FilterCompareOp {
    EQUALS("==") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
        }

        // For numeric features this compares the bit patterns of the two parsed doubles, so two
        // NaN results count as equal while 0.0 and -0.0 differ; other features use exact,
        // case-sensitive string equality.
        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            if (featureType.representationType() == Double.class) {
                return Double.doubleToLongBits(NumericalUtils.asNumeric(featureValue)) == Double.doubleToLongBits(NumericalUtils.asNumeric(filterValues.get(0)));

            } else {
                return featureValue.equals(filterValues.get(0));
            }
        }
    },
    NOT_EQUAL("!=") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
        }

        // Exact negation of EQUALS, with the same bit-pattern rule for numeric features.
        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            if (featureType.representationType() == Double.class) {
                return Double.doubleToLongBits(NumericalUtils.asNumeric(featureValue)) != Double.doubleToLongBits(NumericalUtils.asNumeric(filterValues.get(0)));

            } else {
                return !featureValue.equals(filterValues.get(0));
            }
        }
    },
    LESS("<") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        // This and the other ordering operators use primitive double comparison, so a value that
        // parses to NaN makes the result false.
        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            return NumericalUtils.asNumeric(featureValue) < NumericalUtils.asNumeric(filterValues.get(0));
        }
    },
    LESS_OR_EQUAL("<=") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            return NumericalUtils.asNumeric(featureValue) <= NumericalUtils.asNumeric(filterValues.get(0));
        }
    },
    GREATER(">") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            return NumericalUtils.asNumeric(featureValue) > NumericalUtils.asNumeric(filterValues.get(0));
        }
    },
    GREATER_OR_EQUAL(">=") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 2, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            return NumericalUtils.asNumeric(featureValue) >= NumericalUtils.asNumeric(filterValues.get(0));
        }
    },
    /**
     * Takes two filter values, lower then upper bound, both inclusive; arity 3 counts the feature
     * as well.
     */
    INSIDE_CLOSED_RANGE("a <= x <= b") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 3, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        // With bounds 1 and 5, x = 5 passes and x = 6 fails; if the lower bound exceeds the upper
        // bound no value passes, and NaN never passes.
        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            double v = NumericalUtils.asNumeric(featureValue);
            return NumericalUtils.asNumeric(filterValues.get(0)) <= v && v <= NumericalUtils.asNumeric(filterValues.get(1));
        }
    },
    OUTSIDE_CLOSED_RANGE("x < a or b < x") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 3, filterValues);
            checkNumerical(this, feature, featureType, filterValues);
        }

        // Complement of the inclusive range for ordinary values: bounds 1 and 5 give true for 0.5
        // and 6 but false for 5, and a NaN value gives false here just as in INSIDE_CLOSED_RANGE.
        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            double v = NumericalUtils.asNumeric(featureValue);
            return v < NumericalUtils.asNumeric(filterValues.get(0)) || NumericalUtils.asNumeric(filterValues.get(1)) < v;
        }
    },
    /**
     * Takes no filter values; arity 1 is the feature alone.
     */
    MISSING("missing") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 1, filterValues);
        }

        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            // Numeric features count as missing when the value parses to NaN; other features count
            // as missing only when the string is empty, so a blank of spaces counts as present.
            if (featureType.representationType() == Double.class) {
                return Double.isNaN(NumericalUtils.asNumeric(featureValue));
            } else {
                return featureValue.isEmpty();
            }
        }
    },
    PRESENT("present") {
        @Override
        public void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
            checkArgumentCount(this, 1, filterValues);
        }

        @Override
        public boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues) {
            // Exact negation of MISSING for both kinds of feature.
            if (featureType.representationType() == Double.class) {
                return !Double.isNaN(NumericalUtils.asNumeric(featureValue));
            } else {
                return !featureValue.isEmpty();
            }
        }
    };

    private final String value;

    FilterCompareOp(String value) {
        this.value = value;
    }


    /**
     * Matches the symbol exactly and case-sensitively against each constant in declaration order,
     * so range operators must be given as their full text, such as a <= x <= b; no match throws
     * unknownOperator.
     */
    public static FilterCompareOp fromString(String op) throws FilterArgumentException {
        return Arrays.stream(values())
                .filter(c -> c.value.equals(op))
                .findFirst()
                .orElseThrow(() -> FilterArgumentException.unknownOperator(op));
    }

    public abstract void checkArguments(String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException;

    public abstract boolean evaluate(VariableType featureType, String featureValue, List<String> filterValues);

    /**
     * Arity includes the feature itself, so actual is one more than the number of filter values;
     * an empty list gives 1, which only MISSING and PRESENT accept.
     */
    private static void checkArgumentCount(FilterCompareOp op, int expected, List<String> actualValues) throws FilterArgumentException {
        int actual = 1 + actualValues.size();
        if (expected != actual) {
            throw FilterArgumentException.arityMismatch(op, expected, actual);
        }
    }

    /**
     * Rejects a non-numeric feature before looking at any operand, then reports the first filter
     * value that isNumeric refuses; no values are parsed here.
     */
    private static void checkNumerical(FilterCompareOp op, String feature, VariableType featureType, List<String> filterValues) throws FilterArgumentException {
        if (featureType.representationType() != Double.class) {
            throw FilterArgumentException.featureNotNumerical(op, feature, featureType);
        } else {
            for (String filterValue : filterValues) {
                if (!NumericalUtils.isNumeric(filterValue))
                    throw FilterArgumentException.operandNotNumerical(op, filterValue);
            }

        }
    }

    @Override
    public String toString() {
        // Returns the symbol, which fromString accepts back and which the exception messages and
        // payloads show.
        return value;
    }


}
