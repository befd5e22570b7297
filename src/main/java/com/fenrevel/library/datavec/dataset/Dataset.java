package com.fenrevel.library.datavec.dataset;

import com.fenrevel.lib.array.utils.IntArrayUtils;
import com.fenrevel.library.datavec.dataset.util.Indices;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Dataset class including data, variable information, metadata, and other
 * utilities.
 *
 * There are two ways to access the data. By variables, where each variable is
 * given as a double [], or by samples, where each sample is given as a double[].
 * Sample oriented data is kept as a matrix [samples][variables], i.e. the first
 * index the sample, the second the variable. This will influence the memory
 * access speed. Thus, i.e. variable based access to arrays will be fastest it
 * the second index corresponds to the variable.
 *
 *
 */
public abstract class Dataset implements Serializable {

	private static final long serialVersionUID = 9118027657865391687L;

	private static int IDCTR = 0;
	private final int id;

	protected Dataset() {
		id = IDCTR++;
	}

	/**
	 * Provides a unique id. This is mainly useful to simplify the application of
	 * caches that should be unique per dataset. Note: this id is set when the dataset
	 * is constructed and it is not propagated after subsetting.
	 *
	 * @return
	 */
	public int getUniqueID() {
		return id;
	}

	public static record TrainTestPair(Dataset test, Dataset train) {
	}

	/**
	 * Creates a train test pair from the give datasets
	 *
	 * @param test
	 * @param train
	 * @return
	 */
	public static TrainTestPair trainTestPair(Dataset test, Dataset train) {
		return new TrainTestPair(test, train);
	}

	/**
	 * Performs a train-test splitting given the indices of the test elements. The
	 * complement of the test indices defines the train indices
	 * 
	 * @param testIdx The index of the test samples
	 * @return
	 */
	public Dataset.TrainTestPair trainTestSplit(int[] testIdx) {
		return new Dataset.TrainTestPair(this.getSampleSubset(testIdx), this.getComplementarySampleSubset(testIdx));
	}

	protected final double[][] getSampleSubset(double[][] data, Indices<Sample> indices) {
		var result = new double[indices.size()][];
		int i = 0;
		for (int idx : indices) {
			result[i++] = data[idx];
		}
		return result;
	}

	protected final double[][] getVariableSubset(double[][] data, Indices<Variable> indices) {
		var result = new double[data.length][indices.size()];
		for (int i = 0; i < data.length; i++) {
			int j = 0;
			for (int idx : indices) {
				result[i][j] = data[i][idx];
				j++;
			}
		}
		return result;
	}

	protected final double[][] getSubset(double[][] data, Indices<Sample> samidx, Indices<Variable> varidx) {
		var result = new double[samidx.size()][varidx.size()];
		int i = 0;
		for (int sidx : samidx) {
			int j = 0;
			for (int vidx : varidx) {
				result[i][j] = data[sidx][vidx];
				j++;
			}
			i++;
		}
		return result;
	}

	public abstract Iterator<Variable> variableIterator();

	public abstract int getNumVars();

	public abstract int getNumSamples();

	public abstract Sample[] asSamples();

	public abstract Variable[] asVariables();

	public abstract Variable[] variablesRef();

	public Variable[] metaVariablesRef() {
		throw new IllegalStateException("Cannot return meta variables of Abstract Dataset");
	}

	public abstract double getValueAt(int sample, int variable);

	public abstract Variable getVariable(int i);

	public String getVariableName(int i) {
		return getVariable(i).getName();
	}

	public String getSampleName(int i) {
		return getSample(i).getName();
	}

	public String[] getSampleNames() {
		String[] sampleNames = new String[getNumSamples()];
		for (int i = 0; i < getNumSamples(); i++) {
			sampleNames[i] = getSampleName(i);
		}
		return sampleNames;
	}

	public String[] getVariableNames() {
		return Arrays.stream(asVariables()).map(v -> v.getName()).toArray(String[]::new);
	}

	public abstract Variable getMetaVariable(int index);

	public abstract Variable[] getMetaVariables();

	/**
	 * Returns an array with the variable objects on the requested index order
	 * 
	 * @param idx
	 * @return
	 */
	public Variable[] getVariables(int[] idx) {
		Variable[] vars = new Variable[idx.length];
		for (int i = 0; i < vars.length; i++) {
			vars[i] = getVariable(idx[i]);
		}
		return vars;
	}

	public abstract Sample getSample(int index);

	public abstract double[][] getDataCopy();

	public abstract double[][] getTransposedDataCopy();

	public abstract SampleMetaData[] getSampleMetaData();

	public abstract VariableMetaData[] getVariableMetaData();

	public abstract VariableMetaData[] getVariableMetaData(String[] variables);

	/**
	 * Returns a dataset-subset matching the requested variable indices and with the
	 * requested samples
	 * 
	 * @param samples
	 * @param variables
	 * @return
	 */
	public abstract Dataset getSubset(List<Integer> samples, List<Integer> variables);

	public Dataset getSubset(int[] samples, int[] variables) {
		return getSubset(Indexing.asIntegerList(samples), Indexing.asIntegerList(variables));
	}

