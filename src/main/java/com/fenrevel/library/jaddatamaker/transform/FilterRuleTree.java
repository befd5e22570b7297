/*
 * Base of a filter rule; evaluate reports whether a sample row passes.
 */
package com.fenrevel.library.jaddatamaker.transform;

public abstract class FilterRuleTree {
    public abstract boolean evaluate(String[] sample);
}
