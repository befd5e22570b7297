/*
 * Checks that dataset annotations built from a small CSV keep their names, types, origins,
 * positions and statistics through a protobuf write and read, and that the protobuf-backed
 * annotations support type redefinition and feature and sample merges. fromCsv turns the fixed CSV
 * text into DataAnnotations, and roundTrip serializes any DatasetAnnotations to bytes and parses
 * them back. Each test builds its own annotations, so the tests share no state.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.annotations.FeatureCategory;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.stats.NumericStats;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ProtobufDatasetAnnotationsTest {

  /**
   * The first column holds sample names, which leaves four features over six samples: x numeric
   * with fractions, c with two labels, b holding only 0 and 1, and id unique per row.
   */
  private static final String CSV = "sample,x,c,b,id\n"
      + "s1,1.5,a,0,u1\ns2,2,a,1,u2\ns3,3,a,0,u3\ns4,4,a,1,u4\ns5,5,b,1,u5\ns6,9.5,b,0,u6\n";

  private static DataAnnotations fromCsv() throws Exception {
    // The reader closes when the try block ends, so createFromCSV has to read everything it needs
    // before it returns.
    try (CsvReader reader = CsvReader.from(DataSource.readingString(CSV), ",")) {
      return DataAnnotationsIO.createFromCSV(reader);
    }
  }

  private static ProtobufDatasetAnnotations roundTrip(DatasetAnnotations annotations) throws Exception {
    // The sink hands its finished bytes to the setter callback, and the AtomicReference keeps them
    // so they can be parsed again from a fresh input stream.
    AtomicReference<byte[]> bytes = new AtomicReference<>();
    ProtobufDatasetAnnotationsIO.writeToSink(DataSink.writingByteArray(bytes::set), annotations);
    return ProtobufDatasetAnnotationsIO.fromInputStream(new ByteArrayInputStream(bytes.get()));
  }

  @Test
  void csvAnnotationsWrittenAndReadBack() throws Exception {
    DataAnnotations original = fromCsv();
    ProtobufDatasetAnnotations read = roundTrip(original);

    // Feature order follows the CSV columns after the first one, and that first column supplies
    // the sample names.
    assertEquals(List.of("x", "c", "b", "id"), read.featureNames());
    assertEquals(List.of("s1", "s2", "s3", "s4", "s5", "s6"), read.sampleNames());
    for (String f : original.featureNames()) {
      FeatureMeta before = original.getFeatureMeta(f);
      FeatureMeta after = read.getFeatureMeta(f);
      assertEquals(before, after, f); // name, category, type and statistics
      // Origin and position are compared one by one, on top of equals.
      assertEquals(before.getOrigin(), after.getOrigin(), f);
      assertEquals(before.index(), after.index(), f);
    }
    assertEquals(FeatureType.CONTINUOUS, read.getFeatureMeta("x").getType());
    assertEquals(FeatureTypeOrigin.DEDUCED, read.getFeatureMeta("b").getOrigin());
    assertEquals(MetaFeatureType.IDENTIFIER, read.getFeatureMeta("id").getType());
    // Identifier features carry no statistics, so none come back after the round trip.
    assertNull(read.statisticsOf("id"));
    // mean of 1.5, 2, 3, 4, 5, 9.5
    assertEquals((1.5 + 2 + 3 + 4 + 5 + 9.5) / 6, ((NumericStats) read.statisticsOf("x")).getMean(), 1e-12);
  }

  @Test
  void variableTypeChanged() throws Exception {
    // from copies the CSV annotations into a protobuf-backed object that can then be changed in
    // place.
    ProtobufDatasetAnnotations annotations = ProtobufDatasetAnnotations.from(fromCsv());
    // The values are b's CSV column in sample order s1 to s6, so the numeric statistics are
    // rebuilt from them: three ones out of six give a mean of 0.5.
    annotations.defineVariableTypeMut("b", FeatureType.CONTINUOUS, new String[] {"0", "1", "0", "1", "1", "0"});

    FeatureMeta b = annotations.getFeatureMeta("b");
    assertEquals(FeatureType.CONTINUOUS, b.getType());
    assertEquals(FeatureTypeOrigin.MANUAL, b.getOrigin());
    // The type change keeps b at its column position (x 0, c 1, b 2), while its origin becomes
    // MANUAL.
    assertEquals(2, b.index());
    assertEquals(3 / 6.0, ((NumericStats) b.getStatistics()).getMean(), 1e-12);
  }

  @Test
  void mergedFeaturesAndSamplesIndexedByPosition() throws Exception {
    ProtobufDatasetAnnotations annotations = ProtobufDatasetAnnotations.from(fromCsv());
    DataAnnotations other = new DataAnnotations(List.of("y", "z"), List.of("s1", "s2"),
        Map.of("y", FeatureMeta.fromValues("y", new String[] {"1.5", "2"}),
            "z", FeatureMeta.fromValues("z", new String[] {"a", "b"})));
    // The other annotations' features are placed after the existing four, so y takes index 4 and z
    // takes index 5.
    DatasetAnnotations features = annotations.mergeFeatures(other);
    assertEquals(4, features.getFeatureMeta("y").index());
    assertEquals(5, features.getFeatureMeta("z").index());

    // This set lists c before x and brings one new sample, s7.
    DataAnnotations more = new DataAnnotations(List.of("c", "x"), List.of("s7"),
        Map.of("c", FeatureMeta.categorical("c"), "x", FeatureMeta.fromValues("x", new String[] {"7"})));
    // Each shared feature gets its full column over seven samples: the six old ones, then s7.
    DatasetAnnotations samples = annotations.mergeSamples(more,
        Map.of("x", new String[] {"1.5", "2", "3", "4", "5", "9.5", "7"}, "c", "a,a,a,a,b,b,b".split(",")));
    // Only x and c remain, and they are ordered as in the existing annotations, not as c, x in the
    // merged set. Each index is its position in that list.
    assertEquals(List.of("x", "c"), samples.featureNames());
    assertEquals(0, samples.getFeatureMeta("x").index());
    assertEquals(1, samples.getFeatureMeta("c").index());
  }

  @Test
  void unknownCountsWritten() throws Exception {
    // The statistics are built by hand rather than from values, and after the round trip the
    // maximum must read back as 2.0.
    NumericStats stats = new NumericStats(0, 2, 1, 1, 1, 1, 1, 0, new double[][] {{0, 1}, {1, 1}}, null, null, null);
    DataAnnotations annotations = new DataAnnotations(List.of("x"), List.of("s1", "s2"),
        Map.of("x", new FeatureMeta("x", FeatureCategory.FEATURE, FeatureType.CONTINUOUS, stats)));
    // roundTrip takes any DatasetAnnotations, so plain DataAnnotations are serialized here without
    // any conversion first.
    assertEquals(2.0, ((NumericStats) roundTrip(annotations).statisticsOf("x")).getMax());
  }
}
