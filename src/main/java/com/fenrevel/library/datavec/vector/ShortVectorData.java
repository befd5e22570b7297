/*
 * Stores numeric values compactly in a short array, using Short.MIN_VALUE as the marker for a
 * missing (NaN) value. Values enter through of(double[]), which converts each double with
 * doubleToShort. They leave through getValueAt, which widens back to double and turns the marker
 * into NaN; iteration, array export and toString all read through it. Both subset methods copy the
 * raw shorts, so markers carry over unchanged.
 */
package com.fenrevel.library.datavec.vector;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ShortVectorData extends VectorData {


    private final short[] data;

    public ShortVectorData(short[] data) {
        this.data = data;
    }

    public static ShortVectorData of (double[] data) {
        short[] shortData = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            shortData[i] = doubleToShort(data[i]);
        }
        return new ShortVectorData(shortData);
    }

    // NaN is stored as Short.MIN_VALUE
    public static short doubleToShort(double v) {
        // Values other than NaN are narrowed with a Java cast, which drops the fraction toward
        // zero: 3.9 becomes 3 and -2.7 becomes -2.
        return  Double.isNaN(v) ? Short.MIN_VALUE : (short) v;
    }

    private boolean isNan(short v) {
        // Any stored short equal to Short.MIN_VALUE reads back as NaN, whatever double produced
        // it.
        return v == Short.MIN_VALUE;
    }

    @Override
    public double getValueAt(int i) {
        short ret = data[i];
        return isNan(ret) ? Double.NaN : ret;
    }

    @Override
    public Iterator<Double> iterator() {
        return new Iterator<Double>() {
            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public Double next() {
                if (index < size()) {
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
        return data.length;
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
        // The range is inclusive: start 1, end 3 copies 3 shorts.
        short[] result = new short[end - start + 1];
        System.arraycopy(data, start, result, 0, result.length);
        return new ShortVectorData(result);
    }

    @Override
    public VectorData getSubset(int[] indices) {
        short[] result = new short[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = data[indices[i]];
        }
        return new ShortVectorData(result);
    }
}
