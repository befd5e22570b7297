/*
 * Runs the apply-model client as a separate JVM through ClientRun and checks exit codes, messages
 * and the prediction CSV. The cases are printing the version, printing usage when the output
 * option is missing, inspecting model files with -n, and applying logistic, linear and Cox models
 * that were exported with an identity preprocessor. The input CSV has two samples and an extra
 * column besides the two model variables.
 */
package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.jaddatamaker.util.PredictionFileHeaders;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;

import gr.solnomex.lib.models.CoxRegressionModel;
import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.models.LinearRegressionModel;
import gr.solnomex.lib.models.LogisticRegressionModel;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplyModelClientTest {

  /**
   * The signature's variables, matched by name to CSV columns; the other column is not part of the
   * signature.
   */
  private static final String[] VARS = {"x1", "x2"};
  private static final String CSV = "sample,x1,x2,other\ns1,1.0,2.0,9\ns2,-1.5,0.5,9\n";

  @TempDir
  Path dir;

  /**
   * A two-class logistic model with intercept 0.5 and weights 1 and -2 for x1 and x2; the classes
   * are no and yes.
   */
  private static ExportModel logistic() {
    var outcome = new VariableMetaData("target", new CategoricalValueMap(new String[]{"no", "yes"}));
    var model = new LogisticRegressionModel(IdentityVariableTransformer.SINGLETON,
        new double[]{0.5, 1.0, -2.0}, 1, true);
    return ClientRun.export("CLASSIFICATION", new IdentityPreprocessor(), model, VARS, outcome);
  }

  @Test
  void versionPrintsTheApplicationVersion() throws Exception {
    // -v succeeds with exit code 0 and prints just the version.
    ClientRun r = ClientRun.run("-v");
    assertEquals(0, r.exitCode);
    assertEquals("1.0.0", r.output.trim());
  }

  @Test
  void missingApplyOptionPrintsUsageWithTheJarName() throws Exception {
    // With no -o option the client exits with code 1 and prints usage naming the jar.
    ClientRun r = ClientRun.run("-m", "model.bin", "-i", "in.csv");
    assertEquals(1, r.exitCode);
    assertTrue(r.output.contains("java -jar apply-model-client-1.0.0.jar [options]"), r.output);
  }

  @Test
  void inspectPrintsTheModelAndFailsOnOtherFiles() throws Exception {
    Path model = ClientRun.write(dir, logistic());
    // -n inspects a model file without applying it.
    ClientRun r = ClientRun.run("-n", model.toString());
    assertEquals(0, r.exitCode, r.output);
    assertTrue(r.output.contains("Ridge Logistic Regression Model"), r.output);
    assertTrue(r.output.contains("x1,x2"), r.output);
    // The analysis name comes from the synopsis that ClientRun.export fills in.
    assertTrue(r.output.contains("test analysis"), r.output);

    Path other = dir.resolve("other.bin");
    // A file that starts with the int 7 followed by 0 is reported as model version 7, with exit
    // code 2.
    try (var os = new DataOutputStream(Files.newOutputStream(other))) {
      os.writeInt(7);
      os.writeInt(0);
    }
    r = ClientRun.run("-n", other.toString());
    assertEquals(2, r.exitCode, r.output);
    assertTrue(r.output.contains("Specified model's version: 7"), r.output);

    // A serialized String instead of a model gives exit code 3 and a type-mismatch message.
    r = ClientRun.run("-n", ClientRun.write(dir, "not a model").toString());
    assertEquals(3, r.exitCode, r.output);
    assertTrue(r.output.contains("Serialization type mismatch"), r.output);
  }

  @Test
  void appliesABinaryClassifier() throws Exception {
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir, logistic()), CSV);
    // A header row plus one row per sample.
    assertEquals(3, lines.size());
    assertEquals(String.join(",", PredictionFileHeaders.sampleHeader(),
        PredictionFileHeaders.classificationProbabilityHeader("no"),
        PredictionFileHeaders.classificationProbabilityHeader("yes")), lines.get(0));
    assertTrue(lines.get(1).startsWith("s1,"));
    // The coefficients score class 0 against the last class: sigmoid(0.5 + 1*1 - 2*2).
    double p = 1 / (1 + Math.exp(-(0.5 + 1.0 - 4.0)));
    // For s1 this is sigmoid(-2.5), about 0.076, for class no; yes gets the rest.
    assertEquals(p, ClientRun.cell(lines, 1, 1), 1e-9);
    assertEquals(1 - p, ClientRun.cell(lines, 1, 2), 1e-9);
  }

  @Test
  void appliesARegressionModel() throws Exception {
    var model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true,
        new double[]{2.0, 0.5, -1.0});
    ExportModel export = ClientRun.export("REGRESSION", new IdentityPreprocessor(), model, VARS,
        VariableMetaData.numerical("target"));
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir, export), CSV);
    assertEquals(PredictionFileHeaders.sampleHeader() + ","
        + PredictionFileHeaders.regressionPredictionHeader(), lines.get(0));
    // s1: 2 + 0.5 * 1 - 1 * 2 = 0.5.
    assertEquals(2.0 + 0.5 - 2.0, ClientRun.cell(lines, 1, 1), 1e-12);
    // s2: 2 + 0.5 * (-1.5) - 1 * 0.5 = 0.75.
    assertEquals(2.0 - 0.75 - 0.5, ClientRun.cell(lines, 2, 1), 1e-12);
  }

  @Test
  void appliesACoxModel() throws Exception {
    // Coefficients 0.2 and -0.1 for x1 and x2, with three two-value rows passed as the second
    // argument.
    var model = new CoxRegressionModel(new double[]{0.2, -0.1},
        new double[][]{{1, 0.1}, {3, 0.2}, {5, 0.4}}, IdentityVariableTransformer.SINGLETON);
    ExportModel export = ClientRun.export("SURVIVAL", new IdentityPreprocessor(), model, VARS,
        VariableMetaData.numerical("time"));
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir, export), CSV);
    assertEquals(PredictionFileHeaders.sampleHeader() + ","
        + PredictionFileHeaders.survivalPredictionHeader(), lines.get(0));
    assertEquals(3, lines.size());
    assertTrue(lines.get(2).startsWith("s2,"));
    // The mean of the hazards after the first, scaled by exp(0.2*1 - 0.1*2).
    assertEquals((0.2 + 0.4) / 2 * Math.exp(0.0), ClientRun.cell(lines, 1, 1), 1e-12);
    // For s2, 0.2 * (-1.5) - 0.1 * 0.5 = -0.35.
    assertEquals((0.2 + 0.4) / 2 * Math.exp(-0.3 - 0.05), ClientRun.cell(lines, 2, 1), 1e-12);
  }
}
