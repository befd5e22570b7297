/*
 * Runs models that call out to Python stub scripts under stubs/python through the client. One test
 * uses a Python classifier; the other fits a Python imputer on training data ahead of a Java
 * linear model. Each test builds an export, writes it to the temporary directory, applies it to an
 * inline CSV and reads single cells back. The stub paths resolve against the working directory, so
 * the tests depend on that folder being present there.
 */
package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrevel.library.datavec.dataset.util.SampleDatasetBuilder;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.factory.SoftImpFactory;

import gr.solnomex.lib.models.LinearRegressionModel;
import gr.solnomex.lib.models.PythonModel;
import gr.solnomex.lib.models.python.enums.ModelType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PythonModelClientTest {

  private static final String[] VARS = {"x1", "x2"};

  @TempDir
  Path dir;

  private static String stub(String name) {
    return Path.of("stubs/python", name).toAbsolutePath().toString();
  }

  @Test
  void appliesAPythonClassifier() throws Exception {
    // Class "yes" scores 0.5 + x1 - 2*x2 against 0 for "no".
    byte[] bytes = "{\"coef\": [[0, 0, 0], [0.5, 1.0, -2.0]]}".getBytes(StandardCharsets.UTF_8);
    var model = new PythonModel(bytes, IdentityVariableTransformer.SINGLETON, ModelType.CLASSIFIER,
        stub("python_model.py"));
    var outcome = new VariableMetaData("target", new CategoricalValueMap(new String[]{"no", "yes"}));
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir,
            ClientRun.export("CLASSIFICATION", new IdentityPreprocessor(), model, VARS, outcome)),
        "sample,x1,x2\ns1,1.0,2.0\ns2,-1.5,0.5\n");
    // One header line plus one line per sample.
    assertEquals(3, lines.size());
    // With two classes the yes score is the logistic of its margin. For s1, 0.5 + 1 - 4 = -2.5, so
    // yes is about 0.076 and no, in column 1, takes the rest.
    double yes = 1 / (1 + Math.exp(-(0.5 + 1.0 - 4.0)));
    assertEquals(1 - yes, ClientRun.cell(lines, 1, 1), 1e-9);
    assertEquals(yes, ClientRun.cell(lines, 1, 2), 1e-9);
    assertEquals(1 / (1 + Math.exp(-(0.5 - 1.5 - 1.0))), ClientRun.cell(lines, 2, 2), 1e-9);
  }

  @Test
  void fillsMissingValuesWithAPythonImputerBeforeAJavaModel() throws Exception {
    SampleDatasetBuilder train = new SampleDatasetBuilder(2).setVariableNames(VARS);
    // t2 lacks x1 and t3 lacks x2, so each column's fill value rests on two present values.
    train.addSample(new String[]{"1", "2"}, "t1").addSample(new String[]{"", "4"}, "t2")
        .addSample(new String[]{"4", ""}, "t3");
    Preprocessor pp = new SoftImpFactory("softimpute", stub("python_preprocessor.py"), 2, 0.5)
        .create(train.build(), null);
    var model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true,
        new double[]{2.0, 0.5, -1.0});
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir, ClientRun.export("REGRESSION",
            pp, model, VARS, VariableMetaData.numerical("target"))),
        "sample,x1,x2\ns1,,1.0\ns2,2.0,\ns3,2.0,1.0\n");
    // Means of the present training values: x1 (1+4)/2, x2 (2+4)/2.
    assertEquals(2.0 + 0.5 * 2.5 - 1.0, ClientRun.cell(lines, 1, 1), 1e-12);
    // s2's x2 is filled with 3, giving 2 + 1 - 3 = 0. s3 is complete and gives 2 + 1 - 1 = 2.
    assertEquals(2.0 + 0.5 * 2.0 - 3.0, ClientRun.cell(lines, 2, 1), 1e-12);
    assertEquals(2.0 + 0.5 * 2.0 - 1.0, ClientRun.cell(lines, 3, 1), 1e-12);
  }
}
