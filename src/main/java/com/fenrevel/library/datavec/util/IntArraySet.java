/*
 * An immutable set of ints stored as an ascending array without duplicates, with the array's hash
 * computed once in the constructor. Static factories build that array, sorting and removing
 * duplicates where the input may be unordered. Intersect, union and diff of two sets each run a
 * counting pass to size the result exactly, then a second merge pass to fill it. Most factories
 * hand their array to the constructor without copying, so for createFromSet the sorted,
 * duplicate-free rule rests on the caller.
 */
package com.fenrevel.library.datavec.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

/**
 * This class is immutable
 */
public final class IntArraySet implements Serializable {
    /**
     * A shared empty set; immutability lets every caller reuse it.
     */
    public static final IntArraySet EMPTYSET = new IntArraySet(new int[0], false);
    private final int[] s;
    private final int hashcode;

    /**
     * Inclusive range, already ascending, so no sort is needed: (3, 5) gives [3, 4, 5].
     */
    public static IntArraySet createRangeSet(final int from, final int to) {
        final int[] array = new int[to - from + 1];
        for (int i = 0; i < array.length; i++) {
            array[i] = from + i;
        }
        return new IntArraySet(array, false);
    }

    /**
     * Neither branch sorts or removes duplicates; copy only shields the set from later writes to
     * the caller's array.
     */
    public static IntArraySet createFromSet(final int[] array, final boolean copy) {
        if (copy) {
            return new IntArraySet(Arrays.copyOf(array, array.length), false);
        }
        return new IntArraySet(array, false);
    }

    /**
     * The array is sized for one element fewer, so except must occur exactly once in the
     * collection. The collection must also hold no duplicates, since none are removed.
     */
    public static IntArraySet createFromCollection(final Collection<Integer> collection, final int except) {
        final int[] array = new int[collection.size() - 1];
        int j = 0;
        for (final int i : collection) {
            if (i != except) {
                array[j++] = i;
            }
        }
        Arrays.sort(array);
        return new IntArraySet(array, false);
    }

    /**
     * Sorts the values but does not remove duplicates, so the collection should hold distinct
     * values.
     */
    public static IntArraySet createFromCollection(final Collection<Integer> collection) {
        final int[] array = new int[collection.size()];
        int j = 0;
        for (final int i : collection) {
            array[j++] = i;
        }
        Arrays.sort(array);
        return new IntArraySet(array, false);
    }

    /**
     * Replaces one slot of a copy and re-sorts it: [1, 4, 7] with index 1 set to 9 gives [1, 7,
     * 9]. A replacement equal to another element leaves a duplicate.
     */
    public static IntArraySet createFromArrayReplace(final int[] array, final int replaceIndex, final int replaceVal) {
        final int[] arrayhat = array.clone();
        arrayhat[replaceIndex] = replaceVal;
        Arrays.sort(arrayhat);
        return new IntArraySet(arrayhat, false);
    }

    /**
     * The only factory that sorts and removes duplicates through toset.
     */
    public static IntArraySet createFromArray(final int[] array) {
        return new IntArraySet(array, true);
    }

    /**
     * Returns the same instance when the value is already present. Otherwise it copies the smaller
     * elements, places value, and shifts the rest one slot: [2, 5, 9] extended by 6 gives [2, 5,
     * 6, 9].
     */
    public static IntArraySet extend(final IntArraySet set, final int value) {
        if (ArrayUtils.contains(set.s, value)) {
            return set;
        }

        final int[] array = new int[set.size() + 1];
        int i;
        for (i = 0; i < set.size(); i++) {
            if (set.s[i] < value) {
                array[i] = set.s[i];
            } else {
                break;
            }
        }
        array[i] = value;
        for (; i < set.size(); i++) {
            array[i + 1] = set.s[i];
        }

        return new IntArraySet(array, false);
    }

    /**
     * The hash is cached here because s never changes after construction.
     */
    private IntArraySet(final int[] s, final boolean copy) {
        if (copy) {
            this.s = toset(s);
        } else {
            this.s = s;
        }
        hashcode = Arrays.hashCode(this.s);
    }

