/*
 * Loads CSV data into datasets for applying models. The first row holds variable names, the first
 * cell of each row is the sample name, and values are typed from the binary, categorical and
 * ordinal name lists and the metadata. The readDataFromFile overloads differ only in how the file
 * is located and whether columns are cut down to a signature. Each passes a reader lambda to the
 * private core, which reads the dataset and, when a target is given, splits the target column or
 * columns off as an Outcome. The CSV readers call checkVariableOrder before adding rows.
 * readDataSample builds a one-row dataset named sample0 from values already in memory.
 */
package gr.solnomex.fenrevel.app;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.util.OutcomeType;
import com.fenrevel.library.datavec.dataset.util.SampleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.util.ArrayUtils;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.jaddatamaker.dataarray.DataAnnotationsOld;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

public final class TestsetLoader {

  private static final String[] NO_STRINGS = new String[0];
  private static final VariableMetaData[] NO_METADATA = new VariableMetaData[0];

  private TestsetLoader() {

  }

  public static LabeledData readDataFromFile(String path, String filename, TargetInfo target,
                                             String[] binary, String[] categorical,
                                             String[] ordinal,
                                             VariableMetaData[] variableMetaData,
                                             VariableMetaData[] outcomeMetaData) throws IOException {
    return readDataFromFile(DataNavigator.locatedAt(Paths.get(path, filename)),
        target, binary, categorical, ordinal, variableMetaData, outcomeMetaData);
  }

  /**
   * Keeps every CSV column; the lambda defers reading until the core method hands over the outcome
   * metadata.
   */
  static LabeledData readDataFromFile(DataNavigator navigator,
                                      TargetInfo target, String[] binary,
                                      String[] categorical, String[] ordinal,
                                      VariableMetaData[] variableMetaData,
                                      VariableMetaData[] outcomeMetaData) throws IOException {
    return readDataFromFile(navigator, target, outcomeMetaData,
        md -> readDataSampleRows(navigator.source(), binary, categorical, ordinal, variableMetaData,
            md));
  }

  public static LabeledData readDataFromFile(String path, String filename, TargetInfo target,
                                             String[] binary, String[] categorical,
                                             String[] ordinal, String[] signature,
                                             VariableMetaData[] variableMetaData,
                                             VariableMetaData[] outcomeMetaData) throws IOException {
    return readDataFromFile(DataNavigator.locatedAt(Paths.get(path, filename)),
        target, binary, categorical, ordinal, signature, variableMetaData, outcomeMetaData);
  }

  /**
   * Like the overload above, but keeps only the columns named in signature, in signature order.
   */
  static LabeledData readDataFromFile(DataNavigator navigator,
                                      TargetInfo target, String[] binary,
                                      String[] categorical, String[] ordinal, String[] signature,
                                      VariableMetaData[] variableMetaData,
                                      VariableMetaData[] outcomeMetaData) throws IOException {
    return readDataFromFile(navigator, target, outcomeMetaData,
        md -> readDataSampleRows(navigator.source(), binary, categorical, ordinal, signature,
            variableMetaData, md));
  }

  /**
   * Shared core of the overloads. With no target, the whole dataset comes back with a null
   * outcome. For survival the target names give time first and event second; both columns must
   * exist, are wrapped as the outcome, then removed from the data. Any other type looks up one
   * column by the first target name, wraps it and removes it.
   */
  private static LabeledData readDataFromFile(DataNavigator navigator,
                                              TargetInfo target,
                                              VariableMetaData[] outcomeMetaData,
                                              DatasetReader<VariableMetaData[]> datasetReader)
      throws IOException {

    Dataset d;
    Outcome outcome;

    if (target == null) {
      d = datasetReader.read(outcomeMetaData);
      outcome = null;
    } else {
      d = datasetReader.read(outcomeMetaData);

      if (target.type == OutcomeType.SURVIVAL) {
        String[] names = target.names();
        int[] idx = d.getVariableIndices(names);
        // A negative index means the name was not found; each column is checked on its own so the
        // message names the missing one.
        if (idx[0] < 0) {
          throw new IOException("Error: Dataset does not contain variable " + names[0]);
        }
        if (idx[1] < 0) {
          throw new IOException("Error: Dataset does not contain variable " + names[1]);
        }
        outcome = getOutcomeVariable(d, names, target.type);
        // The outcome is built before the columns are removed, since it reads them from the full
        // dataset.
        d = d.getComplementaryVariableSubset(idx);

      } else {
        int index = d.getVariableIndex(target.name(0));
        if (index < 0) {
          throw new IOException("Error: Dataset does not contain 'name' of 'target'");
        }
        outcome = getOutcomeVariable(d, target.names(), target.type);
        d = d.getComplementaryVariableSubset(new int[]{index});
      }
    }
    return new LabeledData(d, outcome);
  }

