/*
 * Fills missing entries and rescales numeric data held as raw arrays, single Variables and single
 * Samples. A value counts as missing when Double.isFinite rejects it, so both NaN and infinities
 * are replaced. The array overloads write into the array passed in and return that same array. The
 * Variable and Sample overloads return a result built from a new SimpleVectorData and the
 * original's metadata. The Variable[] overloads swap elements of the given array for such results.
 * Means and standard deviations are either passed in or computed with DescriptiveStatisticsUtils.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.List;

/**
 * Data processing methods
 *
 */
public final class DataProcessing {

    private DataProcessing() {
        // Nothing to do here.
    }

    /**
     * Replaces each NaN or infinite entry with value in place. For example, {1, NaN, -Inf} with 0
     * becomes {1, 0, 0}.
     */
    public static double[] impute(double[] data, double value) {
        int nsamples = data.length;

        for (int i = 0; i < nsamples; i++) {
            double cur = data[i];
            if (!Double.isFinite(cur)) {
                data[i] = value;
            }
        }

        return data;
    }

    /**
     * Starts from getDataCopy and overwrites only the non-finite positions. The result is made by
     * data.create with the original metadata.
     */
    public static Variable impute(Variable data, double value) {
        int nsamples = data.getNumSamples();
        double[] newdata = data.getDataCopy();

        for (int i = 0; i < nsamples; i++) {
            double cur = data.getValueAt(i);
            if (!Double.isFinite(cur)) {
                newdata[i] = value;
            }
        }
        return data.create(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * value is indexed by variable position, so it needs at least getNumVars entries. Finite
     * entries keep their values.
     */
    public static Sample impute(Sample data, double[] value) {
        int nvars = data.getNumVars();
        double[] newdata = data.getDataCopy();

        for (int i = 0; i < nvars; i++) {
            double cur = data.getValueAt(i);
            if (!Double.isFinite(cur)) {
                newdata[i] = value[i];
            }
        }
        return new Sample(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * Row i is a sample and column j is a variable. The column count comes from row 0, so an empty
     * outer array throws ArrayIndexOutOfBoundsException, a shorter row throws, and extra columns
     * in a longer row are left untouched.
     */
    public static double[][] impute(double[][] data, double[] values) {
        int nsamples = data.length;
        int nvars = data[0].length;

        for (int i = 0; i < nsamples; i++) {
            for (int j = 0; j < nvars; j++) {
                if (!Double.isFinite(data[i][j])) {
                    data[i][j] = values[j];
                }
            }
        }

        return data;
    }

    /**
     * NOTE: SIDE-EFFECT - data matrix is modified.
     *
     * @param data      [nsamples][nvars]
     * @param values    [k]
     * @param variables [k]
     * @return inputted data
     */
    public static double[][] impute(final double[][] data,
                                    final double[] values,
                                    final int[] variables) {
        int nsamples = data.length;

        for (int i = 0; i < nsamples; i++) {
            // k moves through values in step with variables, so values[k] fills column
            // variables[k]. For example, variables {4, 1} with values {9, 7} fills column 4 with 9
            // and column 1 with 7.
            int k = 0;
            for (int j : variables) {
                if (!Double.isFinite(data[i][j])) {
                    data[i][j] = values[k];
                }
                k++;
            }
        }

        return data;
    }


    /**
     * Each element is replaced, in the same array, by a new imputed Variable, with values[i] as
     * the fill for variable i.
     */
    public static Variable[] impute(Variable[] data, double[] values) {
        for (int i = 0; i < data.length; i++) {
            data[i] = impute(data[i], values[i]);
        }
        return data;
    }

    /**
     * Only the listed indices are touched. values is indexed by the variable index itself, not by
     * its position in the list, so values needs an entry at every listed index.
     */
    public static Variable[] impute(Variable[] data, double[] values, List<Integer> variables) {
        for (int i : variables) {
            data[i] = impute(data[i], values[i]);
        }
        return data;
    }

    /**
     * Subtracts value from every sample, non-finite ones included, into a new array.
     */
    public static Variable center(Variable data, double value) {
        int nsamples = data.getNumSamples();
        double[] newdata = new double[nsamples];
        for (int i = 0; i < nsamples; i++) {
            newdata[i] = data.getValueAt(i) - value;
        }
        return data.create(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * The mean comes from DescriptiveStatisticsUtils.mean. The double[][] overload uses nanmean
     * instead.
     */
    public static Variable center(Variable data) {
        int nsamples = data.getNumSamples();
        double[] newdata = new double[nsamples];
        double mean = DescriptiveStatisticsUtils.mean(data);
        for (int i = 0; i < nsamples; i++) {
            newdata[i] = data.getValueAt(i) - mean;
        }
        return data.create(new SimpleVectorData(newdata), data.getMetaData());
    }

    public static Sample center(Sample data, double[] mean) {
        int nvars = data.getNumVars();
        double[] newdata = new double[nvars];
        for (int i = 0; i < nvars; i++) {
            newdata[i] = data.getValueAt(i) - mean[i];
        }
        return new Sample(new SimpleVectorData(newdata), data.getMetaData());
    }


    /**
     * Standardises each sample as (x - mean) / std. Because this is double division, a zero std
     * gives infinities or NaN rather than an exception.
     */
    public static Variable normalize(Variable data, double mean, double std) {
        int nsamples = data.getNumSamples();
        double[] newdata = new double[nsamples];
        for (int i = 0; i < nsamples; i++) {
            newdata[i] = (data.getValueAt(i) - mean) / std;
        }
        return data.create(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * Undoes normalize for one value. For example, 0.5 with mean 10 and std 4 gives 0.5·4 + 10 =
     * 12.
     */
    public static double denormalize(double data, double mean, double std) {
        return data * std + mean;
    }


    /**
     * The std is computed around the same mean before each sample is standardised.
     */
    public static Variable normalize(Variable data) {
        int nsamples = data.getNumSamples();
        double[] newdata = new double[nsamples];
        double mean = DescriptiveStatisticsUtils.mean(data);
        double std = DescriptiveStatisticsUtils.std(data, mean);
        for (int i = 0; i < nsamples; i++) {
            newdata[i] = (data.getValueAt(i) - mean) / std;
        }
        return data.create(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * mean and std are indexed by variable position and need at least getNumVars entries.
     */
    public static Sample normalize(Sample data, double[] mean, double[] std) {
        int nvars = data.getNumVars();
        double[] newdata = new double[nvars];
        for (int i = 0; i < nvars; i++) {
            newdata[i] = (data.getValueAt(i) - mean[i]) / std[i];
        }
        return new Sample(new SimpleVectorData(newdata), data.getMetaData());
    }

    /**
     * Unlike the Variable overloads, this writes into data itself and returns it.
     */
    public static double[] center(double[] data, double mean) {
        int nsamples = data.length;
        for (int i = 0; i < nsamples; i++) {
            data[i] -= mean;
        }
        return data;
    }

    public static double[] center(double[] data) {
        int nsamples = data.length;
        double mean = DescriptiveStatisticsUtils.mean(data);
        for (int i = 0; i < nsamples; i++) {
            data[i] -= mean;
        }
        return data;
    }

    /**
     * Maps min to -1 and max to 1 linearly, in place. With min 2 and max 6, the value 4 gives 2·(4
     * - 2)/4 - 1 = 0. When min equals max, range is zero and each entry equal to them becomes NaN.
     */
    public static double[] scale(double[] data) {
        int nsamples = data.length;
        double min = DescriptiveStatisticsUtils.min(data);
        double max = DescriptiveStatisticsUtils.max(data);
        double range = max - min;
        for (int i = 0; i < nsamples; i++) {
            data[i] = 2 * (data[i] - min) / range - 1;
        }
        return data;
    }

    public static double[] normalize(double[] data, double mean, double std) {
        int nsamples = data.length;
        for (int i = 0; i < nsamples; i++) {
            data[i] = (data[i] - mean) / std;
        }
        return data;
    }

    /**
     * The statistics come from nanmean and nanstd, unlike the Variable overload. Every entry is
     * then standardised in place, non-finite ones included.
     */
    public static double[] normalize(double[] data) {
        int nsamples = data.length;
        double mean = DescriptiveStatisticsUtils.nanmean(data);
        double std = DescriptiveStatisticsUtils.nanstd(data, mean);
        for (int i = 0; i < nsamples; i++) {
            data[i] = (data[i] - mean) / std;
        }
        return data;
    }

    /**
     * means holds one entry per column, and the width is taken from row 0.
     */
    public static double[][] center(double[][] data, double[] means) {
        int nsamples = data.length;
        int nvars = data[0].length;
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                data[i][n] -= means[n];
            }
        }
        return data;
    }

    /**
     * Column means come from nanmean over the whole matrix.
     */
    public static double[][] center(double[][] data) {
        int nsamples = data.length;
        int nvars = data[0].length;
        double[] means = DescriptiveStatisticsUtils.nanmean(data);
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                data[i][n] -= means[n];
            }
        }
        return data;
    }


    public static double[][] normalize(double[][] data, double[] means, double[] stds) {
        int nsamples = data.length;
        int nvars = data[0].length;
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                data[i][n] = (data[i][n] - means[n]) / stds[n];
            }
        }
        return data;
    }

    /**
     * means[k] and stds[k] belong to column variables[k], as in the int[] impute overload. The
     * length checks run only when assertions are enabled.
     */
    public static double[][] normalize(double[][] data,
                                       double[] means,
                                       double[] stds,
                                       int[] variables) {
        int nsamples = data.length;
        assert means.length == stds.length;
        assert stds.length == variables.length;
        for (int i = 0; i < nsamples; i++) {
            int k = 0;
            for (int n : variables) {
                data[i][n] = (data[i][n] - means[k]) / stds[k];
                k++;
            }
        }
        return data;
    }

    /**
     * Means come from nanmean, but standard deviations come from std around those means. Every
     * cell is then standardised in place.
     */
    public static double[][] normalize(double[][] data) {
        int nsamples = data.length;
        int nvars = data[0].length;
        double[] means = DescriptiveStatisticsUtils.nanmean(data);
        double[] stds = DescriptiveStatisticsUtils.std(data, means);
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                data[i][n] = (data[i][n] - means[n]) / stds[n];
            }
        }
        return data;
    }

    /**
     * Stops at the first NaN or infinite sample. An empty variable gives false.
     */
    public static boolean hasMissingValues(Variable var) {
        for (int i = 0; i < var.getNumSamples(); i++) {
            if (!Double.isFinite(var.getValueAt(i)))
                return true;
        }
        return false;
    }

    /**
     * Returns a 0/1 mask in sample order, with 1 where the value is NaN or infinite. For example,
     * {3, NaN} gives {0, 1}.
     */
    public static double[] createIndicator(Variable var) {
        double[] ret = new double[var.getNumSamples()];
        for (int i = 0; i < var.getNumSamples(); i++) {
            if (Double.isFinite(var.getValueAt(i))) {
                ret[i] = 0;
            } else {
                ret[i] = 1;
            }
        }

        return ret;
    }

}
