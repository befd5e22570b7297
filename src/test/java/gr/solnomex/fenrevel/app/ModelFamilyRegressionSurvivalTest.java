/*
 * Builds small regression and survival models with known coefficients and runs each through the
 * classification test's apply helper on its fixed inputs X. Every output row is checked against a
 * value worked out by hand. ID, X, apply, assertRow, stump and svm all come from that
 * classification test, so a change to its inputs or row layout shifts every expectation here. The
 * last two tests cover the one-hot and dummy encodings of a categorical column, including the
 * rejection of a missing level.
 */
package gr.solnomex.fenrevel.app;

import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.ID;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.X;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.apply;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.assertRow;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.stump;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.svm;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DummyVarsVariableTransformer;
import com.fenrevel.library.datavec.variable.util.OneHotVariableTransformer;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;

import gr.solnomex.lib.models.BaggedModel;
import gr.solnomex.lib.models.CoxRegressionModel;
import gr.solnomex.lib.models.InverseModel;
import gr.solnomex.lib.models.LinearRegressionModel;
import gr.solnomex.lib.models.Model;
import gr.solnomex.lib.models.SupportVectorModel;
import gr.solnomex.lib.models.bagging.AveragingBagger;
import gr.solnomex.lib.models.bagging.GradientBoostingBagger;
import gr.solnomex.lib.models.gradientBoosting.RegressionZeroModel;
import gr.solnomex.lib.models.signature.Signature;
import gr.solnomex.lib.models.gradientBoosting.SurvivalZeroModel;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Applies the regression and survival model families through the client. */
class ModelFamilyRegressionSurvivalTest {

  /**
   * Numeric outcome metadata named target, shared by the model tests that call apply.
   */
  static final VariableMetaData NUM = VariableMetaData.numerical("target");

  @TempDir
  Path dir;

  /** 2 + 0.5 x1 - x2. */
  static LinearRegressionModel linear() {
    return new LinearRegressionModel(ID, true, new double[]{2, 0.5, -1});
  }

  /**
   * Hand-written twin of linear(): the first coefficient is the intercept and the next two
   * multiply x1 and x2, so x = (2, 1) gives 2 + 1 - 1 = 2. The bagged and inverse expectations
   * rely on this method and linear() staying in step.
   */
  static double linear(double[] x) {
    return 2 + 0.5 * x[0] - x[1];
  }

  @Test
  void epsilonSupportVectorRegression() throws Exception {
    // The outcome values set the rescaling range: minimum 10 and maximum 30, so a width of 20.
    var outcome = new ContinuousOutcome(new ContinuousVariable(VectorData.dense(
        new double[]{10, 30, 20}), NUM));
    List<String> lines = apply(dir, "REGRESSION",
        new SupportVectorModel(svm(3, 0, 0, 0.5, -0.3), outcome, ID), NUM);
    for (int i = 0; i < 3; i++) {
      // The decision value in [-1, 1] maps onto the outcome range [10, 30].
      double f = 0.5 * X[i][0] - 0.3 * X[i][1] - 0.1;
      // Worked values: f = -1 gives 10, f = 0 gives 20 and f = 1 gives 30.
      assertRow(lines, i + 1, (f + 1) / 2 * 20 + 10);
    }
  }

  @Test
  void regressionTree() throws Exception {
    // As the averaging test's expectation spells out, stump(a, b) yields a when the first feature
    // is at most 0 and b otherwise. Only the second input row has a non-positive first feature.
    List<String> lines = apply(dir, "REGRESSION", stump(1.5, -2), NUM);
    assertRow(lines, 1, -2);
    assertRow(lines, 2, 1.5);
    assertRow(lines, 3, -2);
  }

  @Test
  void averagingBaggedRegression() throws Exception {
    List<String> lines = apply(dir, "REGRESSION", new BaggedModel(
        List.<Model>of(linear(), stump(1.5, -2)), new AveragingBagger(), ID), NUM);
    for (int i = 0; i < 3; i++) {
      // Plain mean of the two members. For example, a row with first feature at most 0 and linear
      // value 3 gives (3 + 1.5) / 2 = 2.25.
      assertRow(lines, i + 1, (linear(X[i]) + (X[i][0] <= 0 ? 1.5 : -2)) / 2);
    }
  }

  @Test
  void gradientBoostingRegression() throws Exception {
    List<String> lines = apply(dir, "REGRESSION", new BaggedModel(List.<Model>of(
        new RegressionZeroModel(3.0), stump(0.3, -0.2), stump(-1, 0.5)),
        new GradientBoostingBagger(), ID), NUM);
    for (int i = 0; i < 3; i++) {
      // The zero model's constant and every stump are summed with no scaling. A non-positive first
      // feature gives 3.0 + 0.3 - 1 = 2.3; otherwise the row gets 3.0 - 0.2 + 0.5 = 3.3.
      assertRow(lines, i + 1, 3.0 + (X[i][0] <= 0 ? 0.3 - 1 : -0.2 + 0.5));
    }
  }

