/*
 * Runs preprocessors that hand data to external Python scripts through a process engine. One is an
 * image preprocessor that adds per-file features to a dataset. The other is a user-function
 * preprocessor, fitted by one script call with operation CREATE and applied by a later call that
 * receives the fitted parameters. data builds two-variable datasets whose samples are named s1, s2
 * and so on.
 */
package com.fenrevel.library.preprocessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.ImageDataset;
import com.fenrevel.library.datavec.dataset.util.SampleDatasetBuilder;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.ProcessPythonEngine;
import com.fenrevel.library.external.PythonEngineException;
import com.fenrevel.library.preprocessing.factory.ImageDataPreprocessingFactory;
import com.fenrevel.library.preprocessing.factory.UserFunctionPreprocessorFactory;
import com.fenrevel.library.preprocessing.utils.UserFunction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PythonScriptPreprocessorsTest {

  /** Centers each column on the means found at CREATE; the means travel as the APPLY params. */
  private static final String CENTER = String.join("\n",
      "import json, sys",
      "a = json.load(open(sys.argv[1]))",
      "if a['operation'] == 'CREATE':",
      "    out = {'means': [sum(c) / len(c) for c in zip(*a['data'])]}",
      "else:",
      "    m = json.loads(a['params'])['means']",
      "    out = dict(a, data=[[v - mu for v, mu in zip(r, m)] for r in a['data']])",
      "json.dump(out, open(sys.argv[2], 'w'))");

  /**
   * Holds the image files that the image preprocessor reads by path.
   */
  @TempDir
  Path dir;

  /**
   * Each row string is split on commas into the values for x1 and x2, and sample names count from
   * 1.
   */
  private static Dataset data(String... rows) {
    SampleDatasetBuilder b = new SampleDatasetBuilder(2).setVariableNames(new String[]{"x1", "x2"});
    for (int i = 0; i < rows.length; i++) {
      b.addSample(rows[i].split(","), "s" + (i + 1));
    }
    return b.build();
  }

  @Test
  void imageFilesBecomeFeatureVariables() throws Exception {
    // The two files hold 3 and 5 bytes, summing to 60 and 110.
    Path a = Files.write(dir.resolve("a.pgm"), new byte[]{10, 20, 30});
    Path b = Files.write(dir.resolve("b.pgm"), new byte[]{1, 2, 3, 4, 100});
    var images = new ImageDataset(data("1,2", "3,4"), "scan",
        Map.of("s1", a.toString(), "s2", b.toString()));
    var pp = (ImageDataPreprocessor) new ImageDataPreprocessingFactory("VGG19", "block5_pool")
        .create(images, null);
    // The script path is relative, so it resolves against the working directory.
    Dataset out = pp.preprocess(images, new ProcessPythonEngine(),
        Path.of("stubs/python/image_load.py"), 1);
    // The three image features are added after the dataset's own two variables.
    assertArrayEquals(new String[]{"x1", "x2", "__img0", "__img1", "__img2"},
        out.getVariableNames());
    // Byte count, mean byte and largest byte of each file.
    assertArrayEquals(new double[]{1, 2, 3, 60 / 3.0, 30}, out.getDataCopy()[0], 1e-12);
    // The second file has 5 bytes, a mean of (1 + 2 + 3 + 4 + 100) / 5 = 22, and a largest byte of
    // 100.
    assertArrayEquals(new double[]{3, 4, 5, 110 / 5.0, 100}, out.getDataCopy()[1], 1e-12);
  }

  @Test
  void pythonUserFunctionIsFittedThenAppliedAndItsFailureSurfaces() {
    var engines = new CrossLangEngineContainer(new ProcessPythonEngine(), null);
    // Fitting on rows (1, 10) and (3, 20) gives the means 2 and 15.
    Preprocessor pp = new UserFunctionPreprocessorFactory(UserFunction.pythonFunction(CENTER))
        .create(data("1,10", "3,20"), null, engines);
    // Applying the means subtracts them, so (5, 5) becomes (3, -10) and (2, 15) becomes (0, 0),
    // and the variable names stay the same.
    Dataset out = pp.postprocess(data("5,5", "2,15"), engines);
    assertArrayEquals(new String[]{"x1", "x2"}, out.getVariableNames());
    assertArrayEquals(new double[]{5 - 2.0, 5 - 15.0}, out.getDataCopy()[0], 1e-12);
    assertArrayEquals(new double[]{0, 0}, out.getDataCopy()[1], 1e-12);

    // This script only exits with status 3, so fitting fails, and the exception message carries
    // that status.
    var failing = new UserFunctionPreprocessorFactory(
        UserFunction.pythonFunction("import sys\nsys.exit(3)"));
    var e = assertThrows(PythonEngineException.class,
        () -> failing.create(data("1,10"), null, engines));
    assertEquals("Python Script error 3", e.getMessage());
  }
}
