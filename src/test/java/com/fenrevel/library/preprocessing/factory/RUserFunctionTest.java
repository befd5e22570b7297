/*
 * Runs one R script through Rserve in two phases chosen by the operation variable. CREATE returns
 * the column means as a comma-joined string, and APPLY parses that string back to centre the data,
 * then appends a total column with its name. The same engine container is given to the factory's
 * create and to postprocess, since both phases run the script.
 */
package com.fenrevel.library.preprocessing.factory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.RserveRengine;
import com.fenrevel.library.preprocessing.utils.UserFunction;

import org.junit.jupiter.api.Test;

/** Needs Rserve on 127.0.0.1:6311. */
class RUserFunctionTest {

  /** CREATE keeps the column means as text; APPLY centres on them and adds the row total. */
  private static final String SCRIPT = """
      if (operation == "CREATE") {
        result <- paste(colMeans(data), collapse = ",")
      } else {
        result_data <- sweep(data, 2, as.numeric(strsplit(params, ",")[[1]]))
        result_data <- cbind(result_data, rowSums(result_data))
        result_variables <- c(variables, "total")
      }
      """;

  @Test
  void fitsAndAppliesAnRUserFunction() {
    // Two samples: a is 1 and 4, b is 10 and 2.
    DoubleDatasetBuilder b = new DoubleDatasetBuilder(2, 2).setData(new double[][]{{1, 10}, {4, 2}});
    b.setVariableMetaData(0, VariableMetaData.numerical("a")).setVariableMetaData(1, VariableMetaData.numerical("b"));
    b.setVariableType(0, VariableType.CONTINUOUS).setVariableType(1, VariableType.CONTINUOUS);
    Dataset d = b.build();
    // The R engine goes in the container's second slot; the first is left null.
    var engines = new CrossLangEngineContainer(null, new RserveRengine());

    var pp = new UserFunctionPreprocessorFactory(UserFunction.rFunction(SCRIPT)).create(d, null, engines);
    // The container is passed again because the apply phase runs the script a second time.
    Dataset out = pp.postprocess(d, engines);
    // Means 2.5 and 6: (1 - 2.5, 10 - 6) and (4 - 2.5, 2 - 6), then their sums.
    assertArrayEquals(new String[]{"a", "b", "total"}, out.getVariableNames());
    // Row totals: -1.5 + 4 = 2.5 and 1.5 - 4 = -2.5.
    assertArrayEquals(new double[][]{{-1.5, 4, 2.5}, {1.5, -4, -2.5}}, out.getDataCopy());
  }
}