  @Test
  void inverseModelNegatesItsModel() throws Exception {
    List<String> lines = apply(dir, "REGRESSION", new InverseModel(linear()), NUM);
    for (int i = 0; i < 3; i++) {
      assertRow(lines, i + 1, -linear(X[i]));
    }
  }

  @Test
  void gradientBoostingSurvival() throws Exception {
    // Rows of (time, hazard) after a skipped first row.
    var bagger = new GradientBoostingBagger(new double[][]{{0}, {1, 0.1}, {3, 0.2}, {5, 0.4}});
    var model = new BaggedModel(List.<Model>of(new SurvivalZeroModel(2.0), stump(0.3, -0.2)),
        bagger, ID);
    List<String> lines = apply(dir, "SURVIVAL", model, NUM);
    for (int i = 0; i < 3; i++) {
      // The survival zero model enters the log risk as log 2, so the risk is 2 * e^0.3 or 2 *
      // e^-0.2. The expected output is that risk times the mean of the three hazards, 0.7 / 3.
      double risk = Math.exp(Math.log(2.0) + (X[i][0] <= 0 ? 0.3 : -0.2));
      assertRow(lines, i + 1, (0.1 + 0.2 + 0.4) / 3 * risk);
    }
  }

  @Test
  void coxInTheTwoRowAndTheOldLayout() throws Exception {
    double[] coef = {0.2, -0.1};
    var twoRow = new CoxRegressionModel(1, coef, new double[][]{{3, 5}, {0.1, 0.2, 0.4}}, ID);
    var old = new CoxRegressionModel(0, coef, new double[][]{{1, 0.1}, {3, 0.2}, {5, 0.4}}, ID);
    // Both layouts are held to one expectation, so any difference in how the two read their hazard
    // table fails here.
    for (Model m : List.<Model>of(twoRow, old)) {
      List<String> lines = apply(dir, "SURVIVAL", m, NUM);
      for (int i = 0; i < 3; i++) {
        // The baseline is the mean of the hazards 0.2 and 0.4, that is 0.3, scaled by exp(0.2 x1 -
        // 0.1 x2). A row (1, 2) would give 0.3 * e^0 = 0.3.
        assertRow(lines, i + 1, (0.2 + 0.4) / 2 * Math.exp(0.2 * X[i][0] - 0.1 * X[i][1]));
      }
    }
  }

  @Test
  void oneHotAndDummyVariablesOfACategoricalColumn() throws Exception {
    var color = new VariableMetaData("color", new CategoricalValueMap(
        new String[]{"blue", "green", "red"}));
    var sig = new Signature(new String[]{"x1", "color"}, new int[]{0, 1},
        new VariableMetaData[]{VariableMetaData.numerical("x1"), color});
    String csv = "sample,x1,color\ns1,1.0,red\ns2,-1.5,blue\ns3,0.5,green\n";
    double[] x1 = {1.0, -1.5, 0.5};
    // Codes follow the value map's order blue=0, green=1, red=2, so red in s1 is level 2.
    int[] level = {2, 0, 1};
    // One column per level, or one per level but the last.
    double[] oneHot = {0.1, 0.2, 0.3};
    double[] dummy = {0.1, 0.2, 0};
    // The coefficients are the intercept, x1, then one per encoded column: five in all for one-hot
    // and four for dummy.
    List<String> a = apply(dir, ClientRun.export("REGRESSION", new IdentityPreprocessor(),
        new LinearRegressionModel(new OneHotVariableTransformer(), true,
            new double[]{1, 2, 0.1, 0.2, 0.3}), sig, NUM), csv);
    List<String> b = apply(dir, ClientRun.export("REGRESSION", new IdentityPreprocessor(),
        new LinearRegressionModel(new DummyVarsVariableTransformer(), true,
            new double[]{1, 2, 0.1, 0.2}), sig, NUM), csv);
    for (int i = 0; i < 3; i++) {
      // Worked for s1: one-hot gives 1 + 2 * 1.0 + 0.3 = 3.3 and dummy gives 1 + 2 + 0 = 3, since
      // red is the dropped last level. For s2, both give 1 - 3 + 0.1 = -1.9.
      assertRow(a, i + 1, 1 + 2 * x1[i] + oneHot[level[i]]);
      assertRow(b, i + 1, 1 + 2 * x1[i] + dummy[level[i]]);
    }
  }

  @Test
  void aMissingCategoryIsRejectedByBothEncodings() {
    // The NaN code marks a missing category in the second row, which both encoders must refuse
    // with IllegalArgumentException.
    var color = new CategoricalVariable(VectorData.dense(new double[]{0, Double.NaN, 2}),
        new VariableMetaData("color", new CategoricalValueMap(new String[]{"blue", "green", "red"})));
    assertThrows(IllegalArgumentException.class, () -> new OneHotVariableTransformer().encodeVariable(color));
    assertThrows(IllegalArgumentException.class, () -> new DummyVarsVariableTransformer().encodeVariable(color));
  }
}
