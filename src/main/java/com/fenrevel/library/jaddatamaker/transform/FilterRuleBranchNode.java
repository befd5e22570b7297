/*
 * Joins two subtrees with AND or OR using Java's short-circuit operators, so the right subtree is
 * evaluated only when the left result does not already decide the answer. Jackson builds it
 * through the annotated constructor.
 */
package com.fenrevel.library.jaddatamaker.transform;

import com.fasterxml.jackson.annotation.JsonCreator;

public class FilterRuleBranchNode extends FilterRuleTree {
    private final FilterRuleTree left;
    private final FilterLogicalOp op;
    private final FilterRuleTree right;

    @JsonCreator
    public FilterRuleBranchNode(FilterRuleTree left, FilterLogicalOp op, FilterRuleTree right) {
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public boolean evaluate(String[] sample) {
        return switch (op) {
            case OR -> left.evaluate(sample) || right.evaluate(sample);
            case AND -> left.evaluate(sample) && right.evaluate(sample);
        };
    }
}
