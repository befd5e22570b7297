/*
 * Checks the JSON form of analysis records and helpers: a full configuration record with nested
 * preprocessing links, feature selector, model and performance; grid, timing and target records;
 * TuningEffort names; StageKey as a map key; stopwatches that add up across runs in a shared
 * registry; and JavaxJson's handling of non-finite doubles.
 */
package com.fenrevel.library.common.info;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fenrevel.library.common.AnalysisStage;
import com.fenrevel.library.common.StageKey;
import com.fenrevel.library.common.StandardMetricData;
import com.fenrevel.library.common.TargetData;
import com.fenrevel.library.common.TuningEffort;
import com.fenrevel.library.common.ml.modelselection.metric.MetricMeta;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.common.params.GridSpace;
import com.fenrevel.library.common.timeStats.ConfigurationTimePerformance;
import com.fenrevel.library.common.timeStats.ExecutionTimeStatistics;
import com.fenrevel.library.common.util.Performance;
import com.fenrevel.library.encoding.JavaxJson;
import com.fenrevel.library.encoding.Json;

import java.util.List;
import java.util.Map;

import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

class AnalysisRecordsTest {

  @Test
  void configurationRecordRoundTripsAsJson() throws Exception {
    // A chain whose one link carries its own hyperparameter map, so nested links must survive the
    // round trip.
    var prep = new PreprocessorParamsInfo(PrepId.PREPROCESS_CHAIN, ConfParams.empty(), "chain", Map.of(),
        List.of(new PreprocessorParamsInfo(PrepId.MEAN_IMPUTATION, ConfParams.empty(), "impute", Map.of("k", "v"), List.of())));
    // Feature selector parameters mix a double and an int.
    var fs = new FeatureSelectorParamsInfo(FeatureSelectorId.LASSO,
        ConfParams.builder().add("alpha", 0.5).add("maxVars", 7).build(), "Lasso", "LASSO", "L", Map.of("alpha", "0.5"));
    var model = new ModelTrainParamsInfo(ModelId.SVM, ConfParams.builder().add("kernel", "rbf").build(),
        false, "Support Vector Machine", "SVM", "SVM", Map.of("cost", "1"));
    var auc = new StandardMetricData(0.87, 0.8, 0.9, new double[]{0.87}, new MetricMeta(0.5), 0, 1, "AUC", "AUC");
    var info = new HyperparamConfigurationExecutionInfo(prep, fs, model,
        ConfigurationPerformance.fromMetricData(auc), 1234L, true);
    // fromMetricData keeps the metric's id and main value, here AUC and 0.87.
    assertEquals(new ConfigurationPerformance("AUC", 0.87), info.optMetric());

    String json = Json.writeAsString(info);
    // The raw JSON must hold a type field of SVM and the flag under isDropped; json is the failure
    // message.
    assertTrue(json.contains("\"type\":\"SVM\"") && json.contains("\"isDropped\":true"), json);
    var back = Json.read(json, HyperparamConfigurationExecutionInfo.class);
    assertEquals(info.optMetric(), back.optMetric());
    assertEquals(1234L, back.durationMillis());
    assertTrue(back.isDropped());
    assertEquals(PrepId.MEAN_IMPUTATION, back.preprocess().links().get(0).id());
    assertEquals(Map.of("k", "v"), back.preprocess().links().get(0).hyperparameters());
    // Numbers keep their Java types after reading, since Map equality would tell Integer 7 from
    // Long 7.
    assertEquals(Map.of("alpha", 0.5, "maxVars", 7), back.fs().params().map());
    assertEquals("rbf", back.model().params().lookup("kernel"));
    assertEquals(ModelId.SVM, back.model().id());
    assertEquals("Support Vector Machine", back.model().description());
    assertFalse(back.model().interpretable());
    assertEquals("L", back.fs().shortName());

    // Reading must also accept the snake_case key is_dropped.
    var old = json.replace("\"isDropped\"", "\"is_dropped\"");
    assertTrue(Json.read(old, HyperparamConfigurationExecutionInfo.class).isDropped());
  }

