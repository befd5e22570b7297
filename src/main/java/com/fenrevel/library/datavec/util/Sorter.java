/*
 * Sorts an index permutation once, in the constructor, by comparing entries of a key array, then
 * applies that fixed permutation to any number of other arrays. Each typed constructor wraps its
 * array in an index comparator and delegates to the Comparator constructor, which fills idx with
 * 0..n-1 and sorts it. sortAscending gathers values in idx order and sortDescending in reverse idx
 * order, each through a scratch array that is copied back into the argument. The key array is only
 * read during construction, so later changes to it do not alter the order.
 */
package com.fenrevel.library.datavec.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts values in parallel. Multiple arrays can be sorted using the same criteria using this class.
 * <pre><code>
 * String[] string = {"Mar", "Feb", "Jan"};
 * double[] doubles = {3.0, 2.0, 1.0};
 *
 * Sorter sorter = new Sorter(doubles);  //sorting is done in the constructor
 * sorter.sortAscending(string);
 * sorter.sortAscending(doubles); //we sort the same array twice, in the same fashion
 *
 * //print out the arrays (Jan, Feb, Mar) and (1.0, 2.0, 3.0)
 * print(string);
 * print(doubles);
 * </code></pre>
 */
public class Sorter {

    /**
     * idx[r] is the original position of the element that belongs at rank r in ascending order; it
     * does not change after construction.
     */
    private final Integer[] idx;

    public Sorter(boolean[] values) {
        this((o1, o2) -> Boolean.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(char[] values) {
        this((o1, o2) -> Character.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(byte[] values) {
        this((o1, o2) -> Byte.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(short[] values) {
        this((o1, o2) -> Short.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(int[] values) {
        this((o1, o2) -> Integer.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(long[] values) {
        this((o1, o2) -> Long.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(float[] values) {
        this((o1, o2) -> Float.compare(values[o1], values[o2]), values.length);
    }

    public Sorter(double[] values) {
        this((o1, o2) -> Double.compare(values[o1], values[o2]), values.length);
    }

    /**
     * The first element of each compared pair is the receiver of compareTo, so a null element
     * there throws NullPointerException.
     */
    public Sorter(Comparable[] values) {
        this((o1, o2) -> values[o1].compareTo(values[o2]), values.length);
    }

    /**
     * numvalues sets the length of every later permutation, and the comparator receives original
     * indices, not values.
     */
    public Sorter(Comparator<Integer> c, int numvalues) {
        this.idx = new Integer[numvalues];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = i;
        }
        // Arrays.sort on an object array is stable, so equal keys keep their original index order;
        // for {3.0, 1.0, 2.0}, idx becomes {1, 2, 0}.
        Arrays.sort(idx, c);
    }

    /**
     * Returns a fresh int copy of idx, so callers cannot disturb the permutation used by the sort
     * methods.
     */
    public int[] getOrder() {
        int[] order = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            order[i] = idx[i];
        }
        return order;
    }

    /**
     * The argument must have at least idx.length entries; only the first idx.length are rearranged
     * and any tail is left untouched. With idx {1, 2, 0}, the array {3.0, 1.0, 2.0} becomes {1.0,
     * 2.0, 3.0}.
     */
    public void sortAscending(boolean[] values) {
        boolean[] tmp = new boolean[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        // Gathering into tmp first is needed because writing in place would overwrite entries that
        // later positions still read.
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(char[] values) {
        char[] tmp = new char[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(byte[] values) {
        byte[] tmp = new byte[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(short[] values) {
        short[] tmp = new short[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(int[] values) {
        int[] tmp = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(long[] values) {
        long[] tmp = new long[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(float[] values) {
        float[] tmp = new float[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortAscending(double[] values) {
        double[] tmp = new double[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    /**
     * Works for any reference array, including the Comparable key array itself, since its elements
     * are only moved and never compared.
     */
    public void sortAscending(Object[] values) {
        Object[] tmp = new Object[idx.length];
        for (int i = 0; i < idx.length; i++) {
            tmp[i] = values[idx[i]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    /**
     * Reads idx from its last entry backward, so with idx {1, 2, 0} the array {3.0, 1.0, 2.0}
     * becomes {3.0, 2.0, 1.0}. Because the walk is reversed, equal keys come out in reverse
     * original order.
     */
    public void sortDescending(boolean[] values) {
        boolean[] tmp = new boolean[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(char[] values) {
        char[] tmp = new char[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(byte[] values) {
        byte[] tmp = new byte[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(short[] values) {
        short[] tmp = new short[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(int[] values) {
        int[] tmp = new int[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(long[] values) {
        long[] tmp = new long[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(float[] values) {
        float[] tmp = new float[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(double[] values) {
        double[] tmp = new double[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }

    public void sortDescending(Object[] values) {
        Object[] tmp = new Object[idx.length];
        for (int i = 0, j = idx.length - 1; i < idx.length; i++, j--) {
            tmp[i] = values[idx[j]];
        }
        System.arraycopy(tmp, 0, values, 0, tmp.length);
    }
}
