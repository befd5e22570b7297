/*
 * Checks the metric data types: each subtype must survive a JSON round trip with names and bounds
 * intact, relativeRatio must compare against a plain reference or pair bootstrap values by shared
 * keys, migrate must turn per-class threshold arrays into tagged quantile entries, and MetricId
 * must parse names by alias and ignoring case.
 */
package com.fenrevel.library.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.common.metric.MetricId;
import com.fenrevel.library.common.ml.modelselection.metric.CategoricalInfo;
import com.fenrevel.library.common.ml.modelselection.metric.CategoricalMetricInfo;
import com.fenrevel.library.common.ml.modelselection.metric.InfoType;
import com.fenrevel.library.common.ml.modelselection.metric.MetricInfo;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;
import com.fenrevel.library.common.ml.modelselection.metric.continuous.ContinuousMetricInfo;
import com.fenrevel.library.encoding.Json;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetricDataTest {

  /**
   * Writes m to JSON, reads it back as m's runtime class and checks equals plus name, short name
   * and both bounds separately; the cast is unchecked because getClass loses T.
   */
  private static <T extends MetricData> T roundTrip(T m) throws Exception {
    @SuppressWarnings("unchecked")
    T back = (T) Json.read(Json.writeAsString(m), m.getClass());
    assertEquals(m, back);
    assertEquals(m.getName(), back.getName());
    assertEquals(m.getShortName(), back.getShortName());
    assertEquals(m.lowerBound(), back.lowerBound());
    assertEquals(m.upperBound(), back.upperBound());
    return back;
  }

  @Test
  void metricValuesMetadataAndBoundsRoundTripThroughJson() throws Exception {
    // Bootstrap values come back sorted.
    var std = roundTrip(new StandardMetricData(0.8, 0.7, 0.9, new double[]{0.9, 0.7, 0.8},
        new MetricMeta(0.5), 0, 1, "Area Under The Curve", "AUC"));
    assertArrayEquals(new double[]{0.7, 0.8, 0.9}, std.getBValues());
    // metricId gives the short name passed in, not the long name.
    assertEquals("AUC", std.metricId());

    // Carries a ContinuousMetricInfo instead of a MetricMeta, which must come back as the same
    // type.
    var neg = roundTrip(new NegativeStandardMetricData(2.5, 2, 3, new double[]{2.5},
        new ContinuousMetricInfo(0.3), 0, 10, "Mean Squared Error", "MSE"));
    assertEquals(new ContinuousMetricInfo(0.3), neg.getMetricInfo());
    // Lower is better: (d - v) / d is negative and its magnitude is kept.
    assertEquals((2.5 - 2.0) / 2.0, neg.relativeRatio(2.0), 1e-12);
    // Against the reference 3.0 the model's 2.5 is the better value, and the ratio is 0.
    assertEquals(0.0, neg.relativeRatio(3.0));

    // {{0.2, 0.5}, {0.7}}: one QUANTILE list per class, tagged by column.
    MetricMeta migrated = new MetricInfo(0.5, new double[][]{{0.2, 0.5}, {0.7}}).migrate();
    var multi = roundTrip(new MultiMetricData(0.8, 0.7, 0.9, new double[]{0.8}, migrated,
        0, 1, "AUC", "AUC", "yes", "AUC"));
    // Entry 1 of row 0 is the input's 0.5 with tag "1", and entry 0 of row 1 is its 0.7 with tag
    // "0".
    var thresholds = ((CategoricalMetricInfo) multi.getMetricInfo()).getThresholds();
    assertEquals(new CategoricalInfo(0.5, InfoType.QUANTILE, "1"), thresholds[0].get(1));
    assertEquals(new CategoricalInfo(0.7, InfoType.QUANTILE, "0"), thresholds[1].get(0));
    assertEquals("yes", multi.className());
    assertEquals("AUC", multi.metricId());
    // With no per-class array, migrate yields a MetricMeta equal to one built from the single
    // value.
    assertEquals(new MetricMeta(0.4), new MetricInfo(0.4).migrate());

    var roc = roundTrip(new RocMultiMetricData(0.7, 0.6, 0.8, new double[]{0.7},
        new MetricMeta(new CategoricalInfo(0.4, InfoType.METRIC_OPT, "opt")), 0, 1, "ROC", "ROC", "no"));
    assertTrue(roc.getMetricInfo().isMetricOpt());
    assertEquals("no", roc.className());
  }

  @Test
  void relativeRatioPairsBootstrapValuesByKey() {
    // Model bootstrap values are 0.5, 0.6, 0.7 and the reference's are 0.5, 0.8, 1.0; both use
    // bounds 0 to 1 and an empty MetricMeta.
    var model = new StandardMetricData(0.6, 0.5, 0.7, new double[]{0.5, 0.6, 0.7}, new MetricMeta(),
        0, 1, "Accuracy", "ACC");
    var best = new StandardMetricData(0.8, 0.5, 1.0, new double[]{0.5, 0.8, 1.0}, new MetricMeta(),
        0, 1, "Accuracy", "ACC");
    // (0.8 - 0.6) / 0.8
    assertEquals(0.25, model.relativeRatio(0.8), 1e-12);
    // A reference below the model's own 0.8 gives 0, not a negative ratio.
    assertEquals(0.0, best.relativeRatio(0.6));

    // Each map sends a key to a bootstrap position; separate copies let key 3 be added to the
    // reference's map alone.
    Map<Integer, Integer> inds = new HashMap<>(Map.of(0, 0, 1, 1, 2, 2));
    model.setBValInds(new HashMap<>(inds));
    inds.put(3, 0);
    best.setBValInds(new HashMap<>(inds));
    SimpleMetricData r = model.relativeRatio(best);
    // Pairs (0.5, 0.5), (0.8, 0.6), (1.0, 0.7): ratios 0, 0.25, 0.3; key 3 has no pair.
    assertEquals(0.25, r.getValue(), 1e-12);
    assertArrayEquals(new double[]{0, 0.25, 0.3}, r.getBValues(), 1e-12);
    // The result's bounds equal the smallest and largest paired ratio, and it has an empty name.
    assertEquals(0.0, r.getLowerConfidenceInterval());
    assertEquals(0.3, r.getUpperConfidenceInterval(), 1e-12);
    assertEquals("", r.getName());
  }

  @Test
  void metricIdsParseAndDescribe() {
    for (MetricId id : MetricId.values()) {
      // Parsing the lower-cased string form must give back each id, so fromString ignores case.
      assertEquals(id, MetricId.fromString(id.asString().toLowerCase()));
      assertTrue(!id.description().isEmpty() && !id.shortName().isEmpty());
    }
    // Aliases that differ from the string form, such as BalancedAcc and corrcoeff, also parse.
    assertEquals(MetricId.BACC, MetricId.fromString("BalancedAcc"));
    assertEquals(MetricId.CORRELATION, MetricId.fromString("corrcoeff"));
    assertEquals("Balanced Accuracy", MetricId.BACC.description());
    assertEquals("True Positive Rate", MetricId.RECALL.shortName());
    assertThrows(IllegalArgumentException.class, () -> MetricId.fromString("nope"));
  }

  @Test
  void categoricalInfoInsidePlainMetaSurvivesJson() throws Exception {
    var info = new CategoricalInfo(0.4, InfoType.METRIC_OPT, "opt");
    var m = Json.read(Json.writeAsString(new StandardMetricData(0.5, 0.4, 0.6, new double[]{0.5},
        new MetricMeta(info), 0, 1, "Accuracy", "ACC")), StandardMetricData.class);
    // The info must come back as a CategoricalInfo with equal fields, not merely as some info.
    assertInstanceOf(CategoricalInfo.class, m.getMetricInfo().getInfo());
    assertEquals(info, m.getMetricInfo().getInfo());
  }

  @Test
  void storedMetricsReadBackThroughTheBaseType() throws Exception {
    for (MetricData m : new MetricData[]{
        new StandardMetricData(0.8, 0.7, 0.9, new double[]{0.8}, new MetricMeta(0.5), 0, 1, "AUC", "AUC"),
        new NegativeStandardMetricData(2.5, 2, 3, new double[]{2.5}, new ContinuousMetricInfo(0.3), 0, 10, "MSE", "MSE"),
        new MultiMetricData(0.8, 0.7, 0.9, new double[]{0.8}, new MetricMeta(), 0, 1, "AUC", "AUC", "yes", "AUC"),
        new RocMultiMetricData(0.7, 0.6, 0.8, new double[]{0.7}, new MetricMeta(), 0, 1, "ROC", "ROC", "no")}) {
      // Each concrete subtype is read through the MetricData base type and must equal its
      // original.
      assertEquals(m, Json.read(Json.writeAsString(m), MetricData.class));
    }
  }

  @Test
  void perClassThresholdsSurviveInAStandardMetric() throws Exception {
    MetricMeta migrated = new MetricInfo(0.5, new double[][]{{0.2, 0.5}, {0.7}}).migrate();
    var m = new StandardMetricData(0.8, 0.7, 0.9, new double[]{0.8}, migrated, 0, 1, "AUC", "AUC");
    // Per-class thresholds from migrate must also survive inside a StandardMetricData, not only a
    // MultiMetricData.
    assertEquals(migrated, Json.read(Json.writeAsString(m), StandardMetricData.class).getMetricInfo());
  }
}
