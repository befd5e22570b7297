/*
 * Command-line entry point that prints the version, prints a summary of a serialized model, or
 * applies a model to a CSV file and writes one line of scores per sample. main reads the version
 * and executable name from a properties resource, parses the options, then checks version, then
 * inspect, then apply, so an earlier option wins when several are given. To apply a model,
 * loadModel deserializes it and loadDataset reads the CSV cut down to the model's signature
 * columns. The model then predicts, a PredictionProcessor chosen by analysis type turns the
 * predictions into score rows, and printPredictions writes them under headers from getHeaders.
 * Failures end the process with a distinct status: 2 for an unsupported model version, 3 for any
 * other error, 4 for unreadable metadata.
 */
package gr.solnomex.fenrevel.app;

import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.jaddatamaker.util.PredictionFileHeaders;

import gr.solnomex.fenrevel.app.results.PredictionProcessor;
import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.serial.UnsupportedSerializedFormException;
import gr.solnomex.lib.serial.VersionedSerializer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public final class ApplyModelClient {

  /**
   * Passes a null target, so no outcome is split off and every signature column stays in the data.
   * Only categorical types are declared, taken from the model's metadata; the binary and ordinal
   * lists stay empty. Columns are projected onto the model's signature variables, and
   * TestsetLoader throws an IOException if their order differs from the model's metadata.
   */
  private static Dataset loadDataset(String file, ExportModel emodel) throws Exception {
    DataNavigator dataNavigator = DataNavigator.locatedAt(Path.of(file));

    String[] binary = new String[0];
    String[] ord = new String[0];
    String[] categ = getCategoricalVars(emodel);

    return TestsetLoader.readDataFromFile(
        dataNavigator,
        null, binary, categ, ord,
        emodel.getSig().getVariables(),
        emodel.getSig().getMetaVariables(),
        new VariableMetaData[0]
    ).data();
  }

  /**
   * Picks score-column headers from the analysis type string. Classification gives one probability
   * header per outcome class in value-map order, so a three-class outcome gives three headers.
   * Survival and regression give one header each, and any other type yields null.
   */
  private static String[] getHeaders(String atype, VariableMetaData metaData) {

    switch (atype) {
      case "CLASSIFICATION":
        String[] ret = new String[metaData.getValueMap().getNumValues()];
        for (int i = 0; i < ret.length; i++)
          ret[i] = PredictionFileHeaders.classificationProbabilityHeader(metaData.getValueMap().mapValue(i));
        return ret;
      case "SURVIVAL":
        return new String[]{PredictionFileHeaders.survivalPredictionHeader()};
      case "REGRESSION":
        return new String[]{PredictionFileHeaders.regressionPredictionHeader()};
      default:
        return null;
    }
  }

  private static ExportModel loadModel(String file) throws IOException {
    try (InputStream is = Files.newInputStream(Paths.get(file))) {
      return VersionedSerializer.readFrom(is,
          ExportModel.class);
    }
  }

  /**
   * Returns, in metadata order, the names of model variables whose value map is a
   * CategoricalValueMap; a model with no such variables gives an empty array.
   */
  private static String[] getCategoricalVars(ExportModel model) {
    ArrayList<String> cat_list = new ArrayList<String>();
    for (VariableMetaData vmeta : model.getSig().getMetaVariables()) {
      if (vmeta.getValueMap() instanceof CategoricalValueMap) {
        cat_list.add(vmeta.getName());
      }
    }
    return cat_list.toArray(new String[0]);
  }


  private static void printVersion(String version) {
    System.out.println(version);
  }

  /**
   * Writes a header row of the sample header followed by the class names, then one row per sample
   * with its name and the scores in preds[i]. Row i of preds must belong to sample i, and preds
   * needs at least as many rows as there are samples. For example, sample s1 with scores 0.2 and
   * 0.8 is written as s1,0.2,0.8.
   */
  private static void printPredictions(Dataset data, double[][] preds, String[] class_names, String filedest) throws IOException {
    Sample[] samples = data.asSamples();
    try (FileWriter fw = new FileWriter(filedest, StandardCharsets.UTF_8)) {

      fw.write(PredictionFileHeaders.sampleHeader());
      fw.write(',');
      fw.write(String.join(",", class_names));
      fw.write('\n');
      for (int i = 0; i < samples.length; i++) {
        fw.write(samples[i].getName());
        for (int j = 0; j < preds[i].length; j++) {
          fw.write(',');
          fw.write(String.valueOf(preds[i][j]));
        }
        fw.write('\n');
      }
    }

  }

  private static void printUsage(String executableName) {

    System.out.println();
    System.out.println("Usage:");
    System.out.println();
    System.out.println(String.format("    java -jar %s.jar [options]", executableName));
    System.out.println();
    System.out.println("with options:");
    System.out.println();
    System.out.println("    -m, --model   model_file    Apply analysis model in model_file");
    System.out.println("    -i, --input   csv_file      to input data in csv_file");
    System.out.println("    -o, --output  output_file   and write predictions to output_file");
    System.out.println();
    System.out.println("or");
    System.out.println();
    System.out.println("    -n, --inspect model_file    Inspect analysis model in model_file");
    System.out.println();
    System.out.println("or");
    System.out.println();
    System.out.println("    -v, --version               Displays version");

    System.out.println();
  }

  private static void printModelInfo(ExportModel model) {
    System.out.println();
    System.out.println("Model created by JAD version:");
    System.out.println("  " + model.getJadVersion());
    System.out.println();
    System.out.println("Model:");
    System.out.println("  " + model.getModel());
    System.out.println();
    System.out.println("Signature variables:");
    System.out.println("  " + String.join(",", model.getSig().getVariables()));
    System.out.println();
    System.out.println("Analysis info:");
    System.out.println("  " + model.getAnalysisSynopsis());
    System.out.println();
  }

  public static void main(String[] args) throws Exception {

    final Properties properties = new Properties();
    // A missing resource gives a null stream, so Properties.load throws and the handler exits with
    // status 4; the lines below run only after a successful load.
    try (InputStream in = ApplyModelClient.class.getClassLoader().getResourceAsStream("application.yml")) {
      properties.load(in);
    } catch (Exception e) {
      handlePropertiesError(e);
    }
    final String version = properties.getProperty("app.version");
    // The %v placeholder is replaced by the version, so a name tool-%v becomes tool- followed by
    // the version string in the usage text.
    final String executableName = properties.getProperty("app.executableName").replace("%v", version);

    final Options options = new Options();
    options.addOption(new Option("m", "model", true, "Apply analysis model"));
    options.addOption(new Option("i", "input", true, "Input data (CSV)"));
    options.addOption(new Option("o", "output", true, "Output file for predictions"));
    options.addOption(new Option("n", "inspect", true, "Inspect analysis model"));
    options.addOption(new Option("v", "version", false, "Display version"));

    final CommandLineParser parser = new DefaultParser();
    CommandLine cmd = parser.parse(options, args);

    // Checked first and exits with status 0, so it overrides every other option.
    if (cmd.hasOption('v')) {
      printVersion(version);
      System.exit(0);
    }

    if (cmd.hasOption('n')) {
      // On success the process exits with status 0. On failure the handlers have already exited
      // with 2 or 3, so the apply step never runs after -n.
      try {
        printModelInfo(loadModel(cmd.getOptionValue('n')));
      } catch (UnsupportedSerializedFormException e) {
        handleVersionMismatch(e);
      } catch (Exception e) {
        handleOtherError(e);
      }
      System.exit(0);
    }

    // Applying needs all three of model, input and output; if any is missing, usage is printed and
    // the process exits with status 1.
    if (!cmd.hasOption('i') || !cmd.hasOption('o') || !cmd.hasOption('m')) {
      printUsage(executableName);
      System.exit(1);
    }

    final String model = cmd.getOptionValue('m');
    final String input = cmd.getOptionValue('i');
    final String output = cmd.getOptionValue('o');

    // Do main work
    PredictionProcessor pp;
    try {

      ExportModel m = loadModel(model);
      Dataset d = loadDataset(input, m);
      // The processor is chosen from the same analysis type string that getHeaders uses, so score
      // columns and headers follow one type.
      pp = PredictionProcessor.newInstance(m.getAnalysisSynopsis().getType());
      Prediction[] preds = m.predictTest(d);

      // Headers come from the first outcome's metadata only, so classification columns follow that
      // outcome's class values.
      printPredictions(d, pp.getScoresUnlabeled(preds),
          getHeaders(m.getAnalysisSynopsis().getType(), m.getOutcomeMetas()[0]),
          output);

    } catch (UnsupportedSerializedFormException e) {
      handleVersionMismatch(e);
    } catch (Exception e) {
      handleOtherError(e);
    }
  }

  /**
   * Prints the supported versions next to the version read from the model file, then exits with
   * status 2.
   */
  private static void handleVersionMismatch(UnsupportedSerializedFormException e) {
    System.out.println("This model executor is not compatible with the specified model.");
    System.out.println("Supported model versions:  " + VersionedSerializer.supportedVersions());
    System.out.println("Specified model's version: " + e.version);
    System.exit(2);
  }

  private static void handleOtherError(Exception e) {
    System.out.println("An error has occurred:");
    e.printStackTrace();
    System.exit(3);
  }

  private static void handlePropertiesError(Exception e) {
    System.out.println("Unable to read executable's metadata:");
    e.printStackTrace();
    System.exit(4);
  }
}
