/*
 * Base class for the tests a BranchNode makes: holds decides from one value whether a sample goes
 * left, and the variable index picks which sample value is tested. Jackson picks the subclass from
 * a "type" property.
 */
package gr.solnomex.lib.models.decisiontree;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(InsideSetSplittingRule.class),
        @JsonSubTypes.Type(LessThanSplittingRule.class),
        @JsonSubTypes.Type(NoSplittingRule.class)
}
)
public abstract class SplittingRule implements Serializable {

    // Shared instance whose index -1 names no sample column.
    public static final SplittingRule NOSPLIT = new NoSplittingRule(-1);
    private static final long serialVersionUID = -7607159634543570247L;

    private final int variable_idx;

    public SplittingRule(int variable_idx) {
        this.variable_idx = variable_idx;
    }

    public abstract boolean holds(double x);

    public int getVariableIndex() {
        return variable_idx;
    }
}
