/*
 * The runner starts the client's main class as a new java process and keeps its exit code and
 * combined output. apply writes input.csv, runs the client and reads predictions.csv in the given
 * directory; write always uses model.bin. Repeated calls on one directory therefore overwrite the
 * earlier files. export wraps a model, preprocessor and signature in an ExportModel with a fixed
 * synopsis, so inspection output can be matched against "test analysis".
 */
package gr.solnomex.fenrevel.app;

import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.preprocessing.Preprocessor;

import gr.solnomex.lib.models.ExportModel;
import gr.solnomex.lib.models.Model;
import gr.solnomex.lib.models.info.AnalysisSynopsis;
import gr.solnomex.lib.models.signature.Signature;
import gr.solnomex.lib.serial.VersionedSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: runs the client in a child JVM on the test class path, as users run the jar, and
 * writes the model and CSV files it reads.
 */
public final class ClientRun {

  /**
   * The child process's exit status.
   */
  public final int exitCode;
  /**
   * The child's stdout and stderr together, decoded as UTF-8.
   */
  public final String output;

  private ClientRun(int exitCode, String output) {
    this.exitCode = exitCode;
    this.output = output;
  }

  public static ClientRun run(String... args) throws IOException, InterruptedException {
    // The child uses the running JVM's java binary and class path, so it sees the same classes as
    // the test.
    List<String> cmd = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"),
        ApplyModelClient.class.getName()));
    cmd.addAll(List.of(args));
    // stderr is merged into stdout so that a single read drains both streams.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so the child cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new ClientRun(p.waitFor(), out);
  }

  /** Applies the model file to the CSV and returns the prediction file's lines. */
  public static List<String> apply(Path dir, Path model, String csv) throws Exception {
    // The fixed name means each call replaces the previous input.
    Path in = Files.writeString(dir.resolve("input.csv"), csv);
    Path out = dir.resolve("predictions.csv");
    ClientRun r = run("-m", model.toString(), "-i", in.toString(), "-o", out.toString());
    // A nonzero exit fails the test with the client's output attached.
    if (r.exitCode != 0) {
      throw new AssertionError("client exited " + r.exitCode + ":\n" + r.output);
    }
    return Files.readAllLines(out);
  }

  /** The value in a prediction file's row (1 = first sample) and column (1 = first score). */
  public static double cell(List<String> lines, int row, int column) {
    // Row 0 is the header and column 0 the sample name; a plain comma split assumes no quoted
    // fields.
    return Double.parseDouble(lines.get(row).split(",")[column]);
  }

  public static ExportModel export(String analysisType, Preprocessor pp, Model model,
                                   String[] variables, VariableMetaData outcomeMeta) {
    // Position i of the signature maps to variable i in order.
    int[] indices = new int[variables.length];
    for (int i = 0; i < indices.length; i++) {
      indices[i] = i;
    }
    VariableMetaData[] metas = new VariableMetaData[variables.length];
    for (int i = 0; i < metas.length; i++) {
      // Every signature variable is given numerical metadata.
      metas[i] = VariableMetaData.numerical(variables[i]);
    }
    return export(analysisType, pp, model, new Signature(variables, indices, metas), outcomeMeta);
  }

  public static ExportModel export(String analysisType, Preprocessor pp, Model model,
                                   Signature signature, VariableMetaData outcomeMeta) {
    // Fixed synopsis values; the analysis name "test analysis" is what the -n checks look for.
    AnalysisSynopsis synopsis = new AnalysisSynopsis(1, "test analysis", analysisType, "target",
        "metric", "data.csv", 1, "project", false, true, null, null);
    return new ExportModel("1.0", new VariableMetaData[]{outcomeMeta}, pp, model, signature, 0.5,
        synopsis);
  }

  public static Path write(Path dir, Object model) throws IOException {
    // Always the same file name in dir, so a later write replaces the earlier model.
    Path file = dir.resolve("model.bin");
    try (OutputStream os = Files.newOutputStream(file)) {
      // Any object goes through the same writer, which lets a test write a plain String as a
      // non-model file.
      VersionedSerializer.writeJavaSerializedForm(os, model);
    }
    return file;
  }
}
