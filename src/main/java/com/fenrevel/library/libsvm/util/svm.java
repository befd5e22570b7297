package com.fenrevel.library.libsvm.util;

import com.fenrevel.library.libsvm.kernel.Kernel;

import org.apache.commons.math3.util.FastMath;

/**
 * Prediction with a trained svm_model.
 */
public class svm {

    /**
     * Fills dec_values and returns the prediction. One-class and regression models write one
     * value; classification writes nr_class*(nr_class-1)/2 values in pair order (0,1), (0,2), ...,
     * (1,2), ... and returns the label with most one-vs-one votes (ties go to the lower index).
     */
    public double svm_predict_values(svm_model model, double[] x, double[] dec_values) {
        int svm_type = model.param.svm_type;
        if (svm_type == 2 || svm_type == 3 || svm_type == 4) { // ONE_CLASS, EPSILON_SVR, NU_SVR
            double[] sv_coef = model.sv_coef[0];
            double sum = 0;
            for (int i=0; i < model.l; i++) {
                sum += sv_coef[i] * Kernel.kernelValue(x, model.SV[i], model.param);
            }
            sum -= model.rho[0];
            dec_values[0] = sum;

            if (svm_type == 2) {
                return (sum > 0) ? 1 : -1;
            }
            return sum;
        }

        int nr_class = model.nr_class;
        int l = model.l;

        double[] kvalue = new double[l];
        for (int i=0; i < l; i++) {
            kvalue[i] = Kernel.kernelValue(x, model.SV[i], model.param);
        }

        // Support vectors are grouped by class; start[i] is the first one of class i.
        int[] start = new int[nr_class];
        start[0] = 0;
        for (int i=1; i < nr_class; i++) {
            start[i] = start[i-1] + model.nSV[i-1];
        }

        int[] vote = new int[nr_class];

        int p = 0;
        for (int i=0; i < nr_class; i++) {
            for (int j=i+1; j < nr_class; j++) {
                double sum = 0;
                int si = start[i];
                int sj = start[j];
                int ci = model.nSV[i];
                int cj = model.nSV[j];

                double[] coef1 = model.sv_coef[j-1];
                double[] coef2 = model.sv_coef[i];
                for (int k=0; k < ci; k++) {
                    sum += coef1[si+k] * kvalue[si+k];
                }
                for (int k=0; k < cj; k++) {
                    sum += coef2[sj+k] * kvalue[sj+k];
                }
                sum -= model.rho[p];
                dec_values[p] = sum;

                if (dec_values[p] > 0) {
                    ++vote[i];
                } else {
                    ++vote[j];
                }
                p++;
            }
        }

        int vote_max_idx = 0;
        for (int i=1; i < nr_class; i++) {
            if (vote[i] > vote[vote_max_idx]) {
                vote_max_idx = i;
            }
        }
        return model.label[vote_max_idx];
    }

    public double svm_predict(svm_model model, double[] x) {
        int nr_class = model.nr_class;
        int svm_type = model.param.svm_type;
        double[] dec_values;
        if (svm_type == 2 || svm_type == 3 || svm_type == 4) { // ONE_CLASS, EPSILON_SVR, NU_SVR
            dec_values = new double[1];
        } else {
            dec_values = new double[nr_class*(nr_class-1)/2];
        }
        return svm_predict_values(model, x, dec_values);
    }

    /**
     * Fills prob_estimates (one entry per class, in model.label order) and returns the label with
     * the highest probability. Without probA/probB, or for other than C_SVC/NU_SVC, this is
     * svm_predict and prob_estimates is left untouched.
     */
    public double svm_predict_probability(svm_model model, double[] x, double[] prob_estimates) {
        int svm_type = model.param.svm_type;
        if ((svm_type == 0 || svm_type == 1) && model.probA != null && model.probB != null) {
            int nr_class = model.nr_class;
            double[] dec_values = new double[nr_class*(nr_class-1)/2];
            svm_predict_values(model, x, dec_values);

            double min_prob = 1e-7;
            double[][] pairwise_prob = new double[nr_class][nr_class];

            int k = 0;
            for (int i=0; i < nr_class; i++) {
                for (int j=i+1; j < nr_class; j++) {
                    pairwise_prob[i][j] = Math.min(Math.max(sigmoid_predict(dec_values[k], model.probA[k], model.probB[k]), min_prob), 1-min_prob);
                    pairwise_prob[j][i] = 1 - pairwise_prob[i][j];
                    k++;
                }
            }
            if (nr_class == 2) {
                // Exact solution of the coupling problem for two classes.
                prob_estimates[0] = pairwise_prob[0][1];
                prob_estimates[1] = pairwise_prob[1][0];
            } else {
                multiclass_probability(nr_class, pairwise_prob, prob_estimates);
            }

            int prob_max_idx = 0;
            for (int i=1; i < nr_class; i++) {
                if (prob_estimates[i] > prob_estimates[prob_max_idx]) {
                    prob_max_idx = i;
                }
            }
            return model.label[prob_max_idx];
        }
        return svm_predict(model, x);
    }

    /**
     * Platt's sigmoid 1/(1+exp(A*f+B)), written so that exp never overflows.
     */
    public double sigmoid_predict(double decision_value, double A, double B) {
        double fApB = decision_value*A + B;
        if (fApB >= 0) {
            return FastMath.exp(-fApB) / (1.0 + FastMath.exp(-fApB));
        }
        return 1.0 / (1 + FastMath.exp(fApB));
    }

    /**
     * Pairwise coupling (method 2 of Wu, Lin and Weng, 2004). r[i][j] estimates P(class i | class
     * i or j), with r[i][j] + r[j][i] = 1. Minimises p'Qp subject to sum(p) = 1 and writes the k
     * class probabilities into p.
     */
    public void multiclass_probability(int k, double[][] r, double[] p) {
        int max_iter = Math.max(100, k);
        double[][] Q = new double[k][k];
        double[] Qp = new double[k];
        double eps = 0.005 / k;

        for (int t=0; t < k; t++) {
            p[t] = 1.0 / k;  // start from the uniform distribution
            Q[t][t] = 0;
            for (int j=0; j < t; j++) {
                Q[t][t] += r[j][t] * r[j][t];
                Q[t][j] = Q[j][t];
            }
            for (int j=t+1; j < k; j++) {
                Q[t][t] += r[j][t] * r[j][t];
                Q[t][j] = -r[j][t] * r[t][j];
            }
        }

        for (int iter=0; iter < max_iter; iter++) {
            // stopping condition: every (Qp)_t is within eps of p'Qp
            double pQp = 0;
            for (int t=0; t < k; t++) {
                Qp[t] = 0;
                for (int j=0; j < k; j++) {
                    Qp[t] += Q[t][j] * p[j];
                }
                pQp += p[t] * Qp[t];
            }
            double max_error = 0;
            for (int t=0; t < k; t++) {
                double error = Math.abs(Qp[t] - pQp);
                if (error > max_error) {
                    max_error = error;
                }
            }
            if (max_error < eps) {
                break;
            }

            for (int t=0; t < k; t++) {
                double diff = (-Qp[t] + pQp) / Q[t][t];
                p[t] += diff;
                pQp = (pQp + diff*(diff*Q[t][t] + 2*Qp[t])) / (1+diff) / (1+diff);
                for (int j=0; j < k; j++) {
                    Qp[j] = (Qp[j] + diff*Q[t][j]) / (1+diff);
                    p[j] /= (1+diff);
                }
            }
        }
    }
}
