package com.fenrevel.library.jaddatamaker.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.stats.NumericStats;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ProtobufDatasetAnnotationsTest {

  private static final String CSV = "sample,x,c,b,id\n"
      + "s1,1.5,a,0,u1\ns2,2,a,1,u2\ns3,3,a,0,u3\ns4,4,a,1,u4\ns5,5,b,1,u5\ns6,9.5,b,0,u6\n";

  private static DataAnnotations fromCsv() throws Exception {
    try (CsvReader reader = CsvReader.from(DataSource.readingString(CSV), ",")) {
      return DataAnnotationsIO.createFromCSV(reader);
    }
  }

  private static ProtobufDatasetAnnotations roundTrip(DatasetAnnotations annotations) throws Exception {
    AtomicReference<byte[]> bytes = new AtomicReference<>();
    ProtobufDatasetAnnotationsIO.writeToSink(DataSink.writingByteArray(bytes::set), annotations);
    return ProtobufDatasetAnnotationsIO.fromInputStream(new ByteArrayInputStream(bytes.get()));
  }

  @Test
  void csvAnnotationsWrittenAndReadBack() throws Exception {
    DataAnnotations original = fromCsv();
    ProtobufDatasetAnnotations read = roundTrip(original);

    assertEquals(List.of("x", "c", "b", "id"), read.featureNames());
    assertEquals(List.of("s1", "s2", "s3", "s4", "s5", "s6"), read.sampleNames());
    for (String f : original.featureNames()) {
      FeatureMeta before = original.getFeatureMeta(f);
      FeatureMeta after = read.getFeatureMeta(f);
      assertEquals(before, after, f); // name, category, type and statistics
      assertEquals(before.getOrigin(), after.getOrigin(), f);
      assertEquals(before.index(), after.index(), f);
    }
    assertEquals(FeatureType.CONTINUOUS, read.getFeatureMeta("x").getType());
    assertEquals(FeatureTypeOrigin.DEDUCED, read.getFeatureMeta("b").getOrigin());
    assertEquals(MetaFeatureType.IDENTIFIER, read.getFeatureMeta("id").getType());
    assertNull(read.statisticsOf("id"));
    // mean of 1.5, 2, 3, 4, 5, 9.5
    assertEquals((1.5 + 2 + 3 + 4 + 5 + 9.5) / 6, ((NumericStats) read.statisticsOf("x")).getMean(), 1e-12);
  }
}
