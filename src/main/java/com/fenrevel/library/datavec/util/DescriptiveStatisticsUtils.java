/*
 * Static helpers that compute summary statistics over double arrays, string arrays, Variable
 * columns and arrays of Variables. They cover counts, means, sample standard deviations,
 * correlation, histograms, modes, medians, discretizations and a one-way ANOVA ratio. The
 * nan-prefixed methods skip every non-finite value, so NaN and both infinities count as missing,
 * while the plain forms use every value. Methods taking a Variable read it through getNumSamples
 * and getValueAt, and the counting and mode methods use each value, cast to int, as an index into
 * an array sized by the metadata's getNumValues. One-argument std and nanstd forms compute the
 * mean first and pass it to their two-argument partners.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.math3.util.FastMath;
import org.jetbrains.annotations.NotNull;

public final class DescriptiveStatisticsUtils {

    private DescriptiveStatisticsUtils() {
    }

    /**
     * True only when every element is exactly 0 or 1; an empty array yields true, and NaN yields
     * false because NaN compares unequal to both.
     */
    public static boolean isBinary(double[] data) {
        for (double d : data) {
            if (d != 0 && d != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each string is converted with NumericalUtils.asNumeric before the numeric check, so the
     * result depends on how that conversion maps each string.
     */
    public static boolean isBinary(String[] data) {
        return isBinary(Arrays.stream(data).mapToDouble(NumericalUtils::asNumeric).toArray());
    }

    /**
     * Counts entries that NumericalUtils.isNaN reports as missing; the double[] overload counts
     * non-finite values instead.
     */
    public static int countMissingValues(@NotNull String[] data) {
        return (int) Stream.of(data).filter(NumericalUtils::isNaN).count();
    }

    /**
     * Tallies each non-missing string in order of first appearance, which LinkedHashMap preserves;
     * for example {"a","b","a"} gives a=2 then b=1, and MutableInt lets the count grow in place
     * without putting the key again.
     */
    public static Map<String, MutableInt> countPresentValues(String[] x) {
        LinkedHashMap<String, MutableInt> counters = new LinkedHashMap<>();
        for (String s : x) {
            if (!NumericalUtils.isNaN(s)) {
                counters.computeIfAbsent(s, k -> new MutableInt(0)).increment();
            }
        }
        return counters;
    }

    /**
     * Boxing into Double makes the set follow Double.equals, so all NaNs collapse into one entry
     * while 0.0 and -0.0 count as two distinct values.
     */
    public static int countDistinct(double[] values) {
        HashSet<Double> set = new HashSet<>();
        for (double d : values) {set.add(d);}
        return set.size();
    }

    /**
     * The == comparison matches both 0.0 and -0.0, and never matches NaN.
     */
    public static int zeroCount(double[] values) {
        int cnt = 0;
        for (double d : values) {
            if (d == 0) {cnt++;}
        }
        return cnt;
    }

    public static int countNumeric(String[] values) {
        return (int) Arrays.stream(values).filter(NumericalUtils::isNumeric).count();
    }

    /**
     * Treats NaN and both infinities as missing, the same Double.isFinite test the nan-prefixed
     * statistics use.
     */
    public static int countMissingValues(@NotNull double[] data) {
        return (int) Arrays.stream(data).filter(d -> !Double.isFinite(d)).count();
    }

    /**
     * Truncates each non-NaN value toward zero with an int cast and counts how often each integer
     * occurs; the TreeMap sorts the keys, so rows come out as {value, count} in ascending value
     * order, e.g. {2.7, 1.0, 2.1, NaN} gives {{1,1},{2,2}}.
     */
    public static double[][] createCategoricalLikeHist(double[] x) {
        TreeMap<Integer, Integer> distinctValCounts = new TreeMap<>();
        for (double v : x) {
            if (!Double.isNaN(v)) {
                int intVal = (int) v;
                int prevCounts = distinctValCounts.getOrDefault(intVal, 0);
                distinctValCounts.put(intVal, prevCounts + 1);
            }
        }
        double[][] ret = new double[distinctValCounts.size()][];
        int i = 0;
        for (Integer d : distinctValCounts.keySet()) {
            ret[i] = new double[]{d, distinctValCounts.get(d)};
            i++;
        }
        return ret;
    }

    /**
     * Uses ceil(sqrt(n)) equal-width bins over [min, max], each row holding the bin's lower edge
     * and its count; for 10 values with min 0 and max 8, nbins is 4 and binSize 2, so edges are 0,
     * 2, 4, 6. An empty array gives zero bins and an empty result.
     */
    public static double[][] hist(double[] x, double min, double max) {
        int nbins = (int) Math.ceil(Math.sqrt(x.length));
        double[][] result = new double[nbins][2];
        double binSize = (max - min) / nbins;
        for (int i = 0; i < result.length; i++) {
            result[i][0] = min + i * binSize;
        }
        for (double d : x) {
            // The int cast truncates toward zero, so a value slightly below min lands in bin 0
            // directly, and the clamps send anything farther out to the first or last bin, e.g.
            // value 8 above computes bin 4 and is clamped to bin 3.
            int bin = (int) ((d - min) / binSize);
            if (bin < 0) {
                bin = 0;
            } else if (bin >= nbins) {
                bin = (nbins - 1);
            }
            result[bin][1] += 1;
        }
        return result;
    }

    /**
     * Iterates the Variable directly and includes non-finite values, so a single NaN makes the sum
     * NaN.
     */
    public static double sumabs(Variable data) {
        double sum = 0;
        for (double val : data) {
            sum += FastMath.abs(val);
        }
        return sum;
    }

    /**
     * Averages only finite values; when none are finite, div stays 0 and the 0.0/0 division gives
     * NaN.
     */
    public static double nanmean(Variable data) {
        double mean = 0.0;
        int div = 0;
        for (int i = 0; i < data.getNumSamples(); i++) {
            if (Double.isFinite(data.getValueAt(i))) {
                mean += data.getValueAt(i);
                div++;
            }
        }
        mean /= div;
        return mean;
    }

    public static double nanmean(double[] data) {
        double mean = 0.0;
        int div = 0;
        for (int i = 0; i < data.length; i++) {
            if (Double.isFinite(data[i])) {
                mean += data[i];
                div++;
            }
        }
        mean /= div;
        return mean;
    }

    /**
     * Includes every value, so any NaN propagates to the result; zero samples gives 0.0/0, which
     * is NaN.
     */
    public static double mean(Variable data) {
        double mean = 0.0;
        for (int i = 0; i < data.getNumSamples(); i++) {
            mean += data.getValueAt(i);
        }
        mean /= data.getNumSamples();
        return mean;
    }

    public static double mean(double[] data) {
        double mean = 0.0;
        for (int i = 0; i < data.length; i++) {
            mean += data[i];
        }
        mean /= data.length;
        return mean;
    }

    /**
     * Averages only the positions listed in idx, counting repeated indices each time; data
     * {1,2,3,4} with idx {0,3} gives 2.5.
     */
    public static double mean(double[] data, int[] idx) {
        double mean = 0.0;
        for (int i = 0; i < idx.length; i++) {
            mean += data[idx[i]];
        }
        mean /= idx.length;
        return mean;
    }

    /**
     * Sample standard deviation with an n−1 denominator, computed in two passes: mean first, then
     * squared deviations around it.
     */
    public static double std(Variable data) {
        return std(data, mean(data));
    }

    public static double std(double[] data) {
        return std(data, mean(data));
    }

    public static double nanstd(Variable data) {
        return nanstd(data, nanmean(data));
    }

    public static double nanstd(double[] data) {
        return nanstd(data, nanmean(data));
    }

    /**
     * The mean argument should come from finite values only, as nanmean supplies; the divisor is
     * the finite count minus one, so a single finite value gives 0/0, which is NaN.
     */
    public static double nanstd(Variable data, double mean) {
        double std = 0.0;
        double div = 0;
        for (int i = 0; i < data.getNumSamples(); i++) {
            if (Double.isFinite(data.getValueAt(i))) {
                std += (data.getValueAt(i) - mean) * (data.getValueAt(i) - mean);
                div++;
            }
        }
        return Math.sqrt(std / (div - 1));
    }

    public static double nanstd(double[] data, double mean) {
        double std = 0.0;
        double div = 0;
        for (int i = 0; i < data.length; i++) {
            if (Double.isFinite(data[i])) {
                std += (data[i] - mean) * (data[i] - mean);
                div++;
            }
        }
        return Math.sqrt(std / (div - 1));
    }


    /**
     * Bessel-corrected spread around the given mean; {1,2,3} with mean 2 gives sqrt((1+0+1)/2) =
     * 1.
     */
    public static double std(Variable data, double mean) {
        double std = 0.0;
        for (int i = 0; i < data.getNumSamples(); i++) {
            std += (data.getValueAt(i) - mean) * (data.getValueAt(i) - mean);
        }
        return Math.sqrt(std / (data.getNumSamples() - 1));
    }

    public static double std(double[] data, double mean) {
        double std = 0.0;
        for (int i = 0; i < data.length; i++) {
            std += (data[i] - mean) * (data[i] - mean);
        }
        return Math.sqrt(std / (data.length - 1));
    }

    /**
     * Starts from Double.MAX_VALUE, so an empty array returns MAX_VALUE; NaN entries never win the
     * < comparison and are passed over.
     */
    public static double min(double[] data) {
        double m = Double.MAX_VALUE;
        for (int i = 0; i < data.length; i++) {
            m = data[i] < m ? data[i] : m;
        }
        return m;
    }

    /**
     * An empty array returns Integer.MAX_VALUE.
     */
    public static int min(int[] data) {
        int m = Integer.MAX_VALUE;
        for (int datum : data) {
            m = Math.min(datum, m);
        }
        return m;
    }

    /**
     * Starts from -Double.MAX_VALUE, the most negative finite double, so an empty array returns it
     * and NaN entries are passed over.
     */
    public static double max(double[] data) {
        double m = -Double.MAX_VALUE;
        for (int i = 0; i < data.length; i++) {
            m = data[i] > m ? data[i] : m;
        }
        return m;
    }

    /**
     * An empty array returns Integer.MIN_VALUE.
     */
    public static int max(int[] data) {
        int m = Integer.MIN_VALUE;
        for (int datum : data) {
            m = Math.max(datum, m);
        }
        return m;
    }

    public static double[] nanmean(Variable[] data) {
        int nvars = data.length;
        double[] means = new double[nvars];
        for (int i = 0; i < nvars; i++) {
            means[i] = nanmean(data[i]);
        }
        return means;
    }

    /**
     * means[j] belongs to data[indices[j]], so the output follows the order of indices rather than
     * the variables' positions.
     */
    public static double[] nanmean(Variable[] data, int[] indices) {
        double[] means = new double[indices.length];
        int j = 0;
        for (int i : indices) {
            means[j] = nanmean(data[i]);
            j++;
        }
        return means;
    }

    /**
     * Rows are samples and columns are variables; each column keeps its own finite count in div,
     * so a missing entry in one column never changes another column's divisor. Width comes from
     * the first row, so at least one row is needed.
     */
    public static double[] nanmean(double[][] data) {
        int nsamples = data.length;
        int nvars = data[0].length;
        double[] means = new double[nvars];
        double[] div = new double[nvars];
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                if (Double.isFinite(data[i][n])) {
                    means[n] += data[i][n];
                    div[n]++;
                }
            }
        }
        for (int n = 0; n < nvars; n++) {
            means[n] /= div[n];
        }
        return means;
    }

    public static double[] mean(Variable[] vars) {
        int nvars = vars.length;
        double[] means = new double[nvars];
        for (int i = 0; i < nvars; i++) {
            means[i] = mean(vars[i]);
        }
        return means;
    }

    /**
     * means[k] belongs to vars[variables[k]], the same alignment std(Variable[], double[], int[])
     * expects for its means argument.
     */
    public static double[] mean(Variable[] vars, int[] variables) {
        double[] means = new double[variables.length];
        int k = 0;
        for (int i : variables) {
            means[k] = mean(vars[i]);
            k++;
        }
        return means;
    }

    /**
     * Column means of a samples-by-variables matrix; width is taken from the first row, so every
     * row must be at least that long.
     */
    public static double[] mean(double[][] data) {
        int nsamples = data.length;
        int nvars = data[0].length;
        double[] means = new double[nvars];
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                means[n] += data[i][n];
            }
        }
        for (int n = 0; n < nvars; n++) {
            means[n] /= nsamples;
        }
        return means;
    }

    public static double[] std(Variable[] data) {
        return std(data, mean(data));
    }

    public static double[] std(double[][] data) {
        return std(data, mean(data));
    }

    /**
     * The sample count comes from the first variable, so every variable needs at least that many
     * samples; means[n] pairs with data[n], and squared deviations accumulate per variable before
     * the n−1 division.
     */
    public static double[] std(Variable[] data, double[] means) {
        int nvars = data.length;
        int nsamples = data[0].getNumSamples();
        double[] stds = new double[nvars];
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                stds[n] += (data[n].getValueAt(i) - means[n]) * (data[n].getValueAt(i) - means[n]);
            }
        }
        for (int n = 0; n < nvars; n++) {
            stds[n] = Math.sqrt(stds[n] / (nsamples - 1));
        }
        return stds;
    }

    /**
     * means is indexed by output position k, not by variable index, so it must be aligned with
     * variables, as returned by mean(Variable[], int[]) with the same array.
     */
    public static double[] std(Variable[] data, double[] means, int[] variables) {
        int nsamples = data[0].getNumSamples();
        double[] stds = new double[variables.length];
        for (int i = 0; i < nsamples; i++) {
            int k = 0;
            for (int n : variables) {
                stds[k] += (data[n].getValueAt(i) - means[k]) * (data[n].getValueAt(i) - means[k]);
                k++;
            }
        }
        for (int n = 0; n < variables.length; n++) {
            stds[n] = Math.sqrt(stds[n] / (nsamples - 1));
        }
        return stds;
    }

    /**
     * Same sample-outer, variable-inner accumulation as the Variable[] form, over a
     * samples-by-variables matrix.
     */
    public static double[] std(double[][] data, double[] means) {
        int nsamples = data.length;
        int nvars = data[0].length;
        double[] stds = new double[nvars];
        for (int i = 0; i < nsamples; i++) {
            for (int n = 0; n < nvars; n++) {
                stds[n] += (data[i][n] - means[n]) * (data[i][n] - means[n]);
            }
        }
        for (int n = 0; n < nvars; n++) {
            stds[n] = Math.sqrt(stds[n] / (nsamples - 1));
        }
        return stds;
    }

    /**
     * Pearson correlation from one pass of running sums: (n·Σxy − Σx·Σy) / sqrt((n·Σx² −
     * (Σx)²)(n·Σy² − (Σy)²)). For a={1,2,3}, b={2,4,6} this is (84−72)/sqrt(6·24) = 12/12 = 1. The
     * length comes from a, so b must be at least as long.
     */
    public static double corr(double[] a, double[] b) {
        int n = a.length;
        double sx = 0;
        double sy = 0;
        double sxy = 0;
        double sx2 = 0;
        double sy2 = 0;
        for (int i = 0; i < n; i++) {
            sx += a[i];
            sy += b[i];
            sxy += a[i] * b[i];
            sx2 += a[i] * a[i];
            sy2 += b[i] * b[i];
        }
        return (n * sxy - sx * sy) / FastMath.sqrt((n * sx2 - sx * sx) * (n * sy2 - sy * sy));

    }

    /**
     * Same one-pass formula over two Variables, with the sample count taken from a.
     */
    public static double corr(Variable a, Variable b) {
        int n = a.getNumSamples();
        double sx = 0;
        double sy = 0;
        double sxy = 0;
        double sx2 = 0;
        double sy2 = 0;
        for (int i = 0; i < n; i++) {
            double x = a.getValueAt(i);
            double y = b.getValueAt(i);
            sx += x;
            sy += y;
            sxy += x * y;
            sx2 += x * x;
            sy2 += y * y;
        }
        return (n * sxy - sx * sy) / FastMath.sqrt((n * sx2 - sx * sx) * (n * sy2 - sy * sy));

    }

    /**
     * Values, truncated to int, are category indices in [0, n_unique), and each count is divided
     * by the total length; {0,1,1,2} with n_unique 3 gives {0.25, 0.5, 0.25}.
     */
    public static double[] probabilityMassFunction(double[] x, int n_unique) {
        double[] d = new double[n_unique];
        for (int i = 0; i < x.length; i++) {
            d[(int) x[i]]++;
        }
        for (int i = 0; i < d.length; i++) {
            d[i] /= x.length;
        }
        return d;
    }

    /**
     * The array size comes from the metadata's getNumValues, so every value must be a category
     * index below that count.
     */
    public static double[] probabilityMassFunction(Variable x) {
        double[] d = new double[x.getMetaData().getNumValues()];
        for (int i = 0; i < x.getNumSamples(); i++) {
            d[(int) x.getValueAt(i)]++;
        }
        for (int i = 0; i < d.length; i++) {
            d[i] /= x.getNumSamples();
        }
        return d;
    }

    /**
     * Returns the category index with the highest count of finite values; a tie keeps the lowest
     * index because only a strictly greater count replaces the current best, and zero categories
     * returns -1.
     */
    public static double nanmode(Variable data) {
        int[] counts = nancounts(data);
        int max = Integer.MIN_VALUE;
        int idx = -1;
        for (int j = 0; j < counts.length; j++) {
            if (counts[j] > max) {
                max = counts[j];
                idx = j;
            }
        }
        return idx;
    }

    /**
     * Same arg-max per variable, written inline over each variable's nancounts.
     */
    public static double[] nanmode(Variable[] data) {
        int nvars = data.length;
        double[] modes = new double[nvars];
        for (int i = 0; i < nvars; i++) {
            int[] counts = nancounts(data[i]);
            int max = Integer.MIN_VALUE;
            int idx = -1;
            for (int j = 0; j < counts.length; j++) {
                if (counts[j] > max) {
                    max = counts[j];
                    idx = j;
                }
            }
            modes[i] = idx;
        }
        return modes;
    }

    /**
     * modes[k] belongs to data[indices[k]], following the order of indices.
     */
    public static double[] nanmode(Variable[] data, int[] indices) {
        double[] modes = new double[indices.length];
        int k = 0;
        for (int i : indices) {
            int[] counts = nancounts(data[i]);
            int max = Integer.MIN_VALUE;
            int idx = -1;
            for (int j = 0; j < counts.length; j++) {
                if (counts[j] > max) {
                    max = counts[j];
                    idx = j;
                }
            }
            modes[k] = idx;
            k++;
        }
        return modes;
    }

    /**
     * Each value, truncated to int, is used directly as an index, so every value must lie in [0,
     * numvalues).
     */
    public static int[] counts(double[] x, int numvalues) {
        int[] d = new int[numvalues];
        for (int i = 0; i < x.length; i++) {
            d[(int) x[i]]++;
        }
        return d;
    }

    /**
     * Counts only the positions listed in idx.
     */
    public static int[] counts(double[] x, int numvalues, int[] idx) {
        int[] d = new int[numvalues];
        for (int i = 0; i < idx.length; i++) {
            d[(int) x[idx[i]]]++;
        }
        return d;
    }

    public static int[] counts(Variable x) {
        int[] d = new int[x.getMetaData().getNumValues()];
        for (int i = 0; i < x.getNumSamples(); i++) {
            d[(int) x.getValueAt(i)]++;
        }
        return d;
    }

    /**
     * Like counts(Variable), but skips NaN and infinite values instead of indexing with them.
     */
    public static int[] nancounts(Variable x) {
        int[] d = new int[x.getMetaData().getNumValues()];
        for (int i = 0; i < x.getNumSamples(); i++) {
            if (Double.isFinite(x.getValueAt(i))) {
                d[(int) x.getValueAt(i)]++;
            }
        }
        return d;
    }

    /**
     * uniqueVals is sorted ascending, counts[i] is how often uniqueVals[i] occurs, and maxCnt and
     * maxInd give the largest count and its position.
     */
    public record UniqueValDescr(double[] uniqueVals, int[] counts, int maxCnt, int maxInd) {}

    /**
     * distinct() then sorted() lets binarySearch find each value's slot; {3,1,3} gives uniqueVals
     * {1,3}, counts {1,2}, maxCnt 2 and maxInd 1. A tie keeps the smaller value, and the array
     * must be non-empty because counts[0] is read.
     */
    public static UniqueValDescr describeUniqueVals(double[] values) {
        double[] uniqueVals = Arrays.stream(values).distinct().sorted().toArray();
        int[] counts = new int[uniqueVals.length];
        for (double val : values) {
            counts[Arrays.binarySearch(uniqueVals, val)]++;
        }
        int max = counts[0];
        int maxInd = 0;
        for (int i = 1; i < counts.length; i++) {
            if (counts[i] > max) {
                max = counts[i];
                maxInd = i;
            }
        }
        return new UniqueValDescr(uniqueVals, counts, max, maxInd);
    }

    /**
     * Computes log(1 + e^x); above 30 it returns x itself without evaluating exp, e.g. x=40 gives
     * 40.
     */
    public static double logSumExp(double x) {
        return x <= 30 ? Math.log(1 + FastMath.exp(x)) : x;
    }

    /**
     * Computes log(1 + Σ e^x_c). ub = max + log(n) bounds log Σ e^x_c, so at most 30 the direct
     * sum stays in range; otherwise the max is subtracted before exponentiating and added back as
     * m + log Σ e^(x_c−m), a branch that leaves out the 1.
     */
    public static double logSumExp(double[] x) {
        double m = max(x);
        double ub = m + Math.log(x.length);
        double logsum = 0;
        if (ub <= 30) {
            for (int c = 0; c < x.length; c++) {
                logsum += FastMath.exp(x[c]);
            }
            logsum = Math.log(1 + logsum);
        } else {
            for (int c = 0; c < x.length; c++) {
                logsum += FastMath.exp(x[c] - m);
            }
            logsum = m + Math.log(logsum);
        }
        return logsum;
    }

    /**
     * The divisor is taken before any element changes, which matters when copy is false, because
     * the input array itself is then divided in place and returned.
     */
    public static double[] scaleProbabilities(double[] x, boolean copy) {
        double s = LinearAlgebraUtils.sum(x);
        double[] result;
        if (copy) {
            result = Arrays.copyOf(x, x.length);
        } else {
            result = x;
        }
        for (int i = 0; i < result.length; i++) {
            result[i] /= s;
        }
        return result;
    }

    /**
     * Sorts a copy, so the caller's array keeps its order, and empty input returns NaN. Even
     * lengths average the two middle values: {4,1,3,2} sorts to {1,2,3,4} and gives (2+3)/2 = 2.5.
     */
    public static double median(double[] x) {
        if (x.length == 0) {
            return Double.NaN;
        }
        double[] y = new double[x.length];
        System.arraycopy(x, 0, y, 0, x.length);
        Arrays.sort(y);
        int n = y.length;
        double median;
        if (n % 2 == 1) {
            median = y[n / 2];
        } else {
            median = (y[n / 2] + y[(n / 2) - 1]) / 2.0;
        }
        return median;
    }

    /**
     * Median of the absolute deviations from the median; {1,2,4} has median 2, deviations {1,0,2},
     * so the result is 1.
     */
    public static double medianAbsoluteDeviation(double[] x) {
        int n = x.length;
        double median = median(x);
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            y[i] = Math.abs(x[i] - median);
        }
        return median(y);
    }

    /**
     * Shannon entropy in bits, −Σ p·log₂p, with FastMath.log(2, p) taking the base-2 log; {0.5,
     * 0.5} gives 1.
     */
    public static double entropy(double[] x) {
        double ret = 0;
        for (double p : x) {
            ret += p * FastMath.log(2, p);
        }
        return -ret;
    }

    /**
     * Splits [min, max] into n equal-width intervals with edges bins[0..n] and maps each value to
     * a 1-based bin through binarySearch. An exact edge hit returns that edge's index, and a miss
     * returns −(insertion point)−1, which −(idx+1) turns back into the insertion point. For x
     * {0,1,2,3,4} and n 2, the edges are {0,2,4} and the labels are 1,1,1,2,2.
     */
    public static double[] discretizeEqualBins(double[] x, int n) {
        double[] result = new double[x.length];
        double[] bins = new double[n + 1];
        double mn = min(x);
        double mx = max(x);
        bins[0] = mn;
        bins[n] = mx;
        for (int i = 1; i < n; i++) {
            bins[i] = mn + (i * (mx - mn)) / n;
        }
        for (int i = 0; i < x.length; i++) {
            int idx = Arrays.binarySearch(bins, x[i]);
            // The minimum matches bins[0]; mapping it to 1 keeps every label in 1..n.
            if (idx == 0) {
                result[i] = 1;
            } else if (idx > 0) {
                result[i] = idx;
            } else {
                result[i] = -(idx + 1);
            }
        }
        return result;
    }

    /**
     * Discretizes into n bins that each hold about the same number of samples.
     */
    public static double[] discretizeEqualFrequency(double[] x, int n) {
        Sorter s = new Sorter(x);
        int[] idx = Indexing.rangeArray(0, x.length - 1);
        s.sortAscending(idx);
        double[] result = new double[x.length];
        for (double i = 0; i < n; i++) {
            // Position j of idx takes label i for each i whose range [floor(i·len/n), (i+1)·len/n)
            // contains j, and later passes overwrite earlier ones. With 5 values and n 2,
            // positions 0–2 get 0, then position 2 is relabelled 1, giving 0,0,1,1,1, so labels
            // here run 0..n−1.
            for (int j = (int) ((i / (double) n) * x.length); j < ((i + 1) / (double) n) * x.length; j++) {
                result[idx[j]] = i;
            }
        }
        return result;
    }

    public static double[] quantiles(double[] x, int n) {
        Sorter s = new Sorter(x);
        s.sortAscending(x);
        double[] result = new double[n];
        result[0] = x[0];
        // Between the first and last elements, entry i reads integer position (len·i)/(n−1) of x
        // after sortAscending; for len 10 and n 5 the positions read are 0, 2, 5, 7 and 9.
        for (int i = 1; i <= n - 2; i++) {
            result[i] = x[((x.length * i) / (n - 1))];
        }
        //the last quantile
        result[n - 1] = x[x.length - 1];
        return result;
    }

    /**
     * Implements the anova-1 way of determining whether the distribution of a continuous variable
     * depends on the value of a categorical variable
     */
    public static double anova1W(double[] catVar, double[] contVar) {
        // Returns the F ratio of between-group and within-group mean squares: Σ count·(groupMean −
        // grandMean)²/(k−1) over Σ(value − groupMean)²/(N−k). Category values cast to int index
        // means and counts, which are sized by the number of distinct categories, so codes must be
        // 0..k−1 with every code present. For cat {0,0,1,1} and cont {1,3,5,7}, group means are 2
        // and 6 and the grand mean is 4, so 16/1 over 4/2 gives 8.
        int nsamples = catVar.length;
        Set<Integer> tmpset = new HashSet<Integer>();
        for (double v : catVar) {
            tmpset.add((int) v);
        }
        int ncats = tmpset.size();
        double[] means = new double[ncats];
        int[] counts = new int[ncats];
        double totalmean = 0;
        for (int i = 0; i < nsamples; i++) {
            int tmpcat = (int) catVar[i];
            double tmpval = contVar[i];
            means[tmpcat] += tmpval;
            counts[tmpcat]++;
            totalmean += tmpval;
        }
        totalmean = totalmean / nsamples;
        double msbtw = 0;
        for (int i = 0; i < ncats; i++) {
            means[i] = means[i] / counts[i];
            double tmpval = means[i] - totalmean;
            msbtw += counts[i] * tmpval * tmpval;
        }
        msbtw = msbtw / (ncats - 1);
        double mswithin = 0;
        for (int i = 0; i < nsamples; i++) {
            int tmpcat = (int) catVar[i];

            double tmpval = contVar[i] - means[tmpcat];
            mswithin += tmpval * tmpval;
        }
        mswithin = mswithin / (nsamples - ncats);
        return msbtw / mswithin;
    }

    public static double anova1W(Variable catVar, Variable contVar) {
        int nsamples = catVar.getNumSamples();

        // ncats comes from the metadata, so category codes only need to lie below getNumValues,
        // not all be present.
        int ncats = catVar.getMetaData().getNumValues();

        double[] means = new double[ncats];
        int[] counts = new int[ncats];
        double totalmean = 0;
        for (int i = 0; i < nsamples; i++) {
            int tmpcat = (int) catVar.getValueAt(i);
            double tmpval = contVar.getValueAt(i);
            means[tmpcat] += tmpval;
            counts[tmpcat]++;
            totalmean += tmpval;
        }
        totalmean = totalmean / nsamples;
        double msbtw = 0;
        // count is the number of categories that have samples; it replaces k in both degrees of
        // freedom, and empty categories are skipped, so they neither divide by zero nor add to the
        // between-group sum.
        int count = 0;
        for (int i = 0; i < ncats; i++) {
            if (counts[i] != 0) {
                means[i] = means[i] / counts[i];
                double tmpval = means[i] - totalmean;
                msbtw += counts[i] * tmpval * tmpval;
                count++;
            }
        }

        msbtw = msbtw / (count - 1);
        double mswithin = 0;
        for (int i = 0; i < nsamples; i++) {
            int tmpcat = (int) catVar.getValueAt(i);

            double tmpval = contVar.getValueAt(i) - means[tmpcat];
            mswithin += tmpval * tmpval;
        }
        mswithin = mswithin / (nsamples - count);
        return msbtw / mswithin;
    }

    /**
     * Maps each distinct value to the index of its first occurrence, in order of first appearance;
     * {5,3,5} gives 5→0 then 3→1, and boxed keys make all NaNs share one entry.
     */
    public static LinkedHashMap<Double, Integer> unique(double[] x) {
        LinkedHashMap<Double, Integer> ret = new LinkedHashMap<>();
        for (int i = 0; i < x.length; i++) {
            if (!ret.containsKey(x[i])) {
                ret.put(x[i], i);
            }
        }
        return ret;
    }
}
