/*
 * Wraps another VectorData and, on every read, substitutes a fixed replacement for NaN values
 * while passing all other values through unchanged. Nothing is copied: size, iteration and array
 * export all go through the wrapped vector. Subsets wrap the wrapped vector's own subset with the
 * same replacement, so imputation carries over to them.
 */
package com.fenrevel.library.datavec.vector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Vector data that replaces missing (NaN) values with a given replacement value
 *
 */
public final class ImputedVectorData extends VectorData {

    private final VectorData data;
    private final double missingReplacement;

    public ImputedVectorData(VectorData data, double missingReplacement) {
        this.data = Objects.requireNonNull(data);
        this.missingReplacement = missingReplacement;
    }

    @Override
    public double getValueAt(int i) {
        double ret = data.getValueAt(i);
        // NaN must be detected with Double.isNaN because NaN never equals itself; e.g. with
        // replacement 0.0, a source of {1.5, NaN} reads as {1.5, 0.0}.
        return Double.isNaN(ret) ? missingReplacement : ret;
    }

    @Override
    @NotNull
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                // The size is read from the wrapped vector at each step rather than cached when
                // the iterator is created.
                return index < data.size();
            }

            @Override
            public Double next() {
                if (index < data.size()) {
                    return getValueAt(index++);
                }
                else
                    throw new NoSuchElementException();
            }

            @Override
            public void remove() {
            }



        };
    }

    @Override
    public int size() {
        return data.size();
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
        return new ImputedVectorData(data.getSubset(start, end), missingReplacement);
    }

    @Override
    public VectorData getSubset(int[] indices) {
        return new ImputedVectorData(data.getSubset(indices), missingReplacement);
    }
}
