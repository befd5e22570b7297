/*
 * Marks a place with no split: it prints "not split", and SplittingRule.NOSPLIT is the shared
 * instance of it with variable index -1.
 */
package gr.solnomex.lib.models.decisiontree;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NoSplittingRule extends SplittingRule {

    @JsonCreator
    public NoSplittingRule(@JsonProperty("variableIndex") int variableIdx) {
        super(variableIdx);
    }

    @Override
    public boolean holds(double x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        return "not split";
    }
}
