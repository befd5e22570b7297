/*
 * Gives static helpers over arrays: trimming non-finite ends, looking up and projecting by index,
 * transposing, random sampling and shuffling, grouping, and in-place sorting of double arrays.
 * Most sorts come in pairs, one of which moves an int array (perm or idx) in step with the values
 * so it records where each sorted value came from. quickSort and introSort share one scheme:
 * ranges under 48 go to insertion sort, a median-of-three or pseudomedian-of-nine pivot drives a
 * three-way partition, and introSort switches to heapSort once its depth limit reaches zero. The
 * public sorts take ranges from an inclusive start to an exclusive end. The private run methods
 * time these sorts on seeded random data.
 */
package com.fenrevel.library.datavec.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.SplittableRandom;

import org.jetbrains.annotations.NotNull;

public class ArrayUtils {

    /**
     * Drops non-finite values (NaN and both infinities) from the two ends only, so the input
     * should already be sorted with such values at its edges; interior ones are kept. For
     * [-Infinity, 1, 2, NaN] start stops at 1 and end at 3, giving [1, 2]; an input with no finite
     * value gives an empty array. The result is always a new array.
     */
    @NotNull
    public static double[] trimNaNSorted(double[] values) {
        int start = 0;
        int end = values.length;
        for (; start < end && ! Double.isFinite(values[start]) ; start += 1) {
        }
        // The end > start guard keeps this scan from passing the first one, so n is never
        // negative.
        for (; end > start && ! Double.isFinite(values[end - 1]); end -= 1) {
        }
        int n = end - start;
        double[] result = new double[n];
        System.arraycopy(values, start, result, 0, n);
        return result;
    }

    public static int[] toIntArray(List<Integer> list) {
        return org.apache.commons.lang3.ArrayUtils.toPrimitive(list.toArray(new Integer[0]));
    }

    /**
     * Maps each name in search to the position of its first match in target, e.g. search [b, a]
     * against target [a, b, a] gives [1, 0]. Each lookup is a linear scan, and a missing name
     * throws IllegalArgumentException rather than yielding -1.
     */
    public static int[] indicesOf(String[] search, String[] target) {
        ArrayList<String> targetlist = new ArrayList<>();
        Collections.addAll(targetlist, target);
        int[] ind = new int[search.length];
        for (int i = 0; i < search.length; i++) {
            int index = targetlist.indexOf(search[i]);
            if (index == -1) throw new IllegalArgumentException("Variable: " + search[i] + " is not contained in the dataset");
            ind[i] = index;
        }
        return ind;
    }

    /**
     * Builds a new n-by-m array with trans[i][j] = data[j][i], taking n from the first row, so
     * rows are assumed equal in length; longer rows lose their extra columns and shorter ones
     * throw. An empty outer array is returned as is rather than copied.
     */
    public static double[][] transpose(double[][] data) {
        int m = data.length;
        if (m == 0) return data;
        int n = data[0].length;
        double[][] trans = new double[n][m];
        for(int i = 0; i < n; i++){
            for(int j = 0; j < m; j++){
                trans[i][j] = data[j][i];
            }
        }
        return trans;
    }

    /**
     * Fills the array in the collection's iteration order; a null element fails when it is
     * unboxed.
     */
    public static int[] intCollectionToArray(Collection<Integer> c) {
        int[] arr = new int[c.size()];
        int i = 0;
        for (int value : c) {
            arr[i++] = value;
        }
        return arr;
    }


    /**
     * Picks line[ind[i]] for each i, so the result follows ind's order, has ind.length entries and
     * repeats an index as often as ind does. The three project overloads differ only in element
     * type.
     */
    public static String[] project(String[] line, int[] ind) {
        String[] new_line = new String[ind.length];
        for (int i = 0; i < ind.length; i++) {
            new_line[i] = line[ind[i]];
        }
        return new_line;
    }

    /**
     * Returns start up to end - 1, e.g. range(3, 6) gives [3, 4, 5]; equal bounds give an empty
     * array and end below start throws NegativeArraySizeException.
     */
    public static int[] range(final int start, final int end) {
        final int[] new_array = new int[end - start];
        for (int i = 0; i < new_array.length; i++) {
            new_array[i] = start + i;
        }
        return new_array;
    }

