/*
 * Copies one column of a row-major matrix into a new array, one entry per row.
 */
package com.fenrevel.library.math;

public class MatrixUtils {

    public static double[] pickColumn(double[][] matrix, int column) {
        double[] result = new double[matrix.length];
        for (int i = 0; i < matrix.length; i++)
            result[i] = matrix[i][column];
        return result;
    }
}
