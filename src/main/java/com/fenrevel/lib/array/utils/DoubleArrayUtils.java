/*
 * Static helpers that convert, slice, gather, flatten and trim primitive double arrays; the
 * array-returning ones allocate a new result, and trimNaN is what MetricData uses to drop
 * non-finite bootstrap values.
 */
package com.fenrevel.lib.array.utils;

import java.util.Arrays;
import java.util.List;

public class DoubleArrayUtils {

    public static String[] mapToString(double[] values) {
        String[] res = new String[values.length];
        for (int i = 0; i < res.length; i++)
            res[i] = String.valueOf(values[i]);
        return res;
    }

    public static double[] listToArray(List<Double> list) {
        double[] array = new double[list.size()];
        int cnt = 0;
        for (double v : list)
            array[cnt++] = v;
        return array;
    }

    /**
     * The end is clamped to the array length, so slice(a, 2, 99) on five elements returns a[2..4];
     * a start beyond the clamped end still makes copyOfRange throw.
     */
    public static double[] slice(double[] array, int start, int end){
        return Arrays.copyOfRange(array, start, Math.min(array.length, end));
    }

    /**
     * Row width comes from the first row: every row must hold at least that many values, and any
     * extra values are dropped, so {{1,2},{3,4}} becomes {1,2,3,4}.
     */
    public static double[] flatten(double[][] values) {

        if (values.length == 0)
            return new double[0];

        int n = values.length;
        int m = values[0].length;
        double[] flat = new double[n * m];

        for (int i = 0; i < values.length; i++)
            System.arraycopy(values[i], 0, flat, i * m, m);

        return flat;
    }


    public static double[] project(double[] array, int[] indices) {
        final double[] mappedData = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            mappedData[i] = array[indices[i]];
        }

        return mappedData;
    }


    /**
     * An empty array counts as binary.
     */
    public static boolean isBinary(double[] array) {
        for (int i = 0; i < array.length; i++) {
            if ((array[i] != 0.0) && (array[i] != 1.0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Removes non-finite values (NaN and infinities) from the beginning and the end of an array
     */
    public static double[] trimNaN(double[] values){
        int start = 0;
        int end = values.length;

        // Both loops stop when the ends meet, so an all-non-finite input yields an empty array;
        // interior non-finite values stay, e.g. {NaN,1,NaN,2,Inf} becomes {1,NaN,2}.
        while (start < end && !Double.isFinite(values[start])){
            start++;
        }

        while (end > start && !Double.isFinite(values[end-1])){
            end--;
        }

        int n = end - start;
        double[] result = new double[n];
        System.arraycopy(values, start, result, 0, n);

        return result;
    }
}