    public static double[] project(double[] line, int[] ind) {
        double[] new_line = new double[ind.length];
        for (int i = 0; i < ind.length; i++) {
            new_line[i] = line[ind[i]];
        }
        return new_line;
    }

    public static short[] project(short[] line, int[] ind) {
        short[] new_line = new short[ind.length];
        for (int i = 0; i < ind.length; i++) {
            new_line[i] = line[ind[i]];
        }
        return new_line;
    }

    /**
     * Copies into a new resizable list, so later adds or removes on it leave the array alone.
     */
    public static <T> ArrayList<T> toArrayList(T[] elements) {
        return new ArrayList<T>(Arrays.asList(elements));
    }


    /**
     * Identity permutation 0..n-1, the same as range(0, n).
     */
    public static int[] id(int n) {
        int[] arr = new int[n];
        for (int i = 0; i < n; i++) arr[i] = i;
        return arr;
    }

    /**
     * Linear scan returning the first matching position, or -1 when absent.
     */
    public static int indexOf(@NotNull int[] search, int target) {
        for (int i = 0; i < search.length; i++) {
            if (search[i] == target) return i;
        }
        return -1;
    }

    /**
     * Unlike the String version, a value of from that is missing in to yields -1 here instead of
     * an exception; e.g. from [7, 9] against to [9, 8] gives [-1, 0].
     */
    public static int[] indicesOf(@NotNull int[] from, int[] to) {
        int[] ind = new int[from.length];
        for (int i = 0; i < from.length; i++) {
            ind[i] = indexOf(to, from[i]);
        }
        return ind;
    }


    public static boolean contains(int[] arr, int elem) {
        for (int e : arr) {
            if (e == elem) return true;
        }
        return false;
    }

    /**
     * Keeps every element of a that appears in b, in a's order and with a's duplicates, e.g. a [1,
     * 2, 2, 3] and b [2, 3] give [2, 2, 3]; each test scans b, so the cost is the product of the
     * lengths.
     */
    public static int[] intersect(int[] a, int[] b) {
        ArrayList<Integer> intersect = new ArrayList<>();
        for (int ae : a) {
            if (contains(b, ae))
                intersect.add(ae);
        }
        return intersect.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Lists, in ascending order, the indices below n that are not in indices, e.g. n 5 with [1, 3]
     * gives [0, 2, 4]. The result length is fixed at n - indices.length, so indices must be
     * distinct and each in 0..n-1 for it to be filled exactly.
     */
    public static int[] complementaryIndices(int n, int[] indices) {
        int[] result = new int[n-indices.length];
        HashSet indset = new HashSet();
        for(int i:indices) indset.add(i);
        int idx = 0;
        for(int i = 0; i < n; i++) if (!indset.contains(i)) result[idx++] = i;
        return result;
    }


    /**
     * Draws limit row indices uniformly from 0..array.length-1 with a fresh unseeded Random, so
     * rows can repeat and results vary per call; the returned rows are the input's own row arrays.
     */
    public static double[][] sampleWithReplacement(double[][] array, int limit) {
        return new Random().ints(0, array.length)
                .limit(limit)
                .mapToObj(i -> array[i])
                .toArray(double[][]::new);
    }

    /**
     * Shuffles the list of row indices and keeps the first limit, so no row appears twice and a
     * limit above the row count returns every row once; rows are shared with the input.
     */
    public static double[][] shuffleWithoutReplacement(double[][] array, int limit) {
        List<Integer> solution = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            solution.add(i);
        }
        Collections.shuffle(solution);
        return solution.stream()
                .limit(limit)
                .map(i -> array[i])
                .toArray(double[][]::new);
    }

