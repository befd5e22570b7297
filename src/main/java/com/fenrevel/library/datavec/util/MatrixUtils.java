/*
 * Helpers for double[][] matrices: fill one column from a VectorData, or allocate a zero-filled
 * x-by-y matrix.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.library.datavec.vector.VectorData;

public class MatrixUtils {

    /**
     * Reads one vector value per matrix row, at indices 0 to matrix.length-1.
     */
    public static void setColumn(double[][] matrix, int pos, VectorData vector) {
        for (int i = 0; i < matrix.length; i++) {
            matrix[i][pos] = vector.getValueAt(i);
        }
    }

    public static double[][] newDoubleMatrix(int x, int y) {
        double[][] matrix = new double[x][];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = new double[y];
        }
        return matrix;
    }
}
