package com.fenrevel.library.jaddatamaker.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

public final class Indexing {

private Indexing() {
    // prevent instantiation
}

/**
 * Returns an array of {@code int} whose values consist of the sequence `start..end` (including both boundaries)
 * @return a new array of length {@code end - start + 1}
 */
public static int[] rangeArray(int start, int end) {
    // Negative lengths are clamped, so end < start gives an empty array; rangeArray(3, 5) gives
    // {3, 4, 5}.
    int[] result = new int[Math.max((end - start + 1), 0)];
    for (int i = 0; i < result.length; i++) {
        result[i] = start + i;
    }
    return result;
}

/**
 * Returns a read-only {@link List} of {@link Integer} whose values consist of the sequence
 * `start..end` (including both boundaries)
 * @return a new list of size {@code end - start + 1}
 */
public static List<Integer> rangeList(int start, int end) {
    // Nothing is stored and values are computed on access. set and add come from AbstractList,
    // which throws UnsupportedOperationException.
    return new AbstractList<Integer>() {
        @Override
        public Integer get(final int index) {
            final int ret = start + index;
            // Rejects index < 0 as well as index >= size.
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

public static ArrayList<Integer> rangeArrayList(int start, int end) {
    // The capacity throws IllegalArgumentException when end < start - 1; end == start - 1 yields
    // an empty list.
    final ArrayList<Integer> list = new ArrayList<>(end - start + 1);
    for (int i = start; i <= end; i++) {
        list.add(i);
    }
    return list;
}

/**
 * Randomly select n items from values. Choices are i.i.d. inside n and values
 * @param values from which samples are generated
 * @param n size of generated array
 * @return array of length n with values from values
 */
public static int[] resample(final int[] values, final int n) {
    // Unseeded, so each call differs. With n > 0, an empty values array throws
    // IllegalArgumentException from nextInt(0).
    final SplittableRandom r = new SplittableRandom();
    int[] result = new int[n];
    for (int i = 0; i < result.length; i++) {
        result[i] = values[r.nextInt(values.length)];
    }
    return result;
}

/**
 * Randomly select n items from values. Choices are i.i.d. inside n and values. Set seed for initialization
 * @param values from which samples are generated
 * @param n size of generated array
 * @param seed seed for the random generator
 * @return array of length n with values from values
 */
public static int[] resample(final int[] values, final int n, long seed) {
    // The same seed and inputs always give the same result.
    final SplittableRandom r = new SplittableRandom(seed);
    int[] result = new int[n];
    for (int i = 0; i < result.length; i++) {
        result[i] = values[r.nextInt(values.length)];
    }
    return result;
}

/**
 * Randomly select n items from values. Choices are i.i.d. inside n and values.
 * @param values from which samples are generated
 * @param n size of generated array
 * @param r random variable used in generation of the result
 * @return array of length n with values from values
 */
public static int[] resample(final int[] values, final int n, final SplittableRandom r) {
    int[] result = new int[n];
    for (int i = 0; i < result.length; i++) {
        result[i] = values[r.nextInt(values.length)];
    }
    return result;
}

/**
 * Randomly select n items from values. Choices are i.i.d. inside result and values.
 * @param values from which samples are generated
 * @param n number of generated values
 * @param r random variable used in generation of the result
 * @param result array in which the generated results are saved. Overwrites values between 0 and n
 * @return the given result array
 */
public static int[] resample(final int[] values, int[] result, final int n, final SplittableRandom r) {
    // Only result[0..n-1] is written, so result needs length >= n; later entries are left
    // untouched.
    for (int i = 0; i < n; i++) {
        result[i] = values[r.nextInt(values.length)];
    }
    return result;
}

/**
 * Restricted Random Permutations of indices: randomly fills the first n positions of values
 * @param values the array permuted in place
 * @param n number of leading positions to fill
 * @param r random generator
 */
private static int[] randPerm_inner(int[] values, int n, SplittableRandom r) {
    // Arrays of length 0 or 1 are returned unchanged, even when n is larger.
    if (values.length <= 1) {
        return values; // nothing to do
    }
    // After i steps, values[0..i-1] is a uniform draw without replacement. n must not exceed
    // values.length, or nextInt gets a non-positive bound and throws.
    for (int i = 0; i < n; i++) {
        // swap value i of "values" with a random value j in i..values.length-1
        int j = r.nextInt(values.length - i) + i;
        int tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }
    // The same array is returned, permuted in place.
    return values;
}

/**
 * Randomly commute elements inside values
 * @param values Must be set of possible values before function called. Will be commuted so
 *               final configuration has random place
 * @return Commutated set of different elements
 */
public static int[] randPerm(int[] values) {
    // n = values.length shuffles the whole array.
    return randPerm_inner(values, values.length, new SplittableRandom());
}

/**
 * Randomly commute elements inside values
 * @param values Must be set of possible values before function called. Will be commuted so
 *               final configuration has random place
 * @param r {@link SplittableRandom} used to place elements
 * @return Commutated set of different elements
 */
public static int[] randPerm(int[] values, SplittableRandom r) {
    return randPerm_inner(values, values.length, r);
}

/**
 * Randomly commute elements inside values
 * @param values Must be set of possible values before function called. Will be commuted so
 *               final configuration has random place
 * @param n number of leading positions to fill randomly
 * @return Commutated set of different elements
 */
public static int[] randPerm(int[] values, int n) {
    return randPerm_inner(values, n, new SplittableRandom());
}

/**
 * Randomly commute elements inside values
 * @param values Must be set of possible values before function called. Will be commuted so
 *               final configuration has random place
 * @param n number of leading positions to fill randomly
 * @param seed seed for generation
 * @return Commutated set of different elements
 */
public static int[] randPerm(int[] values, int n, long seed) {
    return randPerm_inner(values, n, new SplittableRandom(seed));
}

/**
 * Randomly commute elements inside values
 * @param values Must be set of possible values before function called. Will be commuted so
 *               final configuration has random place
 * @param n number of leading positions to fill randomly
 * @param r {@link SplittableRandom} used to place elements
 * @return Commutated set of different elements
 */
public static int[] randPerm(int[] values, int n, SplittableRandom r) {
    return randPerm_inner(values, n, r);
}

/**
 * Gets at a subset of x
 * @param x values from which subset is extracted
 * @param indices of the values which construct the subset array
 * @return Subset of elements in x at indices.
 */
public static double[] getSubset(double[] x, int[] indices) {
    // indices may repeat and come in any order; each must be a valid index into x.
    double[] result = new double[indices.length];
    for (int i = 0; i < indices.length; i++) {
        result[i] = x[indices[i]];
    }
    return result;
}

/**
 * Gets at a subset of x
 * @param x values from which subset is extracted
 * @param indices indices into x; only positions start..end (inclusive) are used
 * @return Subset of elements in x
 */
public static double[] getSubset(double[] x, int[] indices, int start, int end) {
    // end is inclusive: start 2, end 4 reads indices[2], indices[3] and indices[4].
    double[] result = new double[end - start + 1];
    for (int i = 0; i < result.length; i++) {
        result[i] = x[indices[i + start]];
    }
    return result;
}

/**
 * Extracts an array of values from x which have indices in an interval
 * @param x from which array is build
 * @param start index of first element
 * @param end index of last element in interval; included in array.
 * @return Subset of elements in x in interval
 */
public static double[] getSubset(double[] x, int start, int end) {
    double[] result = new double[end - start + 1];
    if (result.length >= 0) {
        // Copies x[start..end], e.g. start 1, end 3 copies three values. end < start - 1 makes the
        // size negative and throws NegativeArraySizeException.
        System.arraycopy(x, 0 + start, result, 0, result.length);
    }
    return result;
}
}
