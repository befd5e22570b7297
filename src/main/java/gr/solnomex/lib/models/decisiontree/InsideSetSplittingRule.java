/*
 * A categorical split: it holds when the value, cast to int, is a member of the stored
 * IntArraySet.
 */
package gr.solnomex.lib.models.decisiontree;

import com.fenrevel.library.datavec.util.IntArraySet;

public class InsideSetSplittingRule extends SplittingRule {

    private static final long serialVersionUID = -1607385717201391883L;
    private final IntArraySet set;

    public InsideSetSplittingRule(IntArraySet set, int variableIdx) {
        super(variableIdx);
        this.set = set;
    }

    @Override
    public boolean holds(double x) {
        // The cast truncates toward zero, so 2.9 is looked up as 2 and -0.5 as 0.
        return IntArraySet.contains(set, (int) x);
    }

    @Override
    public String toString() {
        return "in " + set;
    }
}