  /**
   * Reads outcome values from a separate source with no type hints or variable metadata. It checks
   * that the sample names match sampleNames, both in count and as a set. The rows are then
   * reordered to follow sampleNames, so outcome i lines up with sample i of the main data. For
   * example, names [b, a] against file rows a, b pass both checks and select rows in the order b,
   * a.
   */
  private static Outcome readOutcomeVariable(DataSource src, String[] sampleNames,
                                             OutcomeType type,
                                             VariableMetaData[] outcomeMetaData) throws IOException {

    HashSet<String> expectedSampleNames = new HashSet<>(Arrays.asList(sampleNames));

    Dataset d = readDataSampleRows(src, NO_STRINGS, NO_STRINGS, NO_STRINGS, NO_METADATA,
        outcomeMetaData);
    if (d.getNumSamples() != sampleNames.length) {
      throw new IOException("Error: outcome and dataset samples do not match");
    }

    int sampleCount = d.getNumSamples();
    HashSet<String> actualSampleNames = new HashSet<>(sampleCount);
    for (int i = 0; i < sampleCount; i++) {
      actualSampleNames.add(d.getSampleName(i));
    }
    if (!actualSampleNames.equals(expectedSampleNames)) {
      throw new IOException("Error: outcome and dataset samples do not match");
    }

    int[] idx = d.getSampleIndices(sampleNames);
    d = d.getSampleSubset(idx);

    // Columns are taken by position: column 0 is the value, or the time for survival, and column 1
    // is the event; metadata entries use the same positions.
    switch (type) {
      case ORDINAL:
        Variable var = d.getVariable(0);
        return new CategoricalOutcome(
            new OrdinalVariable(var.getData(), outcomeMetaData[0]).asCategoricalVariable());
      case CATEGORICAL:
        var = d.getVariable(0);
        return new CategoricalOutcome(
            new CategoricalVariable(var.getData(), outcomeMetaData[0]));
      case CONTINUOUS:
        var = d.getVariable(0);
        return new ContinuousOutcome(new ContinuousVariable(var.getData(), outcomeMetaData[0]));
      case SURVIVAL:
        Variable time = d.getVariable(0);
        Variable event = d.getVariable(1);
        return new SurvivalOutcome(new BinaryVariable(event.getData(), outcomeMetaData[1]),
            new ContinuousVariable(time.getData(), outcomeMetaData[0]));
      default:
        throw new AssertionError("Unsupported outcome type: " + type);
    }
  }

  /**
   * Wraps columns of an already loaded dataset as an outcome. The casts need matching column
   * types, so a categorical target must have been read as a CategoricalVariable or a
   * ClassCastException is thrown. Ordinal targets are converted to categorical.
   */
  private static Outcome getOutcomeVariable(Dataset d, String[] name, OutcomeType type) {

    switch (type) {
      case ORDINAL:
        return new CategoricalOutcome(d.getVariable(name[0]).
            asCategoricalVariable());
      case CATEGORICAL:
        return new CategoricalOutcome((CategoricalVariable) d.getVariable(name[0]));
      case CONTINUOUS:
        return new ContinuousOutcome((ContinuousVariable) d.getVariable(name[0]));
      case SURVIVAL:
        return new SurvivalOutcome((BinaryVariable) d.getVariable(name[1]),
            (ContinuousVariable) d.getVariable(name[0]));
      default:
        throw new AssertionError("Unsupported outcome type: " + type);
    }
  }

