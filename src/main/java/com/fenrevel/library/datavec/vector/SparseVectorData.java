/*
 * Stores a vector as a default value plus the positions and values of the entries that differ from
 * it, so long runs of one repeated value take no space. The of factories choose the most frequent
 * value as the default from the counts given by DescriptiveStatisticsUtils, then record every
 * other entry in index order. Lookups binary-search the position array, so it must stay strictly
 * ascending; the factories and both subset methods produce it that way. Subsets keep the parent's
 * default and re-base positions to the new vector.
 */
package com.fenrevel.library.datavec.vector;

import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Vector data that stores only the values differing from the most frequent (default) value.
 * It saves memory if there are a lot of repeating values.
 *
 */
public final class SparseVectorData extends VectorData {

    /**
     * Sorted ascending and parallel to nonDefaultValues: nonDefaultValues[k] is the value at
     * position nonDefaultIndices[k].
     */
    private final int[] nonDefaultIndices;
    private final double[] nonDefaultValues;

    private final double defaultValue;

    private final int size;

    public SparseVectorData(int[] nonDefaultIndices, double[] nonDefaultValues, double defaultValue, int size) {
        this.nonDefaultIndices = nonDefaultIndices;
        this.nonDefaultValues = nonDefaultValues;
        this.defaultValue = defaultValue;
        this.size = size;
    }

    public static SparseVectorData of(double[] values) {
        return of(DescriptiveStatisticsUtils.describeUniqueVals(values), values);
    }

    public static SparseVectorData of(DescriptiveStatisticsUtils.UniqueValDescr vals, double[] values) {
        // The number of entries that differ from the default is values.length - maxCnt, which
        // sizes both arrays; e.g. {0, 0, 7, 0} stores one entry, position 2 with value 7.
        int[] nonDefaultIndices = new int[values.length - vals.maxCnt()];
        double[] nonDefaultValues = new double[values.length - vals.maxCnt()];
        double defaultValue = vals.uniqueVals()[vals.maxInd()];
        int iter = 0;
        for (int i = 0; i < values.length; i++) {
            // nanEq treats two NaNs as equal, so a NaN default also matches NaN entries, which
            // plain == never would.
            if (!nanEq(values[i], defaultValue)) {
                nonDefaultIndices[iter] = i;
                nonDefaultValues[iter++] = values[i];
            }
        }
        int size = values.length;
        return new SparseVectorData(nonDefaultIndices, nonDefaultValues, defaultValue, size);
    }

    private static boolean nanEq(double val1, double val2) {
        return val1 == val2 || (Double.isNaN(val1) && Double.isNaN(val2));
    }

    private int findValueIndex(int ind) {
        return Arrays.binarySearch(nonDefaultIndices, ind);
    }

    @Override
    public double getValueAt(int i) {
        int ind = findValueIndex(i);
        // A negative binarySearch result means the position is not stored, so the default applies.
        return ind < 0 ? defaultValue : nonDefaultValues[ind];
    }

    @Override
    @NotNull
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public Double next() {
                if (index < size) {
                    return getValueAt(index++);
                } else
                    throw new NoSuchElementException();
            }

            @Override
            public void remove() {
            }
        };
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public double[] getDataRef() {
        return getDataCopy();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(getDataCopy());
    }

    @Override
    public VectorData getSubset(int start, int end) {
        int[] nonDefaultIndices = new int[end - start + 1];
        double[] nonDefaultValues = new double[end - start + 1];
        int i = 0;

        // Because positions are ascending, entries before start are skipped and the loop stops at
        // the first one beyond end; e.g. positions {2, 5, 9} with start 4 and end 8 keep only 5,
        // stored as 1 in a vector of size 5.
        for (int j = 0; j < this.nonDefaultIndices.length; j++) {
            int ind = this.nonDefaultIndices[j];
            if (ind >= start) {
                if (ind > end) {
                    break;
                }
                nonDefaultIndices[i] = ind - start;
                nonDefaultValues[i++] = this.nonDefaultValues[j];
            }
        }

        nonDefaultIndices = ArrayUtils.subarray(nonDefaultIndices, 0, i);
        nonDefaultValues = ArrayUtils.subarray(nonDefaultValues, 0, i);
        return new SparseVectorData(nonDefaultIndices, nonDefaultValues, defaultValue, end - start + 1);
    }

    @Override
    public VectorData getSubset(int[] indices) {
        int[] nonDefaultIndices = new int[indices.length];
        double[] nonDefaultValues = new double[indices.length];
        int iter = 0;

        for (int i = 0; i < indices.length; i++) {
            int ind = findValueIndex(indices[i]);
            if (ind >= 0) {
                // The stored position is i, the slot in the result, not the source position;
                // because i only grows, the new positions stay ascending.
                nonDefaultIndices[iter] = i;
                nonDefaultValues[iter++] = this.nonDefaultValues[ind];
            }
        }

        nonDefaultIndices = ArrayUtils.subarray(nonDefaultIndices, 0, iter);
        nonDefaultValues = ArrayUtils.subarray(nonDefaultValues, 0, iter);
        return new SparseVectorData(nonDefaultIndices, nonDefaultValues, defaultValue, indices.length);
    }
}