	public Dataset complementarySubset(int[] sampleIndices, int[] varIndices) {
		return getSubset(IntArrayUtils.diff(getNumSamples(), sampleIndices),
				IntArrayUtils.diff(getNumVars(), varIndices));
	}

	/**
	 * Returns the samples from the given range
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public Dataset getSampleSubset(int start, int end) {
		return getSampleSubset(Indexing.rangeList(start, end));
	}

	/**
	 * Returns the samples specified in the samples list
	 * 
	 * @param samples
	 * @return
	 */
	public Dataset getSampleSubset(List<Integer> samples) {
		return getSubset(samples, Indexing.rangeList(0, this.getNumVars() - 1));
	}

	/**
	 * Returns the samples specified in the samples array
	 * 
	 * @param samples
	 * @return
	 */
	public Dataset getSampleSubset(int[] samples) {
		return getSampleSubset(Indexing.asIntegerList(samples));
	}

	
	public boolean allContinuous() {
		boolean allcont = true;
		for (int i = 0; i < getNumVars(); i++) {
			if (!(getVariable(i) instanceof ContinuousVariable) && !(getVariable(i) instanceof BinaryVariable)
					&& !(getVariable(i) instanceof OrdinalVariable)) {
				allcont = false;
				break;
			}
		}
		return allcont;
	}

	public Dataset getVariableSubset(int start, int end) {
		return getVariableSubset(Indexing.rangeList(start, end));
	}

	public Dataset getVariableSubset(List<Integer> variables) {
		return getSubset(Indexing.rangeList(0, this.getNumSamples() - 1), variables);
	}

	public Dataset getVariableSubset(int[] variables) {
		return getVariableSubset(Indexing.asIntegerList(variables));
	}

	public Dataset getComplementarySampleSubset(int[] samples) {
		var s = new LinkedHashSet<Integer>(Indexing.rangeList(0, this.getNumSamples()-1));
		for (int sample : samples) {
			s.remove(sample);
		}
		return getSampleSubset(CollectionUtils.toIntArray(s));
	}

	public Dataset getComplementaryVariableSubset(int[] variables) {
		var s = new LinkedHashSet<Integer>(Indexing.rangeList(0, this.getNumVars()-1));
		for (int var : variables) {
			s.remove(var);
		}
		return getVariableSubset(CollectionUtils.toIntArray(s));
	}

	/**
	 * Returns the column index given a variable name
	 *
	 * @param name The variable name
	 * @return
	 */
	public abstract int getVariableIndex(String name);

	/**
	 * Returns the column index given a meta variable name
	 *
	 * @param name The meta variable name
	 * @return
	 */
	public abstract int getMetaVariableIndex(String name);

	/**
	 * Returns the row index given a sample name
	 * 
	 * @param name
	 * @return
	 */
	public abstract int getSampleIndex(String name);

	public Variable getVariable(String name) {
		return getVariable(this.getVariableIndex(name));
	}

	public Variable getMetaVariable(String name) {
		return getMetaVariable(this.getMetaVariableIndex(name));
	}

	public abstract int[] getVariableIndices(String[] names);

	public abstract int[] getSampleIndices(String[] names);

	public Variable[] getVariables(String[] names) {
		return this.getVariableSubset(getVariableIndices(names)).asVariables();
	}
	
	public Sample[] getSamples(String[] names) {
		return this.getSampleSubset(getSampleIndices(names)).asSamples();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getNumSamples(); i++) {
			for (int j = 0; j < getNumVars(); j++) {
				sb.append(getValueAt(i, j)).append(" ");
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Dataset)) {
			return false;
		}
		Dataset other = (Dataset) obj;
		if (id == other.id) {
			return true;
		}
		if (getNumVars() != other.getNumVars()) {
			return false;
		}
		if (getNumSamples() != other.getNumSamples()) {
			return false;
		}
		for (int i = 0; i < getNumSamples(); i++) {
			for (int j = 0; j < getNumVars(); j++) {
				if (getValueAt(i, j) != other.getValueAt(i, j)) {
					return false;
				}
			}
		}
		for (int i = 0; i < getNumSamples(); i++) {
			if (!getSample(i).getMetaData().equals(other.getSample(i).getMetaData())) {
				return false;
			}
		}
		for (int i = 0; i < getNumVars(); i++) {
			if (!getVariable(i).getMetaData().equals(other.getVariable(i).getMetaData())) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		for (int i = 0; i < getNumSamples(); i++) {
			for (int j = 0; j < getNumVars(); j++) {
				hash = 59 * hash + Double.hashCode(getValueAt(i, j));
			}
		}
		for (int i = 0; i < getNumSamples(); i++) {
			hash = 59 * hash + getSample(i).hashCode();
		}
		for (int i = 0; i < getNumVars(); i++) {
			hash = 59 * hash + getVariable(i).hashCode();
		}
		return hash;
	}

	public void toFile(String path) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(path, false);
				ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(this);
		}
	}

	public static Dataset fromFile(String path) throws IOException, ClassNotFoundException {
		try (FileInputStream fis = new FileInputStream(path);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			return (Dataset) ois.readObject();
		}
	}

}