  /**
   * Applies all four type lists, META included, and turns the builder's IllegalArgumentException
   * into an IOException so callers handle one failure type.
   */
  private static void setVariableTypes(SampleDatasetBuilder builder,
                                       String[] binary, String[] categorical,
                                       String[] ordinal, String[] metaVariables) throws IOException {
    try {
      builder
          .setVariableTypes(binary, VariableType.BINARY)
          .setVariableTypes(categorical, VariableType.CATEGORICAL)
          .setVariableTypes(ordinal, VariableType.ORDINAL)
          .setVariableTypes(metaVariables, VariableType.META);
    } catch (IllegalArgumentException e) {
      throw new IOException("Cannot set variable type for non-existing variable", e);
    }
  }

  /**
   * Builds one sample from the values in sample, matched to sign by position. The lengths must be
   * equal, and the non-outcome names in sign must follow variableMetaData order.
   */
  public static Dataset readDataSample(String[] sign, String[] sample, String[] binary,
                                       String[] categorical,
                                       String[] ordinal, VariableMetaData[] variableMetaData,
                                       VariableMetaData[] outcomeMetaData) throws Exception {
    SampleDatasetBuilder builder = initSampleBuilder(sign, binary, categorical, ordinal, variableMetaData);

    if (sign.length != sample.length)
      throw new Exception("lenghts do not match");

    checkVariableOrder(sign, variableMetaData, outcomeMetaData);

    builder.addSample(sample, "sample0");
    return builder.build();

  }

  /**
   * Cuts the annotations down to vnames and types only their categorical features. filterMetas
   * puts the metadata into vnames order; no order check is run here.
   */
  public static Dataset readDataSample(String[] vnames, DataAnnotationsOld annot, VariableMetaData[] metas, String[] sample) throws Exception {

    DataAnnotationsOld filteredannot = annot.retainFeatures(vnames);

    String[] binary = NO_STRINGS;
    String[] cat = filteredannot.categoricalFeatures().toArray(String[]::new);
    String[] ordinal = NO_STRINGS;
    SampleDatasetBuilder builder = initSampleBuilder(vnames, binary, cat, ordinal, filterMetas(vnames, metas));

    if (vnames.length != sample.length)
      throw new Exception("lenghts do not match");

    builder.addSample(sample, "sample0");
    return builder.build();

  }

  /**
   * Linear scan giving the first metadata whose name equals vname, or -1 if none does.
   */
  private static int indexOf(String vname, VariableMetaData[] metas) {
    for (int i = 0; i < metas.length; i++)
      if (metas[i].getName().equals(vname)) return i;
    return -1;
  }

  /**
   * Returns metadata aligned with vnames, e.g. vnames [b, a] with metas [a, b] gives [b, a]. Each
   * name needs an entry, since a -1 from indexOf makes the array access throw.
   */
  private static VariableMetaData[] filterMetas(String[] vnames, VariableMetaData[] metas) {
    VariableMetaData[] new_meta = new VariableMetaData[vnames.length];
    for (int i = 0; i < vnames.length; i++) {
      new_meta[i] = metas[indexOf(vnames[i], metas)];
    }
    return new_meta;
  }

  /**
   * Unlike the CSV readers, this builder gets no outcome metadata and no META types.
   */
  private static SampleDatasetBuilder initSampleBuilder(String[] variableNames, String[] binary,
                                                        String[] categorical,
                                                        String[] ordinal,
                                                        VariableMetaData[] variableMetaData) {
    return new SampleDatasetBuilder(variableNames.length)
        .setVariableNames(variableNames)
        .setVariableMetaDatas(variableMetaData)
        .setVariableTypes(binary, VariableType.BINARY)
        .setVariableTypes(categorical, VariableType.CATEGORICAL)
        .setVariableTypes(ordinal, VariableType.ORDINAL);
  }


