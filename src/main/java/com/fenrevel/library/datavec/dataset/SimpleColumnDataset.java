/*
 * Holds a dataset column by column: each Variable keeps its own values over all samples, and
 * sample names sit in a parallel array, so a row is built on demand by reading the same index from
 * every variable. Sample subsets call each Variable's getSubset with a VectorDataSubsetPolicy,
 * then rebuild the names and meta-variables from the same indices. Variable subsets reuse the
 * existing Variable objects and the name array. Name lookups return Integer.MIN_VALUE when a name
 * is absent.
 */
package com.fenrevel.library.datavec.dataset;

import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;
import com.fenrevel.library.datavec.vector.VectorDataSubsetPolicy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;

public class SimpleColumnDataset extends Dataset {

	private static final long serialVersionUID = -31994301348161345L;

	private final Variable[] variables;

	private final String[] sampleNames;

	private final Variable[] metaVariables;

	private final int nvars, nsamples;

	/**
	 * Maps each variable name to its column position; if two variables share a name, the later
	 * index wins because put overwrites.
	 */
	private final HashMap<String, Integer> varIndexMap;


	public SimpleColumnDataset(final Variable[] variables, String[] samples, Variable[] metaVariables) {
		super();
		// Counts come from array lengths alone; each variable must hold at least nsamples values,
		// since getDataCopy reads d[i] for every i below nsamples.
		nsamples = samples.length;
		nvars = variables.length;
		this.variables = variables;
		sampleNames = samples;
		this.metaVariables = metaVariables;
		varIndexMap = new HashMap<>();
		for (int i = 0; i < variables.length; i++) {
			varIndexMap.put(variables[i].getName(), i);
		}
	}

	@Override
	public Iterator<Variable> variableIterator() {
		return Arrays.stream(variables).iterator();
	}

	@Override
	public int getNumVars() {
		return nvars;
	}

