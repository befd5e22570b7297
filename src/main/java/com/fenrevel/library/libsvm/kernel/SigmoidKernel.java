/*
 * Computes the sigmoid kernel tanh(gamma·⟨x,y⟩ + coef0). The instance methods use gamma and coef0
 * fixed at construction, while the static form reads them from param on each call.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

public class SigmoidKernel extends Kernel {

    private final double coef0;
    private final double gamma;

    public SigmoidKernel(double[][] x, svm_parameter param) {
        super(x);
        this.coef0 = param.coef0;
        this.gamma = param.gamma;
    }

    public double value(int i, int j) {
        // The result always lies within [-1, 1].
        return Math.tanh(gamma* dot(x[i], x[j]) + coef0);
    }

    public double value(double[] x, double[] y) {
        return Math.tanh(gamma* dot(x, y) + coef0);
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        return Math.tanh(param.gamma*dot(x,y)+param.coef0);
    }
}
