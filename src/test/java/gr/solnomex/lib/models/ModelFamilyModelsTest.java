/*
 * Tests residual computations of linear, multinomial logistic, one-vs-all logistic and Cox models
 * against values recomputed by hand from the same three samples, and checks printing, equality and
 * JSON reading of decision tree nodes. Each residual test writes a small CSV into the temporary
 * directory through load, reads it back as labelled data with TestsetLoader, and compares the
 * model's residuals computed both from the dataset and from its variable view. The class-based
 * tests share the fixed labels in Y, which must stay in step with the cells that classes writes.
 */
package gr.solnomex.lib.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.util.OutcomeType;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.util.IntArraySet;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.encoding.Json;

import gr.solnomex.fenrevel.app.TestsetLoader;
import gr.solnomex.lib.models.decisiontree.DecisionTreeNode;
import gr.solnomex.lib.models.decisiontree.InsideSetSplittingRule;
import gr.solnomex.lib.models.decisiontree.LessThanSplittingRule;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Residuals on labelled CSV data, and printing of the deprecated tree nodes. */
class ModelFamilyModelsTest {

  /**
   * Passed as the variable transformer to every model and old-style branch node built here.
   */
  static final IdentityVariableTransformer ID = IdentityVariableTransformer.SINGLETON;
  /**
   * Rows are the three samples and columns are x1 and x2; load writes these values into the CSV
   * and the tests recompute expectations from the same array, so both sides always agree.
   */
  static final double[][] X = {{1.0, 2.0}, {-1.5, 0.5}, {0.5, -1.0}};
  static final VariableMetaData[] VARS = {VariableMetaData.numerical("x1"),
      VariableMetaData.numerical("x2")};

  /**
   * JUnit supplies a fresh directory per test, so each test's train.csv is separate from the
   * others.
   */
  @TempDir
  Path dir;

  /** Reads x1, x2 and the given outcome columns of three samples, typed by the outcome metas. */
  LabeledData load(String header, String[] outcomeCells, TargetInfo target, String[] categorical,
                   String[] binary, VariableMetaData... outcomeMetas) throws Exception {
    // The header names the outcome columns after sample, x1 and x2; for survival data "time,event"
    // adds two columns, so each outcome cell must hold that many comma-separated values.
    StringBuilder csv = new StringBuilder("sample,x1,x2," + header + "\n");
    for (int i = 0; i < 3; i++) {
      csv.append("s").append(i).append(',').append(X[i][0]).append(',').append(X[i][1])
          .append(',').append(outcomeCells[i]).append('\n');
    }
    Files.writeString(dir.resolve("train.csv"), csv);
    // The categorical and binary name arrays are passed to the loader in the reverse of load's own
    // parameter order.
    return TestsetLoader.readDataFromFile(dir.toString(), "train.csv", target, binary,
        categorical, new String[0], VARS, outcomeMetas);
  }

  LabeledData classes() throws Exception {
    // The cells c2, c0, c1 written below line up with the codes in Y as long as the map gives each
    // label its position in this array.
    var meta = new VariableMetaData("y", new CategoricalValueMap(new String[]{"c0", "c1", "c2"}));
    return load("y", new String[]{"c2", "c0", "c1"}, new TargetInfo("y", OutcomeType.CATEGORICAL),
        new String[]{"y"}, new String[0], meta);
  }

  /**
   * Class code of each sample, in the order the rows are written by classes.
   */
  static final int[] Y = {2, 0, 1};

  /** Expected residuals laid out class by class: (y == c) - p[c][i], for the first k classes. */
  static double[] perClass(double[][] p, int k) {
    // k blocks of three: for k = 2, r[3] is (Y[0] == 1 ? 1 : 0) - p[1][0], which is -p[1][0]
    // because sample 0 is class 2.
    double[] r = new double[3 * k];
    for (int c = 0; c < k; c++) {
      for (int i = 0; i < 3; i++) {
        r[c * 3 + i] = (Y[i] == c ? 1 : 0) - p[c][i];
      }
    }
    return r;
  }

  @Test
  void linearRegressionResiduals() throws Exception {
    LabeledData d = load("y", new String[]{"1", "2", "3"},
        new TargetInfo("y", OutcomeType.CONTINUOUS), new String[0], new String[0],
        VariableMetaData.numerical("y"));
    // Intercept 2, then 0.5 for x1 and -1 for x2; sample 0 predicts 2 + 0.5 - 2 = 0.5, so with y =
    // 1 its residual is 0.5.
    var model = new LinearRegressionModel(ID, true, new double[]{2, 0.5, -1});
    double[] expected = new double[3];
    for (int i = 0; i < 3; i++) {
      // The observed value i + 1 matches the cells "1", "2", "3".
      expected[i] = (i + 1) - (2 + 0.5 * X[i][0] - X[i][1]);
    }
    assertArrayEquals(expected, model.getRawResiduals(d.data(), d.outcome()), 1e-12);
    assertArrayEquals(expected, model.getRawResiduals(d.data().asVariables(), d.outcome()), 1e-12);
  }

