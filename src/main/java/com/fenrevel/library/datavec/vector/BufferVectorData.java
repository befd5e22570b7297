/*
 * Presents a window of len doubles inside a DoubleBuffer, starting at a fixed absolute position,
 * as a VectorData. Reads use absolute get, so this class never moves the buffer's own position or
 * limit.
 */
package com.fenrevel.library.datavec.vector;

import java.nio.DoubleBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A data vector backed by a java.nio.DoubleBuffer with an offset and a length
 *
 */
public final class BufferVectorData extends VectorData {

    private final DoubleBuffer buffer;

    private final int position, len;

    public BufferVectorData(DoubleBuffer buffer, int position, int len) {
        this.buffer = Objects.requireNonNull(buffer);
        this.position = position;
        this.len = len;
    }

    @Override
    public double getValueAt(int i) {
        // Index i maps to buffer slot position + i; e.g. with position 10, element 0 is read from
        // slot 10 and element 3 from slot 13.
        return buffer.get(position + i);
    }

    @Override
    @NotNull
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < len;
            }

            @Override
            public Double next() {
                if (index < len) {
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
        return len;
    }

    @Override
    public VectorData getSubset(int[] indices) {
        // Index subsets are views that read back through this buffer on each access rather than
        // copies.
        return new SubsetVectorData(this, indices);
    }

    @Override
    public VectorData getSubset(int start, int end) {
        return null;
    }

    @Override
    public double[] getDataRef() {
        // Builds a new array on each call by reading all len values through getValueAt.
        double[] values = new double[len];
        for (int i = 0; i < len; i++) {
            values[i] = getValueAt(i);
        }
        return values;
    }

}
