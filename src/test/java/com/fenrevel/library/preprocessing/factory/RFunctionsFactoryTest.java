/*
 * Checks, against a running Rserve, that RFunctionsFactory fits with one R function and applies
 * with another, each defined in a file named after it in a directory. The fit function gets the
 * data, the outcome, the 0-based index vectors for each variable type and k, and returns a one-row
 * matrix of means. The apply function receives the data and that fitted matrix.
 */
package com.fenrevel.library.preprocessing.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs Rserve on 127.0.0.1:6311. */
class RFunctionsFactoryTest {

  /**
   * Holds the two R files the factory reads.
   */
  @TempDir
  Path dir;

  @Test
  void fitsAndAppliesTheFunctionsOfItsRFiles() throws Exception {
    // The fit keeps the means of the continuous columns (0-based indices from Java); the apply
    // function centres the data on them and scales by k, given through the parameters.
    Files.writeString(dir.resolve("centre_fit.R"), "centre_fit <- function(data, outcome, binary,"
        + " categorical, ordinal, continuous, k) matrix(colMeans(data[, continuous + 1]), nr = 1)\n");
    // sweep subtracts the fitted row of means from each column, and the result is multiplied by k.
    Files.writeString(dir.resolve("centre_apply.R"),
        "centre_apply <- function(data, prep, k) sweep(data, 2, prep[1, ]) * k\n");
    // Three samples of two variables, both marked continuous so that the continuous index vector
    // holds 0 and 1.
    DoubleDatasetBuilder b = new DoubleDatasetBuilder(3, 2).setData(new double[][]{{1, 4}, {3, 8}, {8, 3}});
    b.setVariableType(0, VariableType.CONTINUOUS).setVariableType(1, VariableType.CONTINUOUS);
    Dataset d = b.build();
    // The outcome is passed to the fit function even though centre_fit does not use it.
    var outcome = new ContinuousOutcome(new ContinuousVariable(new SimpleVectorData(new double[]{1, 2, 3}),
        VariableMetaData.numerical("y")));

    // The parameter string supplies k = 2 to the R calls, so sample (1, 4) becomes ((1 - 4) * 2,
    // (4 - 5) * 2) = (-6, -2).
    var pp = new RFunctionsFactory(dir.toString(), "centre_fit", "centre_apply", ", k = 2").create(d, outcome);
    // Means (1 + 3 + 8) / 3 = 4 and (4 + 8 + 3) / 3 = 5.
    assertArrayEquals(new double[][]{{-6, -2}, {-2, 6}, {8, -4}}, pp.postprocess(d).getDataCopy());
  }
}
