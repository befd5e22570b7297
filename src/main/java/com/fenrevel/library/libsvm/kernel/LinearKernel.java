/*
 * Computes the linear kernel, the plain dot product of two vectors, for stored rows by index or
 * for given vectors; the static form ignores param.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

public class LinearKernel extends Kernel {

    public LinearKernel(double[][] x) {
        super(x);
    }

    public double value(int i, int j) {
        return dot(x[i], x[j]);
    }

    public double value(double[] x, double[] y) {
        return dot(x,y);
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        return dot(x, y);
    }
}
