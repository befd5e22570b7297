/*
 * Fits a softImpute preprocessor on training data where x2 is exactly twice x1 and pairs it with a
 * linear model. Through the client, the tests check that a missing x2 in the test data is filled
 * from that learnt line. modelFile builds and writes the export afresh for each test, and each
 * test applies it to a CSV. The fit runs in R, so both tests need the Rserve setup named on the
 * class.
 */
package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.RPreprocessor;
import com.fenrevel.library.preprocessing.factory.SoftImputePreprocessingFactory;

import gr.solnomex.lib.models.LinearRegressionModel;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs Rserve on 127.0.0.1:6311 with softImpute (stubs/R/softImpute). */
class RPreprocessorClientTest {

  @TempDir
  Path dir;

  /** A model file: the rank-1 softImpute fit of x2 = 2 * x1 before 2 + 0.5 * x1 - x2. */
  private Path modelFile() throws Exception {
    // Training data with x2 = 2 * x1 and one value missing; a rank-1 fit learns that line.
    double[] x1 = {1.0, -2.0, 0.5, 3.0, -1.0};
    DoubleDatasetBuilder b = new DoubleDatasetBuilder(x1.length, 2);
    for (int i = 0; i < x1.length; i++) {
      // Only row 1 has x2 missing; the other four complete rows fix the line.
      b.setSample(i, new double[]{x1[i], i == 1 ? Double.NaN : 2 * x1[i]});
    }
    b.setVariableMetaData(0, VariableMetaData.numerical("x1")).setVariableMetaData(1, VariableMetaData.numerical("x2"));
    b.setVariableType(0, VariableType.CONTINUOUS).setVariableType(1, VariableType.CONTINUOUS);
    Preprocessor pp = new SoftImputePreprocessingFactory(1, 0).create(b.build(), null);
    // Confirms the factory produced an R-backed step, so the client path really goes through R.
    assertInstanceOf(RPreprocessor.class, pp);

    var model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true,
        new double[]{2.0, 0.5, -1.0});
    return ClientRun.write(dir, ClientRun.export("REGRESSION", pp, model,
        new String[]{"x1", "x2"}, VariableMetaData.numerical("target")));
  }

  @Test
  void appliesAModelWhoseRPreprocessorFillsTheMissingValue() throws Exception {
    List<String> lines = ClientRun.apply(dir, modelFile(), "sample,x1,x2\ns1,1.0,2.5\ns2,-1.5,\n");
    assertEquals(3, lines.size());
    // s1 is complete: 2 + 0.5 * 1 - 2.5. s2's x2 is filled as 2 * -1.5: 2 + 0.5 * -1.5 + 3.
    assertEquals(0.0, ClientRun.cell(lines, 1, 1), 1e-9);
    // The filled x2 is only expected near -3, hence the looser 1e-3 tolerance.
    assertEquals(4.25, ClientRun.cell(lines, 2, 1), 1e-3);
  }

  @Test
  void appliesItToASingleSample() throws Exception {
    List<String> lines = ClientRun.apply(dir, modelFile(), "sample,x1,x2\ns2,-1.5,\n");
    // Header plus one row: the fill must also work when s2 is the only sample to impute from.
    assertEquals(2, lines.size());
    assertEquals(4.25, ClientRun.cell(lines, 1, 1), 1e-3);
  }
}