    /**
     * Sorts a copy and then keeps each value only when it differs from the last value kept: [3, 1,
     * 3, 2] sorts to [1, 2, 3, 3] and yields [1, 2, 3].
     */
    public static double[] toset(final double[] s) {
        if (s.length == 0) {
            return new double[0];
        }
        final double[] from = new double[s.length];
        System.arraycopy(s, 0, from, 0, s.length);
        Arrays.sort(from);
        final double[] to = new double[s.length];
        int fidx = 0, tidx = 0;
        to[tidx] = from[fidx];
        fidx = 1;
        tidx = 1;
        while (fidx < from.length) {
            if (from[fidx] == to[tidx - 1]) {
                fidx++;
            } else {
                to[tidx] = from[fidx];
                fidx++;
                tidx++;
            }
        }
        final double[] result = new double[tidx];
        System.arraycopy(to, 0, result, 0, tidx);
        return result;
    }

    /**
     * The same sort-and-compact approach as the double version, trimming the result to the number
     * of distinct values.
     */
    public static int[] toset(final int[] s) {
        if (s.length == 0) {
            return new int[0];
        }
        final int[] from = new int[s.length];
        System.arraycopy(s, 0, from, 0, s.length);
        Arrays.sort(from);
        final int[] to = new int[s.length];
        int fidx = 0, tidx = 0;
        to[tidx] = from[fidx];
        fidx = 1;
        tidx = 1;
        while (fidx < from.length) {
            if (from[fidx] == to[tidx - 1]) {
                fidx++;
            } else {
                to[tidx] = from[fidx];
                fidx++;
                tidx++;
            }
        }
        final int[] result = new int[tidx];
        System.arraycopy(to, 0, result, 0, tidx);
        return result;
    }

    public int size() {
        return s.length;
    }

    /**
     * For [1, 3, 5] and [3, 5, 8] the count is 2 and the result is [3, 5].
     */
    public static IntArraySet intersect(final IntArraySet s1, final IntArraySet s2) {
        return new IntArraySet(intersect(s1.s, s2.s, countintersect(s1.s, s2.s)), false);
    }

    /**
     * Appends x and re-sorts, or returns s itself when x is already present.
     */
    public static IntArraySet union(final IntArraySet s, final int x) {
        if (contains(s, x)) {
            return s;
        }

        final int[] result = new int[s.size() + 1];
        System.arraycopy(s.getValues(), 0, result, 0, s.size());
        result[result.length - 1] = x;
        Arrays.sort(result);
        return new IntArraySet(result, false);
    }

    /**
     * For [1, 3, 5] and [3, 4] the count is 4 and the merge gives [1, 3, 4, 5].
     */
    public static IntArraySet union(final IntArraySet s1, final IntArraySet s2) {
        return new IntArraySet(union(s1.s, s2.s, countunion(s1.s, s2.s)), false);
    }

    /**
     * Elements of s1 absent from s2: [1, 3, 5] minus [3, 4] gives [1, 5].
     */
    public static IntArraySet diff(final IntArraySet s1, final IntArraySet s2) {
        return new IntArraySet(diff(s1.s, s2.s, countdiff(s1.s, s2.s)), false);
    }

    public static boolean issubset(final IntArraySet s1, final IntArraySet s2) {
        return issubset(s1.s, s2.s);
    }

    /**
     * Compares only the common prefix, element by element; when one set is a prefix of the other,
     * or they are equal, it returns 0 whatever the sizes.
     */
    public static int compare(final IntArraySet s1, final IntArraySet s2) {
        return compare(s1.s, s2.s);
    }

    public static boolean overlap(final IntArraySet s1, final IntArraySet s2) {
        return overlap(s1.s, s2.s);
    }

    public static int numoverlap(final IntArraySet s1, final IntArraySet s2) {
        return countintersect(s1.s, s2.s);
    }

