/*
 * Expands each categorical variable into one binary indicator variable per category and passes
 * continuous and binary variables through unchanged. `transform` encodes the dataset's variables
 * once. It then builds every output sample from that shared encoded set at the sample's row index,
 * keeping the original sample metadata. `encodeVariables` keeps the input order, so a categorical
 * variable's indicators take its place in the sequence.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.BinaryVectorData;
import com.fenrevel.library.datavec.vector.VariableSetVectorData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Transforms variables in a dataset to one hot encoded binary variables if possible
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class OneHotVariableTransformer extends VariableTransformer {

	/**
	 * Shared instance handed out by `VariableTransformer.oneHot()`. The class has no instance
	 * fields, so one instance can serve every caller.
	 */
	static final OneHotVariableTransformer SINGLETON = new OneHotVariableTransformer();

	private static final long serialVersionUID = 269322859343216421L;

	@JsonCreator
	public OneHotVariableTransformer() {
	}

	@Override
	public Sample[] transform(Dataset dataset) {
		Variable[] vars = encodeVariables(dataset.variablesRef());
		Sample[] result = new Sample[dataset.getNumSamples()];
		for (int i = 0; i < result.length; i++) {
			// Every sample is built over the same encoded `vars` array, selecting row `i`, while
			// the metadata comes from the matching input sample.
			result[i] = new Sample(new VariableSetVectorData(vars, i), dataset.getSample(i).getMetaData());
		}
		return result;
	}

	@Override
	public Variable[] encodeVariables(Variable[] vars) {
		if (vars.length == 0) {
			return new Variable[0];
		}
		ArrayList<Variable> result = new ArrayList<>();
		for (Variable var : vars) {
			if (supportsOneHot(var)) {
				result.addAll(Arrays.asList(oneHotEncode(var)));
			} else {
				result.add(var);
			}
		}
		return result.toArray(Variable[]::new);
	}

	@Override
	public Variable[] encodeVariable(Variable var) {
		if (supportsOneHot(var)) {
			return oneHotEncode(var);
		} else {
			return new Variable[] {var};
		}
	}

	private boolean supportsOneHot(Variable v) {
		// There is no default branch, so this switch compiles only while these three cases cover
		// every permitted `Variable` subtype. A new subtype forces a decision here.
		return switch (v) {
			case ContinuousVariable cont -> false;
			case BinaryVariable bin -> false;
			case CategoricalVariable cat -> true;
		};
	}

	private BinaryVariable[] oneHotEncode(Variable v) {
		// One indicator per category in the value map, so a category never seen in the data still
		// gets an all-false column.
		int nVars = v.getMetaData().getValueMap().getNumValues();
		VectorData data = v.getData();
		BinaryVariable[] dummyVars = new BinaryVariable[nVars];
		boolean[][] dummyVals = new boolean[dummyVars.length][data.size()];
		for (int i = 0; i < data.size(); i++) {
			final double rawval = data.getValueAt(i);
			// A NaN code has no category to set, so it is rejected instead of being rounded.
			if (Double.isNaN(rawval)) {
				throw new IllegalArgumentException("Missing value at index " + i + " in categorical variable " + v.getMetaData().getName());
			}
			// The rounded code is used directly as the indicator index, so codes must lie in [0,
			// `nVars`). With 3 categories, 2.0 sets `dummyVals[2][i]`; a code of 3 would throw
			// `ArrayIndexOutOfBoundsException`.
			int curval = (int) Math.round(rawval);
			dummyVals[curval][i] = true;
		}
		CategoricalValueMap valuemap = CategoricalValueMap.BINARY_INT;
		for (int i = 0; i < dummyVars.length; i++) {
			// Names follow name_index. For example, "color" with 3 categories yields color_0,
			// color_1 and color_2, all sharing the `BINARY_INT` value map.
			dummyVars[i] = new BinaryVariable(BinaryVectorData.from(dummyVals[i]),
												new VariableMetaData(v.getMetaData().getName() + "_" + i, valuemap));
		}
		return dummyVars;
	}

	@Override
	public String toString() {
		return "OneHotVariableTransformer";
	}

}
