/*
 * Computes the Gaussian RBF kernel exp(-gamma·||x−y||²). For stored rows it expands ||x_i−x_j||²
 * as x_square[i] + x_square[j] − 2⟨x_i,x_j⟩, so each pair needs only one dot product.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

import org.apache.commons.math3.util.FastMath;

public class RBFKernel extends Kernel {
    private final double gamma;
    /**
     * x_square[i] is the squared norm of x[i]. It must stay aligned with x, which is why
     * swap_index swaps both arrays.
     */
    private final double[] x_square;

    public RBFKernel(double[][] x, svm_parameter param) {
        super(x);
        this.gamma = param.gamma;
        this.x_square = new double[x.length];
        for (int i=0; i < x_square.length; i++) {
            x_square[i] = dot(x[i], x[i]);
        }
    }

    public void swap_index(int i, int j) {
        super.swap_index(i, j);
        double tmp = x_square[i]; x_square[i] = x_square[j]; x_square[j] = tmp;
    }

    public double value(int i, int j) {
        return FastMath.exp(-gamma * (x_square[i] + x_square[j] - 2 * dot(x[i], x[j])));
    }

    public double value(double[] x, double[] y) {
        double sum = 0;
        for (int i=0; i < x.length; i++) {
            double d = x[i] - y[i];
            sum += d*d;
        }
        return FastMath.exp(-gamma * sum);
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        double sum = 0;
        for (int i=0; i < x.length; i++) {
            double d = x[i] - y[i];
            sum += d*d;
        }
        return FastMath.exp(-param.gamma * sum);
    }
}
