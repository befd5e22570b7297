package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;

import gr.solnomex.lib.models.LogisticRegressionModel;
import gr.solnomex.lib.models.Model;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Applies each classification model family through the client, three samples of (x1, x2). */
class ModelFamilyClassificationTest {

  static final String CSV = "sample,x1,x2\ns1,1.0,2.0\ns2,-1.5,0.5\ns3,0.5,-1.0\n";
  static final double[][] X = {{1.0, 2.0}, {-1.5, 0.5}, {0.5, -1.0}};
  static final IdentityVariableTransformer ID = IdentityVariableTransformer.SINGLETON;

  @TempDir
  Path dir;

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
    Path file = ClientRun.write(dir, ClientRun.export(type, new IdentityPreprocessor(), m,
        new String[]{"x1", "x2"}, outcome));
    ClientRun r = ClientRun.run("-n", file.toString());
    assertEquals(0, r.exitCode, r.output);
    assertTrue(r.output.contains("test analysis"), r.output);
    List<String> lines = ClientRun.apply(dir, file, CSV);
    assertEquals(4, lines.size());
    return lines;
  }

  static void assertRow(List<String> lines, int row, double... expected) {
    assertEquals(expected.length + 1, lines.get(row).split(",").length, lines.get(row));
    for (int c = 0; c < expected.length; c++) {
      assertEquals(expected[c], ClientRun.cell(lines, row, c + 1), 1e-9, lines.get(row));
    }
  }

  /** Softmax over the scores with a last reference class of score 0. */
  static double[] softmaxRef(double... z) {
    double[] p = new double[z.length + 1];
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

  static double sigmoid(double z) {
    return 1 / (1 + Math.exp(-z));
  }

  @Test
  void multiclassLogisticWithIntercept() throws Exception {
    // Per class: intercept, x1, x2; the third class is the reference.
    double[] coef = {0.5, 1.0, -1.0, -0.5, 0.3, 0.8};
    List<String> lines = apply(dir, "CLASSIFICATION",
        new LogisticRegressionModel(ID, coef, 2, true), classes(3));
    for (int i = 0; i < 3; i++) {
      assertRow(lines, i + 1, softmaxRef(0.5 + X[i][0] - X[i][1],
          -0.5 + 0.3 * X[i][0] + 0.8 * X[i][1]));
    }
  }
}