	@Override
	public int getNumSamples() {
		return nsamples;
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
	public Sample getSample(int i) {
		// A fresh row vector is built on every call; with 3 variables, sample 2 yields [v0[2],
		// v1[2], v2[2]] named sampleNames[2].
		double[] smpl = new double[variables.length];
		for (int v = 0; v < variables.length; v++) {
			smpl[v] = variables[v].getValueAt(i);
		}
		return new Sample(new SimpleVectorData(smpl), new SampleMetaData(sampleNames[i]));
	}

	@Override
	public double[][] getDataCopy() {
		final double[][] copy = new double[nsamples][nvars];
		// The outer loop runs over columns so each variable's backing array is fetched once, then
		// scattered into the row-major copy as copy[i][j].
		for (int j = 0; j < nvars; j++) {
			double[] d = variables[j].getDataRef();
			for (int i = 0; i < copy.length; i++) {
				copy[i][j] = d[i];
			}
		}
		return copy;
	}

	@Override
	public double[][] getTransposedDataCopy() {
		// Each row of the transposed result is that variable's own copy, so row length follows the
		// variable's data length rather than nsamples.
		final double[][] copy = new double[nvars][];
		for (int j = 0; j < nvars; j++) {
			copy[j] = variables[j].getDataCopy();
		}
		return copy;
	}

	@Override
	public Dataset.TrainTestPair trainTestSplit(int[] testIdx) {
		// The first element is built from testIdx and the second from its complement; both use the
		// indirect policy.
		return new Dataset.TrainTestPair(getSampleSubset(testIdx, VectorDataSubsetPolicy.indirect()),
				getComplementarySampleSubset(testIdx, VectorDataSubsetPolicy.indirect()));
	}

	@Override
	public SimpleColumnDataset getSampleSubset(int[] indices) {
		return getSampleSubset(indices, VectorDataSubsetPolicy.direct());
	}

	@Override
	public SimpleColumnDataset getSampleSubset(List<Integer> indices) {
		return getSampleSubset(CollectionUtils.toIntArray(indices), VectorDataSubsetPolicy.direct());
	}

	public SimpleColumnDataset getComplementarySampleSubset(int[] indices, VectorDataSubsetPolicy subsetPolicy) {
		// Starts from the range built by Indexing.rangeList and drops each listed index;
		// LinkedHashSet keeps the range's order, and indices that are repeated or not present are
		// simply ignored by remove.
		final LinkedHashSet<Integer> s = new LinkedHashSet<>(Indexing.rangeList(0, getNumSamples() - 1));
		for (int sample : indices) {
			s.remove(sample);
		}
		return getSampleSubset(CollectionUtils.toIntArray(s), subsetPolicy);
	}

	public SimpleColumnDataset getSampleSubset(int[] indices, VectorDataSubsetPolicy subsetPolicy) {
		Variable[] newvariables = new Variable[nvars];
		// Data variables honour subsetPolicy, while meta-variables below use getSubset without a
		// policy; names follow the indices, so a repeated index yields a repeated name.
		IntStream.range(0, newvariables.length).forEach(i -> newvariables[i] = variables[i].getSubset(indices, subsetPolicy));
		Variable[] newmetavariables = new Variable[metaVariables.length];
		IntStream.range(0, newmetavariables.length).forEach(i -> newmetavariables[i] = metaVariables[i].getSubset(indices));
		return new SimpleColumnDataset(newvariables, Arrays.stream(indices).mapToObj(ind -> sampleNames[ind]).toArray(String[]::new), newmetavariables);
	}

	@Override
	public SimpleColumnDataset getVariableSubset(List<Integer> indices) {
		// The selected Variable objects are shared with this dataset, not copied; duplicate
		// indices are allowed.
		Variable[] sel = new Variable[indices.size()];
		for (int i = 0; i < indices.size(); i++) {
			sel[i] = variables[indices.get(i)];
		}
		return new SimpleColumnDataset(sel, sampleNames, metaVariables);
	}

	@Override
	public SimpleColumnDataset getSubset(List<Integer> samidx, List<Integer> varidx) {
		// Variables are narrowed first, then samples with the direct policy.
		return getVariableSubset(varidx).getSampleSubset(samidx);
	}

	@Override
	public Sample[] asSamples() {
		return IntStream.range(0, nsamples).mapToObj(this::getSample).toArray(Sample[]::new);
	}

	@Override
	public Variable[] asVariables() {
		// A shallow copy: the array is new but the Variable objects are the same.
		return Arrays.copyOf(variables, nvars);
	}

	@Override
	public String getSampleName(int i) {
		return sampleNames[i];
	}


	@Override
	public Variable[] variablesRef() {
		// Returns the internal array, so writes by the caller change this dataset.
		return variables;
	}

	@Override
	public Variable[] metaVariablesRef() {
		return metaVariables;
	}

	@Override
	public int getVariableIndex(String name) {
		// The MIN_VALUE sentinel is not a usable index; getVariableMetaData(String[]) passes it
		// straight to the array and throws for an unknown name.
		return varIndexMap.getOrDefault(name, Integer.MIN_VALUE);
	}

	@Override
	public int getSampleIndex(String name) {
		// Linear scan that returns the first match.
		int ret = ArrayUtils.indexOf(sampleNames, name);
		return ret < 0 ? Integer.MIN_VALUE : ret;
	}

	@Override
	public SampleMetaData[] getSampleMetaData() {
		SampleMetaData[] result = new SampleMetaData[nsamples];
		for (int i = 0; i < nsamples; i++) {
			result[i] = new SampleMetaData(sampleNames[i]);
		}
		return result;
	}

	@Override
	public VariableMetaData[] getVariableMetaData() {
		VariableMetaData[] result = new VariableMetaData[nvars];
		for (int i = 0; i < variables.length; i++) {
			result[i] = variables[i].getMetaData();
		}
		return result;
	}

	@Override
	public VariableMetaData[] getVariableMetaData(String[] vars) {
		VariableMetaData[] metas = new VariableMetaData[vars.length];
		for (int i = 0; i < metas.length; i++) {
			metas[i] = variables[getVariableIndex(vars[i])].getMetaData();
		}
		return metas;
	}

	@Override
	public int[] getVariableIndices(String[] names) {
		int[] result = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = varIndexMap.getOrDefault(names[i], Integer.MIN_VALUE);
		}
		return result;
	}

	@Override
	public int[] getSampleIndices(String[] names) {
		// Each name triggers its own linear scan, so cost grows with names times samples.
		return Arrays.stream(names).mapToInt(this::getSampleIndex).toArray();
	}

	@Override
	public Variable getMetaVariable(int i) {
		return metaVariables[i];
	}

	@Override
	public int getMetaVariableIndex(String name) {
		for (int i = 0; i < metaVariables.length; i++) {
			if (metaVariables[i].getName().equals(name)) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	@Override
	public Variable[] getMetaVariables() {
		return Arrays.copyOf(metaVariables, metaVariables.length);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SimpleColumnDataset)) {
			return false;
		}
		final SimpleColumnDataset other = (SimpleColumnDataset) obj;
		return nvars == other.getNumVars() && nsamples == other.getNumSamples()
				&& Arrays.equals(sampleNames, other.getSampleNames())
				&& Arrays.equals(metaVariables, other.getMetaVariables())
				&& Arrays.equals(variables, other.asVariables());
	}

	@Override
	public int hashCode() {
		// Meta-variables are left out of the hash; equal datasets still hash alike because every
		// hashed field is also compared in equals.
		int hash = 7;
		hash += Arrays.hashCode(sampleNames) * 37;
		hash += getNumVars() * 66;
		hash += Objects.hashCode(this.varIndexMap);
		hash += Arrays.hashCode(variables) * 18345;
		return hash;
	}

	public static SimpleColumnDataset empty(String[] sampleNames) {
		// Gives zero variables and zero meta-variables while nsamples equals the length of
		// sampleNames.
		return new SimpleColumnDataset(new Variable[0], sampleNames, new Variable[0]);
	}


}
