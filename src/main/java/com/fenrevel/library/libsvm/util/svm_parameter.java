package com.fenrevel.library.libsvm.util;

import java.io.Serializable;

/**
 * SVM settings. Only the fields read by prediction and by QMatrix are kept.
 */
public class svm_parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    // 0 C_SVC, 1 NU_SVC, 2 ONE_CLASS, 3 EPSILON_SVR, 4 NU_SVR
    public int svm_type;
    // 0 linear, 1 poly, 2 rbf, 3 sigmoid, 4 precomputed, 5 laplace
    public int kernel_type;
    public int degree;        // for poly
    public double gamma;      // for poly/rbf/sigmoid/laplace
    public double coef0;      // for poly/sigmoid
    public double cache_size; // in MB
    public int probability;   // 1 if the model was trained for probability estimates

    public svm_parameter() {
    }
}
