/*
 * Looks up kernel values already stored in the rows, where element 0 of a row gives the column to
 * read from another row.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

public class PrecomputedKernel extends Kernel {

    public PrecomputedKernel(double[][] x) {
        super(x);
    }

    public double value(int i, int j) {
        // x[j][0] is truncated to int and used as the column in row i; for example, x[j][0] = 3
        // returns x[i][3].
        return x[i][(int)(x[j][0])];
    }

    public double value(double[] x, double[] y) {
        return x[(int) y[0]];
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        return x[(int) y[0]];
    }
}
