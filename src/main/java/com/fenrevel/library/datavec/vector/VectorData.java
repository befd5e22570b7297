/*
 * Base class for numeric vectors held in different storage layouts. Each subclass supplies element
 * access, iteration, size, subsets and its backing array. From those alone, the base class derives
 * missing-value checks, copies, value-based equality, hashing and complements. The static
 * factories pick a layout from the data: 0/1 data goes to BinaryVectorData, other categorical data
 * to ShortVectorData unless it has over 32700 distinct values, continuous data to SparseVectorData
 * past a two-thirds ratio, and anything else to SimpleVectorData.
 */
package com.fenrevel.library.datavec.vector;

import com.fenrevel.lib.array.utils.DoubleArrayUtils;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.util.Indexing;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract sealed class VectorData implements Iterable<Double>, Serializable
	permits BinaryVectorData, BufferVectorData, DatasetVariableVectorData, ImputedVectorData, NormalizedVectorData,
	ShortVectorData, SimpleVectorData, SparseVectorData, SubsetVectorData, VariableSetVectorData {

	public VectorData() {
	}

	public abstract double getValueAt(int index);

	@Override
	public abstract Iterator<Double> iterator();

	public abstract int size();

	public abstract VectorData getSubset(int[] indices);

	public abstract VectorData getSubset(int fromIndex, int toIndex);

	/**
	 * Ratio above which a vector is stored sparsely; shouldBeSparse with 10 elements and 3
	 * non-default ones gives 7/10 = 0.7, which exceeds it.
	 */
	protected static final double SPARSE_DATA_THRESHOLD = 2.0 / 3.0;

	/**
	 * Largest distinct-value count for which categorical data is put in ShortVectorData.
	 */
	protected static final int SHORT_NUM_ELEMENTS_THRESHOLD = 32700;

	public boolean hasMissingValues() {
		for (double f : this) {
			if (Double.isNaN(f)) {
				return true;
			}
		}
		return false;
	}

	public double[] getDataCopy() {
		double[] copy = new double[this.size()];
		for (int i = 0; i < this.size(); i++) {
			copy[i] = getValueAt(i);
		}
		return copy;
	}

	public abstract double[] getDataRef();

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Equality is by element values alone, so vectors of different subclasses are equal when
		// size and values match; Double.compare makes NaN equal NaN and 0.0 differ from -0.0,
		// which matches Double.hashCode below.
		if (!(obj instanceof VectorData other)) {
			return false;
		}
		if (size() != other.size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (Double.compare(getValueAt(i), other.getValueAt(i)) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final int hashCode() {
		int hash = 3;
		for (int i = 0; i < size(); i++) {
			hash = 23 * hash + Double.hashCode(getValueAt(i));
		}
		return hash;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + Arrays.toString(getDataCopy());
	}

	/**
	 * Without tryCompress, or for a type other than these three, the data goes uncompressed into
	 * SimpleVectorData; BINARY shares the categorical path, which checks the values itself.
	 */
	public static VectorData from(VariableType type, double[] data, boolean tryCompress) {
		if (tryCompress) {
			if (type.equals(VariableType.CONTINUOUS)) {
				return continuous(data);
			} else if (type.equals(VariableType.CATEGORICAL) || type.equals(VariableType.BINARY)) {
				return categorical(data);
			}
		}
		return new SimpleVectorData(data);
	}

	public static VectorData categorical(double[] data) {
		boolean isBinary = DoubleArrayUtils.isBinary(data);
		if (isBinary) {
			return binary(data);
		}
		long uniqueVals = Arrays.stream(data).distinct().count();
		if (uniqueVals > SHORT_NUM_ELEMENTS_THRESHOLD) {
			return dense(data);
		}
		return ShortVectorData.of(data);
	}

	public static VectorData binary(double[] data) {
		return BinaryVectorData.of(data);
	}

	public static VectorData continuous(double[] data) {
		DescriptiveStatisticsUtils.UniqueValDescr descr = DescriptiveStatisticsUtils.describeUniqueVals(data);
		double defaultSize = data.length - descr.maxCnt();
		// With 9 values and maxCnt 2, 7/9 ≈ 0.78 exceeds 2/3 and SparseVectorData is chosen; empty
		// data gives 0.0/0 = NaN, the test fails, and dense storage is used.
		if ((defaultSize * 1.0) / data.length > SPARSE_DATA_THRESHOLD) {
			return SparseVectorData.of(descr, data);
		}
		return dense(data);
	}

	public static boolean shouldBeSparse(int vectorSize, int nonDefaultSize) {
		double defaultSize = vectorSize - nonDefaultSize;
		// Floating-point division, so a size of 0 gives NaN and returns false rather than
		// throwing.
		return defaultSize / vectorSize > SPARSE_DATA_THRESHOLD;
	}

	public static VectorData dense(double[] data) {
		return new SimpleVectorData(data);
	}

	public static VectorData continuous(double[] data, VectorData original) {
		// Keeps the sparse layout of the vector the new values derive from; any other original
		// yields dense storage.
		if (original instanceof SparseVectorData) {
			return SparseVectorData.of(data);
		}
		return new SimpleVectorData(data);
	}

	/**
	 * Returns the subset of this vector at all positions not contained in <code>indices</code>.
	 */
	public VectorData getComplementarySubset(int[] indices) {
		final LinkedHashSet<Integer> s = new LinkedHashSet<>(Indexing.rangeList(0, this.size()-1));
		for (int sample : indices) {
			// Set has no index-based remove, so each int is boxed and removed by value; positions
			// outside the range or repeated are ignored, and the rest keep their insertion order.
			s.remove(sample);
		}
		return getSubset(CollectionUtils.toIntArray(s));
	}
}
