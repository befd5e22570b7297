/*
 * Tests one column of a sample row: evaluate passes the string at featureIndex, together with the
 * stored feature type and the filter values, to the operator. The filter values are copied into an
 * unmodifiable list at construction, and an index outside the row throws
 * ArrayIndexOutOfBoundsException.
 */
package com.fenrevel.library.jaddatamaker.transform;

import com.fenrevel.library.datavec.annotations.VariableType;

import java.util.List;

public class FilterRuleLeafNode extends FilterRuleTree {
    private final VariableType featureType;
    private final int featureIndex;
    private final FilterCompareOp operator;
    private final List<String> filterValues;


    public FilterRuleLeafNode(
            VariableType featureType,
            int featureIndex, FilterCompareOp operator,
            List<String> filterValues) {
        this.featureType = featureType;
        this.featureIndex = featureIndex;
        this.operator = operator;
        this.filterValues = List.copyOf(filterValues);
    }

    @Override
    public boolean evaluate(String[] sample) {
        return operator.evaluate(this.featureType, sample[featureIndex], filterValues);
    }
}
