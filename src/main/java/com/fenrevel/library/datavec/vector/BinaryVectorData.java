/*
 * Stores a vector of 0/1 values as bits in a BitSet and exposes each bit as 1.0 or 0.0 through the
 * VectorData accessors. The length is kept separately because a BitSet's own length depends on its
 * highest set bit, so trailing zeros would otherwise be lost. The factories build the bitset from
 * doubles or booleans. Both subset methods copy the chosen bits into a new, independent
 * BinaryVectorData.
 */
package com.fenrevel.library.datavec.vector;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Vector data backed by a BitSet.
 * This class is defined only to store binary data.
 *
 */
public final class BinaryVectorData extends VectorData {

    private final BitSet data;

    private final int size;

    public BinaryVectorData(BitSet data, int size) {
        this.data = Objects.requireNonNull(data);
        this.size = size;

    }

    @Override
    public VectorData getSubset(int[] indices) {
        BitSet newSet = new BitSet(indices.length);

        for (int i = 0; i < indices.length; i++) {
            // Bit i of the result takes the bit at indices[i], so order and repeats in indices are
            // kept; e.g. indices {3, 0, 3} copy the bits at positions 3, 0 and 3.
            newSet.set(i, data.get(indices[i]));
        }

        return new BinaryVectorData(newSet, indices.length);
    }

    @Override
    public VectorData getSubset(int start, int end) {
        // The range is inclusive at both ends: start 2, end 5 gives 4 bits, written to positions 0
        // to 3 of the new set.
        int size = end - start + 1;
        BitSet newSet = new BitSet(size);

        for (int i = start; i <= end; i++) {
            newSet.set(i - start, data.get(i));
        }
        return new BinaryVectorData(newSet, size);
    }

    @Override
    public double getValueAt(int i) {
        return booleanToDouble(data.get(i));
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
                if (index < size)
                    return booleanToDouble(data.get(index++));
                else
                    throw new NoSuchElementException();
            }
        };
    }


    @Override
    public int size() {
        return size;
    }

    @Override
    public double[] getDataRef() {
        // There is no double array to hand out, so this delegates to the inherited getDataCopy.
        return getDataCopy();
    }

    private static double booleanToDouble(boolean b) {
        return b ? 1 : 0;
    }
    /**
     * Only exactly 0.0 and 1.0 are accepted; anything else, including NaN, raises
     * IllegalArgumentException, so of(double[]) stops at the first such value.
     */
    private static boolean doubleToBoolean(double d) {
        if (d == 0.0) {
            return false;
        }
        else if  (d == 1.0) {
            return true;
        }
        else {
            throw new IllegalArgumentException("Illegal Value " + d);
        }
    }

    public static BinaryVectorData of(double[] values) {
        BitSet bitSet = new BitSet(values.length);
        for (int i = 0; i < values.length; i++) {
            bitSet.set(i, doubleToBoolean(values[i]));
        }
        return new BinaryVectorData(bitSet, values.length);
    }


    public static BinaryVectorData from(boolean[] values) {
        BitSet bitSet = new BitSet(values.length);
        for (int i = 0; i < values.length; i++) {
            bitSet.set(i, values[i]);
        }
        return new BinaryVectorData(bitSet, values.length);
    }

}
