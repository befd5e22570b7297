/*
 * Holds a private copy of the training rows and defines kernel evaluation over them. Subclasses
 * compute value(i, j) between stored rows by index and value(x, y) between any two vectors. The
 * static kernelValue dispatches one evaluation on param.kernel_type without building an instance.
 */
package com.fenrevel.library.libsvm.kernel;

import com.fenrevel.library.libsvm.util.svm_parameter;

import java.util.Arrays;

//
// Kernel evaluation
//
// the static method kernelValue is for doing single kernel evaluation
// the constructor of Kernel prepares to calculate the l*l kernel matrix
//
public abstract class Kernel {

    protected final double[][] x;

    /**
     * Copies every row, so later changes to the caller's arrays don't alter kernel values, and
     * swap_index here doesn't reorder the caller's outer array.
     */
    public Kernel(double[][] x_) {
        this.x = new double[x_.length][];
        for (int i=0; i < x.length; i++) {
            this.x[i] = Arrays.copyOf(x_[i], x_[i].length);
        }
    }

    public abstract double value(int i, int j);

    public abstract double value(double[] x, double[] y);

    public void swap_index(int i, int j)
    {
        // Swaps row references only; a subclass that keeps per-row data must swap that too.
        double[] tmp = x[i]; x[i] = x[j]; x[j] = tmp;
    }

    /**
     * Loops over x.length, so y must be at least as long as x; any extra entries of y are ignored.
     */
    protected static double dot(double[] x, double[] y) {
        double sum = 0;
        for (int i=0; i < x.length; i++) {
            sum += x[i] * y[i];
        }
        return sum;
    }

    protected static double powi(double base, int exp) {
        switch(exp) {
            case 1: return base;
            case 2: return base*base;
            case 3: return base*base*base;
            case 4: {
                double base2 = base * base;
                return base2 * base2;
            }
            case 5: {
                double base2 = base * base;
                return base2 * base2 * base;
            }
            case 6: {
                double base2 = base * base;
                return base2 * base2 * base2;
            }
            case 7: {
                double base2 = base * base;
                return base2 * base2 * base2 * base;
            }
            case 8: {
                double base2 = base * base;
                double base4 = base2 * base2;
                return base4 * base4;
            }
            // Binary exponentiation for other exponents: exp 10 (binary 1010) multiplies result by
            // base^2 and then by base^8, and exp 0 returns 1.
            default: {
                double result = 1;
                while (exp != 0) {
                    if ((exp & 1) != 0) {
                        result *= base;
                    }
                    exp >>= 1;
                    base *= base;
                }
                return result;
            }
        }
    }

    /**
     * Types 0 to 5 map to linear, polynomial, RBF, sigmoid, precomputed and Laplace. Any other
     * value throws IllegalArgumentException, or an AssertionError first when assertions are
     * enabled.
     */
    public static double kernelValue(double[] x, double[] y, svm_parameter param) {
        switch (param.kernel_type) {
            case 0:
                return LinearKernel.value(x, y, param);
            case 1:
                return PolynomialKernel.value(x, y, param);
            case 2:
                return RBFKernel.value(x, y, param);
            case 3:
                return SigmoidKernel.value(x, y, param);
            case 4:
                return PrecomputedKernel.value(x, y, param);
            case 5:
                return LaplaceKernel.value(x, y, param);
            default:
                assert false;
                throw new IllegalArgumentException("Kernel type not supported");
        }
    }
}