  @Test
  void multiclassLogisticResiduals() throws Exception {
    LabeledData d = classes();
    // Coefficients are read in groups of three per class, intercept first, as the loop below
    // rebuilds them; the third class acts as reference with a linear predictor of 0.
    var model = new LogisticRegressionModel(ID, new double[]{0.5, 1, -1, -0.5, 0.3, 0.8}, 2, true);
    double[][] p = new double[2][3];
    for (int i = 0; i < 3; i++) {
      // Sample 0 gives exp(0.5 + 1 - 2) = exp(-0.5) for class 0.
      double e0 = Math.exp(0.5 + X[i][0] - X[i][1]);
      double e1 = Math.exp(-0.5 + 0.3 * X[i][0] + 0.8 * X[i][1]);
      p[0][i] = e0 / (1 + e0 + e1);
      p[1][i] = e1 / (1 + e0 + e1);
    }
    // The reference class gets no residuals.
    assertArrayEquals(perClass(p, 2), model.getRawResiduals(d.data(), d.outcome()), 1e-12);
    assertArrayEquals(perClass(p, 2), model.getRawResiduals(d.data().asVariables(), d.outcome()),
        1e-12);
  }

  @Test
  void oneVsAllLogisticResidualsUseTheUnscaledProbabilities() throws Exception {
    LabeledData d = classes();
    // One row per class, intercept first, with no reference class, so all three get residuals.
    double[][] coefs = {{0.5, 1, -1}, {-0.5, 0.3, 0.8}, {0.1, -0.4, 0.2}};
    var model = new OneVsAllLogisticRegressionModel(ID, coefs, true);
    double[][] p = new double[3][3];
    for (int c = 0; c < 3; c++) {
      for (int i = 0; i < 3; i++) {
        // Each probability is 1 / (1 + exp(eta)), falling as the linear predictor rises, and is
        // not divided by the sum over classes.
        p[c][i] = 1 / (1 + Math.exp(coefs[c][0] + coefs[c][1] * X[i][0] + coefs[c][2] * X[i][1]));
      }
    }
    assertArrayEquals(perClass(p, 3), model.getRawResiduals(d.data(), d.outcome()), 1e-12);
    assertArrayEquals(perClass(p, 3), model.getRawResiduals(d.data().asVariables(), d.outcome()),
        1e-12);
  }

  @Test
  void coxMartingaleResiduals() throws Exception {
    // The event column is listed as binary and the time column stays numerical.
    LabeledData d = load("time,event", new String[]{"4,1", "0.5,0", "7,1"},
        TargetInfo.forSurvivalVariables("time", "event"), new String[0], new String[]{"event"},
        VariableMetaData.numerical("time"),
        new VariableMetaData("event", CategoricalValueMap.BINARY_INT));
    // Coefficients 0.2 and -0.1 apply to x1 and x2; each row pairs a time with a baseline hazard
    // value.
    var model = new CoxRegressionModel(new double[]{0.2, -0.1},
        new double[][]{{1, 0.1}, {3, 0.2}, {5, 0.4}}, ID);
    // The baseline hazard in effect at times 4, 0.5 (before the first) and 7 (after the last).
    double[] base = {0.2, 0.1, 0.4};
    double[] event = {1, 0, 1};
    double[] expected = new double[3];
    for (int i = 0; i < 3; i++) {
      // Sample 0: 1 - 0.2 * exp(0.2 * 1 - 0.1 * 2) = 1 - 0.2 * exp(0) = 0.8.
      expected[i] = event[i] - base[i] * Math.exp(0.2 * X[i][0] - 0.1 * X[i][1]);
    }
    // The Cox overload for datasets takes a SurvivalOutcome, while the variable-view overload
    // takes the time and event arrays separately.
    var outcome = (SurvivalOutcome) d.outcome();
    assertArrayEquals(expected, model.getMartingaleResiduals(d.data(), outcome), 1e-12);
    assertArrayEquals(expected, model.getMartingaleResiduals(d.data().asVariables(),
        outcome.getTime(), outcome.getEvent()), 1e-12);
  }

  @Test
  void deprecatedBranchNodePrintsASetRule() {
    var leaf = new DecisionTreeModel.LeafNode(new Prediction(1.5));
    // The rule splits variable 0 on the set {1, 3}; both children are the same leaf.
    var branch = new DecisionTreeModel.BranchNode(leaf, leaf,
        new InsideSetSplittingRule(IntArraySet.createFromArray(new int[]{1, 3}), 0), ID);
    assertTrue(branch.toString().contains("v0 in [1, 3]"), branch.toString());
    // Nodes that differ only in the variable index of their rule must not compare equal.
    assertNotEquals(new DecisionTreeModel.BranchNode(leaf, leaf, new LessThanSplittingRule(0.5, 0), ID),
        new DecisionTreeModel.BranchNode(leaf, leaf, new LessThanSplittingRule(0.5, 1), ID));
  }

  @Test
  void treeNodesPrintTheirVariableAndReadBackAnIdentityLeaf() throws Exception {
    // Variable index 4 must appear in the printed rule as v4.
    var node = new DecisionTreeNode.BranchNode(new DecisionTreeNode.LeafNode(new Prediction(1)),
        new DecisionTreeNode.NoOpLeafNode(), new InsideSetSplittingRule(IntArraySet.createFromArray(new int[]{1, 3}), 4));
    assertTrue(node.toString().contains("v4 in [1, 3]"), node.toString());
    // Reading through the abstract node type must still produce a NoOpLeafNode, so the JSON form
    // carries enough to pick the subtype.
    assertInstanceOf(DecisionTreeNode.NoOpLeafNode.class,
        Json.read(Json.writeAsString(new DecisionTreeNode.NoOpLeafNode()), DecisionTreeNode.class));
  }
}
