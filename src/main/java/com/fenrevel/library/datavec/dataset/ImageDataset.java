/*
 * Wraps another dataset and adds an image name and a map from sample name to image path. Sample
 * counts, samples, variables and metadata come from the wrapped dataset, while per-value, per-item
 * and name-to-index lookups throw UnsupportedOperationException. getNumVars reports one more than
 * the wrapped dataset's count. Subsetting keeps all wrapped variables and rebuilds the path map
 * for the kept samples only.
 */
package com.fenrevel.library.datavec.dataset;

import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ImageDataset extends Dataset {

	/**
	 * Backing data; never null, since the constructor checks it.
	 */
	private final Dataset dataset;
	private final String imageName;
	/**
	 * Keyed by sample name; getSubset looks paths up with the sample names of the wrapped subset.
	 */
	private final Map<String, String> imagePathMap;

	public ImageDataset(Dataset dataset, String imageName, Map<String, String> imagePathMap) {
		this.dataset = Objects.requireNonNull(dataset);
		this.imageName = imageName;
		this.imagePathMap = imagePathMap;
	}

	public Dataset dataset() {
		return dataset;
	}

	@Override
	public String getSampleName(int i) {
		return dataset.getSampleName(i);
	}

	@Override
	public String[] getSampleNames() {
		// Reads names from the wrapped dataset's sample metadata instead of calling getSampleName
		// for each index.
		return Arrays.stream(dataset.getSampleMetaData()).map(sm -> sm.getName()).toArray(String[]::new);
	}

	public Map<String, String> imagePathMap() {
		return imagePathMap;
	}

	public String imageName() {
		return imageName;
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
	public Variable[] metaVariablesRef() {
		// Same behaviour as the base Dataset: this always throws.
		throw new IllegalStateException("Cannot return meta variables of Abstract Dataset");
	}

	@Override
	public double getValueAt(int sample, int variable) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public Variable getVariable(int i) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public Variable getMetaVariable(int i) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public Variable[] getMetaVariables() {
		return dataset.getMetaVariables();
	}

	@Override
	public Sample getSample(int i) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public double[][] getDataCopy() {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public double[][] getTransposedDataCopy() {
		throw new UnsupportedOperationException("Operation not supported");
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
		// Only an empty request is accepted and gets an empty array; any names throw
		// IllegalArgumentException.
		if (vars.length > 0) {
			throw new IllegalArgumentException("There are not metadata for image datasets.");
		}
		return new VariableMetaData[0];
	}

	@Override
	public Dataset getSubset(List<Integer> samples, List<Integer> variables) {
		// The variables argument is not used: every wrapped variable, from 0 to getNumVars()-1, is
		// kept, and only the samples are selected.
		Dataset subdata = dataset.getSubset(samples, Indexing.rangeList(0, dataset.getNumVars() - 1));
		HashMap<String, String> subimages = new HashMap<>();
		for (Sample sample : subdata.asSamples()) {
			String sname = sample.getName();
			// A sample name missing from imagePathMap is stored with a null path.
			subimages.put(sname, imagePathMap.get(sname));
		}

		return new ImageDataset(subdata, imageName, subimages);
	}

	@Override
	public int getVariableIndex(String name) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public int getMetaVariableIndex(String name) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public int getSampleIndex(String name) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public int[] getVariableIndices(String[] names) {
		// Returns an empty array for any names instead of throwing.
		return new int[0];
	}

	@Override
	public int[] getSampleIndices(String[] names) {
		throw new UnsupportedOperationException("Operation not supported");
	}

	@Override
	public Iterator<Variable> variableIterator() {
		throw new UnsupportedOperationException("variableIterator not supported for ImageDataset.");
	}

	@Override
	public int getNumVars() {
		// Example: a wrapped dataset with 4 variables reports 5 here, while asVariables and
		// variablesRef still come straight from the wrapped dataset.
		return dataset.getNumVars() + 1;
	}
}