    /**
     * Binary search relies on the ascending order of s.
     */
    public static boolean contains(final IntArraySet s, final int x) {
        return Arrays.binarySearch(s.s, x) >= 0;
    }

    /**
     * A merge walk: advance the side with the smaller value, and count a match when both sides are
     * equal.
     */
    private static int countintersect(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0, count = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                index1++;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                count++;
                index1++;
                index2++;
            }
        }
        return count;
    }

    /**
     * Counts each merged value once, then adds the tail of whichever array is left over.
     */
    private static int countunion(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0, count = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                count++;
                index1++;
            } else if (s1[index1] > s2[index2]) {
                count++;
                index2++;
            } else {
                count++;
                index1++;
                index2++;
            }
        }
        if (index1 < s1.length) {
            count += s1.length - index1;
        } else if (index2 < s2.length) {
            count += s2.length - index2;
        }
        return count;
    }

    /**
     * Counts s1 values that s2 lacks; once s2 runs out, all remaining s1 values count.
     */
    private static int countdiff(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0, count = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                count++;
                index1++;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                index1++;
                index2++;
            }
        }
        if (index1 < s1.length) {
            count += s1.length - index1;
        }
        return count;
    }

    /**
     * n must equal the count from countintersect so that the result has no unused zero slots.
     */
    private static int[] intersect(final int[] s1, final int[] s2, final int n) {
        int index1 = 0, index2 = 0, index3 = 0;
        final int[] result = new int[n];
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                index1++;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                result[index3] = s1[index1];
                index1++;
                index2++;
                index3++;
            }
        }
        return result;
    }

    /**
     * The same walk as countunion, writing the values it counted; the leftover tail is copied in
     * bulk.
     */
    private static int[] union(final int[] s1, final int[] s2, final int n) {
        int index1 = 0, index2 = 0, index3 = 0;
        final int[] result = new int[n];
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                result[index3] = s1[index1];
                index1++;
                index3++;
            } else if (s1[index1] > s2[index2]) {
                result[index3] = s2[index2];
                index2++;
                index3++;
            } else {
                result[index3] = s1[index1];
                index1++;
                index2++;
                index3++;
            }
        }
        if (index1 < s1.length) {
            System.arraycopy(s1, index1, result, index3, s1.length - index1);
        } else if (index2 < s2.length) {
            System.arraycopy(s2, index2, result, index3, s2.length - index2);
        }
        return result;
    }

    private static int[] diff(final int[] s1, final int[] s2, final int n) {
        int index1 = 0, index2 = 0, index3 = 0;
        final int[] result = new int[n];
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                result[index3] = s1[index1];
                index1++;
                index3++;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                index1++;
                index2++;
            }
        }
        if (index1 < s1.length) {
            System.arraycopy(s1, index1, result, index3, s1.length - index1);
        }
        return result;
    }

    /**
     * Returns false as soon as an s1 value falls below the current s2 value, because ascending
     * order means it cannot appear later. [2, 5] is a subset of [1, 2, 3, 5], but [2, 4] fails at
     * 4.
     */
    private static boolean issubset(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                return false;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                index1++;
                index2++;
            }
        }
        return index1 >= s1.length;
    }

    private static int compare(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                return -1;
            } else if (s1[index1] > s2[index2]) {
                return 1;
            }
            index1++;
            index2++;
        }
        return 0;
    }

    /**
     * Stops at the first common value without counting the others.
     */
    private static boolean overlap(final int[] s1, final int[] s2) {
        int index1 = 0, index2 = 0;
        while (index1 < s1.length && index2 < s2.length) {
            if (s1[index1] < s2[index2]) {
                index1++;
            } else if (s1[index1] > s2[index2]) {
                index2++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public int[] getValues() {
        return s;
    }

    public boolean isEmpty() {
        return s.length == 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IntArraySet that = (IntArraySet) obj;
        // A hash mismatch rejects quickly, before the full array comparison.
        if (hashcode != that.hashcode) {
            return false;
        }
        return Arrays.equals(s, that.s);
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

    @Override
    public String toString() {
        return Arrays.toString(s);
    }
}
