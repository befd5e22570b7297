/*
 * For each classification model family, builds a small model by hand or from tiny training data
 * and exports it through ClientRun with identity preprocessing. The test checks that -n inspection
 * succeeds, applies the model to three (x1, x2) samples, and compares every probability column
 * with a value computed independently in Java. The helpers cover softmax with a reference class,
 * normalised exponentials, a two-vector libsvm model with its decision value, one-split trees, and
 * binary logistic models.
 */
package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.SampleDatasetBuilder;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.util.IntArraySet;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.libsvm.util.svm_model;
import com.fenrevel.library.libsvm.util.svm_parameter;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;

import gr.solnomex.lib.models.BaggedModel;
import gr.solnomex.lib.models.DecisionTreeModel;
import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.models.LogisticRegressionModel;
import gr.solnomex.lib.models.Model;
import gr.solnomex.lib.models.NaiveBayesModel;
import gr.solnomex.lib.models.OneVsAllLogisticRegressionModel;
import gr.solnomex.lib.models.SVMModel;
import gr.solnomex.lib.models.SVMModelTrainerInfo;
import gr.solnomex.lib.models.SupportVectorModel;
import gr.solnomex.lib.models.TrivialModel;
import gr.solnomex.lib.models.bagging.GradientBoostingBagger;
import gr.solnomex.lib.models.bagging.MajorityBagger;
import gr.solnomex.lib.models.bagging.ProbabilityBagger;
import gr.solnomex.lib.models.decisiontree.DecisionTreeNode;
import gr.solnomex.lib.models.decisiontree.InsideSetSplittingRule;
import gr.solnomex.lib.models.decisiontree.LessThanSplittingRule;
import gr.solnomex.lib.models.decisiontree.SplittingRule;
import gr.solnomex.lib.models.gradientBoosting.LogisticZeroModel;
import gr.solnomex.lib.models.gradientBoosting.MultinomialZeroModel;
import gr.solnomex.lib.models.gradientBoosting.OneVsAllGenericDecisionTreeModel;
import gr.solnomex.lib.models.naivebayes.NaiveBayes;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Applies each classification model family through the client, three samples of (x1, x2). */
class ModelFamilyClassificationTest {

  /**
   * CSV and X hold the same three samples; X feeds the expected values.
   */
  static final String CSV = "sample,x1,x2\ns1,1.0,2.0\ns2,-1.5,0.5\ns3,0.5,-1.0\n";
  static final double[][] X = {{1.0, 2.0}, {-1.5, 0.5}, {0.5, -1.0}};
  /**
   * The identity transformer is given to every model.
   */
  static final IdentityVariableTransformer ID = IdentityVariableTransformer.SINGLETON;

  @TempDir
  Path dir;

  /**
   * Class names c0 to c(n-1) for the outcome metadata.
   */
  static VariableMetaData classes(int n) {
    String[] names = new String[n];
    for (int i = 0; i < n; i++) {
      names[i] = "c" + i;
    }
    return new VariableMetaData("target", new CategoricalValueMap(names));
  }

  /** Writes the model, checks that -n prints it, applies it and returns the prediction rows. */
  static List<String> apply(Path dir, String type, Model m, VariableMetaData outcome)
      throws Exception {
    // Signature variables x1 and x2 match the CSV columns by name.
    return apply(dir, ClientRun.export(type, new IdentityPreprocessor(), m,
        new String[]{"x1", "x2"}, outcome), CSV);
  }

  static List<String> apply(Path dir, ExportModel export, String csv) throws Exception {
    Path file = ClientRun.write(dir, export);
    // Each model must first inspect cleanly with -n and show the synopsis before it is applied.
    ClientRun r = ClientRun.run("-n", file.toString());
    assertEquals(0, r.exitCode, r.output);
    assertTrue(r.output.contains("test analysis"), r.output);
    List<String> lines = ClientRun.apply(dir, file, csv);
    // A header row plus three sample rows.
    assertEquals(4, lines.size());
    return lines;
  }

