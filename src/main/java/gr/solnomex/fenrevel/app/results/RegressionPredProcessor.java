/*
 * Handles continuous predictions, whose per-sample value is kept as is. Outliers are judged by
 * distance from the median, measured in median absolute deviations (MAD). Labeled scoring flags
 * large predictions in a second column. Trimming clamps out-of-band values to the largest in-band
 * value and marks them. Residuals pair observed minus predicted with the flag from the trimmed
 * rows. Scoring turns null predictions into null rows, but residual computation requires non-null
 * ones.
 */
package gr.solnomex.fenrevel.app.results;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.Arrays;

public class RegressionPredProcessor extends PredictionProcessor {

    public RegressionPredProcessor() {
    }

    /**
     * preds needs at least as many entries as the outcome has samples. Median and MAD come only
     * from non-null predictions, so missing samples do not shift them.
     */
    @Override
    public double[][] getScoresLabeled(Prediction[] preds, Outcome out) {

        Variable outcomeData = ((ContinuousOutcome) out).getData();
        int numSamples = outcomeData.getNumSamples();

        double[] initial_predictions = new double[numSamples];

        for (int i = 0; i < numSamples; i++) {
            if (preds[i] != null) {
                initial_predictions[i] = preds[i].getPrediction();
            }
        }

        double[] present = Arrays.stream(preds, 0, numSamples).filter(p -> p != null)
                .mapToDouble(p -> p.getPrediction()).toArray();
        double median = DescriptiveStatisticsUtils.median(present);
        double medianDeviation = DescriptiveStatisticsUtils.medianAbsoluteDeviation(present);

        double[][] predictions = new double[numSamples][2];

        for (int i = 0; i < numSamples; i++) {
            if (preds[i] != null) {
                // The difference is signed, so only predictions above the median by more than 3
                // MAD are flagged. With median 10 and MAD 2, a prediction of 17 is flagged but 3
                // is not.
                if (initial_predictions[i] - median > 3 * medianDeviation) {
                    predictions[i][1] = 1;
                }

                predictions[i][0] = initial_predictions[i];
            } else {
                // A null row replaces the preallocated [0, 0] row, so callers must check rows for
                // null.
                predictions[i] = null;
            }
        }


        return predictions;
    }

    /**
     * Single-column rows hold the predicted value; null predictions give null rows.
     */
    @Override
    public double[][] getScoresUnlabeled(Prediction[] preds) {

        int numSamples = preds.length;

        double[][] predictions = new double[numSamples][1];

        for (int i = 0; i < numSamples; i++) {
            if (preds[i] != null) {

                predictions[i][0] = preds[i].getPrediction();
            } else {
                predictions[i] = null;
            }
        }

        return predictions;
    }

    /**
     * Every row of preds must be non-null because column 0 is read directly. The band is |x -
     * median| <= threshold * MAD. With median 2, MAD 1 and threshold 3 the band is [-1, 5], and a
     * value of 9 becomes the largest in-band value with flag 1. Values below the band are set to
     * that same largest value.
     */
    @Override
    public double[][] trimPredictions(double[][] preds, double threshold) {
        double[][] trimmed = new double[preds.length][2];
        double[] predictions = new double[preds.length];

        for (int i = 0; i < predictions.length; i++) {
            predictions[i] = preds[i][0];
        }

        double median = DescriptiveStatisticsUtils.median(predictions);
        double medianDeviation = DescriptiveStatisticsUtils.medianAbsoluteDeviation(predictions);
        // If no value lies inside the band, max keeps this start value.
        double max = Integer.MIN_VALUE;
        for (int i = 0; i < preds.length; i++) {
            if (Math.abs(predictions[i] - median) <= threshold * medianDeviation) {
                max = predictions[i] > max ? predictions[i] : max;
            }
        }

        // outliers are clamped to the largest non-outlier value and flagged
        for (int i = 0; i < preds.length; i++) {
            // A value exactly at threshold * MAD is used for max but not flagged, so it is
            // kept unchanged.
            if (Math.abs(predictions[i] - median) > threshold * medianDeviation) {
                trimmed[i][0] = max;
                trimmed[i][1] = 1;
            } else {
                trimmed[i][0] = predictions[i];
                trimmed[i][1] = 0;
            }
        }


        return trimmed;
    }

    /**
     * The residual is observed minus predicted: observed 5 and predicted 3.5 give 1.5. Column 1
     * copies the trimming flag so each residual stays paired with its outlier decision. Every
     * prediction must be non-null, and trimmed needs a row for each.
     */
    @Override
    public double[][] computeResiduals(Dataset data, Prediction[] pred, double[][] trimmed, Outcome out) {
        ContinuousOutcome continuousOutcome = (ContinuousOutcome) out;
        Variable outcomeData = continuousOutcome.getData();

        double residuals[][] = new double[pred.length][2];

        for (int i = 0; i < pred.length; i++) {
            residuals[i][0] = outcomeData.getValueAt(i) - pred[i].getPrediction();
            residuals[i][1] = trimmed[i][1] == 1 ? 1 : 0;
        }


        return residuals;
    }
}
