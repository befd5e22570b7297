/*
 * Checks DataAnnotations built from a five-sample CSV: inferred feature types and statistics, and
 * equal results from the big-file and columnar readers. It also covers the JSON round trip, search
 * with pending type changes and paging, type edits, subsetting and merging. Each test builds fresh
 * annotations through fromCsv, because the edit test changes its own copy in place. Missing values
 * appear as NA or as empty cells and are left out of the statistics.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.common.FeatureInfo;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.datavec.util.FeatureTypesSpec;
import com.fenrevel.library.jaddatamaker.dataarray.ColumnDataMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataAnnotationsTest {

  /**
   * age is numeric with one NA, sex is 0/1, name is distinct text and grp has two levels.
   * Inference types them as continuous, binary categorical, meta and categorical.
   */
  static final String CSV = "id,age,sex,name,grp\ns1,30,1,ann,a\ns2,40,0,bob,a\ns3,50,1,cy,a\n"
      + "s4,NA,0,dee,a\ns5,60,1,eve,b\n";
  /**
   * The same table transposed: one line per feature, with the sample names in the header.
   */
  private static final String COLUMNS = "id,s1,s2,s3,s4,s5\nage,30,40,50,NA,60\nsex,1,0,1,0,1\n"
      + "name,ann,bob,cy,dee,eve\ngrp,a,a,a,a,b\n";

  @TempDir
  Path dir;

  /**
   * Writes d.csv into the per-test temp dir and reads it with "," as the separator.
   */
  private DataAnnotations fromCsv() throws Exception {
    Path file = dir.resolve("d.csv");
    Files.writeString(file, CSV);
    return DataAnnotationsIO.createFromCSV(file.toString(), ",");
  }

  @Test
  void infersAnnotationsFromRowsBigFilesAndColumns() throws Exception {
    DataAnnotations ann = fromCsv();
    assertEquals(List.of("age", "sex", "name", "grp"), ann.featureNames());
    assertEquals(List.of("s1", "s2", "s3", "s4", "s5"), ann.sampleNames());
    assertEquals(List.of("age"), ann.searchByType(FeatureType.CONTINUOUS));
    assertEquals(List.of("sex", "grp"), ann.searchByType(FeatureType.CATEGORICAL));
    assertEquals(List.of("name"), ann.metaFeatures());
    assertEquals(VariableType.BINARY, ann.variableTypeOf("sex"));
    assertEquals(VariableType.CATEGORICAL, ann.variableTypeOf("grp"));
    assertEquals(VariableType.META, ann.variableTypeOf("name"));
    // NA is missing: the mean is over the four numbers
    assertEquals((30 + 40 + 50 + 60) / 4.0, ann.statisticsOf("age").asNumerical().getNanmean(), 1e-12);
    assertEquals(1, ann.statisticsOf("age").asNumerical().getMissing(), 0.0);

    // The big-file reader must infer exactly the same annotations.
    assertEquals(ann, DataAnnotationsIO.createFromBigCSV(DataSource.readingFromPath(dir.resolve("d.csv"))));
    try (CsvReader reader = CsvReader.from(DataSource.readingString(COLUMNS))) {
      DataAnnotations columnar = DataAnnotationsIO.createFromColumnarCSV(reader);
      // Sample names come from the header of the columnar text, in the same order.
      assertEquals(ann.sampleNames(), columnar.sampleNames());
      assertEquals(ann, columnar);
    }
    // A repeated feature name is rejected.
    try (CsvReader reader = CsvReader.from(DataSource.readingString("id,a,a\ns1,1,2\n"))) {
      assertThrows(InvalidInputException.class, () -> DataAnnotationsIO.createFromCSV(reader));
    }
  }

  @Test
  void savesAndLoadsJson() throws Exception {
    DataAnnotations ann = fromCsv();
    Path json = dir.resolve("a.json");
    DataAnnotationsIO.writeToFile(ann, DataSink.writingToPath(json));
    // Reading back gives equal annotations, including each feature's index and how its type was
    // set.
    DataAnnotations back = DataAnnotationsIO.fromJsonString(Files.readString(json));
    assertEquals(ann, back);
    assertEquals(2, back.indexOf("name"));
    assertEquals(FeatureTypeOrigin.DEDUCED, back.getFeatureMeta("sex").getOrigin());
  }

  @Test
  void queriesAndEditsAnnotations() throws Exception {
    DataAnnotations ann = fromCsv();
    // Name search ignores case, so "A" matches age and name; the null filters accept any type and
    // origin.
    assertEquals(List.of("age", "name"), ann.search("A", null, null, null));
    assertEquals(List.of("sex"), ann.search("", FeatureType.CATEGORICAL, FeatureTypeOrigin.DEDUCED));
    // a pending change makes grp (index 3) continuous and manual
    FeatureTypesSpec change = FeatureTypesSpec.valueOf(Map.of("Numerical", new int[]{3}));
    assertEquals(List.of("age", "grp"), ann.search("", FeatureType.CONTINUOUS, null, change));
    // indexedSearch groups the hits by type, here indices 0 (age) and 3 (grp).
    assertEquals(Map.of(FeatureType.CONTINUOUS, Set.of(0, 3)),
        ann.indexedSearch("", FeatureType.CONTINUOUS, null, change).type2Indices());
    // a change is given by the type's string form, as FeatureInfo shows it
    FeatureTypesSpec image = FeatureTypesSpec.valueOf(Map.of(MetaFeatureType.IMAGE.toString(), new int[]{2}));
    assertEquals(List.of("name"), ann.search("", MetaFeatureType.IMAGE, null, image));
    // viewSubset(1, 3) covers indices 1 and 2, with the end excluded. The range 5 to 9 lies past
    // the four features and throws.
    assertEquals(List.of("sex", "name"), Arrays.stream(ann.viewSubset(1, 3)).map(FeatureInfo::name).toList());
    assertThrows(InvalidInputException.class, () -> ann.viewSubset(5, 9));

    ColumnDataMap data = ColumnDataMap.loadFromCSV(DataSource.readingString(CSV));
    // A preview returns the changed meta but leaves the stored type of sex as it was.
    FeatureMeta preview = ann.previewVariableTypeChange("sex", FeatureType.EVENT, data.getColumn("sex"));
    assertEquals(FeatureType.EVENT, preview.getType());
    assertEquals(1, preview.index());
    assertEquals(FeatureType.CATEGORICAL, ann.getFeatureMeta("sex").getType());
    assertThrows(InvalidInputException.class,
        () -> ann.defineVariableTypeMut("grp", FeatureType.EVENT, data.getColumn("grp")));
    ann.defineVariableTypeMut("age", FeatureType.CATEGORICAL, data);
    // Types can be changed by name or by index; index 2 is name.
    ann.defineVariableTypeMut(2, FeatureType.CATEGORICAL, data);
    assertEquals(List.of("age", "sex", "name", "grp"), ann.categoricalFeatures());
    assertEquals(FeatureTypeOrigin.MANUAL, ann.getFeatureMeta("age").getOrigin());
    // four categories: NA counts as missing
    assertEquals(4, ann.statisticsOf(0).asCategorical().getDistinct().length);

    // retainFeatures keeps the annotation order, not the order asked for, and renumbers indices,
    // so grp moves to 1.
    DataAnnotations kept = ann.retainFeatures(new String[]{"grp", "age"});
    assertEquals(List.of("age", "grp"), kept.featureNames());
    assertEquals(1, kept.indexOf("grp"));
    assertEquals(List.of("sex", "name", "grp"), ann.removeFeatures(new String[]{"age"}).featureNames());

    // other has one feature w over samples s5, s9 and s1.
    DataAnnotations other = new DataAnnotations(List.of("w"), List.of("s5", "s9", "s1"),
        Map.of("w", FeatureMeta.fromValues("w", new String[]{"1.5", "2", "3"})));
    DatasetAnnotations merged = ann.mergeFeatures(other);
    assertEquals(List.of("age", "sex", "name", "grp", "w"), merged.featureNames());
    // The merge keeps only samples found in both sets, in ann's order, so s9 is dropped. w goes
    // after the four existing features, at index 4.
    assertEquals(List.of("s1", "s5"), merged.sampleNames());
    assertEquals(4, merged.indexOf("w"));
    // kept shares age and grp with ann, so merging it throws.
    assertThrows(InvalidInputException.class, () -> ann.mergeFeatures(kept));
  }

  @Test
  void pagedSearchSkipsTheOffsetHits() throws Exception {
    DataAnnotations ann = fromCsv();
    // Offset 1 and limit 2 skip the first hit, age, and return the next two.
    assertEquals(List.of("sex", "name"), ann.search("", null, null, null, 1, 2));
    // Offset 3 leaves only grp, which is fewer hits than the limit.
    assertEquals(List.of("grp"), ann.search("", null, null, null, 3, 2));
    assertEquals(List.of("sex", "name", "grp"), ann.search("", null, null, null, 1, Integer.MAX_VALUE));
    // A limit of 0 returns no hits even though "a" matches.
    assertEquals(List.of(), ann.searchByName("a", 0));
    // The indexed form pages the same way: sex is grouped as categorical and name as identifier.
    assertEquals(Map.of(FeatureType.CATEGORICAL, Set.of(1), MetaFeatureType.IDENTIFIER, Set.of(2)),
        ann.indexedSearch("", null, null, null, 1, 2).type2Indices());
    // Offset 4 is past the last hit, so there are no results and no new type is recorded for index
    // 0.
    assertNull(ann.indexedSearch("", null, null, null, 4, 2).newTypeFor(0));
  }

  @Test
  void medianAndHistogramLeaveMissingValuesOut() throws Exception {
    // The two empty cells leave eight ages.
    String csv = "id,age\ns1,29\ns2,34\ns3,\ns4,38\ns5,41\ns6,45\ns7,47\ns8,\ns9,51\ns10,62\n";
    try (CsvReader reader = CsvReader.from(DataSource.readingString(csv))) {
      var age = DataAnnotationsIO.createFromCSV(reader).statisticsOf("age").asNumerical();
      // The median of eight values is the mean of the fourth and fifth sorted values, 41 and 45.
      assertEquals((41 + 45) / 2.0, age.getMedian());
      // ceil(sqrt(8)) bins of width 11 from 29: 29-38, 41-47, 51-62
      assertArrayEquals(new double[][]{{29, 3}, {40, 3}, {51, 2}}, age.getHist());
    }
  }
}
