/*
 * Holds values in a plain double array. The constructor keeps the caller's array without copying,
 * and getDataRef returns that same array, so writes through either side are seen by this vector;
 * getDataCopy instead returns an independent copy. Both subset methods fill new arrays, so subsets
 * never share storage with this one.
 */
package com.fenrevel.library.datavec.vector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A generic data vector backed by a primitive double array
 *
 */
public final class SimpleVectorData extends VectorData {

    private final double[] data;

    public SimpleVectorData(double[] data) {
        this.data = data;
    }

    @Override
    public double getValueAt(int i) {
        return data[i];
    }

    @Override
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < data.length;
            }

            @Override
            public Double next() {
                if (index < data.length)
                    return data[index++];
                else
                    throw new NoSuchElementException();
            }

            @Override
            public void remove() {
            }
        };
    }

    @Override
    public VectorData getSubset(int[] indices) {
        double[] result = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            // Result slot i takes the value at indices[i], so indices may reorder or repeat
            // positions.
            result[i] = getValueAt(indices[i]);
        }
        return new SimpleVectorData(result);
    }

    @Override
    public VectorData getSubset(int start, int end) {
        // The range is inclusive: start 2, end 4 gives a 3-element result holding the values at
        // positions 2, 3 and 4.
        double[] result = new double[end - start + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = getValueAt(i + start);
        }
        return new SimpleVectorData(result);
    }

    @Override
    public int size() {
        return data.length;
    }

    @Override
    public double[] getDataCopy() {
        return Arrays.copyOf(data, data.length);
    }

    @Override
    public double[] getDataRef() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(data);
    }
}