  @Test
  void runRecordsRoundTripAsJson() throws Exception {
    // An empty third list must also read back equal.
    var grid = new GridSpace(List.of("pp1"), List.of("fs1", "fs2"), List.of());
    assertEquals(grid, Json.read(Json.writeAsString(grid), GridSpace.class));
    var times = new ConfigurationTimePerformance(1, 2, 3, 4, 5, 6);
    assertEquals(times, Json.read(Json.writeAsString(times), ConfigurationTimePerformance.class));
    var stats = new ExecutionTimeStatistics(10, 20, 30, 60);
    String json = Json.writeAsString(stats);
    // The first value, 10, is written under AIMillis, with that capitalisation.
    assertTrue(json.contains("\"AIMillis\":10"), json);
    assertEquals(stats, Json.read(json, ExecutionTimeStatistics.class));

    // Target records keep their arrays: Numerical its name and data, Survival its time-to-event
    // and event arrays.
    var numeric = Json.read(Json.writeAsString(new TargetData.Numerical("y", new double[]{1.5, 2})),
        TargetData.Numerical.class);
    assertEquals("y", numeric.name());
    assertArrayEquals(new double[]{1.5, 2}, numeric.data());
    var surv = Json.read(Json.writeAsString(new TargetData.Survival("s", new double[]{3, 4}, new double[]{1, 0})),
        TargetData.Survival.class);
    assertArrayEquals(new double[]{3, 4}, surv.tte());
    assertArrayEquals(new double[]{1, 0}, surv.event());

    assertEquals(TuningEffort.EXTENSIVE, Json.read(Json.writeAsString(TuningEffort.EXTENSIVE), TuningEffort.class));
    // fromStr accepts preliminary for QUICK and the toString form of NORMAL, and returns null
    // rather than throwing for an unknown name.
    assertEquals(TuningEffort.QUICK, TuningEffort.fromStr("preliminary"));
    assertEquals(TuningEffort.NORMAL, TuningEffort.fromStr(TuningEffort.NORMAL.toString()));
    assertNull(TuningEffort.fromStr("slow"));
  }

  @Test
  void stageKeysWorkAsJsonMapKeys() throws Exception {
    // A copy of the shared mapper gets the StageKey key serializers, so the shared mapper is left
    // as it was.
    ObjectMapper mapper = Json.mapper().copy().registerModule(new SimpleModule()
        .addKeySerializer(StageKey.class, new StageKey.StageKeySerializer())
        .addKeyDeserializer(StageKey.class, new StageKey.StageKeyDeserializer()));
    Map<StageKey, Long> times = Map.of(StageKey.of(AnalysisStage.AISTAGE, "2"), 5L,
        StageKey.of(AnalysisStage.FINISHED), 7L);
    Map<StageKey, Long> back = mapper.readValue(mapper.writeValueAsString(times), new TypeReference<>() {});
    assertEquals(times, back);
    assertEquals(5L, back.get(StageKey.of(AnalysisStage.AISTAGE, "2")));
    // A key without the sub-stage is a different key, so it finds nothing.
    assertNull(back.get(StageKey.of(AnalysisStage.AISTAGE)));
    assertEquals("AHPS phase_2", StageKey.of(AnalysisStage.AISTAGE, "2").toString());
  }

  @Test
  void stopwatchesAddUpTheirRuns() throws Exception {
    Performance p = Performance.of(AnalysisRecordsTest.class, "stopwatches");
    // A second stopwatch under an existing name is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Performance.named(p.name()));
    var first = p.start();
    Thread.sleep(20);
    first.stop();
    long once = p.duration().toNanos();
    // The sleep sets only a lower bound, so the check is at least 20 ms in nanoseconds.
    assertTrue(once >= 20_000_000L, "" + once);
    // Closing a run already stopped adds no time, so stop and close together count it once.
    first.close();
    assertEquals(once, p.duration().toNanos());
    // try-with-resources closes the second run, whose time adds to the first rather than replacing
    // it.
    try (var second = p.start()) {
      Thread.sleep(10);
    }
    assertTrue(p.duration().toNanos() >= once + 10_000_000L);
    // The registry keys a stopwatch by the class's simple name, a dot and its own name.
    assertEquals(p.duration(), Performance.allNonZeroDurations().get("AnalysisRecordsTest.stopwatches"));
    // resetAll zeroes every stopwatch and removes it from the non-zero listing.
    Performance.resetAll();
    assertTrue(p.duration().isZero());
    assertFalse(Performance.allNonZeroDurations().containsKey(p.name()));
  }

  @Test
  void javaxJsonKeepsNonFiniteDoublesAsText() {
    var b = JavaxJson.object();
    JavaxJson.addDouble(b, "auc", 0.75);
    // NaN and negative infinity have no JSON number form, so they are stored as strings.
    JavaxJson.addDouble(b, "loss", Double.NaN);
    JavaxJson.addDouble(b, "max", Double.NEGATIVE_INFINITY);
    b.add("tags", JavaxJson.arrayOf(javax.json.Json.createValue("a"), javax.json.Json.createValue(2)));
    JsonObject o = JavaxJson.readObject(b.build().toString());
    assertEquals(0.75, o.getJsonNumber("auc").doubleValue());
    // assertEquals treats NaN as equal to NaN, so this checks that the stored text parses to NaN.
    assertEquals(Double.NaN, Double.parseDouble(o.getString("loss")));
    assertEquals("-Infinity", o.getString("max"));
    assertEquals("a", o.getJsonArray("tags").getString(0));
    assertEquals(2, o.getJsonArray("tags").getInt(1));
  }
}
