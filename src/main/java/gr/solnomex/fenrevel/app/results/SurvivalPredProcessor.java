/*
 * Handles survival predictions, judging samples by deviance residuals built from each prediction's
 * cumulative hazard curve and the observed event and time. getDevianceResiduals is the step shared
 * by labeled scoring and residual computation. Labeled scoring keeps the predicted value and flags
 * samples whose residual lies more than 3 MAD from the median residual, on either side. Trimming
 * clamps values outside a median-MAD band to the nearest in-band extreme. Residuals pair the
 * deviance residual with the trimming flag.
 */
package gr.solnomex.fenrevel.app.results;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.stream.IntStream;

public class SurvivalPredProcessor extends PredictionProcessor {

    public SurvivalPredProcessor() {
    }

    @Override
    public double[][] computeResiduals(Dataset data, Prediction[] pred, double[][] trimmed, Outcome out) {

        double residuals[][] = new double[pred.length][2];

        double[] dev_residuals = getDevianceResiduals((SurvivalOutcome) out, pred);

        for (int i = 0; i < pred.length; i++) {
            residuals[i][0] = dev_residuals[i];
            residuals[i][1] = trimmed[i][1] == 1 ? 1 : 0;
        }

        return residuals;
    }

    /**
     * Outliers are judged on deviance residuals, in both directions, while the stored value stays
     * the raw prediction. Median and MAD use only the residuals of non-null predictions, because
     * the helper leaves null ones at 0.
     */
    @Override
    public double[][] getScoresLabeled(Prediction[] pred, Outcome out) {

        int numSamples = out.getNumSamples();

        double[] resid = getDevianceResiduals((SurvivalOutcome) out, pred);
        double[] present = IntStream.range(0, resid.length).filter(i -> pred[i] != null)
                .mapToDouble(i -> resid[i]).toArray();
        double median = DescriptiveStatisticsUtils.median(present);
        double medianDeviation = DescriptiveStatisticsUtils.medianAbsoluteDeviation(present);

        double[][] preds = new double[numSamples][2];

        for (int i = 0; i < numSamples; i++) {
            if (pred[i] != null) {
                if (Math.abs(resid[i] - median) > 3 * medianDeviation) {
                    preds[i][1] = 1;
                }

                preds[i][0] = pred[i].getPrediction();
            } else {
                preds[i] = null;
            }
        }

        return preds;
    }

    /**
     * Every entry must be non-null: a null prediction throws NullPointerException rather than
     * giving a null row.
     */
    @Override
    public double[][] getScoresUnlabeled(Prediction[] pred) {

        int numSamples = pred.length;

        double[][] preds = new double[numSamples][1];

        for (int i = 0; i < numSamples; i++) {
            preds[i][0] = pred[i].getPrediction();
        }

        return preds;
    }

    /**
     * Clamping is two-sided. With median 2, MAD 1 and threshold 3 the band is [-1, 5], so -4
     * becomes the smallest in-band value and 9 the largest, both flagged 1. If MAD is 0, only
     * values equal to the median are in band, and every other value collapses to it.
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
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < preds.length; i++) {
            if (Math.abs(predictions[i] - median) <= threshold * medianDeviation) {
                max = predictions[i] > max ? predictions[i] : max;
                min = predictions[i] < min ? predictions[i] : min;
            }
        }

        // outliers are clamped to the nearest non-outlier extreme and flagged
        for (int i = 0; i < preds.length; i++) {
            if (Math.abs(predictions[i] - median) > threshold * medianDeviation) {
                trimmed[i][0] = predictions[i] < median ? min : max;
                trimmed[i][1] = 1;
            } else {
                trimmed[i][0] = predictions[i];
                trimmed[i][1] = 0;
            }
        }


        return trimmed;
    }

    // martingale residuals (event minus cumulative hazard at the observed time) turned into deviance residuals
    private double[] getDevianceResiduals(SurvivalOutcome outcome, Prediction[] predictions) {
        Variable event = outcome.getEvent();
        Variable time = outcome.getTime();

        double[] resid = new double[predictions.length];

        for (int i = 0; i < predictions.length; i++) {
            // Skipped samples keep the residual 0 they got when the array was created.
            if (predictions[i] == null) {
                continue;
            }
            double di = event.getValueAt(i), ti = time.getValueAt(i);
            double[][] hf = ((SurvivalPrediction) predictions[i]).getHazard();
            // hf[0] holds times and hf[1] the cumulative hazard at each time. The search takes the
            // last time not past ti, clamped to the first entry. With times [1, 2, 5], ti 3 uses
            // index 1 and ti 0.5 uses index 0; ti 7 finds no later time and uses the last index.
            int idx = 0;
            for (int j = 0; j < hf[0].length; j++) {
                if (hf[0][j] > ti) {
                    idx = Math.max(1, j);
                    break;
                }
            }
            if (idx == 0)
                idx = hf[0].length;

            // di - ri equals the cumulative hazard, so it must be positive whenever di is non-zero
            // for the log below to be finite.
            double ri = di - hf[1][idx - 1];

            // Computes sign(r) * sqrt(-2 * (r + d * log(d - r))). With event 1 and hazard 0.5, r
            // is 0.5 and log 0.5 ≈ -0.693, giving sqrt(0.386) ≈ 0.621. With event 0 and hazard 0.5
            // the result is -1. A zero r returns 0 directly.
            resid[i] = ri == 0 ? 0 : Math.signum(ri) * Math.sqrt(-2 * (ri + di * Math.log(di - ri)));
        }

        return resid;
    }
}
