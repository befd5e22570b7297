/*
 * Base for transformations that turn a dataset's variables into encoded replacements. It is sealed
 * to four subtypes, and Jackson picks among them by their "type" name. The static accessors return
 * shared instances.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.Variable;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
	@JsonSubTypes.Type(BinarizationVariableTransformer.class),
	@JsonSubTypes.Type(IdentityVariableTransformer.class),
	@JsonSubTypes.Type(OneHotVariableTransformer.class),
	@JsonSubTypes.Type(DummyVarsVariableTransformer.class)
})
public abstract sealed class VariableTransformer implements Serializable permits OneHotVariableTransformer, IdentityVariableTransformer, DummyVarsVariableTransformer, BinarizationVariableTransformer {

	private static final long serialVersionUID = -4629311742530509255L;

	// Produces one new sample per dataset sample, built over the encoded variables.
	public abstract Sample[] transform(Dataset dataset);


	public abstract Variable[] encodeVariables(Variable[] vars);

	// Returns the one or more variables that replace `var`.
	// `VariableUtils.encodeVariablesWithReverseMap` relies on this per-variable form to record
	// which input each output came from.
	public abstract Variable[] encodeVariable(Variable var);


	public static VariableTransformer identitySingleton() {
		return IdentityVariableTransformer.SINGLETON;
	}

	public static DummyVarsVariableTransformer dummyVars() {
		return DummyVarsVariableTransformer.SINGLETON;
	}

	public static OneHotVariableTransformer oneHot() {
		return OneHotVariableTransformer.SINGLETON;
	}

}
