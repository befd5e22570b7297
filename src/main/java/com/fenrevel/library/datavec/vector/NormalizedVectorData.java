/*
 * Wraps another VectorData and presents each value standardized as (value - mean) / std, computed
 * at read time. The mean and std are supplied by the caller rather than derived from the data.
 * Subsets wrap the wrapped vector's subset with the same two numbers, so a subset is scaled like
 * its parent rather than re-standardized on its own values.
 */
package com.fenrevel.library.datavec.vector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Vector data that normalizes values with a given mean and standard deviation
 *
 */
public final class NormalizedVectorData extends VectorData {

    private final VectorData data;
    private final double mean, std;

    public NormalizedVectorData(VectorData data, double mean, double std) {
        this.data = Objects.requireNonNull(data);
        this.mean = mean;
        this.std = std;
    }

    @Override
    public double getValueAt(int i) {
        // E.g. with mean 10 and std 2, a source value of 14 reads as 2.0. NaN inputs stay NaN, and
        // a std of 0 yields infinities or NaN under IEEE division.
        return (data.getValueAt(i) - mean) / std;
    }

    @Override
    @NotNull
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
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
        return new NormalizedVectorData(data.getSubset(start, end), mean, std);
    }

    @Override
    public VectorData getSubset(int[] indices) {
        return new NormalizedVectorData(data.getSubset(indices), mean, std);
    }
}
