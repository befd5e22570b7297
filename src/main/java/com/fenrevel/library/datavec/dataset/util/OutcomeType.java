package com.fenrevel.library.datavec.dataset.util;

import java.io.Serializable;

/**
 * Outcome types to mark specialized variable types that represent the outcome of a prediction/classification.
 */
public enum OutcomeType implements Serializable {

	/**
	 * SURVIVAL is defined by two variables; every other outcome by one.
	 */
	CATEGORICAL(1, "categorical"), ORDINAL(1, "ordinal"), CONTINUOUS(1,
			"continuous"), SURVIVAL(2, "survival");

	private final int numvars;
	private final String name;

	private OutcomeType(int numvars, String name) {
		this.numvars = numvars;
		this.name = name;
	}

	/**
	 * @return the number of variables defining this outcome
	 */
    public int numVars() {
        return this.numvars;
    }

	/**
	 * @return the outcome name
	 */
    @Override
    public String toString() {
        // Returns the lowercase name; name() still gives the constant's own name.
        return this.name;
    }

}
