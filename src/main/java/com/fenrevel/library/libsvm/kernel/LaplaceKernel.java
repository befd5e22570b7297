/*
 * Laplace kernel exp(-gamma * L1 distance); the instance copies gamma from the parameters once,
 * while the static form reads param.gamma on each call.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

import org.apache.commons.math3.util.FastMath;

public class LaplaceKernel extends Kernel {
    private final double gamma;

    public LaplaceKernel(double[][] x, svm_parameter param) {
        super(x);
        this.gamma = param.gamma;
    }

    public double value(int i, int j) {
        // The indices select rows of the x array held by the Kernel base.
        return value(x[i], x[j]);
    }

    /**
     * Computes exp(-gamma*|x-y|_1). For example, (1,0) and (0,1) give exp(-2*gamma).
     */
    public double value(double[] x, double[] y) {
        return FastMath.exp(-gamma * l1(x, y));
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        return FastMath.exp(-param.gamma * l1(x, y));
    }

    /**
     * Walks x's length, so y must be at least as long.
     */
    private static double l1(double[] x, double[] y) {
        // Identical vectors give a distance of 0 and so a kernel value of 1.
        double sum = 0;
        for (int i=0; i < x.length; i++) {
            sum += Math.abs(x[i] - y[i]);
        }
        return sum;
    }
}
