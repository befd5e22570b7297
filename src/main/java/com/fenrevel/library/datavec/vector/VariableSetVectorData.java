package com.fenrevel.library.datavec.vector;

import com.fenrevel.library.datavec.variable.Variable;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Data vector where values are indexed by variables with a set index
 *
 */
public final class VariableSetVectorData  extends VectorData {

    /**
     * Each element is one variable, and index selects the same sample from every variable.
     */
    private final Variable[] vars;
    private final int index;

    /**
     * The variable array is stored without copying, so changes to its elements show through this
     * vector.
     */
    public VariableSetVectorData(Variable[] vars, int index) {
        this.vars = vars;
        this.index = index;
    }

    /**
     * Get the value of a variable
     *
     * @param variable The variable index
     * @return The value
     */
    @Override
    public double getValueAt(int variable) {
        // Position variable reads entry index of vars[variable].
        return vars[variable].getValueAt(index);
    }

    /**
     * Get a new vector data consisting of the values in the given variables in the same order
     *
     * @param indices The indices
     * @return The vector data
     */
    @Override
    public VectorData getSubset(int[] indices) {
        // The values are copied into a SimpleVectorData, so the subset does not follow later
        // changes to the variables.
        double[] result = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = getValueAt(indices[i]);
        }
        return new SimpleVectorData(result);
    }

    /**
     * Get a new vector data consisting of the values in the given variable range in the same order
     *
     * @param start (inclusive) The start of the range
     * @param end (inclusive) The end of the range
     * @return The vector data
     */
    @Override
    public VectorData getSubset(int start, int end) {
        // end is inclusive: start 0 and end 2 read the first three variables.
        double[] result = new double[end - start + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = getValueAt(i + start);
        }
        return new SimpleVectorData(result);
    }

    @NotNull
    @Override
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int sample = 0;

            @Override
            public boolean hasNext() {
                return sample < vars.length;
            }

            @Override
            public Double next() {
                if (sample < vars.length) {
                    return getValueAt(sample++);
                }
                else {
                    throw new NoSuchElementException();
                }
            }

            @Override
            public void remove() {
            }

        };
    }

    @Override
    public int size() {
        return vars.length;
    }

    /**
     * The values live in separate variables, so no array can be returned. This method always
     * throws UnsupportedOperationException.
     */
    @Override
    public double[] getDataRef() {
        throw new UnsupportedOperationException("unsupported");
    }
}
