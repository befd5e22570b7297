/*
 * Defines the per-task processors behind one abstract type, plus static helpers that keep
 * predictions and outcomes aligned. newInstance picks a subclass from an analysis-type string.
 * Each subclass covers scoring with and without a known outcome, outlier trimming and residuals.
 * filterNull drops missing predictions and shuffleWithoutReplacementGeneric draws a random subset.
 * Both subset the outcome with the same index list, so position i still pairs a prediction with
 * its outcome. The histogram helpers bin per-algorithm metric values into ten shared bins per
 * metric.
 */
package gr.solnomex.fenrevel.app.results;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.ImmutablePair;

public abstract class PredictionProcessor {

    /**
     * The regression and survival versions read column 1 of trimmed as the outlier flag and copy
     * it into column 1 of each residual row.
     */
    public abstract double[][] computeResiduals(Dataset data, Prediction[] pred, double[][] trimmed, Outcome out);

    /**
     * In the regression and survival versions, returned rows are [value, flag], with flag 1 for
     * values clamped as outliers.
     */
    public abstract double[][] trimPredictions(double[][] preds, double threshold);

    public abstract double[][] getScoresLabeled(Prediction[] pred, Outcome outcome);

    public abstract double[][] getScoresUnlabeled(Prediction[] pred);

    /**
     * Matching is exact and case-sensitive. Any other string throws a checked Exception, and a
     * null string throws NullPointerException from the switch.
     */
    public static PredictionProcessor newInstance(String atype) throws Exception {
        switch (atype) {
            case "CLASSIFICATION":
                return new ClassificationPredProcessor();
            case "REGRESSION":
                return new RegressionPredProcessor();
            case "SURVIVAL":
                return new SurvivalPredProcessor();
            default:
                throw new Exception("da????");
        }
    }

    // returns the center value of the bin the datum falls into
    private Double findBin(Double datum, double max, double min, int nBins, double binWidth) {
        int bin = 0;
        // The maximum is forced into the last bin because floor((max - min) / binWidth) would
        // equal nBins, one past the end. With min 0, max 1 and 10 bins, 0.37 falls in bin 3 with
        // center 0.35, and 1.0 goes to bin 9 with center 0.95.
        if (datum == max)
            bin = nBins - 1;
        else if (datum == min) {
            bin = 0;
        } else
            bin = (int) Math.floor((datum - min) / binWidth);
        // When all values are equal, binWidth is 0; the max check matches first and this yields
        // min itself, so no division by zero happens.
        return (double) bin * binWidth + binWidth / 2 + min;
    }

    /**
     * Builds, per metric, a map from bin center to per-algorithm counts. Bin edges come from the
     * metric's overall min and max across all algorithms, so their counts stack on the same keys.
     * TreeMaps keep bin centers and algorithm names sorted, and the LinkedHashMap keeps metrics in
     * the input's iteration order.
     */
    private HashMap<String, TreeMap<Double, TreeMap<String, Integer>>> createStackedHistogram(HashMap<String, HashMap<String, List<Double>>> algs_performances) {
        HashMap<String, TreeMap<Double, TreeMap<String, Integer>>> ret = new LinkedHashMap<>();
        int nbins = 10;
        double binwidth = 0;
        Set<Map.Entry<String, HashMap<String, List<Double>>>> entries = algs_performances.entrySet();
        for (Map.Entry<String, HashMap<String, List<Double>>> metric : entries) {
            TreeMap<Double, TreeMap<String, Integer>> tmp = new TreeMap<>();
            ret.put(metric.getKey(), tmp);
            double total_min = Double.MAX_VALUE;
            double total_max = -Double.MAX_VALUE;
            for (List<Double> values : metric.getValue().values()) {
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                for (Double v : values) {
                    min = (v < min) ? v : min;
                    max = (v > max) ? v : max;
                }
                total_min = Math.min(min, total_min);
                total_max = Math.max(max, total_max);
            }
            binwidth = (total_max - total_min) / nbins;
            Set<Map.Entry<String, List<Double>>> alg_entries = metric.getValue().entrySet();
            for (Map.Entry<String, List<Double>> alg : alg_entries) {
                for (Double d : alg.getValue()) {
                    Double key = findBin(d, total_max, total_min, nbins, binwidth);
                    // The first value in a bin creates its count map and later values increment
                    // the algorithm's entry. An algorithm with no values in a bin has no key there
                    // rather than a zero.
                    if (tmp.containsKey(key)) {
                        TreeMap<String, Integer> bin = tmp.get(key);
                        if (bin.containsKey(alg.getKey())) {
                            bin.put(alg.getKey(), bin.get(alg.getKey()) + 1);
                        } else {
                            bin.put(alg.getKey(), 1);
                        }
                    } else {
                        TreeMap<String, Integer> bin = new TreeMap<>();
                        bin.put(alg.getKey(), 1);
                        tmp.put(key, bin);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Keeps non-null predictions in their original order and subsets the outcome with the kept
     * indices so both stay index-aligned. For example, [p0, null, p2] keeps indices 0 and 2.
     */
    public static ImmutablePair<Prediction[], Outcome> filterNull(Prediction[] predictions, Outcome o) {
        ArrayList<Prediction> list = new ArrayList<>();
        ArrayList<Integer> non_null_ind = new ArrayList<>();
        for (int i = 0; i < predictions.length; i++) {
            Prediction e = predictions[i];
            if (e != null) {
                list.add(e);
                non_null_ind.add(i);
            }
        }
        Outcome outcome_filtered = o.getSubset(CollectionUtils.toIntArray(non_null_ind));
        return new ImmutablePair<>(list.toArray(new Prediction[0]), outcome_filtered);
    }

    /**
     * Shuffles all indices and keeps the first min(length, limit). The same indices select both
     * the predictions and the outcome subset, so pairs stay matched. A limit above the array
     * length returns every item in shuffled order; a negative limit fails when the index array is
     * allocated.
     */
    public static ImmutablePair<Prediction[], Outcome> shuffleWithoutReplacementGeneric(Prediction[] array, Outcome out, int limit) {

        List<Integer> solution = new ArrayList<>();

        for (int i = 0; i < array.length; i++) {
            solution.add(i);
        }

        Collections.shuffle(solution);

        int[] ind = new int[Math.min(solution.size(), limit)];

        for (int i = 0; i < ind.length; i++) {
            ind[i] = solution.get(i);
        }

        Prediction[] shuffledPredictions = solution.stream().limit(limit).map(index -> array[index]).toArray(Prediction[]::new);

        Outcome shuffledOutcome = out.getSubset(ind);

        return new ImmutablePair<>(shuffledPredictions, shuffledOutcome);
    }

}
