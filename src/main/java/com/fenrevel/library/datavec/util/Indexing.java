/*
 * Static helpers for integer ranges, picking elements by position and random sampling over arrays
 * and lists. The range methods either fill arrays and ArrayLists, or return AbstractList views
 * that compute each element from start and step when it is read. The subArray and getSubset
 * families gather elements by lists of positions, and the complement methods remove positions or
 * values. Sampling methods draw with replacement through SplittableRandom, while every randPerm
 * overload shuffles the given array in place through one shared partial Fisher-Yates routine.
 */
package com.fenrevel.library.datavec.util;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.SplittableRandom;
import java.util.stream.Collectors;

public final class Indexing {
    private Indexing() {
    }

    /**
     * Builds start..end inclusive. When end is below start the length is clamped to zero, so
     * rangeArray(5, 3) is empty and rangeArray(2, 4) is {2, 3, 4}.
     */
    public static int[] rangeArray(final int start, final int end) {
        final int[] result;
        result = new int[Math.max(end - start + 1, 0)];
        for (int i = 0; i < result.length; i++) {
            result[i] = start + i;
        }
        return result;
    }

    /**
     * Returns a read-only view computed on access instead of a stored list: get(i) is start + i,
     * so start 10 gives get(2) = 12, and any index landing outside start..end throws. Mutators are
     * inherited from AbstractList and throw UnsupportedOperationException.
     */
    public static List<Integer> rangeList(final int start, final int end) {
        return new AbstractList<Integer>() {
            @Override
            public Integer get(final int index) {
                final int ret = start + index;
                if (ret > end || ret < start) {
                    throw new IndexOutOfBoundsException();
                }
                return start + index;
            }

            @Override
            public int size() {
                return end - start + 1;
            }
        };
    }

    /**
     * Builds the same inclusive range as a mutable ArrayList, presized to end - start + 1 entries.
     */
    public static ArrayList<Integer> rangeArrayList(final int start, final int end) {
        final ArrayList<Integer> list = new ArrayList<Integer>(end - start + 1);
        for (int i = start; i <= end; i++) {
            list.add(i);
        }
        return list;
    }

    /**
     * Lazy stepped range start, start + step, ... up to end. Size is the ceiling of the inclusive
     * span over step, so (0, 5, 2) has ceil(6 / 2) = 3 elements: 0, 2, 4.
     */
    public static List<Integer> rangeList(final int start, final int end, final int step) {
        return new AbstractList<Integer>() {
            @Override
            public Integer get(final int index) {
                final int ret = start + index * step;
                if (ret > end || ret < start) {
                    throw new IndexOutOfBoundsException();
                }
                return ret;
            }

            @Override
            public int size() {
                return (int) Math.max(0, Math.ceil((double) (end - start + 1) / step));
            }
        };
    }

    public static List<Double> rangeList(final int start, final int end, final double step) {
        // Size counts the values start + k * step that do not exceed end, evaluated in floating
        // point.
        return new AbstractList<Double>() {
            @Override
            public Double get(final int index) {
                final double ret = start + index * step;
                if (ret > end || ret < start) {
                    throw new IndexOutOfBoundsException();
                }
                return ret;
            }

            @Override
            public int size() {
                // For (0, 1, 0.25) this is floor(1 / 0.25) + 1 = 5 values: 0, 0.25, 0.5, 0.75, 1.
                return (int) Math.max(0, Math.floor((end - start) / step) + 1);
            }
        };
    }

    /**
     * Gathers oldarray at each listed position, in list order, so a repeated index repeats its
     * value; an index outside oldarray throws ArrayIndexOutOfBoundsException.
     */
    public static double[] subArray(final double[] oldarray, final int[] indices) {
        final double[] newarray = new double[indices.length];
        int i = 0;
        for (final int index : indices) {
            newarray[i++] = oldarray[index];
        }
        return newarray;
    }

