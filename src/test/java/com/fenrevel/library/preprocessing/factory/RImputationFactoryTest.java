package com.fenrevel.library.preprocessing.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.RPreprocessor;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Needs Rserve on 127.0.0.1:6311 with pcaMethods and softImpute (stubs/R/softImpute). */
class RImputationFactoryTest {

  private static final double[] X1 = {1.5, -0.3, 2.2, 0.7, 1.1, -1.4, 0.2, 3.0};

  /** A 3-level categorical c, x1, and x2 = 2 * x1 with x2 missing in the third sample. */
  static Dataset data() {
    DoubleDatasetBuilder b = new DoubleDatasetBuilder(X1.length, 3);
    for (int i = 0; i < X1.length; i++) {
      b.setSample(i, new double[]{i % 3, X1[i], i == 2 ? Double.NaN : 2 * X1[i]});
    }
    b.setVariableMetaData(0, new VariableMetaData("c", new CategoricalValueMap(new String[]{"a", "b", "c"})));
    b.setVariableMetaData(1, VariableMetaData.numerical("x1"));
    b.setVariableMetaData(2, VariableMetaData.numerical("x2"));
    b.setVariableType(0, VariableType.CATEGORICAL);
    b.setVariableType(1, VariableType.CONTINUOUS);
    b.setVariableType(2, VariableType.CONTINUOUS);
    return b.build();
  }

  @Test
  void softImputeAndPpcaFillTheMissingValue() {
    Dataset d = data();
    Preprocessor soft = new SoftImputePreprocessingFactory(4, 0).create(d, null);
    assertInstanceOf(RPreprocessor.class, soft);
    assertEquals(List.of(d.getVariable("x1").getMetaData()), soft.suplementaryMetas(new String[]{"x1"}));
    Dataset out = soft.postprocess(d);
    // The one-hot columns of c, x1 and x2 have rank 4, so the rank-4 fit gives x2 = 2 * x1.
    assertEquals(2 * 2.2, out.getValueAt(2, 2), 1e-3);
    for (int i = 0; i < X1.length; i++) {
      assertEquals(i % 3, out.getValueAt(i, 0));
      assertEquals(X1[i], out.getValueAt(i, 1), 1e-9);
    }

    out = new PPCAPreprocessingFactory(4).create(d, null).postprocess(d);
    // pcaMethods' predict sets the NA to 0 and projects onto the loadings, whose x1-x2 part is
    // (1, 2) / sqrt(5): (2.2, 0) becomes 2.2 / 5 * (1, 2).
    assertEquals(2.2 / 5, out.getValueAt(2, 1), 1e-6);
    assertEquals(2 * 2.2 / 5, out.getValueAt(2, 2), 1e-6);
    assertEquals(2, out.getValueAt(2, 0));
    assertEquals(2 * X1[0], out.getValueAt(0, 2), 1e-6);
  }

  @Test
  void fitsACategoricalBesideASingleContinuousVariable() {
    // c and x2, whose third value is missing: one continuous column is left after the dummies.
    Dataset d = data().complementarySubset(new int[0], new int[]{1});
    for (Preprocessor pp : new Preprocessor[]{new SoftImputePreprocessingFactory(2, 0).create(d, null),
        new PPCAPreprocessingFactory(2).create(d, null)}) {
      Dataset out = pp.postprocess(d);
      assertEquals(2, out.getNumVars());
      for (int i = 0; i < X1.length; i++) {
        assertEquals(i % 3, out.getValueAt(i, 0));
      }
      assertFalse(Double.isNaN(out.getValueAt(2, 1)));
    }
  }

  @Test
  void softImputeFillsNearlyCollinearRowsFromTheFit() {
    // x2 is about 2 * x1; the fifth sample has only x1 and x2, whose x3 the fit puts at 2.104.
    double[][] rows = {{1, 2.1, 1}, {Double.NaN, 3.9, 5}, {3, 6.2, 2}, {4, 7.9, 4},
        {5, 10.1, Double.NaN}, {6, 11.8, 3}, {7, Double.NaN, 5}, {8, 15.9, 1}};
    Dataset d = continuous(rows);
    Preprocessor pp = new SoftImputePreprocessingFactory(2, 0.5).create(d, null);
    assertEquals(2.104, pp.postprocess(d).getValueAt(4, 2), 1e-3);
    // The same row alone was not fitted: the solve shrunk by lambda keeps it near the fit.
    assertEquals(2.104, pp.postprocess(continuous(new double[][]{rows[4]})).getValueAt(0, 2), 1e-2);
  }

  @Test
  void appliesAFitToColumnsInAnotherOrder() {
    double[][] rows = {{1, 2.1, 1}, {Double.NaN, 3.9, 5}, {3, 6.2, 2}, {4, 7.9, 4},
        {5, 10.1, Double.NaN}, {6, 11.8, 3}, {7, Double.NaN, 5}, {8, 15.9, 1}};
    Preprocessor pp = new SoftImputePreprocessingFactory(2, 0.5).create(continuous(rows), null);
    // x3, x1, x2: each output column keeps its input column's name and values.
    Dataset out = pp.postprocess(continuous(rows).getVariableSubset(new int[]{2, 0, 1}));
    assertEquals("x3", out.getVariable(0).getName());
    assertEquals(2.104, out.getValueAt(4, 0), 1e-3);
    assertEquals(5, out.getValueAt(4, 1));
    assertEquals(10.1, out.getValueAt(4, 2));
  }

  private static Dataset continuous(double[][] rows) {
    DoubleDatasetBuilder b = new DoubleDatasetBuilder(rows.length, 3);
    for (int i = 0; i < rows.length; i++) {
      b.setSample(i, rows[i]);
    }
    for (int j = 0; j < 3; j++) {
      b.setVariableMetaData(j, VariableMetaData.numerical("x" + (j + 1)));
      b.setVariableType(j, VariableType.CONTINUOUS);
    }
    return b.build();
  }
}
