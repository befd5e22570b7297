/*
 * A growable list of primitive ints that avoids boxing: data is the backing buffer, and end counts
 * how many leading slots are in use. Appends double the buffer when it is full. Reads and writes
 * are checked against end, not the buffer length. Jackson serializes the two fields directly and
 * restores them through the private creator.
 */
package com.fenrevel.library.datavec.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class IntArrayList implements Serializable {
    private static final long serialVersionUID = 1834533345304913498L;
    @JsonProperty("data")
    private int[] data;
    @JsonProperty("end")
    private int end;

    /**
     * Keeps every buffer at least one slot long so that the doubling in add always grows it; a
     * zero-length buffer would double to zero.
     */
    private static final int MINSIZE = 1;

    /**
     * This method is a constructor used when performing jackson deserialization.
     */
    @JsonCreator
    private IntArrayList(@JsonProperty("data") final int[] data, @JsonProperty("end") final int end) {
        this.data = data;
        this.end = end;
    }

    public IntArrayList() {
        data = new int[MINSIZE];
        end = 0;
    }

    /**
     * size is the initial capacity, not the length: the list starts empty.
     */
    public IntArrayList(final int size) {
        data = new int[Math.max(size, MINSIZE)];
        end = 0;
    }

    public IntArrayList(final int[] x) {
        // Copies x so that later changes to either array do not affect the other; padding to
        // MINSIZE covers an empty input.
        data = Arrays.copyOf(x, Math.max(MINSIZE, x.length));
        end = x.length;
    }

    public int size() {
        return end;
    }

    @JsonIgnore
    public int get(final int i) {
        if (i >= end || i < 0) {
            throw new ArrayIndexOutOfBoundsException("Array has length " + end + " and does not contain element at " + i);
        }

        return data[i];
    }

    /**
     * Only slots already in use can be set; the list grows only through add.
     */
    public void set(final int i, final int x) {
        if (i >= end) {
            throw new ArrayIndexOutOfBoundsException("Array has length " + end + " and does not contain element at " + i);
        }
        data[i] = x;
    }

    public void add(final int x) {
        if (end >= data.length) {
            // Doubling keeps appends amortised constant time, with capacities going 1, 2, 4, 8.
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[end++] = x;
    }

    public int indexOf(final int x) {
        for (int i = 0; i < end; i++) {
            if (data[i] == x) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a trimmed copy of the elements in use, never the buffer itself.
     */
    public int[] toArray() {
        return Arrays.copyOf(data, end);
    }

    /**
     * Equality is inherited object identity, so two lists with equal contents are not equal.
     */
    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);
    }
}