  static void assertRow(List<String> lines, int row, double... expected) {
    // The sample name plus one column per expected value, so a model that gives too many or too
    // few class columns fails here.
    assertEquals(expected.length + 1, lines.get(row).split(",").length, lines.get(row));
    for (int c = 0; c < expected.length; c++) {
      assertEquals(expected[c], ClientRun.cell(lines, row, c + 1), 1e-9, lines.get(row));
    }
  }

  /** Softmax over the scores with a last reference class of score 0. */
  static double[] softmaxRef(double... z) {
    double[] p = new double[z.length + 1];
    // Starts at 1, which is exp(0) for the reference class; z = (0) gives (0.5, 0.5).
    double s = 1;
    for (double v : z) {
      s += Math.exp(v);
    }
    for (int c = 0; c < z.length; c++) {
      p[c] = Math.exp(z[c]) / s;
    }
    p[z.length] = 1 / s;
    return p;
  }

  /** Normalises exp of the log scores. */
  static double[] normExp(double... logp) {
    double[] p = new double[logp.length];
    double s = 0;
    for (int c = 0; c < p.length; c++) {
      // The assignment stores exp(logp[c]) and adds it to the sum in one step.
      s += p[c] = Math.exp(logp[c]);
    }
    for (int c = 0; c < p.length; c++) {
      p[c] /= s;
    }
    return p;
  }

  /** A training set of numeric (x1, x2) rows. */
  static Dataset training(double[][] rows) {
    var b = new SampleDatasetBuilder(2).setVariableNames(new String[]{"x1", "x2"});
    for (int i = 0; i < rows.length; i++) {
      // Values become strings with "" + double; samples are named t0, t1, and so on.
      b.addSample(new String[]{"" + rows[i][0], "" + rows[i][1]}, "t" + i);
    }
    return b.build();
  }

  static CategoricalOutcome labels(int nclasses, double... y) {
    // Class codes from y over a category map of nclasses names.
    return new CategoricalOutcome(new CategoricalVariable(VectorData.dense(y), classes(nclasses)));
  }

  static DecisionTreeNode leaf(double... scores) {
    return DecisionTreeModel.makeLeafNode(new CategoricalPrediction(scores));
  }

  /**
   * Two classes (or a regression for svmType 3), support vectors (1,0) and (0,1) with weights w,
   * rho 0.1 and gamma 0.5.
   */
  static svm_model svm(int svmType, int kernel, int probability, double... w) {
    // In libsvm, svm_type 0 is C-SVC and 3 is epsilon-SVR, and kernel_type 0 is linear and 2 is
    // RBF.
    var p = new svm_parameter();
    p.svm_type = svmType;
    p.kernel_type = kernel;
    p.gamma = 0.5;
    p.probability = probability;
    var m = new svm_model();
    m.param = p;
    // Two classes with one support vector each, as nSV states.
    m.nr_class = 2;
    m.l = 2;
    m.SV = new double[][]{{1, 0}, {0, 1}};
    // One row of coefficients, for the single pairwise classifier of a two-class model.
    m.sv_coef = new double[][]{w};
    m.rho = new double[]{0.1};
    m.label = new int[]{0, 1};
    m.nSV = new int[]{1, 1};
    return m;
  }

  /** The decision value w0 K(x, (1,0)) + w1 K(x, (0,1)) - rho of svm(). */
  static double decision(double[] x, boolean rbf, double w0, double w1) {
    // RBF gives exp(-0.5 * squared distance to (1, 0)); linear gives the dot product with (1, 0),
    // which is x1.
    double k0 = rbf ? Math.exp(-0.5 * ((x[0] - 1) * (x[0] - 1) + x[1] * x[1])) : x[0];
    double k1 = rbf ? Math.exp(-0.5 * (x[0] * x[0] + (x[1] - 1) * (x[1] - 1))) : x[1];
    // Linear, w = (1, -1) at x = (1, 2): 1 - 2 - 0.1 = -1.1.
    return w0 * k0 + w1 * k1 - 0.1;
  }

