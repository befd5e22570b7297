/*
 * Views another VectorData through an index array, so element i is the source element at
 * subset[i]; indices may reorder, skip or repeat source positions. Reads and iteration go straight
 * to the source, and neither the source nor the array is copied.
 */
package com.fenrevel.library.datavec.vector;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Vector data that views a source vector data through an array of indices,
 * with a different ordering and amount of values than the source
 *
 */
public final class SubsetVectorData extends VectorData {

    private final VectorData vector;
    private final int[] subset;

    public SubsetVectorData(VectorData vector, int[] subset) {
        this.vector = Objects.requireNonNull(vector);
        this.subset = Objects.requireNonNull(subset);
    }

    @Override
    public double getValueAt(int i) {
        return vector.getValueAt(subset[i]);
    }

    @Override
    public int size() {
        return subset.length;
    }

    @Override
    public VectorData getSubset(int[] indices) {
        // Takes the source's own subset first and then applies indices to it, so the result has
        // the source's storage type; e.g. subset {4, 1} and indices {1} yield the source value at
        // position 1.
        return vector.getSubset(subset).getSubset(indices);
    }

    @Override
    public VectorData getSubset(int start, int end) {
        return vector.getSubset(subset).getSubset(start, end);
    }

    @Override
    public double[] getDataRef() {
        // Builds a new array on each call from the current source values.
        double[] data = new double[subset.length];
        for(int i = 0; i < subset.length; i++) {
            data[i] = getValueAt(i);
        }
        return data;
    }

    @Override
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < subset.length;
            }

            @Override
            public Double next() {
                if (hasNext())
                    return getValueAt(index++);
                else
                    throw new NoSuchElementException();
            }

            @Override
            public void remove() {

            }
        };
    }
}
