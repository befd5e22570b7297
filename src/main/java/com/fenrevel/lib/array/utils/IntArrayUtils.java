package com.fenrevel.lib.array.utils;

import com.fenrevel.library.datavec.util.ArrayUtils;
import com.fenrevel.library.datavec.util.Indexing;

import java.util.Arrays;
import java.util.List;

public class IntArrayUtils {

    /**
     * Returns start..end-1.
     */
    public static int[] range(int start, int end) {
        return ArrayUtils.range(start, end);
    }

    public static boolean isSorted(int[] array) {
        for (int i = 1; i < array.length; i++)
            if (array[i - 1] > array[i])
                return false;
        return true;
    }

    public static int[] slice(int[] array, int start, int end) {
        // The end is clamped to the array length, as in DoubleArrayUtils.slice.
        return Arrays.copyOfRange(array, start, Math.min(array.length, end));
    }

    public static List<Integer> arrayToList(int[] array) {
        return Indexing.asIntegerList(array);
    }

    public static int[] listToArray(List<Integer> list) {
        return Indexing.asIntArray(list);
    }

    /**
     * Returns the numbers in [0, n) that are not in idx.
     */
    public static int[] diff(int n, int[] idx) {
        return ArrayUtils.complementaryIndices(n, idx);
    }
}
