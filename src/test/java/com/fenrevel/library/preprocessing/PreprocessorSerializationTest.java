/*
 * Checks that a fitted chain of preprocessing steps survives two kinds of persistence: inside an
 * exported regression model file and as type-tagged JSON. Both tests fit the same chain on
 * FactoryFitTest.data() and compare the outputs of the original and the restored objects on that
 * same data.
 */
package com.fenrevel.library.preprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.preprocessing.factory.ConstantRemoverFactory;
import com.fenrevel.library.preprocessing.factory.FactoryFitTest;
import com.fenrevel.library.preprocessing.factory.IdentityFactory;
import com.fenrevel.library.preprocessing.factory.IndicatorVariablesFactory;
import com.fenrevel.library.preprocessing.factory.MeanImputationFactory;
import com.fenrevel.library.preprocessing.factory.ModeImputationFactory;
import com.fenrevel.library.preprocessing.factory.NormalizerFactory;
import com.fenrevel.library.preprocessing.factory.PreprocessorFactory;

import gr.solnomex.fenrevel.app.ClientRun;
import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.models.LinearRegressionModel;
import gr.solnomex.lib.serial.VersionedSerializer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreprocessorSerializationTest {

  @TempDir
  Path dir;

  /** A chain holding every pure-Java step registered for JSON. */
  private static Preprocessor fitted(Dataset d) {
    // The factories are chained in this order, and create fits the whole chain on d.
    PreprocessorFactory f = new ConstantRemoverFactory().append(new IndicatorVariablesFactory())
        .append(new MeanImputationFactory()).append(new ModeImputationFactory())
        .append(new NormalizerFactory()).append(new IdentityFactory());
    return f.create(d, null);
  }

  @Test
  void fittedChainSurvivesTheModelFile() throws Exception {
    Dataset d = FactoryFitTest.data();
    // The fitted chain is wrapped in ContributionModelPreprocessor before export, so the wrapper
    // has to survive as well.
    Preprocessor pp = new ContributionModelPreprocessor(fitted(d));
    // The coefficients are an intercept followed by one weight each for x and y, as the expected
    // prediction below uses them.
    var model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true,
        new double[]{1.0, 2.0, -1.0});
    ExportModel export = ClientRun.export("REGRESSION", pp, model, new String[]{"x", "y"},
        VariableMetaData.numerical("target"));
    ExportModel back;
    // write returns the path of the model file, which is read back through the versioned
    // serializer.
    try (InputStream is = Files.newInputStream(ClientRun.write(dir, export))) {
      back = VersionedSerializer.readFrom(is, ExportModel.class);
    }
    assertEquals(pp.postprocess(d), back.getPreprocessor().postprocess(d));
    // Sample 4: x = 7 and y = 8, both normalized: 1 + 2 * 3 / sqrt(6) - 3 / sqrt(20 / 3).
    double expected = 1 + 2 * 3 / Math.sqrt(6) - 3 / Math.sqrt(20 / 3.0);
    // With a tolerance of 1e-12, the reloaded normalization constants must match the fitted ones
    // almost exactly.
    assertEquals(expected, back.predictTest(d)[3].getPrediction(), 1e-12);
  }

  @Test
  void fittedChainSurvivesJson() throws Exception {
    Dataset d = FactoryFitTest.data();
    Preprocessor pp = fitted(d);
    String json = Json.writeAsString(pp);
    // The JSON names the nested preprocessor class as its type tag, which is what lets Json.read
    // rebuild the right step.
    assertTrue(json.contains("\"NormalizerFactory$NormalizerPreprocessor\""), json);
    Preprocessor back = Json.read(json, Preprocessor.class);
    assertEquals(pp.preprocess(d), back.preprocess(d));
    assertEquals(pp.supplementaryMetaData(), back.supplementaryMetaData());
    // Reverse-mapping a value of y must give the same result after the round trip.
    assertEquals(pp.reverse("y", 1.5), back.reverse("y", 1.5));

    // For the custom preprocessor only the JSON is compared: writing, reading and writing again
    // must give the same text.
    json = Json.writeAsString(new CustomPreprocessor(dir + "/"));
    assertEquals(json, Json.writeAsString(Json.read(json, Preprocessor.class)));
  }
}
