/*
 * Static helpers for building and reshaping variables. They choose a value map from a variable
 * type and its statistics, and build continuous, categorical or binary variables from raw double
 * or string arrays. They also create default metadata, encode variables while recording where each
 * output came from, reshape variable columns into per-sample rows, and count category codes.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.stats.CategoricalStats;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class VariableUtils {


	/**
	 * ORDINAL yields null, so callers must handle a missing map. META always throws.
	 */
	public static ValueMap valueMapFrom(VariableType type, DataStats stats) {
		ValueMap map;
		switch (type) {
			case CATEGORICAL, BINARY -> {
				// Assumes the stats are `CategoricalStats`; any other `DataStats` here throws
				// `ClassCastException`.
				String[] values = ((CategoricalStats) stats).getDistinct();
				map = decideCategoricalVMap(values);
			}
			case CONTINUOUS -> {
				map = DirectValueMap.INSTANCE;
			}
			case ORDINAL -> {
				map = null;
			}
			case META -> {
				throw new IllegalStateException("Illegal feature type " + type);
			}
			default -> {
				// Reached only by a `VariableType` constant not handled above. It mirrors the
				// error Java raises for an unmatched enum switch case.
				throw new IncompatibleClassChangeError();
			}
		}
		return map;
	}

	private static ValueMap decideCategoricalVMap(String[] distinct) {
		CategoricalValueMap map;
		// Uses the shared binary maps when the distinct labels are classified as binary doubles or
		// ints. Otherwise it builds a new map over the labels.
		switch (StringArrayUtils.categoricalValueType(distinct)) {
			case BINARY_DOUBLE -> {
				map = ValueMap.binaryDouble();
			}
			case BINARY_INT -> {
				map = ValueMap.binaryInt();
			}
			default -> {
				map = new CategoricalValueMap(distinct);
			}
		}
		return map;

	}

	/**
	 * Lets double and String inputs share one build path by turning numbers into labels with
	 * `Double.toString`, so 1 becomes "1.0".
	 */
	private static class CategoricalData {
		private final String[] data;


		public CategoricalData(String[] data) {
			this.data = data;
		}

		public CategoricalData(double[] data) {
			this.data = doubleToString(data);
		}
	}

	public static VariableMetaData createContinuousMetaData(String name) {
		return new VariableMetaData(name, DirectValueMap.INSTANCE);
	}

	public static ContinuousVariable createContinuousVariable(final double[] data, String name) {
		VariableMetaData metadata = new VariableMetaData(name, DirectValueMap.INSTANCE);
		SimpleVectorData datasource = new SimpleVectorData(data);
		return new ContinuousVariable(datasource, metadata);
	}

	public static ContinuousVariable createContinuousVariable(final String[] data, String name) {
		VariableMetaData metadata = new VariableMetaData(name, ValueMap.direct());
		// Parses the strings to doubles through the direct value map.
		SimpleVectorData datasource = new SimpleVectorData(metadata.getValueMap().mapValues(data));
		return new ContinuousVariable(datasource, metadata);
	}

	private static String[] doubleToString(final double[] data) {
		String[] sdata = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			sdata[i] = Double.toString(data[i]);
		}
		return sdata;
	}

	public static CategoricalVariable createCategoricalVariable(final double[] data, String name) {
		return createCategoricalVariable(new CategoricalData(data), name);
	}

	public static CategoricalVariable createCategoricalVariable(final String[] data, String name) {
		return createCategoricalVariable(new CategoricalData(data), name);
	}

	private static CategoricalVariable createCategoricalVariable(CategoricalData data, String name) {
		// The map is built from the raw labels, and those same labels are then mapped to codes
		// through it, so the codes follow that map's ordering.
		VariableMetaData metadata = new VariableMetaData(name, new CategoricalValueMap(data.data));
		SimpleVectorData datasource = new SimpleVectorData(metadata.getValueMap().mapValues(data.data));
		return new CategoricalVariable(datasource, metadata);
	}

	public static BinaryVariable createBinaryVariable(final double[] data, String name) {
		return createBinaryVariable(new CategoricalData(data), name);
	}

	public static BinaryVariable createBinaryVariable(final String[] data, String name) {
		return createBinaryVariable(new CategoricalData(data), name);
	}

	private static BinaryVariable createBinaryVariable(CategoricalData data, String name) {
		// Same steps as the categorical build, but the result is wrapped as a `BinaryVariable`.
		// Nothing here checks the number of distinct values.
		VariableMetaData metadata = new VariableMetaData(name, new CategoricalValueMap(data.data));
		SimpleVectorData datasource = new SimpleVectorData(metadata.getValueMap().mapValues(data.data));
		return new BinaryVariable(datasource, metadata);
	}

	/**
	 * Pairs labels with equal codes; nvalues 3 gives names {"0","1","2"} and values {0,1,2}.
	 */
	public static VariableMetaData createCategoricalMetaData(String varname, int nvalues) {
		double[] values = new double[nvalues];
		String[] names = new String[nvalues];
		for (int i = 0; i < nvalues; i++) {
			values[i] = i;
			names[i] = Integer.toString(i);
		}
		return new VariableMetaData(varname, new CategoricalValueMap(names, values));
	}

	public static SampleMetaData[] createDefaultSampleMetaData(int nsamples) {
		SampleMetaData[] sammeta = new SampleMetaData[nsamples];
		for (int i = 0; i < sammeta.length; i++) {
			// Names are one-based: Sample1, Sample2, and so on.
			sammeta[i] = new SampleMetaData("Sample" + (i + 1));
		}
		return sammeta;
	}

	public static VariableMetaData[] createDefaultVariableMetaData(int nvars) {
		VariableMetaData[] varmeta = new VariableMetaData[nvars];
		for (int i = 0; i < varmeta.length; i++) {
			varmeta[i] = new VariableMetaData("Variable" + (i + 1), ValueMap.direct());
		}
		return varmeta;
	}

	public static ValueMap[] getValueMaps(Variable[] vars) {
		ValueMap[] maps = new ValueMap[vars.length];
		for (int i = 0; i < vars.length; i++) {
			maps[i] = vars[i].getMetaData().getValueMap();
		}
		return maps;
	}

	/**
	 * The reverse map takes each output index to the index of the input variable that produced it.
	 * With one-hot encoding, inputs [continuous, categorical with 3 values] give outputs 0 to 3
	 * and the map {0→0, 1→1, 2→1, 3→1}.
	 */
	public static Pair<Variable[], Map<Integer, Integer>> encodeVariablesWithReverseMap(Variable[] vars,
																						VariableTransformer transformer) {
		// Empty input returns an immutable empty map rather than a `HashMap`.
		if (vars.length == 0) {
			return new ImmutablePair<>(new Variable[0], Map.of());
		}
		ArrayList<Variable> result = new ArrayList<>();
		Map<Integer, Integer> reverseMap = new HashMap<>();
		int cnt = 0;
		for (int i = 0; i < vars.length; i++) {
			Variable var = vars[i];
			for (Variable v : transformer.encodeVariable(var)) {
				result.add(v);
				// `cnt` advances once per output variable, so the keys are exactly 0 to result
				// size minus one.
				reverseMap.put(cnt++, i);
			}
		}
		return new ImmutablePair<>(result.toArray(Variable[]::new), reverseMap);
	}

	/**
	 * One row per variable (variable-major layout), each holding whatever `getDataRef` returns for
	 * that variable.
	 */
	public static double[][] asTransposedDataRefs(Variable[] vs) {
		double[][] result = new double[vs.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = vs[i].getDataRef();
		}
		return result;
	}

	public static double[][] asSampleArrays(Variable[] vars) {
		// Rows are samples and columns are variables. The sample count comes from the first
		// variable, so `vars` must be non-empty and every variable must have at least that many
		// samples.
		double[][] data = new double[vars[0].getNumSamples()][vars.length];
		int v = 0;
		for (Variable var : vars) {
			for (int i = 0; i < data.length; i++) {
				data[i][v] = var.getValueAt(i);
			}
			v++;
		}
		return data;
	}

	/**
	 * Builds rows lazily, one sample per `next` call. Each `iterator()` call starts again at
	 * sample 0, and empty `vars` yields no rows.
	 */
	public static Iterable<double[]> asSampleArraysIterable(Variable[] vars) {
		return () -> new Iterator<>() {

			int sampleCnt = 0;
			final int nSamples = vars.length == 0 ? 0 : vars[0].getNumSamples();

			@Override
			public boolean hasNext() {
				return sampleCnt < nSamples;
			}

			@Override
			public double[] next() {
				return sampleArray(sampleCnt++, vars);
			}
		};
	}

	private static double[] sampleArray(int sampleId, Variable[] vars) {
		double[] array = new double[vars.length];
		for (int i = 0; i < vars.length; i++) {
			array[i] = vars[i].getValueAt(sampleId);
		}
		return array;
	}

	/**
	 * The count array has one slot per category code.
	 */
	public static int[] histogram(CategoricalVariable var) {
		int nclasses = var.getMetaData().getNumValues();
		int nsamples = var.getNumSamples();

		int[] occurences = new int[nclasses];
		for (int i = 0; i < nsamples; i++) {
			// Codes are truncated to int and must lie in [0, `nclasses`). Codes [0, 2, 2] with 3
			// values give [1, 0, 2].
			occurences[(int) var.getValueAt(i)]++;
		}
		return occurences;
	}
}
