/*
 * Dataset held as an array of column Variables, with sample names, meta variables and a map from
 * variable name to column. Row access such as getSample and getValueAt reads position i from every
 * column. Sample subsets build a new instance over subset Variables and reuse the name map,
 * because column order is unchanged, while getSubset rebuilds the map for the columns it picks.
 * asMemoryDataset copies each column into dense storage as a SimpleColumnDataset.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.datavec.vector.VectorDataSubsetPolicy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

public class MemoryMappedDiskDataset extends Dataset {

	private final String[] sampleNames;
	private final Variable[] metaVariables;
	private final Variable[] variables;
	private final Map<String, Integer> varNameToIndex;
	private final int nvars;

	/**
	 * Keeps the given map as is; getSampleSubset relies on this to share one map across subsets.
	 */
	public MemoryMappedDiskDataset(String[] sampleNames, Variable[] variables, Variable[] metaVariables, Map<String, Integer> varNameToIndex) {
		this.sampleNames = Objects.requireNonNull(sampleNames);
		this.metaVariables = Objects.requireNonNull(metaVariables);
		this.variables = Objects.requireNonNull(variables);
		this.varNameToIndex = Objects.requireNonNull(varNameToIndex);
		this.nvars = variables.length;
	}

	public MemoryMappedDiskDataset(String[] sampleNames, Variable[] variables, Variable[] metaVariables) {
		this.sampleNames = Objects.requireNonNull(sampleNames);
		this.metaVariables = Objects.requireNonNull(metaVariables);
		this.variables = Objects.requireNonNull(variables);
		this.nvars = variables.length;
		// If two variables share a name, the later index wins.
		this.varNameToIndex = new HashMap<>(variables.length);
		for (int i = 0; i < variables.length; i++) {
			varNameToIndex.put(variables[i].getName(), i);
		}
	}

	@Override
	public TrainTestPair trainTestSplit(int[] testIdx) {
		// The first argument is the subset at testIdx, the second the remaining samples from the
		// inherited getComplementarySampleSubset.
		return new TrainTestPair(getSampleSubset(testIdx), getComplementarySampleSubset(testIdx));
	}

	public SimpleColumnDataset asMemoryDataset() {
		Variable[] newvariables = new Variable[nvars];
		for (int i = 0; i < newvariables.length; i++) {
			Variable v = variables[i];
			// Each column gets a dense copy of its data with the same metadata, while sampleNames
			// and metaVariables are passed as the same arrays.
			newvariables[i] = v.create(VectorData.dense(v.getDataCopy()), v.getMetaData());
		}
		return new SimpleColumnDataset(newvariables, sampleNames, metaVariables);
	}

	@Override
	public MemoryMappedDiskDataset getSampleSubset(int[] indices) {
		Variable[] newvariables = new Variable[nvars];
		IntStream.range(0, newvariables.length).forEach(i -> {
			// Columns are subset with the indirect policy; meta variables below use their default
			// getSubset.
			newvariables[i] = variables[i].getSubset(indices, VectorDataSubsetPolicy.indirect());
		});
		Variable[] newmetavariables = new Variable[metaVariables.length];
		IntStream.range(0, newmetavariables.length).forEach(i -> newmetavariables[i] = metaVariables[i].getSubset(indices));
		// Sample order and duplicates follow indices, matching the column subsets.
		String[] newSampleNames = Arrays.stream(indices).mapToObj(ind -> sampleNames[ind]).toArray(String[]::new);
		return new MemoryMappedDiskDataset(newSampleNames, newvariables, newmetavariables, varNameToIndex);
	}

	@Override
	public Iterator<Variable> variableIterator() {
		return Arrays.stream(variables).iterator();
	}

	@Override
	public int getNumVars() {
		return variables.length;
	}

	@Override
	public int getNumSamples() {
		return sampleNames.length;
	}

	@Override
	public Sample[] asSamples() {
		return IntStream.range(0, sampleNames.length).mapToObj(this::getSample).toArray(Sample[]::new);
	}

	@Override
	public Variable[] asVariables() {
		// Returns the internal array, so writes to it change this dataset; variablesRef does the
		// same.
		return variables;
	}

	@Override
	public Variable[] variablesRef() {
		return variables;
	}

	@Override
	public double getValueAt(int sample, int variable) {
		return variables[variable].getValueAt(sample);
	}

	@Override
	public Variable getVariable(int i) {
		return variables[i];
	}

	@Override
	public Variable getMetaVariable(int i) {
		return metaVariables[i];
	}

	@Override
	public Variable[] getMetaVariables() {
		return metaVariables;
	}

	@Override
	public Sample getSample(int i) {
		SampleMetaData meta = new SampleMetaData(sampleNames[i]);
		// The row's values are in column order, read from position i of each variable.
		double[] data = Arrays.stream(variables).mapToDouble(v -> v.getValueAt(i)).toArray();
		return new Sample(VectorData.dense(data), meta);
	}

	@Override
	public double[][] getDataCopy() {
		throw new UnsupportedOperationException("Method not supported");
	}

	@Override
	public double[][] getTransposedDataCopy() {
		throw new UnsupportedOperationException("Method not supported");
	}

	@Override
	public SampleMetaData[] getSampleMetaData() {
		return Arrays.stream(sampleNames).map(SampleMetaData::new).toArray(SampleMetaData[]::new);
	}

	@Override
	public VariableMetaData[] getVariableMetaData() {
		return Arrays.stream(variables).map(Variable::getMetaData).toArray(VariableMetaData[]::new);
	}

	@Override
	public VariableMetaData[] getVariableMetaData(String[] vars) {
		// An unknown name throws NullPointerException when the null index is unboxed.
		return Arrays.stream(vars).map(varNameToIndex::get).map(i -> variables[i].getMetaData()).toArray(VariableMetaData[]::new);
	}

	@Override
	public Dataset getSubset(List<Integer> samples, List<Integer> variables) {
		// The parameter variables shadows the field, hence this.variables for the columns.
		Variable[] newVars = variables.stream().map(vi -> this.variables[vi].getSubset(samples)).toArray(Variable[]::new);
		String[] newSampleNames = samples.stream().map(si -> sampleNames[si]).toArray(String[]::new);
		// The three-argument constructor rebuilds the name map for the chosen columns in their new
		// order.
		return new MemoryMappedDiskDataset(newSampleNames, newVars,
				Arrays.stream(metaVariables).map(m -> m.getSubset(samples)).toArray(Variable[]::new));
	}

	@Override
	public int getVariableIndex(String name) {
		// Unknown names give -1.
		return varNameToIndex.getOrDefault(name, -1);
	}

	@Override
	public int getMetaVariableIndex(String name) {
		for (int i = 0; i < metaVariables.length; i++) {
			if (metaVariables[i].getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSampleIndex(String name) {
		// Linear scan, since sampleNames keep file order. A missing name gives -1.
		return Arrays.asList(sampleNames).indexOf(name);
	}

	@Override
	public int[] getVariableIndices(String[] names) {
		int[] indices = new int[names.length];
		for (int i = 0; i < indices.length; i++) {
			// An unknown name throws NullPointerException when the null value is unboxed.
			indices[i] = varNameToIndex.get(names[i]);
		}
		return indices;
	}

	@Override
	public int[] getSampleIndices(String[] names) {
		// Names not found appear as -1.
		return Arrays.stream(names).mapToInt(this::getSampleIndex).toArray();
	}
}
