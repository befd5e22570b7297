package com.fenrevel.library.datavec.dataset;

import com.fenrevel.lib.array.utils.IntArrayUtils;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A specialized view of a distance matrix dataset. This view is created using
 * the factory method {@link #from(Dataset)} and is responsible for train/test
 * separation taking into account the specific requirements of
 * distance-distance datasets
 *
 */
public class DistanceDataset extends Dataset {

	private final Dataset dataset; // The underlying dataset

	protected DistanceDataset(Dataset dataset) {
		this.dataset = Objects.requireNonNull(dataset);
	}

	/**
	 * Creates a new view, assuming the given dataset is composed by one or several
	 * distance-square matrices. To construct a train datatset subset of a square
	 * distance matrix use the {@link #trainTestSplit(int[])} method
	 * 
	 * @param d
	 * @return
	 * @throws IllegalArgumentException If the given dataset is not composed of one
	 *                                  or several valid square distance matrices
	 */
	public static DistanceDataset from(Dataset d) {
		checkIsDistanceMatrix(d);
		return new DistanceDataset(d);
	}

	/**
	 * Returns the internal dataset supporting the operations of this distance
	 * dataset view
	 * 
	 * @return
	 */
	public Dataset internalDatasetRef() {
		return dataset;
	}

	/**
	 * Returns a dataset view to manage a particular distance-square matrix
	 * 
	 * @param index
	 * @return
	 */
	public Dataset select(int index) {
		return dataset.getVariableSubset(getNumSamples() * index, getNumSamples() * (index + 1) - 1);
	}

	/**
	 * Verifies that the given dataset is composed of a sequence of squared symmetric
	 * distance matrices
	 * 
	 * @param d
	 * @throws IllegalArgumentException If the given dataset is not composed of a
	 *                                  sequence of squared symmetric distance
	 *                                  matrices
	 */
	private static void checkIsDistanceMatrix(Dataset d) {
		if (d.getNumVars() % d.getNumSamples() != 0) {
			throw new IllegalArgumentException(String.format(
					"Dataset of dimensions (%d,%d) is not a valid distance dataset "
							+ "(the number of variables has to be a multiple of the number of samples)",
					d.getNumSamples(), d.getNumVars()));
		}
		int numDistanceDatasets = d.getNumVars() / d.getNumSamples();
		for (int k = 0; k < numDistanceDatasets; k++) {
			int colStart = k * d.getNumSamples();
			for (int i = 0; i < d.getNumSamples(); i++) {
				if (d.getValueAt(i, colStart + i)!= 0) {
					throw new IllegalArgumentException(
							String.format("Value at diagonal position %d of distance matrix %d is not zero", i, k));
				}
				for (int j = i + 1; j < d.getNumSamples(); j++) {
					if (d.getValueAt(i, colStart + j) != d.getValueAt(j, colStart + i)) {
						throw new IllegalArgumentException(
								String.format("Dataset is not symmetrical at position (%d,%d)", i, colStart + j));
					}
				}
			}

		}
	}

	/**
	 * Returns a train-test split based on the given test indices and the
	 * assumption that this dataset is a list of consecutive, square distance
	 * matrices
	 *
	 * @return
	 */
	@Override
	public TrainTestPair trainTestSplit(int[] testIndices) {
		var trainSamplesIdx = IntArrayUtils.diff(getNumSamples(), testIndices);
		var removeVarInd = variableToRemove(testIndices);
		var retainVariables = IntArrayUtils.diff(getNumVars(), removeVarInd);
		return Dataset.trainTestPair(dataset.getSubset(testIndices, retainVariables),
				new DistanceDataset(dataset.getSubset(trainSamplesIdx, retainVariables)));
	}

	protected int[] variableToRemove(int[] testIndices) {
		int nDatasets = getNumVars() / getNumSamples();
		int[] removeVarInd = new int[nDatasets * testIndices.length];
		int cnt = 0;
		for (int i = 0; i < nDatasets; i++) {
			for (int j = 0; j < testIndices.length; j++) {
				removeVarInd[cnt++] = i * getNumSamples() + testIndices[j];
			}
		}
		return removeVarInd;
	}

	@Override
	public Iterator<Variable> variableIterator() {
		return dataset.variableIterator();
	}

	@Override
	public int getNumVars() {
		return dataset.getNumVars();
	}

	@Override
	public int getNumSamples() {
		return dataset.getNumSamples();
	}

	@Override
	public Sample[] asSamples() {
		return dataset.asSamples();
	}

	@Override
	public Variable[] asVariables() {
		return dataset.asVariables();
	}

	@Override
	public Variable[] variablesRef() {
		return dataset.variablesRef();
	}

	@Override
	public double getValueAt(int sample, int variable) {
		return dataset.getValueAt(sample, variable);
	}

	@Override
	public Variable getVariable(int i) {
		return dataset.getVariable(i);
	}

	@Override
	public Variable getMetaVariable(int i) {
		return dataset.getMetaVariable(i);
	}

	@Override
	public Variable[] getMetaVariables() {
		return dataset.getMetaVariables();
	}

	@Override
	public Sample getSample(int i) {
		return dataset.getSample(i);
	}

	@Override
	public double[][] getDataCopy() {
		return dataset.getDataCopy();
	}

	@Override
	public double[][] getTransposedDataCopy() {
		return dataset.getTransposedDataCopy();
	}

	@Override
	public SampleMetaData[] getSampleMetaData() {
		return dataset.getSampleMetaData();
	}

	@Override
	public VariableMetaData[] getVariableMetaData() {
		return dataset.getVariableMetaData();
	}

	@Override
	public VariableMetaData[] getVariableMetaData(String[] vars) {
		return dataset.getVariableMetaData(vars);
	}

	@Override
	public Dataset getSubset(List<Integer> samples, List<Integer> variables) {
		return dataset.getSubset(samples, variables);
	}

	@Override
	public int getVariableIndex(String name) {
		return dataset.getVariableIndex(name);
	}

	@Override
	public int getMetaVariableIndex(String name) {
		return dataset.getMetaVariableIndex(name);
	}

	@Override
	public int getSampleIndex(String name) {
		return dataset.getSampleIndex(name);
	}

	@Override
	public int[] getVariableIndices(String[] names) {
		return dataset.getVariableIndices(names);
	}

	@Override
	public int[] getSampleIndices(String[] names) {
		return dataset.getSampleIndices(names);
	}
}
