/*
 * Fits mean imputation followed by a normalizer on a four-row training set and exports it together
 * with a linear model. The export is written to the temporary directory and the client is run on a
 * two-row CSV. The client's rows are compared with the export's own predictTest on the same
 * values, then s1 is checked against a hand-worked number.
 */
package gr.solnomex.fenrevel.app;

import static com.fenrevel.library.preprocessing.factory.FactoryFitTest.dataset;
import static com.fenrevel.library.preprocessing.factory.FactoryFitTest.num;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.factory.MeanImputationFactory;
import com.fenrevel.library.preprocessing.factory.NormalizerFactory;

import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.models.LinearRegressionModel;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreprocessedModelClientTest {

  @TempDir
  Path dir;

  @Test
  void clientAppliesTheFittedChainBeforeTheModel() throws Exception {
    // x1 has a missing training value, so its mean comes from 1, 4 and 7 and is 4. x2's mean is 5.
    Dataset train = dataset(num("x1", 1, Double.NaN, 4, 7), num("x2", 2, 4, 6, 8));
    Preprocessor pp = new MeanImputationFactory().append(new NormalizerFactory()).create(train, null);
    var model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true,
        new double[]{1.0, 2.0, -1.0});
    ExportModel export = ClientRun.export("REGRESSION", pp, model, new String[]{"x1", "x2"},
        VariableMetaData.numerical("target"));

    // The empty x1 cell of s1 is expected to be read as missing, matching the NaN in the direct
    // dataset below.
    List<String> lines = ClientRun.apply(dir, ClientRun.write(dir, export),
        "sample,x1,x2\ns1,,2\ns2,7,8\n");
    Prediction[] direct = export.predictTest(dataset(num("x1", Double.NaN, 7), num("x2", 2, 8)));
    // predictTest sees the raw values, missing x1 included, so agreement to 1e-12 shows the client
    // applies the same fitted chain before the model.
    assertEquals(direct[0].getPrediction(), ClientRun.cell(lines, 1, 1), 1e-12);
    assertEquals(direct[1].getPrediction(), ClientRun.cell(lines, 2, 1), 1e-12);
    // s1: x1 is imputed with the mean 4, which normalizes to 0; x2 = 2 against mean 5 and
    // sd sqrt(20 / 3).
    assertEquals(1 + 3 / Math.sqrt(20 / 3.0), ClientRun.cell(lines, 1, 1), 1e-12);
  }
}
