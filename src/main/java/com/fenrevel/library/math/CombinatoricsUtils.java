package com.fenrevel.library.math;

public class CombinatoricsUtils {

    /**
     * Returns at most k tuples of the cartesian product of [0, n[0]) x ... x [0, n[m-1]), spread
     * evenly over the product in lexicographic order; all of them when k is at least the product.
     */
    public static int[][] getUniformCartesianProduct(int[] n, int k) {
        long total = 1;
        for (int size : n)
            total *= size;
        int rows = (int) Math.max(0, Math.min(k, total));
        int[][] result = new int[rows][n.length];
        for (int i = 0; i < rows; i++) {
            long rest = i * total / rows;
            for (int j = n.length - 1; j >= 0; j--) {
                result[i][j] = (int) (rest % n[j]);
                rest /= n[j];
            }
        }
        return result;
    }
}