  /** x1 <= 0 gives the left value, otherwise the right one. */
  static DecisionTreeModel stump(double left, double right) {
    return new DecisionTreeModel(ID, DecisionTreeModel.makeBranchNode(
        DecisionTreeModel.makeLeafNode(new Prediction(left)),
        DecisionTreeModel.makeLeafNode(new Prediction(right)), new LessThanSplittingRule(0, 0)));
  }

  /** A binary logistic model whose class 0 probability is sigmoid(b + w1 x1 + w2 x2). */
  static LogisticRegressionModel binary(double b, double w1, double w2) {
    // Intercept b and weights w1, w2 in that order.
    return new LogisticRegressionModel(ID, new double[]{b, w1, w2}, 1, true);
  }

  static double sigmoid(double z) {
    return 1 / (1 + Math.exp(-z));
  }

  @Test
  void multiclassLogisticWithIntercept() throws Exception {
    // Per class: intercept, x1, x2; the third class is the reference.
    double[] coef = {0.5, 1.0, -1.0, -0.5, 0.3, 0.8};
    // Six coefficients for the two non-reference classes; for s1, class 0 scores 0.5 + 1 - 2 =
    // -0.5.
    List<String> lines = apply(dir, "CLASSIFICATION",
        new LogisticRegressionModel(ID, coef, 2, true), classes(3));
    for (int i = 0; i < 3; i++) {
      assertRow(lines, i + 1, softmaxRef(0.5 + X[i][0] - X[i][1],
          -0.5 + 0.3 * X[i][0] + 0.8 * X[i][1]));
    }
  }

  @Test
  void naiveBayes() throws Exception {
    // Four training rows; the first two are class 0 and the last two class 1.
    Dataset train = training(new double[][]{{0, 1}, {2, 3}, {-1, -2}, {-4, 0}});
    var nb = new NaiveBayes(train, labels(2, 0, 0, 1, 1), 1, 0.5);
    List<String> lines = apply(dir, "CLASSIFICATION", new NaiveBayesModel(nb, ID), classes(2));
    // Class means; variances shrunk halfway to a quarter of the squared sum of class deviations:
    // x1: 0.5*2 + 0.25*(sqrt(2)+sqrt(4.5))^2 and 0.5*4.5 + the same; x2: 0.5*2 + 0.25*8 for both.
    double[][] m = {{1, 2}, {-2.5, -1}};
    // (sqrt(2) + sqrt(4.5))^2 = 6.5 + 2 * 3 = 12.5, so pooled is 3.125.
    double pooled = 0.25 * Math.pow(Math.sqrt(2) + Math.sqrt(4.5), 2);
    // Class 0 x1: 0.5 * 2 + 3.125 = 4.125; class 1 x1: 2.25 + 3.125; x2 is 1 + 2 = 3 for both.
    double[][] s = {{1 + pooled, 3}, {2.25 + pooled, 3}};
    for (int i = 0; i < 3; i++) {
      double[] logp = new double[2];
      for (int c = 0; c < 2; c++) {
        for (int j = 0; j < 2; j++) {
          // Gaussian log density without its constant; the class sizes are equal, so priors and
          // constants cancel in normExp.
          logp[c] += -0.5 * Math.log(s[c][j]) - Math.pow(X[i][j] - m[c][j], 2) / (2 * s[c][j]);
        }
      }
      assertRow(lines, i + 1, normExp(logp));
    }
  }

