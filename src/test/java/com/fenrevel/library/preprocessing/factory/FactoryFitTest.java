/*
 * Checks that each preprocessor factory learns its parameters from the dataset given to create and
 * then applies them with preprocess, mostly on one four-sample fixture with missing values in x
 * and c, a constant k and a continuous y. The static helpers build datasets with sample names s1,
 * s2, ..., read a column by name, and fit and apply a factory in one call. Further cases cover
 * picking one distance matrix, a custom preprocessor that reads a dataset stored in a temporary
 * directory, chains built with append, contribution-model wrapping, and merged indicator metadata.
 */
package com.fenrevel.library.preprocessing.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.DistanceDataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FactoryFitTest {

  /**
   * Marks missing values in the fixture columns.
   */
  private static final double NAN = Double.NaN;

  /**
   * JUnit gives each test a fresh directory; the custom-preprocessor test writes its stored
   * dataset and lookup map into it.
   */
  @TempDir
  Path dir;

  public static ContinuousVariable num(String name, double... v) {
    return new ContinuousVariable(VectorData.dense(v), VariableMetaData.numerical(name));
  }

  public static Dataset dataset(Variable... vars) {
    // The sample count comes from the first variable, so every variable passed in must have that
    // length; calling with no variables throws ArrayIndexOutOfBoundsException.
    String[] samples = new String[vars[0].getNumSamples()];
    for (int i = 0; i < samples.length; i++) {
      // Gives names s1..sN; for data() they join to "s1,s2,s3,s4", the key the custom-preprocessor
      // test stores.
      samples[i] = "s" + (i + 1);
    }
    return new SimpleColumnDataset(vars, samples, new Variable[0]);
  }

  /** x continuous with a gap, c categorical (a, b, c) with a gap, k constant, y continuous. */
  public static Dataset data() {
    // x is missing its second value, c is missing its fourth, k is constant at 5 and y runs 2, 4,
    // 6, 8.
    return dataset(num("x", 1, NAN, 4, 7),
        new CategoricalVariable(VectorData.dense(new double[]{0, 1, 1, NAN}),
            new VariableMetaData("c", new CategoricalValueMap(new String[]{"a", "b", "c"}))),
        num("k", 5, 5, 5, 5), num("y", 2, 4, 6, 8));
  }

  public static double[] col(Dataset d, String name) {
    return d.getVariable(name).getDataCopy();
  }

  static Dataset fit(PreprocessorFactory f, Dataset d) {
    // The factory fits on d with a null outcome, and the result is applied to that same d.
    return f.create(d, null).preprocess(d);
  }

  @Test
  void singleFactoriesFitOnTheData() throws Exception {
    Dataset d = data();
    // The identity factory hands back the very same dataset instance.
    assertSame(d, fit(new IdentityFactory(), d));
    // k holds the single value 5, so the constant remover drops it and keeps the other three
    // columns in order.
    assertArrayEquals(new String[]{"x", "c", "y"}, fit(new ConstantRemoverFactory(), d).getVariableNames());
    // Mean of the finite x values (1 + 4 + 7) / 3; the mode of c is code 1 (b, twice).
    assertArrayEquals(new double[]{1, 4, 4, 7}, col(fit(new MeanImputationFactory(), d), "x"));
    // Only the missing fourth value of c changes, to the most frequent code 1.
    assertArrayEquals(new double[]{0, 1, 1, 1}, col(fit(new ModeImputationFactory(), d), "c"));

    Preprocessor norm = new NormalizerFactory().create(d, null);
    // y has mean 5 and deviations -3, -1, 1, 3; the squares sum to 20 and are divided by n - 1 =
    // 3.
    double sd = Math.sqrt((9 + 1 + 1 + 9) / 3.0);
    // Each value becomes (y - 5) / sd.
    assertArrayEquals(new double[]{-3 / sd, -1 / sd, 1 / sd, 3 / sd}, col(norm.preprocess(d), "y"), 1e-12);
    // Reversing the scaled top value gives 5 + 3 = 8.
    assertEquals(8, norm.reverse("y", 3 / sd), 1e-12);
    // c is categorical, so the normaliser leaves it as it is.
    assertEquals(1, norm.reverse("c", 1));

    Preprocessor ind = new IndicatorVariablesFactory().create(d, null);
    Dataset out = ind.preprocess(d);
    // Each variable with a missing value (x and c) gets an _Indicator column right after it; k and
    // y have none.
    assertArrayEquals(new String[]{"x", "x_Indicator", "c", "c_Indicator", "k", "y"}, out.getVariableNames());
    // The indicator is 1 only where x was missing, at the second sample.
    assertArrayEquals(new double[]{0, 1, 0, 0}, col(out, "x_Indicator"));
    assertArrayEquals(new double[]{0, 0, 0, 1}, col(out, "c_Indicator"));
    // Looking up an indicator name returns the metadata of the variable it was made from.
    assertEquals(List.of(d.getVariable("c").getMetaData()), ind.suplementaryMetas(new String[]{"c_Indicator"}));
  }

  @Test
  void datasetSelectPicksOneDistanceMatrix() {
    // Four two-sample columns turned into a distance dataset; the test expects index 1 to select
    // the b1 and b2 columns.
    Dataset d = DistanceDataset.from(dataset(num("a1", 0, 3), num("a2", 3, 0), num("b1", 0, 5), num("b2", 5, 0)));
    Dataset out = fit(DatasetSelectPreprocessorFactory.from(1), d);
    assertArrayEquals(new String[]{"b1", "b2"}, out.getVariableNames());
    assertArrayEquals(new double[]{5, 0}, col(out, "b2"));
  }

  @Test
  void customPreprocessorReadsTheDatasetStoredForTheSampleNames() throws Exception {
    // The stored dataset is written under the name "3", the number the map below gives to data()'s
    // sample names.
    dataset(num("z", 2, 8)).toFile(dir.resolve("3").toString());
    // The map from joined sample names to a storage number is written as a serialized HashMap in a
    // file named mapToStorage.
    try (var os = new ObjectOutputStream(Files.newOutputStream(dir.resolve("mapToStorage")))) {
      os.writeObject(new HashMap<>(Map.of("s1,s2,s3,s4", 3)));
    }
    // The directory string ends in a slash because it is concatenated with dir.
    Preprocessor pp = new CustomPreprocessorFactory("p", dir + "/").create(data(), null);
    // Preprocessing data() yields the stored z dataset rather than a transform of x, c, k and y.
    assertArrayEquals(new double[]{2, 8}, col(pp.preprocess(data()), "z"));
    Dataset other = dataset(num("x", 1));
    // A dataset with the single sample s1, whose name has no entry in the map, comes back as the
    // same instance.
    assertSame(other, pp.postprocess(other));
  }

  @Test
  void chainFitsEachStepOnThePreviousOutput() throws Exception {
    Dataset d = data();
    // Step order matters: constants go first, imputation next, and the normalizer then fits on
    // imputed values.
    PreprocessorFactory chain = new ConstantRemoverFactory().append(new MeanImputationFactory())
        .append(new NormalizerFactory());
    Preprocessor pp = chain.create(d, null);
    Dataset out = pp.preprocess(d);
    // The normalizer learns from the imputed x [1, 4, 4, 7]: mean 4, sd sqrt(18 / 3).
    double sd = Math.sqrt(18 / 3.0);
    assertArrayEquals(new String[]{"x", "c", "y"}, out.getVariableNames());
    // The imputed x [1, 4, 4, 7] minus its mean 4 gives -3, 0, 0, 3, each divided by sd.
    assertArrayEquals(new double[]{-3 / sd, 0, 0, 3 / sd}, col(out, "x"), 1e-12);
    // Reversing through the chain undoes the normalizer: 4 + 3 = 7.
    assertEquals(7, pp.reverse("x", 3 / sd), 1e-12);
    // On the training data, postprocess gives the same x as preprocess.
    assertArrayEquals(col(out, "x"), col(pp.postprocess(d), "x"), 1e-12);

    // Wrapped for contribution models, around the chain and around a single factory.
    Dataset wrapped = new ContributionModelPreprocessorFactory(chain).create(d, null).preprocess(d);
    // Wrapping the chain leaves its x output unchanged.
    assertArrayEquals(col(out, "x"), col(wrapped, "x"), 1e-12);
    wrapped = new ContributionModelPreprocessorFactory(new MeanImputationFactory()).create(d, null).preprocess(d);
    // Wrapping one factory gives that factory's own result: the mean-imputed x.
    assertArrayEquals(new double[]{1, 4, 4, 7}, col(wrapped, "x"));
  }

  @Test
  void contributionFactoryPassesTheEngineContainerToASingleFactory() {
    // Both engines are null; only the identity of the container object is checked.
    CrossLangEngineContainer engines = new CrossLangEngineContainer(null, null);
    // A one-element array lets the anonymous subclass record what it receives.
    Object[] seen = new Object[1];
    PreprocessorFactory f = new IdentityFactory() {
      @Override
      public Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt) {
        seen[0] = engCnt;
        return super.create(data, outcome, engCnt);
      }
    };
    new ContributionModelPreprocessorFactory(f).create(data(), null, engines);
    // The wrapper hands the factory the very container it was given, not a copy or a new one.
    assertSame(engines, seen[0]);
  }

  @Test
  void chainOfIndicatorStepsSharingAKeyMergesTheirMetadata() {
    Dataset d = data();
    // Two indicator steps in a chain; the lookup for x_Indicator yields x's metadata once, not
    // once per step.
    Preprocessor pp = new IndicatorVariablesFactory().append(new IndicatorVariablesFactory()).create(d, null);
    assertEquals(List.of(d.getVariable("x").getMetaData()), pp.suplementaryMetas(new String[]{"x_Indicator"}));
  }
}
