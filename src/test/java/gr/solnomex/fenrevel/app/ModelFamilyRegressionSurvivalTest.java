package gr.solnomex.fenrevel.app;

import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.ID;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.X;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.apply;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.assertRow;
import static gr.solnomex.fenrevel.app.ModelFamilyClassificationTest.stump;

import com.fenrevel.library.datavec.variable.VariableMetaData;

import gr.solnomex.lib.models.BaggedModel;
import gr.solnomex.lib.models.CoxRegressionModel;
import gr.solnomex.lib.models.Model;
import gr.solnomex.lib.models.bagging.GradientBoostingBagger;
import gr.solnomex.lib.models.gradientBoosting.SurvivalZeroModel;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Applies the regression and survival model families through the client. */
class ModelFamilyRegressionSurvivalTest {

  static final VariableMetaData NUM = VariableMetaData.numerical("target");

  @TempDir
  Path dir;

  @Test
  void gradientBoostingSurvival() throws Exception {
    // Rows of (time, hazard) after a skipped first row.
    var bagger = new GradientBoostingBagger(new double[][]{{0}, {1, 0.1}, {3, 0.2}, {5, 0.4}});
    var model = new BaggedModel(List.<Model>of(new SurvivalZeroModel(2.0), stump(0.3, -0.2)),
        bagger, ID);
    List<String> lines = apply(dir, "SURVIVAL", model, NUM);
    for (int i = 0; i < 3; i++) {
      double risk = Math.exp(Math.log(2.0) + (X[i][0] <= 0 ? 0.3 : -0.2));
      assertRow(lines, i + 1, (0.1 + 0.2 + 0.4) / 3 * risk);
    }
  }

  @Test
  void coxInTheTwoRowAndTheOldLayout() throws Exception {
    double[] coef = {0.2, -0.1};
    var twoRow = new CoxRegressionModel(1, coef, new double[][]{{3, 5}, {0.1, 0.2, 0.4}}, ID);
    var old = new CoxRegressionModel(0, coef, new double[][]{{1, 0.1}, {3, 0.2}, {5, 0.4}}, ID);
    for (Model m : List.<Model>of(twoRow, old)) {
      List<String> lines = apply(dir, "SURVIVAL", m, NUM);
      for (int i = 0; i < 3; i++) {
        assertRow(lines, i + 1, (0.2 + 0.4) / 2 * Math.exp(0.2 * X[i][0] - 0.1 * X[i][1]));
      }
    }
  }
}