  private static Dataset readDataSampleRows(DataSource src,
                                            String[] binary,
                                            String[] categorical, String[] ordinal,
                                            VariableMetaData[] variableMetaData,
                                            VariableMetaData[] outcomeMetaData
  )
      throws IOException {
    // tailArray drops the header's first cell, the sample-name column, so variableNames holds only
    // data columns; the order check runs before any rows are added.
    try (final CsvReader reader = CsvReader.from(src)) {

      final String[] variableNames = reader.readLine().tailArray();
      checkVariableOrder(variableNames, variableMetaData, outcomeMetaData);

      SampleDatasetBuilder builder = new SampleDatasetBuilder(variableNames.length)
          .setVariableNames(variableNames)
          .setVariableMetaDatas(variableMetaData)
          .setVariableMetaDatas(outcomeMetaData)
          .setVariableTypes(binary, VariableType.BINARY)
          .setVariableTypes(categorical, VariableType.CATEGORICAL)
          .setVariableTypes(ordinal, VariableType.ORDINAL);

      CsvLine line;
      // Each further line adds one sample named by its first cell, with the remaining cells as
      // values, until readLine returns null at end of input.
      while ((line = reader.readLine()) != null) {
        builder.addSample(line.tailArray(), line.head());
      }
      return builder.build();
    }
  }


  private static Dataset readDataSampleRows(DataSource src,
                                            String[] binary,
                                            String[] categorical, String[] ordinal,
                                            String[] signature,
                                            VariableMetaData[] variableMetaData,
                                            VariableMetaData[] outcomeMetaData
  )
      throws IOException {
    SampleDatasetBuilder builder;
    try (final CsvReader reader = CsvReader.from(src)) {

      final String[] variableNames = reader.readLine().tailArray();
      // For each signature name this gives its column position in the header, and both the header
      // and every row are projected into signature order. For example, header id,a,b,c with
      // signature [c, a] gives indices [2, 0], and row s1,1,2,3 becomes values [3, 1] for sample
      // s1.
      final int[] signatureIndices = ArrayUtils.indicesOf(signature, variableNames);
      final String[] retainVariableNames = ArrayUtils.project(variableNames, signatureIndices);
      checkVariableOrder(retainVariableNames, variableMetaData, outcomeMetaData);

      builder = new SampleDatasetBuilder(signature.length)
          .setVariableNames(retainVariableNames)
          .setVariableMetaDatas(variableMetaData)
          .setVariableMetaDatas(outcomeMetaData)
          .setVariableTypes(binary, VariableType.BINARY)
          .setVariableTypes(categorical, VariableType.CATEGORICAL)
          .setVariableTypes(ordinal, VariableType.ORDINAL);

      CsvLine line;
      while ((line = reader.readLine()) != null) {
        builder.addSample(ArrayUtils.project(line.tailArray(), signatureIndices), line.head());
      }
    }
    // build runs after the reader is closed, by which point every row has been added.
    return builder.build();
  }

  /**
   * A column's metadata index is its position minus the outcome columns seen before it. For
   * example, columns [x, y, z] with outcome y and metadata [x, z] pass: x checks index 0, y is
   * counted, and z checks index 2 - 1 = 1.
   */
  private static void checkVariableOrder(String[] variableNames,
                                         VariableMetaData[] variableMetaData,
                                         VariableMetaData[] outcomeMetaData) throws IOException {
    int outcomeCount = 0;
    // Outcome columns are skipped; every other column must match the next variable metadata
    nextVariable:
    for (int i = 0; i < variableNames.length; i++) {
      for (VariableMetaData outcome : outcomeMetaData) {
        if (variableNames[i].equals(outcome.getName())) {
          outcomeCount++;
          continue nextVariable;
        }
      }
      if (!variableNames[i].equals(variableMetaData[i - outcomeCount].getName())) {
        throw new IOException("Variable order is different in the training dataset");
      }
    }
  }

  /**
   * Defers reading so the core readDataFromFile can hand outcome metadata to whichever row reader
   * the calling overload chose.
   */
  private interface DatasetReader<T> {
    Dataset read(T metaData) throws IOException;
  }

}
