/*
 * Holds a dataset row by row in a samples-by-variables matrix, alongside Sample and Variable
 * objects. Subset methods first build a new matrix through overloads that take the matrix and
 * Indices wrappers. They then rebuild each Sample over a row of that matrix and each Variable
 * through DatasetVariableVectorData on one of its columns, so the result's variables read from the
 * shared new matrix. Meta-variables are copied value by value when samples change, but passed
 * through unchanged for a variable-only subset.
 */
package com.fenrevel.library.datavec.dataset;

import com.fenrevel.library.datavec.dataset.util.Indices;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SimpleDataset extends Dataset {

	private static final long serialVersionUID = -31994376204314141L;

	/**
	 * data[i][j] is the value of variable j for sample i.
	 */
	private final double[][] data;

	private final Variable[] variables;

	private final Sample[] samples;

	private final Variable[] metaVariables;

	private final int nvars, nsamples;

	private final HashMap<String, Integer> varIndexMap;

	/**
	 * Arrays are kept by reference, and no check ties data's shape to the samples or variables
	 * lengths.
	 */
	public SimpleDataset(final double[][] data, final Variable[] variables, final Sample[] samples,
			Variable[] metaVariables) {
		super();
		this.data = data;
		nsamples = samples.length;
		nvars = variables.length;
		this.variables = variables;
		this.samples = samples;
		this.metaVariables = metaVariables;
		varIndexMap = new HashMap<>();
		for (int i = 0; i < variables.length; i++) {
			varIndexMap.put(variables[i].getName(), i);
		}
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
		// Reads the matrix directly rather than going through the Variable objects.
		return data[sample][variable];
	}

	@Override
	public Variable getVariable(int i) {
		return variables[i];
	}

	@Override
	public Sample getSample(int i) {
		return samples[i];
	}

	@Override
	public double[][] getDataCopy() {
		final double[][] copy = new double[nsamples][nvars];
		for (int i = 0; i < copy.length; i++) {
			// Only the first nvars entries of each row are copied.
			System.arraycopy(data[i], 0, copy[i], 0, nvars);
		}
		return copy;
	}

	@Override
	public Iterator<Variable> variableIterator() {
		return Arrays.stream(variables).iterator();
	}

	/**
	 * Exposes the internal matrix, so writes are seen by this dataset's Variables and Samples that
	 * wrap it.
	 */
	public double[][] dataRef() {
		return data;
	}

	@Override
	public double[][] getTransposedDataCopy() {
		// For 2 samples and 3 variables the result is 3×2, with copy[j][i] = data[i][j].
		final double[][] copy = new double[nvars][nsamples];
		for (int i = 0; i < nsamples; i++) {
			for (int j = 0; j < nvars; j++) {
				copy[j][i] = data[i][j];
			}
		}
		return copy;
	}

	@Override
	public SimpleDataset getSampleSubset(List<Integer> indices) {
		final double[][] newdata = getSampleSubset(data, new Indices<Sample>(indices));
		final Sample[] newsamples = new Sample[indices.size()];
		int i = 0;
		for (int idx : indices) {
			// Row i of newdata is paired with the metadata of the i-th requested index, so the
			// helper's rows must follow the order of indices.
			newsamples[i] = new Sample(new SimpleVectorData(newdata[i]), samples[idx].getMetaData());
			i++;
		}
		final Variable[] newvariables = new Variable[nvars];
		for (i = 0; i < newvariables.length; i++) {
			// Variable i wraps column i of the new matrix, keeping its original metadata.
			newvariables[i] = variables[i].create(new DatasetVariableVectorData(newdata, i), variables[i].getMetaData());
		}
		final Variable[] newmetavariables = new Variable[metaVariables.length];
		for (i = 0; i < newmetavariables.length; i++) {
			// Meta-variable values are gathered one by one through getValueAt for each selected
			// sample into a fresh array.
			final double[] metadata = new double[indices.size()];
			int j = 0;
			for (int idx : indices) {
				metadata[j] = metaVariables[i].getValueAt(idx);
				j++;
			}
			newmetavariables[i] = metaVariables[i].create(new SimpleVectorData(metadata), metaVariables[i].getMetaData());
		}
		return new SimpleDataset(newdata, newvariables, newsamples, newmetavariables);
	}

	@Override
	public SimpleDataset getVariableSubset(List<Integer> indices) {
		final double[][] newdata = getVariableSubset(data, new Indices<Variable>(indices));
		final Variable[] newvariables = new Variable[indices.size()];
		int i = 0;
		for (int idx : indices) {
			// The new variable at position i wraps column i of newdata, but takes its metadata
			// from original variable idx.
			newvariables[i] = variables[idx].create(new DatasetVariableVectorData(newdata, i),
					variables[idx].getMetaData());
			i++;
		}
		// The sample count is unchanged, so row i keeps the metadata of original sample i.
		final Sample[] newsamples = new Sample[newdata.length];
		for (i = 0; i < newsamples.length; i++) {
			newsamples[i] = new Sample(new SimpleVectorData(newdata[i]), samples[i].getMetaData());
		}
		// Meta-variables are shared as-is because the set of samples does not change.
		return new SimpleDataset(newdata, newvariables, newsamples, metaVariables);
	}

	@Override
	public SimpleDataset getSubset(List<Integer> samidx, List<Integer> varidx) {
		// Samples and variables are selected in one pass; the rebuild below combines both loops of
		// the single-axis subsets.
		final double[][] newdata = getSubset(data, new Indices<Sample>(samidx), new Indices<Variable>(varidx));
		final Sample[] newsamples = new Sample[samidx.size()];
		int i = 0;
		for (int idx : samidx) {
			newsamples[i] = new Sample(new SimpleVectorData(newdata[i]), samples[idx].getMetaData());
			i++;
		}
		final Variable[] newvariables = new Variable[varidx.size()];
		i = 0;
		for (int idx : varidx) {
			newvariables[i] = variables[idx].create(new DatasetVariableVectorData(newdata, i),
					variables[idx].getMetaData());
			i++;
		}
		final Variable[] newmetavariables = new Variable[metaVariables.length];
		for (i = 0; i < newmetavariables.length; i++) {
			final double[] metadata = new double[samidx.size()];
			int j = 0;
			for (int idx : samidx) {
				metadata[j] = metaVariables[i].getValueAt(idx);
				j++;
			}
			newmetavariables[i] = metaVariables[i].create(new SimpleVectorData(metadata), metaVariables[i].getMetaData());
		}
		return new SimpleDataset(newdata, newvariables, newsamples, newmetavariables);
	}

	@Override
	public Sample[] asSamples() {
		// A shallow copy: the array is new but the Sample objects are shared.
		return Arrays.copyOf(samples, nsamples);
	}

	@Override
	public Variable[] asVariables() {
		return Arrays.copyOf(variables, nvars);
	}

	@Override
	public Variable[] variablesRef() {
		return variables;
	}

	@Override
	public Variable[] metaVariablesRef() {
		return metaVariables;
	}

	public Sample[] samplesRef() {
		// Returns the internal array; changes by the caller affect this dataset.
		return samples;
	}

	@Override
	public int getVariableIndex(String name) {
		return varIndexMap.getOrDefault(name, Integer.MIN_VALUE);
	}

	@Override
	public int getSampleIndex(String name) {
		// Linear scan that returns the first sample with the given name.
		for (int i = 0; i < samples.length; i++) {
			if (samples[i].getName().equals(name)) {
				return i;
			}
		}
		return Integer.MIN_VALUE;
	}

	@Override
	public SampleMetaData[] getSampleMetaData() {
		SampleMetaData[] result = new SampleMetaData[nsamples];
		for (int i = 0; i < samples.length; i++) {
			result[i] = samples[i].getMetaData();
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
		int[] result = new int[names.length];
		// The map is rebuilt on every call; with duplicate names it keeps the last index, while
		// getSampleIndex returns the first.
		HashMap<String, Integer> map = new HashMap<>(samples.length);
		for (int i = 0; i < samples.length; i++) {
			map.put(samples[i].getName(), i);
		}
		for (int i = 0; i < names.length; i++) {
			result[i] = map.getOrDefault(names[i], Integer.MIN_VALUE);
		}
		return result;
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


}
