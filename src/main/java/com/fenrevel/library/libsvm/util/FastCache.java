/*
 * Precomputes the whole l*l kernel matrix in the constructor; get_data then returns a stored row
 * and reports all len entries as filled.
 */
package com.fenrevel.library.libsvm.util;

import com.fenrevel.library.libsvm.kernel.Kernel;

/**
 * Holds the whole l*l kernel matrix, computed once at construction, so every column is always
 * complete.
 */
public class FastCache extends Cache {

    private final double[][] matrix;

    public FastCache(int l, Kernel kernel) {
        super(l);
        this.matrix = new double[l][l];
        for (int i=0; i < l; i++) {
            for (int j=0; j < l; j++) {
                matrix[i][j] = kernel.value(i, j);
            }
        }
    }

    public int get_data(int index, double[][] data, int len) {
        data[0] = matrix[index];
        return len;
    }

    public void swap_index(int i, int j) {
        if (i == j) {
            return;
        }
        // Swapping rows then columns keeps matrix[a][b] the kernel value of the points now at a
        // and b; after swap(0,2), [0][1] holds the old [2][1].
        double[] tmp = matrix[i]; matrix[i] = matrix[j]; matrix[j] = tmp;
        for (int k=0; k < l; k++) {
            double t = matrix[k][i]; matrix[k][i] = matrix[k][j]; matrix[k][j] = t;
        }
    }
}