  @Test
  void decisionTreeWithSetAndThresholdRules() throws Exception {
    // (int) x2 in {2} goes left; otherwise x1 <= 0 goes left.
    var inner = DecisionTreeModel.makeBranchNode(leaf(0.2, 0.8), leaf(0.6, 0.4),
        new LessThanSplittingRule(0, 0));
    var root = DecisionTreeModel.makeBranchNode(leaf(0.9, 0.1), inner,
        new InsideSetSplittingRule(IntArraySet.createFromArray(new int[]{2}), 1));
    List<String> lines = apply(dir, "CLASSIFICATION", new DecisionTreeModel(ID, root),
        classes(2));
    assertRow(lines, 1, 0.9, 0.1);
    assertRow(lines, 2, 0.2, 0.8);
    assertRow(lines, 3, 0.6, 0.4);
    // A root with the no-split rule above the tree, so the inspection text shows both "not split"
    // and the set rule.
    ClientRun r = ClientRun.run("-n", ClientRun.write(dir, ClientRun.export("CLASSIFICATION",
        new IdentityPreprocessor(), new DecisionTreeModel(ID, DecisionTreeModel.makeBranchNode(
            leaf(1, 0), root, SplittingRule.NOSPLIT)), new String[]{"x1", "x2"}, classes(2)))
        .toString());
    assertEquals(0, r.exitCode, r.output);
    assertTrue(r.output.contains("not split") && r.output.contains("1 in [2]"), r.output);
  }

  @Test
  void supportVectorModelWithProbabilitiesAndTheDeprecatedSvmModel() throws Exception {
    // C-SVC, RBF kernel, probability on, weights 1 and -1.
    svm_model m = svm(0, 2, 1, 1, -1);
    m.probA = new double[]{-2};
    // With A = -2 and B = 0, libsvm's 1 / (1 + exp(A f + B)) becomes sigmoid(2 f).
    m.probB = new double[]{0};
    for (Model model : List.<Model>of(new SupportVectorModel(m, labels(2, 0, 1), ID),
        new SVMModel(m, labels(2, 0, 1), ID))) {
      List<String> lines = apply(dir, "CLASSIFICATION", model, classes(2));
      for (int i = 0; i < 3; i++) {
        double p0 = sigmoid(2 * decision(X[i], true, 1, -1));
        assertRow(lines, i + 1, p0, 1 - p0);
      }
    }
  }

  @Test
  void supportVectorModelWithPlattValues() throws Exception {
    // Platt slopes of either sign, negative being the usual one; the deprecated model keeps them
    // when it migrates.
    for (double a : new double[]{1.5, -1.5}) {
      // Linear kernel and no libsvm probabilities; A and B come only from the trainer info.
      for (Model model : List.<Model>of(new SupportVectorModel(svm(0, 0, 0, 1, -1), labels(2, 0, 1), ID),
          new SVMModel(svm(0, 0, 0, 1, -1), labels(2, 0, 1), ID))) {
        // Platt A and B for the single pair.
        model.addModelInfo(new SVMModelTrainerInfo(new double[]{a}, new double[]{0.2}));
        List<String> lines = apply(dir, "CLASSIFICATION", model, classes(2));
        for (int i = 0; i < 3; i++) {
          // Pairwise coupling of two classes nears 1 / (1 + exp(A f + B)) within its tolerance.
          double p0 = sigmoid(-(a * decision(X[i], false, 1, -1) + 0.2));
          // The tolerance is looser than 1e-9 because coupling only approaches the sigmoid.
          assertEquals(p0, ClientRun.cell(lines, i + 1, 1), 5e-3, lines.get(i + 1));
          assertEquals(1 - p0, ClientRun.cell(lines, i + 1, 2), 5e-3, lines.get(i + 1));
        }
      }
    }
  }

