/*
 * Names the two ways a branch node joins its subtrees; fromString accepts only the exact uppercase
 * text AND or OR and otherwise throws unknownOperator.
 */
package com.fenrevel.library.jaddatamaker.transform;

public enum FilterLogicalOp {
    AND("AND"), OR("OR");

    private final String value;

    FilterLogicalOp(String value) {
        this.value = value;
    }


    public static FilterLogicalOp fromString(String op) throws FilterArgumentException {
        return switch (op) {
            case "AND" -> AND;
            case "OR" -> OR;
            default -> throw FilterArgumentException.unknownOperator(op);
        };
    }

    @Override
    public String toString() {
        return value;
    }


}
