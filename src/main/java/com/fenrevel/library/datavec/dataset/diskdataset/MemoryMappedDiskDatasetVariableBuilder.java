/*
 * Collects a fixed number of variables in order and builds a MemoryMappedDiskDataset from them,
 * reusing the sample names and meta variables of a source dataset. addVariable fills slots in call
 * order, and build only succeeds once every slot is filled.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MemoryMappedDiskDatasetVariableBuilder extends VectorDatasetBuilder {

	private final Variable[] variablesPlaceHolder;

	private final String[] sampleNames;

	private final Variable[] metaVariables;

	private final Map<String, Integer> variableToIndex;

	private int varCnt;

	private MemoryMappedDiskDatasetVariableBuilder(final Variable[] variablesPlaceHolder, final String[] sampleNames,
			final Variable[] metaVariables) {
		this.variablesPlaceHolder = Objects.requireNonNull(variablesPlaceHolder);
		this.sampleNames = Objects.requireNonNull(sampleNames);
		this.metaVariables = Objects.requireNonNull(metaVariables);
		this.variableToIndex = new HashMap<>();
		this.varCnt = 0;
	}

	/**
	 * nVars sets the capacity; adding more variables than that overflows the array.
	 */
	public static VectorDatasetBuilder from(final MemoryMappedDiskDataset mmdd, final int nVars) {
		return new MemoryMappedDiskDatasetVariableBuilder(new Variable[nVars], mmdd.getSampleNames(),
				mmdd.getMetaVariables());
	}

	public static VectorDatasetBuilder from(final MemoryMappedDiskDataset mmdd) {
		return new MemoryMappedDiskDatasetVariableBuilder(new Variable[mmdd.getNumVars()], mmdd.getSampleNames(),
				mmdd.getMetaVariables());
	}

	@Override
	public void addVariable(Variable v) {
		// A repeated name maps to the latest index, while both variables stay in the array.
		variableToIndex.put(v.getName(), varCnt);
		variablesPlaceHolder[varCnt++] = v;
	}

	@Override
	public MemoryMappedDiskDataset build() {
		// Every slot must be filled, so the dataset never has null variables.
		if (varCnt != variablesPlaceHolder.length) {
			throw new IllegalStateException("Not all variables have been added");
		}
		return new MemoryMappedDiskDataset(sampleNames, variablesPlaceHolder, metaVariables, variableToIndex);
	}
}
