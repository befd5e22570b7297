/*
 * Computes a principal component analysis of a Dataset and offers small checks over double arrays.
 * PCA dummy-encodes the dataset's variables and centers the sample arrays. It then takes an SVD of
 * the scaled centered matrix and projects the centered data on the right singular vectors. The
 * leading scores and their variance fractions are returned in a PCAResult. The sum and constancy
 * helpers are independent of PCA.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.datavec.variable.util.VariableUtils;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

public final class LinearAlgebraUtils {

    private LinearAlgebraUtils() {
    }

    /**
     * Holds the arrays it is given without copying them, and the getters return those same arrays,
     * so a change made through one holder is seen by every holder.
     */
    public static class PCAResult {

        private final double[][] signals;
        private final double[] variance;

        public PCAResult(double[][] signals, double[] variance) {
            this.signals = signals;
            this.variance = variance;
        }

        /**
         * Signals[samples][components]
         *
         * @return the PCA signals (or scores)
         */
        public double[][] getSignals() {
            return signals;
        }

        public double[] getExplainedVariance() {
            return variance;
        }
    }

    /**
     * @param d that may contain categorical variables
     * @return Principal Component Analysis results which should be interpreted as follows. result.getSignals()[i][j]
     *         contains the value for the jth eigensignal in the ith sample.
     */
    public static PCAResult PCA(Dataset d) {

        int nsamples = d.getNumSamples();

        Variable[] encodedVariables = VariableTransformer.dummyVars().encodeVariables(d.variablesRef());
        final double[][] centereddata = DataProcessing.center(VariableUtils.asSampleArrays(encodedVariables));

        // Number of components kept: with at most as many samples as encoded columns only
        // nsamples-1 are kept, otherwise one per column. For example, 5 samples and 10 columns
        // give 4, and 100 samples and 3 columns give 3.
        final int signaldims = nsamples <= encodedVariables.length ? nsamples - 1 : encodedVariables.length;

        // Scaling by 1/sqrt(nsamples-1) makes each squared singular value equal the variance of
        // the data along that component.
        final RealMatrix Y = new Array2DRowRealMatrix(centereddata, true).
                scalarMultiply(1.0 / Math.sqrt(nsamples - 1));

        final SingularValueDecomposition svd = new SingularValueDecomposition(Y);

        final RealMatrix data = new Array2DRowRealMatrix(centereddata, true).transpose();
        //the eigenvectors are stored in each column!!!
        final RealMatrix PC = svd.getV();
        // Equals the centered matrix times V, so row i holds the scores of row i of the centered
        // data on every component.
        final RealMatrix signals = PC.transpose().multiply(data).transpose();

        final RealMatrix S = svd.getS();
        final double[] variance = new double[signaldims];
        double totalvariance = 0;
        for (int i = 0; i < variance.length; i++) {
            // Commons Math returns singular values in non-increasing order, so the kept entries
            // are the largest variances.
            variance[i] = S.getEntry(i, i) * S.getEntry(i, i);
            totalvariance += variance[i];
        }
        for (int i = 0; i < variance.length; i++) {
            // Turns the variances into fractions of the kept total. If every kept singular value
            // is zero, this divides zero by zero and gives NaN.
            variance[i] = variance[i] / totalvariance;
        }
        return new PCAResult(signals.getSubMatrix(0, signals.getRowDimension() - 1, 0, signaldims - 1).getData(), variance);
    }

    public static double sum(final double[] data) {
        double s = 0.0;
        for (double d : data) {
            s += d;
        }
        return s;
    }

    /**
     * Compares with !=, so an array containing NaN is never constant, while an empty array always
     * is.
     */
    public static boolean isConstant(double[] array) {
        if (array.length == 0) {
            return true;
        }
        final double val = array[0];
        for (int i = 1; i < array.length; i++) {
            if (val != array[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isConstantColumn(double[][] array, int col) {
        if (array.length == 0) {
            return true;
        }
        final double val = array[0][col];
        for (int i = 1; i < array.length; i++) {
            if (val != array[i][col]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isConstantRow(double[][] array, int row) {
        if (array.length == 0) {
            return true;
        }
        final double val = array[row][0];
        for (int i = 1; i < array[row].length; i++) {
            if (val != array[row][i]) {
                return false;
            }
        }
        return true;
    }
}
