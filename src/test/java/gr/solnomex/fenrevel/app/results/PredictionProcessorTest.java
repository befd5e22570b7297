/*
 * Exercises PredictionProcessor for classification, regression and survival. It turns predictions
 * into score rows with a flag in the last column, clamps outliers with trimPredictions, and
 * computes residuals from those rows. The regression and survival tests chain the three calls in
 * that order, so the trimmed rows supply the flag column of the residuals. Outliers are judged by
 * distance from the median in units of the median absolute deviation, with 3 passed as the
 * multiplier. The static helpers drop null predictions and draw paired random subsets.
 */
package gr.solnomex.fenrevel.app.results;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PredictionProcessorTest {

  private static ContinuousOutcome continuous(double... y) {
    return new ContinuousOutcome(new ContinuousVariable(VectorData.dense(y), VariableMetaData.numerical("y")));
  }

  private static Prediction[] numeric(double... p) {
    return Arrays.stream(p).mapToObj(Prediction::new).toArray(Prediction[]::new);
  }

  /**
   * Outcome codes index the levels a, b, c, so 2 means c.
   */
  private static CategoricalOutcome classes(double... y) {
    var meta = new VariableMetaData("y", new CategoricalValueMap(new String[]{"a", "b", "c"}));
    return new CategoricalOutcome(new CategoricalVariable(VectorData.dense(y), meta));
  }

  @Test
  void classificationScoresFlagNearTies() throws Exception {
    var outcome = classes(2, 1, 0);
    Prediction[] preds = {new CategoricalPrediction(new double[]{0.2, 0.3, 0.5}), null,
        new CategoricalPrediction(new double[]{0.45, 0.55, 0})};
    PredictionProcessor pp = PredictionProcessor.newInstance("CLASSIFICATION");

    // Each row copies the class scores and appends a near-tie flag; a null prediction yields a
    // null row.
    double[][] rows = pp.getScoresLabeled(preds, outcome);
    // Top two scores renormalised: 0.3/0.8, 0.5/0.8 has entropy below 0.99; 0.45, 0.55 above.
    double h0 = -(0.375 * Math.log(0.375) + 0.625 * Math.log(0.625)) / Math.log(2);
    double h2 = -(0.45 * Math.log(0.45) + 0.55 * Math.log(0.55)) / Math.log(2);
    assertArrayEquals(new double[]{0.2, 0.3, 0.5, h0 < 0.99 ? 0 : 1}, rows[0]);
    assertNull(rows[1]);
    assertArrayEquals(new double[]{0.45, 0.55, 0, h2 < 0.99 ? 0 : 1}, rows[2]);
    // Pins the last row's flag to 1 whatever the computed entropy gives.
    assertEquals(1, rows[2][3]);
    // For classification, trimming hands back the very same array without clamping.
    assertSame(rows, pp.trimPredictions(rows, 3));

    // Drops the null prediction and the outcome value at the same index, turning the outcome 2, 1,
    // 0 into 2, 0.
    var kept = PredictionProcessor.filterNull(preds, outcome);
    assertArrayEquals(new Prediction[]{preds[0], preds[2]}, kept.left);
    assertArrayEquals(new double[]{2, 0}, ((CategoricalOutcome) kept.right).getData().getDataCopy());
  }

  @Test
  void classificationResidualIsOneMinusTheTrueClassScore() throws Exception {
    Prediction[] preds = {new CategoricalPrediction(new double[]{0.2, 0.3, 0.5}),
        new CategoricalPrediction(new double[]{0.45, 0.55, 0})};
    double[][] res = PredictionProcessor.newInstance("CLASSIFICATION")
        .computeResiduals(null, preds, null, classes(2, 0));
    assertEquals(1 - 0.5, res[0][0], 1e-12);
    assertEquals(1 - 0.45, res[1][0], 1e-12);
  }

  @Test
  void regressionFlagsAndClampsHighOutliers() throws Exception {
    Prediction[] preds = numeric(1, 2, 3, 4, 100);
    ContinuousOutcome outcome = continuous(1.5, 2, 2.5, 4, 10);
    PredictionProcessor pp = PredictionProcessor.newInstance("REGRESSION");

    // Median 3 and MAD 1: only 100 lies more than 3 MADs above the median.
    double[][] rows = pp.getScoresLabeled(preds, outcome);
    // Deviations from the median 3 are 2, 1, 0, 1 and 97, whose median 1 is the MAD. Only 97
    // exceeds 3 MADs.
    assertArrayEquals(new double[][]{{1, 0}, {2, 0}, {3, 0}, {4, 0}, {100, 1}}, rows);
    double[][] trimmed = pp.trimPredictions(rows, 3);
    // Only the flagged 100 is clamped, to the largest inlier 4, and its row keeps flag 1.
    assertArrayEquals(new double[][]{{1, 0}, {2, 0}, {3, 0}, {4, 0}, {4, 1}}, trimmed);
    double[][] res = pp.computeResiduals(null, preds, trimmed, outcome);
    // Residuals are the outcome minus the untrimmed prediction, so the last row gets 10 - 100 =
    // -90. The trimmed row's flag sits alongside.
    assertArrayEquals(new double[][]{{0.5, 0}, {0, 0}, {-0.5, 0}, {0, 0}, {-90, 1}}, res);
  }

  @Test
  void survivalFlagsDevianceResidualOutliersOnBothSides() throws Exception {
    double[] events = {1, 0, 1, 0, 0};
    // Cumulative hazard at time 3 (the times are 1, 2, 4) for each sample.
    double[] hazardAt3 = {1, 0.02, 0.5, 0.08, 8};
    double[] risk = {-40, 2, 3, 4, 50};
    Prediction[] preds = new Prediction[5];
    for (int i = 0; i < 5; i++) {
      // The first row holds times 1, 2 and 4, the second the cumulative hazards. At time 3, the
      // expected residuals use the hazard listed at time 2, the last time not after 3.
      preds[i] = new SurvivalPrediction(risk[i], new double[][]{{1, 2, 4}, {0.01, hazardAt3[i], 9}});
    }
    var outcome = new SurvivalOutcome(
        new BinaryVariable(VectorData.dense(events), new VariableMetaData("e", new CategoricalValueMap(new String[]{"0", "1"}))),
        new ContinuousVariable(VectorData.dense(new double[]{3, 3, 3, 3, 3}), VariableMetaData.numerical("t")));
    PredictionProcessor pp = PredictionProcessor.newInstance("SURVIVAL");

    // Deviance residuals sign(d - H) * sqrt(-2 (d - H + d ln H)): 0, -0.2, 0.62, -0.4, -4;
    // median -0.2 and MAD 0.2, so 0.62 and -4 lie more than 3 MADs away.
    double r2 = Math.sqrt(-2 * (0.5 + Math.log(0.5)));
    double[][] rows = pp.getScoresLabeled(preds, outcome);
    // Each row holds the risk and a flag set from the deviance residuals, not from the risks. That
    // is why rows 2 and 4, counted from 0, are flagged.
    assertArrayEquals(new double[][]{{-40, 0}, {2, 0}, {3, 1}, {4, 0}, {50, 1}}, rows);

    // Median 3 and MAD 1: -40 and 50 are clamped to the smallest and largest inliers 2 and 4.
    double[][] trimmed = pp.trimPredictions(rows, 3);
    // Trimming sets the flag only on clamped rows, so row 2 loses its scoring flag and row 0 gains
    // one.
    assertArrayEquals(new double[][]{{2, 1}, {2, 0}, {3, 0}, {4, 0}, {4, 1}}, trimmed);
    double[][] res = pp.computeResiduals(null, preds, trimmed, outcome);
    // Row 0 has an event with hazard 1, giving 1 - 1 + ln 1 = 0, and carries the trimmed flag 1.
    assertArrayEquals(new double[]{0, 1}, res[0]);
    assertArrayEquals(new double[]{-0.2, 0}, res[1], 1e-12);
    // Worked value of r2: 0.5 + ln 0.5 is about -0.193, and sqrt(0.386) is about 0.62.
    assertArrayEquals(new double[]{r2, 0}, res[2], 1e-12);
    assertArrayEquals(new double[]{-4, 1}, res[4], 1e-12);
  }

  @Test
  void trimmingClampsToTheInliersWhenTheMadIsZeroOrAllInliersAreNegative() throws Exception {
    // MAD 0: the inliers are the values equal to the median.
    assertArrayEquals(new double[][]{{5, 0}, {5, 0}, {5, 0}, {5, 1}},
        PredictionProcessor.newInstance("REGRESSION").trimPredictions(new double[][]{{5, 0}, {5, 0}, {5, 0}, {6, 0}}, 3));
    // Median -4 and MAD 1, so 50 is clamped to the largest inlier -3, a negative value, and
    // flagged.
    assertArrayEquals(new double[][]{{-5, 0}, {-4, 0}, {-3, 0}, {-4, 0}, {-3, 1}},
        PredictionProcessor.newInstance("SURVIVAL").trimPredictions(
            new double[][]{{-5, 0}, {-4, 0}, {-3, 0}, {-4, 0}, {50, 0}}, 3));
  }

  @Test
  void shuffledSubsetsKeepPredictionsPairedWithOutcomes() {
    Prediction[] preds = numeric(10, 20, 30, 40);
    Outcome outcome = continuous(10, 20, 30, 40);
    // Asking for 2 of 4 gives a subset; asking for 9 of 4 returns all four.
    var some = PredictionProcessor.shuffleWithoutReplacementGeneric(preds, outcome, 2);
    var all = PredictionProcessor.shuffleWithoutReplacementGeneric(preds, outcome, 9);
    assertEquals(2, some.left.length);
    assertEquals(4, all.left.length);
    for (var pair : java.util.List.of(some, all)) {
      double[] y = ((ContinuousOutcome) pair.right).getData().getDataCopy();
      // Predictions equal their outcomes by construction, so equal arrays show each pair moved
      // together.
      assertArrayEquals(y, Arrays.stream(pair.left).mapToDouble(Prediction::getPrediction).toArray());
    }
    double[] allSorted = ((ContinuousOutcome) all.right).getData().getDataCopy();
    Arrays.sort(allSorted);
    // Once sorted, the full draw is the original four values, each exactly once.
    assertArrayEquals(new double[]{10, 20, 30, 40}, allSorted);
  }
}