    public static int[] subArray(final int[] oldarray, final int[] indices) {
        final int[] newarray = new int[indices.length];
        int i = 0;
        for (final int index : indices) {
            newarray[i++] = oldarray[index];
        }
        return newarray;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] subArray(final T[] oldarray, final int[] indices) {
        // Reflection creates the result with oldarray's runtime component type, so a String[]
        // input yields a real String[] and not an Object[] that would fail the cast at the call
        // site.
        final T[] newarray = (T[]) Array.newInstance(oldarray.getClass().getComponentType(), indices.length);
        int i = 0;
        for (final int index : indices) {
            newarray[i++] = oldarray[index];
        }
        return newarray;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] subArray(final T[] oldarray, final List<Integer> indices) {
        final T[] newarray = (T[]) Array.newInstance(oldarray.getClass().getComponentType(), indices.size());
        int i = 0;
        for (final int index : indices) {
            newarray[i++] = oldarray[index];
        }
        return newarray;
    }

    /**
     * Writes into a caller-supplied array, which must have at least indices.size() slots, and
     * returns that same array.
     */
    public static <T> T[] subArray(final T[] oldarray, final T[] newarray, final List<Integer> indices) {
        int i = 0;
        for (final int index : indices) {
            newarray[i++] = oldarray[index];
        }
        return newarray;
    }

    /**
     * Copies the cross product of the chosen rows and columns: newarray[i][j] takes
     * oldarray[rows[i]][cols[j]], so newarray must be at least rows.size() by cols.size().
     */
    public static <T> T[][] subArray(final T[][] oldarray, final T[][] newarray, final List<Integer> rows, final List<Integer> cols) {
        int i = 0, j = 0;
        for (final int r : rows) {
            j = 0;
            for (final int c : cols) {
                newarray[i][j] = oldarray[r][c];
                j++;
            }
            i++;
        }
        return newarray;
    }