  @Test
  void oneVsAllLogistic() throws Exception {
    // One row per class: intercept, x1 weight, x2 weight.
    double[][] coefs = {{0.5, 1, -1}, {-0.5, 0.3, 0.8}, {0.1, -0.4, 0.2}};
    List<String> lines = apply(dir, "CLASSIFICATION",
        new OneVsAllLogisticRegressionModel(ID, coefs, true), classes(3));
    for (int i = 0; i < 3; i++) {
      double[] p = new double[3];
      for (int c = 0; c < 3; c++) {
        // Each class is scored on its own as a sigmoid of minus its linear score, and the three
        // values are then scaled to sum to 1.
        p[c] = sigmoid(-(coefs[c][0] + coefs[c][1] * X[i][0] + coefs[c][2] * X[i][1]));
      }
      double sum = p[0] + p[1] + p[2];
      assertRow(lines, i + 1, p[0] / sum, p[1] / sum, p[2] / sum);
    }
  }

  @Test
  void baggedByProbabilityAndByMajority() throws Exception {
    List<Model> models = List.of(binary(0.5, 1, -1), binary(-0.2, 0.3, 0.4), binary(0, -1, 0));
    List<String> prob = apply(dir, "CLASSIFICATION",
        new BaggedModel(models, new ProbabilityBagger(), ID), classes(2));
    List<String> vote = apply(dir, "CLASSIFICATION",
        new BaggedModel(models, new MajorityBagger(), ID), classes(2));
    for (int i = 0; i < 3; i++) {
      // The linear score of each of the three bagged models for sample i.
      double[] z = {0.5 + X[i][0] - X[i][1], -0.2 + 0.3 * X[i][0] + 0.4 * X[i][1], -X[i][0]};
      double p0 = 0;
      double votes0 = 0;
      for (double v : z) {
        // The probability bagger averages the models' class-0 probabilities.
        p0 += sigmoid(v) / 3;
        // A model votes for class 0 when z >= 0, that is sigmoid(z) >= 0.5; for s1, z = (-0.5,
        // 0.9, -1) gives one vote, so 1/3.
        votes0 += v >= 0 ? 1 : 0;
      }
      assertRow(prob, i + 1, p0, 1 - p0);
      assertRow(vote, i + 1, votes0 / 3, 1 - votes0 / 3);
    }
  }

  @Test
  void gradientBoostingBinaryAndMultinomial() throws Exception {
    List<String> binary = apply(dir, "CLASSIFICATION", new BaggedModel(List.<Model>of(
        new LogisticZeroModel(new double[]{0, 0.4}), stump(0.3, -0.2)),
        new GradientBoostingBagger(), ID), classes(2));
    var trees = new OneVsAllGenericDecisionTreeModel(
        new DecisionTreeModel[]{stump(0.3, -0.2), stump(-0.5, 0.1)});
    List<String> multi = apply(dir, "CLASSIFICATION", new BaggedModel(List.<Model>of(
        new MultinomialZeroModel(new double[]{0.2, -0.1, 0}), trees),
        new GradientBoostingBagger(), ID), classes(3));
    for (int i = 0; i < 3; i++) {
      boolean left = X[i][0] <= 0;
      // Class 1 is the second column; s1 has x1 = 1, so p1 = sigmoid(0.4 - 0.2).
      double p1 = sigmoid(0.4 + (left ? 0.3 : -0.2));
      assertRow(binary, i + 1, 1 - p1, p1);
      // Each non-reference class adds its zero-model value to its own stump and enters as exp of
      // minus that sum; the third class contributes 1.
      double e0 = Math.exp(-(0.2 + (left ? 0.3 : -0.2)));
      double e1 = Math.exp(-(-0.1 + (left ? -0.5 : 0.1)));
      double d = 1 + e0 + e1;
      assertRow(multi, i + 1, e0 / d, e1 / d, 1 / d);
    }
  }

  @Test
  void trivialModelGivesTheClassShares() throws Exception {
    // Labels 0, 0, 1, 2 give shares 2/4, 1/4 and 1/4, the same for every sample.
    List<String> lines = apply(dir, "CLASSIFICATION", new TrivialModel(labels(3, 0, 0, 1, 2)),
        classes(3));
    for (int i = 1; i <= 3; i++) {
      assertRow(lines, i, 2 / 4.0, 1 / 4.0, 1 / 4.0);
    }
  }
}
