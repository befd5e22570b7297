package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.Arrays;

/**
 * A builder class for creating a Dataset from a two-dimensional String matrix.
 * 
 */
public class FixedDatasetBuilder
{
	
	private final String[][] data;
	private final String[] variablenames;
	private final String[] samplenames;
	private final VariableType[] variabletypes;
	
	/**
	 * Constructs a new Dataset builder object
	 * 
	 * @param numsamples
	 *            the number of samples
	 * @param numvars
	 *            the number of variables
	 */
	public FixedDatasetBuilder(int numsamples, int numvars)
	{
		this.data = new String[numsamples][numvars];
		this.variablenames = new String[numvars];
		this.samplenames = new String[numsamples];
		this.variabletypes = new VariableType[numvars];
		// Unlike DoubleDatasetBuilder, every variable starts as CONTINUOUS instead of having no
		// type.
		Arrays.fill(variabletypes, VariableType.CONTINUOUS);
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
	public FixedDatasetBuilder setSample(int i, String[] s) throws IllegalArgumentException
	{
		if (i >= samplenames.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set sample " + i + " (Dataset only contains " + samplenames.length + " samples)");
		if (s.length != variablenames.length)
			throw new IllegalArgumentException("Variable sizes do not match (got " + s.length + ", expected "
					+ variablenames.length + ")");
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
	public FixedDatasetBuilder setVariable(int i, String[] s) throws IllegalArgumentException
	{
		if (i >= variablenames.length || i < 0)
			throw new IllegalArgumentException("Attempting to set variable " + i + " (Dataset only contains "
					+ variablenames.length + " variables)");
		if (s.length != samplenames.length)
			throw new IllegalArgumentException(
					"Sample sizes do not match (got " + s.length + ", expected " + samplenames.length + ")");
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
	public FixedDatasetBuilder setValue(int i, int j, String value) throws IllegalArgumentException
	{
		if (i >= samplenames.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set sample " + i + " (Dataset only contains " + samplenames.length + " samples)");
		if (j >= variablenames.length || j < 0)
			throw new IllegalArgumentException("Attempting to set variable " + j + " (Dataset only contains "
					+ variablenames.length + " variables)");
		data[i][j] = value;
		return this;
	}
	
	/**
	 * Set the variable name.
	 * 
	 * @param i
	 *            the variable index
	 * @param name
	 *            the new variable's name
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Variables in the
	 *             builder
	 */
	public FixedDatasetBuilder setVariableName(int i, String name)
	{
		if (i >= variablenames.length || i < 0)
			throw new IllegalArgumentException("Attempting to set name of variable " + i
					+ " (Dataset only contains " + variablenames.length + " variables)");
		variablenames[i] = name;
		return this;
	}
	
	/**
	 * Set the variable names.
	 *
	 * @param names
	 *            the new Variables' names
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code names} does not have the correct length
	 */
	public FixedDatasetBuilder setVariableNames(String[] names)
	{
		for (int i = 0; i < names.length; i++)
			setVariableName(i, names[i]);
		return this;
	}
	
	/**
	 * Set the sample name.
	 * 
	 * @param i
	 *            the sample index
	 * @param name
	 *            the new sample's name
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code i} is larger than the number of Samples in the
	 *             builder
	 */
	public FixedDatasetBuilder setSampleName(int i, String name)
	{
		if (i >= samplenames.length || i < 0)
			throw new IllegalArgumentException(
					"Attempting to set name of sample " + i + " (Dataset only contains " + samplenames.length + " samples)");
		samplenames[i] = name;
		return this;
	}
	
	/**
	 * Set the sample names.
	 * 
	 * @param names
	 *            the new sample's names
	 * @return this builder instance
	 * @throws IllegalArgumentException
	 *             if {@code names} does not have the correct length
	 */
	public FixedDatasetBuilder setSampleNames(String[] names)
	{
		for (int i = 0; i < names.length; i++)
			setSampleName(i, names[i]);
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
	public FixedDatasetBuilder setVariableType(int i, VariableType type) {
        // Validated against variablenames, which always has the same length as variabletypes.
        if (i >= variablenames.length || i < 0)
            throw new IllegalArgumentException("Attempting to set name of variable " + i + " (Dataset only contains " + variablenames.length + " variables)");
        variabletypes[i] = type;
        return this;
    }


	/**
	 * Check if all values and names of this builder instance are set.
	 * 
	 * @throws Exception
	 *             if any of the values were not set
	 */
	public void check() throws Exception
	{	
		// A null cell counts as unset. After build() has filled the nulls with "0", nothing is
		// reported here.
		int valsnotset = 0, samplesnotset = 0, varsnotset = 0;
		for (int i = 0; i < data.length; i++)
			for (int j = 0; j < data[i].length; j++)
				if (data[i][j] == null)
					valsnotset++;
		for (int i = 0; i < samplenames.length; i++)
			if (samplenames[i] == null)
				samplesnotset++;
		for (int i = 0; i < variablenames.length; i++)
			if (variablenames[i] == null)
				varsnotset++;
		if(valsnotset>0 || varsnotset>0 || samplesnotset>0){
			String msg =
					valsnotset + " values not set; " + samplesnotset + " sample names not set; " + varsnotset
							+ " variable names not set; ";
			throw new Exception(msg);
		}
		
	}
	
	/**
	 * Build the Dataset. Sets default sample and variable names if none are
	 * provided. Unspecified values are set to the string "0".
	 * 
	 * @return the built Dataset
	 */
	public SimpleDataset build()
	{
		// This must run before the value maps are built below. Each null cell becomes the string
		// "0", which a categorical map then treats as one of its values.
		for (int i = 0; i < data.length; i++)
			for (int j = 0; j < data[i].length; j++)
				data[i][j] = data[i][j] != null ? data[i][j] : "0";
		for (int i = 0; i < samplenames.length; i++)
			samplenames[i] = samplenames[i] != null ? samplenames[i] : BuilderUtils.defaultSampleName(i);
		int nummetavars = 0;
		for (int i = 0; i < variablenames.length; i++) {
			variablenames[i] = variablenames[i] != null ? variablenames[i] : BuilderUtils.defaultVariableName(i);
			// Types must not be null here, because equals() on a null entry throws
			// NullPointerException.
			if (variabletypes[i].equals(VariableType.META)) nummetavars++;
		}

        // Meta variables get no column. For example, 5 variables with 2 of type META give 3
        // columns.
        double[][] resultdata = new double[samplenames.length][variablenames.length - nummetavars];

		Sample[] samples = new Sample[samplenames.length];
		for (int i = 0; i < samples.length; i++)
		{
			SampleMetaData meta = new SampleMetaData(samplenames[i]);
			// The rows of resultdata are still zero at this point; the loop below fills them
			// column by column.
			samples[i] = new Sample(new SimpleVectorData(resultdata[i]), meta);
		}
		
		Variable[] variables = new Variable[variablenames.length - nummetavars];
		Variable[] metaVariables = new Variable[nummetavars];

		// v indexes the non-meta variables, mv the meta variables
		int v = 0;
		int mv = 0;
		for (int i = 0; i < variablenames.length; i++)
		{
			ValueMap map;
			// Only CONTINUOUS variables map strings directly. Every other type, META included,
			// builds a categorical map from column i of the string data.
			if (variabletypes[i] == VariableType.CONTINUOUS)
				map = DirectValueMap.INSTANCE;
			else
				map = new CategoricalValueMap(i, data);
			VariableMetaData meta = new VariableMetaData(variablenames[i], map);

			// Meta variables get their own value vector and are kept out of resultdata and the
			// sample vectors.
			if (variabletypes[i].equals(VariableType.META)) {
				double[] values = new double[samples.length];
				for (int j = 0; j < samples.length; j++)
					values[j] = map.mapValue(data[j][i]);
				metaVariables[mv] = variabletypes[i].create(new SimpleVectorData(values), meta);
				mv++;
			} else {
				for (int j = 0; j < samples.length; j++)
					resultdata[j][v] = map.mapValue(data[j][i]);
				variables[v] = variabletypes[i].create(new DatasetVariableVectorData(resultdata, v), meta);
				v++;
			}
		}

		return new SimpleDataset(resultdata, variables, samples, metaVariables);
	}
}
