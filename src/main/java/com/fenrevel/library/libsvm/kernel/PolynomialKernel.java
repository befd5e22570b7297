/*
 * Computes the polynomial kernel (gamma·⟨x,y⟩ + coef0)^degree. The instance methods use gamma,
 * coef0 and degree captured at construction, while the static form reads them from param on each
 * call.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

public class PolynomialKernel extends Kernel {

    private final double coef0;
    private final double gamma;
    private final int degree;

    public PolynomialKernel(double[][] x, svm_parameter param) {
        super(x);
        this.coef0 = param.coef0;
        this.gamma = param.gamma;
        this.degree = param.degree;
    }

    public double value(int i, int j) {
        return value(x[i], x[j]);
    }

    public double value(double[] x, double[] y) {
        // Example: gamma 0.5, dot 4, coef0 1 and degree 2 give (2 + 1)^2 = 9.
        return powi(gamma* dot(x, y) +coef0,degree);
    }

    public static double value(double[] x, double[] y, svm_parameter param) {
        return powi(param.gamma* dot(x, y) +param.coef0,param.degree);
    }
}
