package com.fenrevel.library.datavec.vector;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Data vector defined to get all the values assigned to a certain variable
 *
 */
public final class DatasetVariableVectorData extends VectorData {

    /**
     * Rows are samples and index selects the column. Every row must have at least index + 1
     * entries.
     */
    private final double[][] data;
    private final int index;

    public DatasetVariableVectorData(double[][] data, int index) {
        this.data = data;
        this.index = index;
    }

    /**
     * Get the value for a sample at the given index
     *
     * @param sample The sample index
     * @return The value
     */
    @Override
    public double getValueAt(int sample) {
        // A row shorter than index + 1 throws ArrayIndexOutOfBoundsException here.
        return data[sample][index];
    }

    /**
     * Get a new vector data consisting of the values in the given sample indices in the same order
     *
     * @param indices The indices
     * @return The vector data
     */
    @Override
    public VectorData getSubset(int[] indices) {
        // The result is copied into a SimpleVectorData, so later changes to the matrix do not show
        // in the subset.
        double[] result = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = getValueAt(indices[i]);
        }
        return new SimpleVectorData(result);
    }

    /**
     * Get a new vector data consisting of the values in the given sample range in the same order
     *
     * @param start (inclusive) The start of the range
     * @param end (inclusive) The end of the range
     * @return The vector data
     */
    @Override
    public VectorData getSubset(int start, int end) {
        // end is inclusive: start 3 and end 5 read samples 3, 4 and 5.
        double[] result = new double[end - start + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = getValueAt(i + start);
        }
        return new SimpleVectorData(result);
    }

    @Override
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int sample = 0;

            @Override
            public boolean hasNext() {
                return sample < data.length;
            }

            @Override
            public Double next() {
                if (sample < data.length) {
                    return getValueAt(sample++);
                }
                else {
                    throw new NoSuchElementException();
                }
            }
        };
    }

    @Override
    public int size() {
        // The length is the number of rows, since each row contributes one value.
        return data.length;
    }

    /**
     * Values are spread across rows, so no single array can be handed out and a copy is returned.
     */
    @Override
    public double[] getDataRef() {
        return getDataCopy();
    }
}