    /**
     * Draws n values uniformly with replacement, using a freshly seeded generator on each call. An
     * empty values array makes nextInt(0) throw whenever n is positive.
     */
    public static int[] resample(final int[] values, final int n) {
        final SplittableRandom r = new SplittableRandom();
        final int[] result = new int[n];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[r.nextInt(values.length)];
        }
        return result;
    }

    /**
     * With a fixed seed, equal inputs always give the same sample.
     */
    public static int[] resample(final int[] values, final int n, final long seed) {
        final SplittableRandom r = new SplittableRandom(seed);
        final int[] result = new int[n];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[r.nextInt(values.length)];
        }
        return result;
    }

    public static int[] resample(final int[] values, final int n, final SplittableRandom r) {
        final int[] result = new int[n];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[r.nextInt(values.length)];
        }
        return result;
    }

    /**
     * Fills only the first n slots of result and leaves any later slots untouched.
     */
    public static int[] resample(final int[] values, final int[] result, final int n, final SplittableRandom r) {
        for (int i = 0; i < n; i++) {
            result[i] = values[r.nextInt(values.length)];
        }
        return result;
    }

    /**
     * Overwrites result when it already holds exactly n entries. Otherwise it appends n new draws
     * after whatever result already contains, so a list of size 3 asked for n = 5 ends with 8
     * entries.
     */
    public static List resample(final List values, final List result, final int n, final SplittableRandom r) {
        if (result.size() == n) {
            return resampleInplace(values, result, n, r);
        }
        for (int i = 0; i < n; i++) {
            result.add(values.get(r.nextInt(values.size())));
        }
        return result;
    }

    private static List resampleInplace(final List values, final List result, final int n, final SplittableRandom r) {
        for (int i = 0; i < n; i++) {
            result.set(i, values.get(r.nextInt(values.size())));
        }
        return result;
    }

    /**
     * Each value is drawn from min inclusive to max exclusive, which requires min < max; values
     * may repeat.
     */
    public static int[] randsample(final int min, final int max, final int n, final int[] result, final SplittableRandom r) {
        for (int i = 0; i < n; i++) {
            result[i] = r.nextInt(min, max);
        }
        return result;
    }

    /*
     * randPerm with Knuth shuffle
     * time complexity O(n)
     * in place solution
     */
    private static int[] randPerm_inner(final int[] values, final int n, final SplittableRandom r) {
        // Arrays of zero or one element are returned as they are, before n is used.
        if (values.length <= 1) {
            return values;
        }

        // After step i, positions 0..i hold a uniform random selection. An n smaller than the
        // length therefore leaves a random sample of n at the front and the rest unshuffled. An n
        // above the length drives the bound values.length - i down to zero, which nextInt rejects.
        for (int i = 0; i < n; i++) {
            final int j = r.nextInt(values.length - i) + i;
            final int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
        return values;
    }

    /**
     * Shuffles the caller's array in place and returns that same array.
     */
    public static int[] randPerm(final int[] values) {
        return randPerm_inner(values, values.length, new SplittableRandom());
    }

    public static int[] randPerm(final int[] values, final SplittableRandom r) {
        return randPerm_inner(values, values.length, r);
    }

    public static int[] randPerm(final int[] values, final int n) {
        return randPerm_inner(values, n, new SplittableRandom());
    }

    public static int[] randPerm(final int[] values, final int n, final long seed) {
        return randPerm_inner(values, n, new SplittableRandom(seed));
    }

    public static int[] randPerm(final int[] values, final int n, final SplittableRandom r) {
        return randPerm_inner(values, n, r);
    }

    /**
     * A read-only view over the array: later writes to values show through get.
     */
    public static List<Integer> asIntegerList(final int[] values) {
        return new AbstractList<Integer>() {
            @Override
            public Integer get(final int index) {
                return values[index];
            }

            @Override
            public int size() {
                return values.length;
            }
        };
    }

    /**
     * Unboxes each element, so a null entry throws NullPointerException.
     */
    public static int[] asIntArray(final List<Integer> values) {
        return values.stream().mapToInt(i -> i).toArray();
    }

    /*
     * get subsets of an array
     */
    public static double[] getSubset(final double[] x, final int[] indices) {
        final double[] result = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = x[indices[i]];
        }
        return result;
    }

    /**
     * Picks the positions indices[start..end], end inclusive. For start 1 and end 2 it reads
     * x[indices[1]] and x[indices[2]].
     */
    public static double[] getSubset(final double[] x, final int[] indices, final int start, final int end) {
        final double[] result = new double[end - start + 1];
        for (int i = 0; i < result.length; i++) {
            result[i] = x[indices[i + start]];
        }
        return result;
    }

    /**
     * Copies the contiguous slice x[start..end], with end inclusive.
     */
    public static double[] getSubset(final double[] x, final int start, final int end) {
        final double[] result = new double[end - start + 1];
        System.arraycopy(x, 0 + start, result, 0, result.length);
        return result;
    }

    /*
     * get subsets of an array
     * s.t. subset = X\indices
     */
    public static double[] getComplementarySubset(final double[] x, final int[] indices) {
        // Starts from every position 0..x.length-1 in ascending insertion order and drops the
        // positions listed in indices; duplicate or out-of-range indices just remove nothing.
        final LinkedHashSet<Integer> s = new LinkedHashSet<>(rangeList(0, x.length - 1));
        for (final int sample : indices) {
            s.remove(sample);
        }
        return getSubset(x, CollectionUtils.toIntArray(s));
    }

    /**
     * Unlike the double[] version, this works on values and not positions: it returns the distinct
     * elements of indices that occur nowhere in x, in HashSet iteration order.
     */
    public static int[] getComplementarySubset(final int[] x, final int[] indices) {
        final HashSet<Integer> s = Arrays.stream(indices).boxed().collect(Collectors.toCollection(HashSet::new));
        for (final int i : x) {
            s.remove(i);
        }
        return CollectionUtils.toIntArray(s);
    }

    /**
     * Appends every element of indices to out, then removes from out every element equal to one in
     * x, which also strips such entries that out held before the call.
     */
    public static void getComplementarySubset(final List x, final List indices, final List out) {
        out.addAll(indices);
        out.removeAll(x);

    }
}
