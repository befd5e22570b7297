/*
 * Turns categorical predictions into per-sample arrays. The residual is one minus the score given
 * to the observed class. With a known outcome, each row holds the per-class scores plus an
 * uncertainty flag; without one, it holds the scores only. Trimming does nothing here and hands
 * back the array it was given.
 */
package gr.solnomex.fenrevel.app.results;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.Arrays;

public class ClassificationPredProcessor extends PredictionProcessor {

    /**
     * The observed value of sample i is cast to int and used as a class index into that
     * prediction's scores, so outcome values must be whole class indices within the score range.
     * For example, a score of 0.8 for the observed class gives a residual of 0.2. Every entry of
     * pred must be non-null, and the outcome must hold at least pred.length samples.
     */
    @Override
    public double[][] computeResiduals(Dataset data, Prediction[] pred, double[][] trimmed, Outcome out) {
        CategoricalOutcome categoricalOutcome = (CategoricalOutcome) out;
        Variable outcomeData = categoricalOutcome.getData();

        double residuals[][] = new double[pred.length][1];

        for (int i = 0; i < pred.length; i++) {
            CategoricalPrediction categoricalPrediction = (CategoricalPrediction) pred[i];
            residuals[i][0] = 1 - categoricalPrediction.getScore((int) outcomeData.getValueAt(i));
        }

        return residuals;
    }

    @Override
    public double[][] trimPredictions(double[][] preds, double threshold) {
        // No outliers are removed for classification: threshold is ignored and the same array
        // reference is returned.
        return preds;
    }

    /**
     * Rows follow the outcome's sample count, so pred needs at least that many entries. A null
     * prediction yields a null row. Every other row is one longer than the class count: the
     * scores, then 0 or 1 in the last slot.
     */
    @Override
    public double[][] getScoresLabeled(Prediction[] pred, Outcome outcome) {

        Variable outcomeData = ((CategoricalOutcome) outcome).getData();
        int numSamples = outcomeData.getNumSamples();


        double[][] predictions = new double[numSamples][];

        for (int i = 0; i < numSamples; i++) {
            if (pred[i] == null) {
                predictions[i] = null;
            } else {
                double[] scores = ((CategoricalPrediction) pred[i]).getScores();

                predictions[i] = new double[scores.length + 1];

                // Sorting ascending moves the two largest scores to the end, where the copy below
                // picks them out. At least two scores are required, or copyOfRange gets a negative
                // start index.
                Arrays.sort(scores);

                // normalized scores of the two most likely classes
                double[] b_scores = Arrays.copyOfRange(scores, scores.length - 2, scores.length);

                // Renormalizing the top two so they sum to 1 makes the entropy depend only on how
                // close they are. Scores 0.6 and 0.2 become 0.75 and 0.25, while a tie becomes 0.5
                // and 0.5, the highest entropy two values can have.
                double norm = b_scores[0] + b_scores[1];
                b_scores[0] /= norm;
                b_scores[1] /= norm;

                double H = DescriptiveStatisticsUtils.entropy(b_scores);

                for (int j = 0; j < scores.length; j++) {
                    predictions[i][j] = ((CategoricalPrediction) pred[i]).getScores()[j];
                }

                // last column flags an uncertain prediction (near-maximal entropy)
                if (H < 0.99) {
                    predictions[i][scores.length] = 0;
                } else {
                    predictions[i][scores.length] = 1;
                }
            }
        }

        return predictions;
    }

    /**
     * Row count follows pred.length since no outcome is given. Rows hold only the class scores,
     * and null predictions give null rows.
     */
    @Override
    public double[][] getScoresUnlabeled(Prediction[] pred) {

        int numSamples = pred.length;


        double[][] predictions = new double[numSamples][];

        for (int i = 0; i < numSamples; i++) {
            if (pred[i] == null) {
                predictions[i] = null;
            } else {
                double[] scores = ((CategoricalPrediction) pred[i]).getScores();

                predictions[i] = new double[scores.length];

                Arrays.sort(scores);

                double[] b_scores = Arrays.copyOfRange(scores, scores.length - 2, scores.length);

                double norm = b_scores[0] + b_scores[1];
                b_scores[0] /= norm;
                b_scores[1] /= norm;

                for (int j = 0; j < scores.length; j++) {
                    predictions[i][j] = ((CategoricalPrediction) pred[i]).getScores()[j];
                }
            }
        }

        return predictions;
    }
}
