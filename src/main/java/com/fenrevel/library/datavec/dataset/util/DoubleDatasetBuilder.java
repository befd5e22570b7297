package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.Arrays;

/**
 * A builder class for creating a Dataset from a two-dimensional double matrix.
 * 
 */
public class DoubleDatasetBuilder {
	
	/**
	 * Row i is sample i and column j is variable j; every accessor indexes data[sample][variable].
	 */
	private final double[][] data;
	private final VariableMetaData[] variableMetaData;
	private final SampleMetaData[] sampleMetaData;
	private final VariableType[] variabletypes;
	private Variable[] metaVariables;

	public DoubleDatasetBuilder(int numsamples, int numvars) {
		this.data = new double[numsamples][numvars];
		this.variableMetaData = new VariableMetaData[numvars];
		this.sampleMetaData = new SampleMetaData[numsamples];
		this.variabletypes = new VariableType[numvars];
		// NaN marks a cell as not yet set, and check() counts NaN cells as missing. A value set
		// deliberately to NaN is therefore also reported as unset.
		for (double[] row : data)
			Arrays.fill(row, Double.NaN);
		// With no meta variables set, build() passes this empty array on.
		this.metaVariables = new Variable[0];
	}

	/**
	 * Directly set a sample vector.
	 * 
	 * @param i
	 *            the sample index
	 * @param s
	 *            the vector values
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if vector size does not match Dataset size
	 */
	public DoubleDatasetBuilder setSample(int i, double[] s) throws IllegalArgumentException {
		if (i >= sampleMetaData.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set sample " + i + " (Dataset only contains " + sampleMetaData.length + " samples)");
		if (s.length != variableMetaData.length)
			throw new IllegalArgumentException("Variable sizes do not match (got " + s.length + ", expected "
					+ variableMetaData.length + ")");
		// Values are copied into the existing row, so later changes to s do not reach the builder.
		System.arraycopy(s, 0, data[i], 0, s.length);
		return this;
	}

	/**
	 * Directly set a variable vector.
	 * 
	 * @param i
	 *            the variable index
	 * @param s
	 *            the vector values
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if vector size does not match Dataset size
	 */
	public DoubleDatasetBuilder setVariable(int i, double[] s) throws IllegalArgumentException {
		if (i >= variableMetaData.length || i < 0)
			throw new IllegalArgumentException("Attempting to set variable " + i + " (Dataset only contains "
					+ variableMetaData.length + " variables)");
		if (s.length != sampleMetaData.length)
			throw new IllegalArgumentException(
					"Sample sizes do not match (got " + s.length + ", expected " + sampleMetaData.length + ")");
		// Writes column i across every row. Cells in other columns keep their values.
		for (int j = 0; j < s.length; j++)
			data[j][i] = s[j];
		return this;
	}

	/**
	 * Set a single value of the underlying 2D-matrix.
	 * 
	 * @param i
	 *            the sample id
	 * @param j
	 *            the variable id
	 * @param value
	 *            the value
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if either i or j are out of the range of the matrix
	 */
	public DoubleDatasetBuilder setValue(int i, int j, double value) throws IllegalArgumentException {
		if (i >= sampleMetaData.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set sample " + i + " (Dataset only contains " + sampleMetaData.length + " samples)");
		if (j >= variableMetaData.length || j < 0)
			throw new IllegalArgumentException("Attempting to set variable " + j + " (Dataset only contains "
					+ variableMetaData.length + " variables)");
		data[i][j] = value;
		return this;
	}

	/**
	 * Set double[][] data directly.
	 * 
	 * @param data
	 *            the 2D data array
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if the size of {@code data} does not match the size of this
	 *             builder
	 */
	public DoubleDatasetBuilder setData(double[][] data) {
		// Only the outer length and the first row's width are compared against the builder's
		// shape.
		if (data.length != this.data.length)
			throw new IllegalArgumentException("Attempting to set " + data.length + " samples (Dataset only contains "
					+ this.data.length + " samples)");
		if (data[0].length != this.data[0].length)
			throw new IllegalArgumentException("Attempting to set " + data[0].length
					+ " variables (Dataset only contains " + this.data[0].length + " variables)");
		// Copies row references, not values, so the builder and the caller share the same rows
		// afterwards.
		System.arraycopy(data, 0, this.data, 0, this.data.length);
		return this;
	}

	/**
	 * Set the variable meta data.
	 * 
	 * @param i
	 *            the variable index
	 * @param varmeta
	 *            the variable meta data
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Variables in the
	 *             builder
	 */
	public DoubleDatasetBuilder setVariableMetaData(int i, VariableMetaData varmeta) {
		if (i >= variableMetaData.length || i < 0)
			throw new IllegalArgumentException("Attempting to set name of variable " + i
					+ " (Dataset only contains " + variableMetaData.length + " variables)");
		variableMetaData[i] = varmeta;
		return this;
	}

	/**
	 * Set the variable meta datas.
	 * 
	 * @param varmeta
	 *            the variable meta datas
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code varmeta} does not have the correct length
	 */
	public DoubleDatasetBuilder setVariableMetaDatas(VariableMetaData[] varmeta) {
		// Iterates over the given array. A shorter array leaves the remaining entries unchanged. A
		// longer one throws once its index reaches the variable count.
		for (int i = 0; i < varmeta.length; i++)
			setVariableMetaData(i, varmeta[i]);
		return this;
	}

	/**
	 * Set the sample meta data.
	 * 
	 * @param i
	 *            the sample index
	 * @param smeta
	 *            the sample meta data
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Samples in the
	 *             builder
	 */
	public DoubleDatasetBuilder setSampleMetaData(int i, SampleMetaData smeta) {
		if (i >= sampleMetaData.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set name of sample " + i + " (Dataset only contains " + sampleMetaData.length + " samples)");
		sampleMetaData[i] = smeta;
		return this;
	}

	/**
	 * Set the sample meta datas.
	 * 
	 * @param smeta
	 *            the sample meta datas
	 * @return this builder instance
	 */
	public DoubleDatasetBuilder setSampleMetaDatas(SampleMetaData[] smeta) {
		// Iterates over the builder's sample count. A shorter smeta throws
		// ArrayIndexOutOfBoundsException, and extra entries in a longer one are ignored.
		for (int i = 0; i < sampleMetaData.length; i++)
			setSampleMetaData(i, smeta[i]);
		return this;
	}

	/**
	 * Set the Variable's {@link VariableType}.
	 * 
	 * @param i
	 *            the variable index
	 * @param type
	 *            the variable type
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Variables in the
	 *             builder
	 */
	public DoubleDatasetBuilder setVariableType(int i, VariableType type) {
		if (i >= variabletypes.length || i < 0)
			throw new IllegalArgumentException("Attempting to set type of variable " + i
					+ " (Dataset only contains " + variabletypes.length + " variables)");
		variabletypes[i] = type;
		return this;
	}

	/**
	 * Set the Meta Variables.
	 * 
	 * @param metaVariables
	 *            the new Meta Variables
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if variable sample size does not match sample size of the
	 *             sample vectors
	 */
	public DoubleDatasetBuilder setMetaVariables(Variable[] metaVariables) {
		for (int i = 0; i < metaVariables.length; i++) {
			// Only each meta variable's sample count is validated. The array itself is stored as
			// given.
			if (metaVariables[i].getNumSamples() != sampleMetaData.length)
				throw new IllegalArgumentException("Attempting to set the Meta Variable " + metaVariables[i]
						+ " that has " + metaVariables[i].getNumSamples() + " samples, whereas the sample size of "
						+ "the datasets is" + sampleMetaData.length + ".");
		}
		// Replaces any earlier meta variables instead of appending to them.
		this.metaVariables = metaVariables;
		return this;
	}

	/**
	 * Set the Variable's {@link VariableType} by supplying a {@link Variable}.
	 * 
	 * @param i
	 *            the variable index
	 * @param var
	 *            the variable to take type from
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Variables in the
	 *             builder
	 */
	public DoubleDatasetBuilder setVariableType(int i, Variable var) {
		// Any other Variable subclass, or null, leaves the type at i unchanged, and then build()
		// falls back to CATEGORICAL.
		if (var instanceof ContinuousVariable) {
			setVariableType(i, VariableType.CONTINUOUS);
		} else if (var instanceof BinaryVariable) {
			setVariableType(i, VariableType.BINARY);
		} else if (var instanceof CategoricalVariable) {
			setVariableType(i, VariableType.CATEGORICAL);
		} else if (var instanceof OrdinalVariable) {
			setVariableType(i, VariableType.ORDINAL);
		}
		return this;
	}

	/**
	 * Set the {@link VariableType} of the Variables of the Dataset.
	 * 
	 * @param vars
	 *            the variables to take type from
	 * @return this builder instance
	 */
	public DoubleDatasetBuilder setVariableTypes(Variable[] vars) {
		// Types are taken by position, so vars[k] sets the type of variable k.
		for (int i = 0; i < vars.length; i++) {
			setVariableType(i, vars[i]);
		}
		return this;
	}

	/**
	 * Check if all values and names of this builder instance are set.
	 * 
	 * @throws Exception
	 *             if any of the values were not set
	 */
	public void check() throws Exception {
		int valsnotset = 0;
		int samplesnotset = 0;
		int varsnotset = 0;

		for (int i = 0; i < data.length; i++)
			for (int j = 0; j < data[i].length; j++)
				if (Double.isNaN(data[i][j]))
					valsnotset++;
		for (int i = 0; i < sampleMetaData.length; i++)
			if (sampleMetaData[i] == null)
				samplesnotset++;
		for (int i = 0; i < variableMetaData.length; i++)
			if (variableMetaData[i] == null)
				varsnotset++;
		

		// The message reports all three counts at once, so a single call lists every kind of gap.
		if(valsnotset>0 || varsnotset>0 || samplesnotset>0){
			String msg =
					valsnotset + " values not set; " + samplesnotset + " sample names not set; " + varsnotset
							+ " variable names not set; ";
			throw new Exception(msg);
		}
	}

	/**
	 * Build the Dataset. Sets default sample and variable names if none are
	 * provided. Unspecified values are set to double.NaN.
	 *
	 *
	 * @return the built Dataset
	 */
	public SimpleDataset build() {
		// Defaults are written back into the builder's arrays, so check() after build() no longer
		// reports missing names.
		for (int i = 0; i < sampleMetaData.length; i++)
			sampleMetaData[i] =
					sampleMetaData[i] != null ? sampleMetaData[i] : new SampleMetaData(BuilderUtils.defaultSampleName(i));
		for (int i = 0; i < variableMetaData.length; i++)
			variableMetaData[i] =
					variableMetaData[i] != null ? variableMetaData[i] : new VariableMetaData(BuilderUtils.defaultVariableName(i), DirectValueMap.INSTANCE);

		Sample[] samples = new Sample[sampleMetaData.length];
		for (int i = 0; i < samples.length; i++) {
			SampleMetaData meta = sampleMetaData[i];
			samples[i] = new Sample(new SimpleVectorData(data[i]), meta);
		}
		Variable[] variables = new Variable[variableMetaData.length];
		for (int i = 0; i < variables.length; i++) {
			VariableMetaData meta = variableMetaData[i];
			// Variables with no type set default to CATEGORICAL.
			if (variabletypes[i] != null) {
				variables[i] = variabletypes[i].create(new DatasetVariableVectorData(data, i), meta);
			} else {
				variables[i] = VariableType.CATEGORICAL.create(new DatasetVariableVectorData(data, i), meta);
			}

		}
		return new SimpleDataset(data, variables, samples, metaVariables);
	}

}