    public static <T> T[] shuffleWithoutReplacementGeneric(@NotNull T[] array, int limit) {
        List<Integer> solution = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            solution.add(i);
        }
        // Same index shuffle as above; the output array is made through reflection because a
        // generic T[] cannot be created directly.
        Collections.shuffle(solution);
        // the result keeps the component type of the input array
        return solution.stream()
                .limit(limit)
                .map(i -> array[i])
                .toArray(size -> (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size));
    }

    /**
     * Permutes arr in place using the given generator, so a seeded Random gives a repeatable
     * order; no element is lost or duplicated.
     */
    public static void shuffleIntArrayWithReplacement(int[] arr, Random rng) {
        // Fisher-Yates Shuffle
        for (int i = arr.length - 1; i > 0; i--) {
            // The index comes from 0..i inclusive, so arr[i] may stay where it is; this choice is
            // what gives each ordering equal chance.
            int index = rng.nextInt(i + 1);
            // Simple swap
            int a = arr[index];
            arr[index] = arr[i];
            arr[i] = a;
        }
    }

    /**
     * Splits arr into consecutive chunks of groupSize, with the last chunk absorbing the leftover,
     * giving max(1, length / groupSize) groups; e.g. length 10 and groupSize 3 give sizes 3, 3, 4.
     * groupSize must be positive, since it is used as a divisor.
     */
    public static int[][] groupIntArray(int[] arr, int groupSize) {
        int size = arr.length;
        int total_groups = Math.max(1, size/groupSize);
        int[][] groups = new int[total_groups][];
        int remaining = size;
        int curr_i = 0;
        while (remaining > 0) {
            int copy_size = groupSize;
            // Once fewer than two full groups remain, everything left goes into this group, which
            // keeps the group count equal to total_groups.
            if (remaining < groupSize * 2) copy_size = remaining;
            groups[curr_i] = new int[copy_size];
            // Each earlier group holds exactly groupSize entries, so curr_i * groupSize is the
            // source offset.
            System.arraycopy(arr, curr_i*groupSize, groups[curr_i], 0, copy_size);
            remaining-=copy_size;
            curr_i++;
        }
        return groups;
    }

    /**
     * Returns a new array holding start's entries followed by end's.
     */
    public static String[] prepend(@NotNull String[] start, @NotNull String[] end) {
        String[] new_array = new String[start.length + end.length];
        System.arraycopy(start, 0, new_array, 0, start.length);
        for (int i = 0; i < end.length; i++) {
            new_array[i + start.length] = end[i];
        }
        return new_array;
    }

    /**
     * Compare-exchange on two positions relative to start: puts the smaller value first and moves
     * the matching idx entry with it, so idx keeps recording where each value came from.
     */
    private static void condswap(double[] values, int[] idx, int start, int offset1, int offset2) {
        int i = start + offset1;
        int j = start + offset2;
        if (values[i] > values[j]) {
            double t1 = values[i];
            values[i] = values[j];
            values[j] = t1;
            int t2 = idx[i];
            idx[i] = idx[j];
            idx[j] = t2;
        }
    }

    /**
     * Each sortN helper sorts N consecutive values from start with a fixed sequence of
     * compare-exchanges that does not depend on the data.
     */
    private static void sort2(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 0, 1);
    }

    private static void sort3(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 1, 2);
        condswap(values, idx, start, 0, 2);
        condswap(values, idx, start, 0, 1);
    }

    private static void sort4(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 0, 1);
        condswap(values, idx, start, 2, 3);
        condswap(values, idx, start, 0, 2);
        condswap(values, idx, start, 1, 3);
        condswap(values, idx, start, 1, 2);
    }

    private static void sort5(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 0, 1);
        condswap(values, idx, start, 3, 4);
        condswap(values, idx, start, 2, 4);
        condswap(values, idx, start, 2, 3);
        condswap(values, idx, start, 1, 4);
        condswap(values, idx, start, 0, 3);
        condswap(values, idx, start, 0, 2);
        condswap(values, idx, start, 1, 3);
        condswap(values, idx, start, 1, 2);
    }

    private static void sort6(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 1, 2);
        condswap(values, idx, start, 4, 5);
        condswap(values, idx, start, 0, 2);
        condswap(values, idx, start, 3, 5);
        condswap(values, idx, start, 0, 1);
        condswap(values, idx, start, 3, 4);
        condswap(values, idx, start, 2, 5);
        condswap(values, idx, start, 0, 3);
        condswap(values, idx, start, 1, 4);
        condswap(values, idx, start, 2, 4);
        condswap(values, idx, start, 1, 3);
        condswap(values, idx, start, 2, 3);
    }

    private static void sort7(double[] values, int[] idx, int start) {
        condswap(values, idx, start, 1, 2);
        condswap(values, idx, start, 3, 4);
        condswap(values, idx, start, 5, 6);
        condswap(values, idx, start, 0, 2);
        condswap(values, idx, start, 3, 5);
        condswap(values, idx, start, 4, 6);
        condswap(values, idx, start, 0, 1);
        condswap(values, idx, start, 4, 5);
        condswap(values, idx, start, 2, 6);
        condswap(values, idx, start, 0, 4);
        condswap(values, idx, start, 1, 5);
        condswap(values, idx, start, 0, 3);
        condswap(values, idx, start, 2, 5);
        condswap(values, idx, start, 1, 3);
        condswap(values, idx, start, 2, 4);
        condswap(values, idx, start, 2, 3);
    }

    /**
     * Sorts values[lo..hi) together with idx only when the range holds 2 to 7 elements; any other
     * length, including 0, 1 or 8 and more, leaves both arrays untouched.
     */
    public static void networkSort(double[] values, int[] idx, int lo, int hi) {

        switch (hi - lo) {
            case 2:
                sort2(values, idx, lo);
                return;
            case 3:
                sort3(values, idx, lo);
                return;
            case 4:
                sort4(values, idx, lo);
                return;
            case 5:
                sort5(values, idx, lo);
                return;
            case 6:
                sort6(values, idx, lo);
                return;
            case 7:
                sort7(values, idx, lo);
                return;
            default:
                return;
        }
    }

    /**
     * Selection sort over lo..hi-1 that applies each swap to idx as well; it makes the same number
     * of comparisons whatever the input order.
     */
    public static void selectionSort(int[] idx, double[] values, int lo, int hi) {
        for (int i = lo; i < hi - 1; i++) {
            int min = i;
            for (int j = i + 1; j < hi; j++) {
                if (values[j] < values[min]) {
                    min = j;
                }
            }
            swap(values, i, min);
            swap(idx, i, min);
        }
    }

    public static void selectionSort(double[] values, int lo, int hi) {
        for (int i = lo; i < hi - 1; i++) {
            int min = i;
            for (int j = i + 1; j < hi; j++) {
                if (values[j] < values[min]) {
                    min = j;
                }
            }
            swap(values, i, min);
        }
    }

    /**
     * Swaps positions a and b in x and perm together; the perm-carrying sorts use this so perm
     * stays aligned with x.
     */
    public static void swap(double[] x, int[] perm, int a, int b) {
        double t = x[a];
        x[a] = x[b];
        x[b] = t;
        int t2 = perm[a];
        perm[a] = perm[b];
        perm[b] = t2;
    }

    /**
     * Exchanges the n-element runs starting at a and b pair by pair; the partition code uses it to
     * move runs of pivot-equal values into the middle.
     */
    public static void swap(double[] x, int[] perm, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) swap(x, perm, a, b);
    }

    public static void swap(double[] x, int a, int b) {
        double t = x[a];
        x[a] = x[b];
        x[b] = t;
    }

    public static void swap(int[] x, int a, int b) {
        int t = x[a];
        x[a] = x[b];
        x[b] = t;
    }


    public static void swap(double[] x, int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) swap(x, a, b);
    }

    /**
     * Returns whichever of the indices a, b and c holds the median of the three values.
     */
    private static int med3(double[] x, int a, int b, int c) {
        double aa = x[a];
        double bb = x[b];
        double cc = x[c];
        return  (aa < bb ? (bb < cc ? b : aa < cc ? c : a) : (bb > cc ? b : aa > cc ? c : a));
    }

    /**
     * Returns the median of three values; as it always returns one of its arguments, a pivot built
     * from array entries is itself an array value.
     */
    private static double med3(double a, double b, double c) {
        return  (a < b ? (b < c ? b : a < c ? c : a) : (b > c ? b : a > c ? c : a));
    }

    /**
     * Floor of the base-2 logarithm, e.g. log2(1000000) is 19; an input of zero gives -1.
     */
    private static int log2(long value) { // assumes that value > 0
        return 63 - Long.numberOfLeadingZeros(value);
    }

    /**
     * Ranges shorter than this go to insertion sort instead of being partitioned.
     */
    private static final int QUICKSORT_NO_REC = 48;
    /**
     * Ranges longer than this take a pseudomedian of nine samples as pivot.
     */
    private static final int QUICKSORT_MEDIAN_OF_9 = 256;


    /**
     * Computes the same pivot as the inline code in quickSort and introSort. For len 300, s is 37,
     * so the samples are from, from+37, from+74, mid-37, mid, mid+37, last-74, last-37 and last;
     * each triple is reduced by med3, then the three medians are.
     */
    private static double selectPivot(double[] x, final int from, final int to, final int len) {
        // Selection of pivot: median of 3 values or median of medians of 3 values each or a pseudomedian
        int mi = from + (len >> 1);
        int li = from, ni = to - 1;
        double m = x[mi], l = x[li], n = x[ni];

        if (len > QUICKSORT_MEDIAN_OF_9) { // Big arrays, pseudomedian of 9
            int s = len >> 3;
            l = med3(x[li], x[li + s], x[li + (s << 1)]);
            m = med3(x[mi - s], x[mi], x[mi + s]);
            n = med3(x[ni - (s << 1)], x[ni - s], x[ni]);
        }
        return med3(l, m, n); // Mid-size, med of 3
    }

    /**
     * Insertion sort of x[from..to) that moves perm entries along with x. j starts at the slot
     * before i; larger values shift right one place and the saved value drops into the gap. The
     * strict > leaves equal values in their original order.
     */
    private static void insertionSort(int[] perm, double[] x, int from, int to) {
        for (int i = from + 1, j = from; i < to; j = i++) {
            final double tx = x[i];
            final int tp = perm[i];
            while (j >= from && x[j] > tx) {
                x[j + 1] = x[j];
                perm[j + 1] = perm[j];
                j--;
            }
            x[j + 1] = tx;
            perm[j + 1] = tp;
        }
    }

    /**
     * The same insertion sort without a permutation.
     */
    private static void insertionSort(double[] x, int from, int to) {
        for (int i = from + 1, j = from; i < to; j = i++) {
            final double tx = x[i];
            while (j >= from && x[j] > tx) {
                x[j + 1] = x[j];
                j--;
            }
            x[j + 1] = tx;
        }
    }

    /**
     * In-place heap sort of x[from..to); siftDown takes start relative to from but end as an
     * absolute index. The first loop builds a max-heap from the last parent down to the root (for
     * from 0 and to 10 it starts at 4, the parent of index 9); the second swaps the maximum to the
     * end and re-sifts the shrunk heap, leaving x ascending.
     */
    public static void heapSort(final double[] x, final int from, final int to) {
        for (int start = (to - from - 2) >> 1, end = to - 1; start >= 0; start--) siftDown(x, start, end, from);
        for (int end = to - 1; end > from; end--) {
            swap(x, from, end);
            siftDown(x, 0, end - 1, from);
        }
    }

    /**
     * Bottom-up sift: walks the larger-child path from start to a leaf, climbs back until it finds
     * a value not below the root's, then rotates the root into that slot. Children of relative
     * index r are 2r+1 and 2r+2 and its parent is (r-1)/2, each shifted by offset.
     */
    private static void siftDown2(double[] x, int start, int end, final int offset) {
        // descend to a leaf, always following the larger child
        int j = start + offset;
        for (int child = (start << 1) + 1 + offset; child <= end; child = ((j - offset) << 1) + 1 + offset) {
            if (child + 1 <= end && x[child + 1] > x[child]) j = child + 1;
            else j = child;
        }
        // climb back up to the place of the root element
        final int i = start + offset;
        double xi = x[i], xj;
        for (xj = x[j]; xi > xj; xj = x[j]) j = ((j - offset - 1) >> 1) + offset;
        // put the root element there and move the path above it up one level
        x[j] = xi;
        while (j > i) {
            j = ((j - offset - 1) >> 1) + offset;
            xi = xj;
            xj = x[j];
            x[j] = xi;
        }
    }

    /**
     * Classic sift-down of the root at relative index start within the heap ending at absolute
     * index end, swapping with the larger child until heap order holds.
     */
    private static void siftDown(double[] x, int start, int end, final int offset) {
        int root = start + offset, child = (start << 1) + 1 + offset;
        final int offset1 = offset + 1;
        // child < end ensures child + 1 is still inside the heap before the two children are
        // compared.
        if (child < end && x[child] < x[child + 1]) child++;
        while (child <= end && x[root] < x[child]) {
            swap(x, root, child);
            root = child;
            // Shift binds looser than minus, so this is 2 * (root - offset) + offset + 1, the left
            // child as an absolute index.
            child = (root - offset << 1) + offset1;
            if (child < end && x[child] < x[child + 1]) child++;
        }
    }

    /**
     * Heap sort that applies every swap to perm as well, with the same indexing as the plain
     * version.
     */
    public static void heapSort(final int[] perm, final double[] x, int from, int to) {
        for (int start = (to - from - 2) >> 1, end = to - 1; start >= 0; start--) siftDown(perm, x, start, end, from);
        for (int end = to - 1; end > from; end--) {
            swap(x, perm, from, end);
            siftDown(perm, x, 0, end - 1, from);
        }
    }

    private static void siftDown(int[] perm, double[] x, int start, int end, final int offset) {
        int root = start + offset, child = (start << 1) + 1 + offset;
        if (child < end && x[child] < x[child + 1]) child++;
        while (child <= end && x[root] < x[child]) {
            swap(x, perm, root, child);
            root = child;
            child = ((root - offset) << 1) + offset + 1;
            if (child < end && x[child] < x[child + 1]) child++;
        }
    }


    /**
     * Quicksort of x[from..to) with perm moved in step. The pivot is a median of first, middle and
     * last, or above 256 elements a pseudomedian of nine. Partitioning is three-way, so runs of
     * equal keys are placed once and never recursed into.
     */
    public static void quickSort(final int[] perm, final double[] x, final int from, final int to) {
        final int len = to - from;

        if (len < QUICKSORT_NO_REC) { // Insertion sort on smallest arrays
            insertionSort(perm, x, from, to);
            return;
        }
        int mid = from + (len >> 1);
        int left = from, right = to - 1;

        double pivot = x[mid], left_era = x[left], right_era = x[right];

        if (len > QUICKSORT_MEDIAN_OF_9) { // Big arrays, pseudomedian of 9
            int s = len >> 3;
            left_era = med3(x[left], x[left + s], x[left + (s << 1)]);
            pivot = med3(x[mid - s], x[mid], x[mid + s]);
            right_era = med3(x[right - (s << 1)], x[right - s], x[right]);
        }
        pivot = med3(left_era, pivot, right_era); // Mid-size, med of 3

        // Invariant in the loop: [from, i) and (p, to-1] hold values equal to the pivot, [i, j)
        // values below it, (k, p] values above it, and [j, k] is still unscanned.
        int i = from, j = i, k = to - 1, p = k;
        for (; ; ) {
            while (j <= k && x[j] <= pivot) {
                // Equal values are parked at the left end and i advances, so they stay out of the
                // recursive calls.
                if (x[j] == pivot) swap(x, perm, i++, j);
                j++;
            }
            while (k >= j && x[k] >= pivot) {
                if (x[k] == pivot) swap(x, perm, k, p--);
                k--;
            }
            // Here x[j] exceeds the pivot and x[k] is below it, so exchanging them lets both scans
            // go on; the loop ends once j passes k.
            if (j <= k) swap(x, perm, j++, k--);
            else break;
        }
        // Moves the left run of equal values next to the middle by exchanging it with the tail of
        // the less-than block; only the smaller of the two sizes needs swapping. E.g. from 0, i 2
        // and j 5 give s 2, exchanging [0,2) with [3,5).
        int s = i - from < j - i ? i - from : j - i;
        swap(x, perm, from, j - s, s);

        // Likewise moves the right run of equal values to start at j, exchanging at most the
        // smaller of that run and the greater-than block.
        s = p - k < to - p - 1 ? p - k : to - p - 1;
        swap(x, perm, j, to - s, s);

        // The less-than block now fills the first j - i slots and the greater-than block the last
        // p - k; one-element ranges are already sorted. As the pivot is an array value, at least
        // one element is left out of both ranges, so every recursion works on a shorter range.
        if ((s = j - i) > 1) quickSort(perm, x, from, from + s);
        if ((s = p - k) > 1) quickSort(perm, x, to - s, to);
    }
    public static void quickSort(final int[] perm, final double[] x) {
        quickSort(perm, x, 0, x.length);
    }

    /**
     * Same algorithm as the perm version, on x alone.
     */
    public static void quickSort(final double[] x, final int from, final int to) {
        final int len = to - from;

        if (len < QUICKSORT_NO_REC) { // Insertion sort on smallest arrays
            insertionSort(x, from, to);
            return;
        }
        int m = from + (len >> 1);
        int l = from;
        int n = to - 1;

        double v = x[m], a = x[l], b = x[n];

        if (len > QUICKSORT_MEDIAN_OF_9) { // Big arrays, pseudomedian of 9
            int s = len >> 3;

            a = med3(x[l], x[l + s], x[l + (s << 1)]);
            v = med3(x[m - s], x[m], x[m + s]);
            b = med3(x[n - (s << 1)], x[n - s], x[n]);
        }
        v = med3(a, v, b); // Mid-size, med of 3

        int i = from, j = i, k = to - 1, p = k;
        for (; ; ) {
            while (j <= k && x[j] <= v) {
                if (x[j] == v) swap(x, i++, j);
                j++;
            }
            while (k >= j && x[k] >= v) {
                if (x[k] == v) swap(x, k, p--);
                k--;
            }
            if (j <= k) swap(x, j++, k--);
            else break;
        }
        int s = i - from < j - i ? i - from : j - i;
        swap(x, from, j - s, s);

        s = p - k < to - p - 1 ? p - k : to - p - 1;
        swap(x, j, to - s, s);

        if ((s = j - i) > 1) quickSort(x, from, from + s);
        if ((s = p - k) > 1) quickSort(x, to - s, to);
    }

    public static void quickSort(final double[] x) {
        quickSort(x, 0, x.length);
    }

    /**
     * The depth limit is floor(log2(len * len)), about twice log2 of len; len 1000 gives 19. The
     * product is taken in long so it cannot overflow int.
     */
    public static void introSort(final int[] perm, final double[] x) {
        introSort(perm, x, 0, x.length, log2((long) x.length * x.length));
    }

    public static void introSort(final int[] perm, final double[] x, final int from, final int to) {
        introSort(perm, x, from, to, log2((long) (to - from) * (to - from)));
    }

    public static void introSort(final double[] x) {
        introSort(x, 0, x.length, log2((long) x.length * x.length));
    }

    public static void introSort(final double[] x, final int from, final int to) {
        introSort(x, from, to, log2((long) (to - from) * (to - from)));
    }

    /**
     * Same quicksort, except each recursion lowers depth_limit and a range of 48 or more elements
     * that reaches 0 is heap sorted, keeping the worst case at n log n.
     */
    private static void introSort(final int[] perm, final double[] x, final int from, final int to, int depth_limit) {
        final int len = to - from;

        if (len < QUICKSORT_NO_REC) { // Insertion sort on smallest arrays
            insertionSort(perm, x, from, to);
            return;
        }
        if (depth_limit == 0) { // Heap sort when depth_limit is 0
            heapSort(perm, x, from, to);
            return;
        }
        int m = from + (len >> 1);
        int l = from;
        int n = to - 1;

        double v = x[m], a = x[l], b = x[n];

        if (len > QUICKSORT_MEDIAN_OF_9) { // Big arrays, pseudomedian of 9
            int s = len >> 3;

            a = med3(x[l], x[l + s], x[l + (s << 1)]);
            v = med3(x[m - s], x[m], x[m + s]);
            b = med3(x[n - (s << 1)], x[n - s], x[n]);
        }
        v = med3(a, v, b); // Mid-size, med of 3

        int i = from, j = i, k = to - 1, p = k;
        for (; ; ) {
            while (j <= k && x[j] <= v) {
                if (x[j] == v) swap(x, perm, i++, j);
                j++;
            }
            while (k >= j && x[k] >= v) {
                if (x[k] == v) swap(x, perm, k, p--);
                k--;
            }
            if (j <= k) swap(x, perm, j++, k--);
            else break;
        }
        int s = i - from < j - i ? i - from : j - i;
        swap(x, perm, from, j - s, s);

        s = p - k < to - p - 1 ? p - k : to - p - 1;
        swap(x, perm, j, to - s, s);

        if ((s = j - i) > 1) introSort(perm, x, from, from + s, depth_limit - 1);
        if ((s = p - k) > 1) introSort(perm, x, to - s, to, depth_limit - 1);
    }

    /**
     * The same introsort without a permutation.
     */
    private static void introSort(final double[] x, final int from, final int to, int depth_limit) {
        final int len = to - from;

        if (len < QUICKSORT_NO_REC) { // Insertion sort on smallest arrays
            insertionSort(x, from, to);
            return;
        }
        if (depth_limit == 0) { // Heap sort when depth_limit is 0
            heapSort(x, from, to);
            return;
        }
        int m = from + (len >> 1);
        int l = from;
        int n = to - 1;

        double v = x[m], a = x[l], b = x[n];

        if (len > QUICKSORT_MEDIAN_OF_9) { // Big arrays, pseudomedian of 9
            int s = len >> 3;

            a = med3(x[l], x[l + s], x[l + (s << 1)]);
            v = med3(x[m - s], x[m], x[m + s]);
            b = med3(x[n - (s << 1)], x[n - s], x[n]);
        }
        v = med3(a, v, b); // Mid-size, med of 3

        int i = from, j = i, k = to - 1, p = k;
        for (; ; ) {
            while (j <= k && x[j] <= v) {
                if (x[j] == v) swap(x, i++, j);
                j++;
            }
            while (k >= j && x[k] >= v) {
                if (x[k] == v) swap(x, k, p--);
                k--;
            }
            if (j <= k) swap(x, j++, k--);
            else break;
        }
        int s = i - from < j - i ? i - from : j - i;
        swap(x, from, j - s, s);

        s = p - k < to - p - 1 ? p - k : to - p - 1;
        swap(x, j, to - s, s);

        if ((s = j - i) > 1) introSort(x, from, from + s, depth_limit - 1);
        if ((s = p - k) > 1) introSort(x, to - s, to, depth_limit - 1);
    }

    /**
     * Benchmark that refills values with seeded random non-negative integers each iteration, times
     * only the sort, and throws if the result is not ascending. The fixed seed 100 makes each run
     * repeatable.
     */
    private static void runHeap(int nsamples, int niter, boolean print) {
        SplittableRandom r = new SplittableRandom(100);
        double[] values = new double[nsamples];
        long time = 0;
        for (int it = 0; it < niter; it++) {
            for (int i = 0; i < values.length; i++) {
                values[i] = r.nextInt(Integer.MAX_VALUE);
            }
            long start = System.nanoTime();
            ArrayUtils.heapSort(values, 0, nsamples);
            time += System.nanoTime() - start;
            if (!CollectionUtils.isSortedAscending(values)) throw new RuntimeException();
        }
        if (print) {
            System.out.println("#Samples: " + nsamples + ", #Iter: " + niter);
            System.out.println("Heapsort: " + (time / 1e9) + " seconds");
        }
    }

    /**
     * Times introSort the same way without checking the output; perm is made once and carried
     * through every iteration.
     */
    private static void runIntro(int nsamples, int niter, boolean print) {
        SplittableRandom r = new SplittableRandom(100);
        double[] values = new double[nsamples];
        int[] perm = Indexing.rangeArray(0, nsamples - 1);
        long time = 0;
        for (int it = 0; it < niter; it++) {
            for (int i = 0; i < values.length; i++) {
                values[i] = r.nextInt(Integer.MAX_VALUE);
            }
            long start = System.nanoTime();
            ArrayUtils.introSort(perm, values, 0, nsamples);
            time += System.nanoTime() - start;
        }
        if (print) {
            System.out.println("#Samples: " + nsamples + ", #Iter: " + niter);
            System.out.println("Introsort: " + (time / 1e9) + " seconds");
        }
    }

    /**
     * Times quickSort on values alone, fed the same seeded input as the other two benchmarks.
     */
    private static void runQuick(int nsamples, int niter, boolean print) {
        SplittableRandom r = new SplittableRandom(100);
        double[] values = new double[nsamples];
        Indexing.rangeArray(0, nsamples - 1);
        long time = 0;
        for (int it = 0; it < niter; it++) {
            for (int i = 0; i < values.length; i++) {
                values[i] = r.nextInt(Integer.MAX_VALUE);
            }
            long start = System.nanoTime();
            ArrayUtils.quickSort(values, 0, nsamples);
            time += System.nanoTime() - start;
        }
        if (print) {
            System.out.println("#Samples: " + nsamples + ", #Iter: " + niter);
            System.out.println("QuickSort: " + (time / 1e9) + " seconds");
        }
    }

}
