/*
 * Exercises the data-array layer on one five-sample CSV with the features age, sex and grp. The
 * tests cover loading into row, column and lazy column maps; building maps by hand and writing
 * them as CSV; adding samples whose values are given by header name; subsetting annotated arrays
 * by feature, sample id and filter-rule tree; keeping split row maps independent; and the older
 * annotation class with its searches and JSON round trip. SRC is a string source that every load
 * reads again from the start, so each test sees the same rows, and annotations are paired with
 * data through a supplier.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.util.FeatureTypesSpec;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotations;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotationsIO;
import com.fenrevel.library.jaddatamaker.builder.ColumnDataMapBuilder;
import com.fenrevel.library.jaddatamaker.builder.RowDataMapBuilder;
import com.fenrevel.library.jaddatamaker.transform.FilterCompareOp;
import com.fenrevel.library.jaddatamaker.transform.FilterLogicalOp;
import com.fenrevel.library.jaddatamaker.transform.FilterRuleBranchNode;
import com.fenrevel.library.jaddatamaker.transform.FilterRuleLeafNode;
import com.fenrevel.library.jaddatamaker.transform.FilterRuleTree;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataArrayTest {

  /** Sample rows deliberately out of name order. */
  static final DataSource SRC = DataSource.readingString(
      "gr.solnomex-1,age,sex,grp\ns3,30,1,a\ns1,40,0,a\ns2,50,1,a\ns5,NA,0,a\ns4,60,1,b\n");

  /**
   * JUnit provides a fresh directory for each test, and only the test that needs a real file path
   * writes into it.
   */
  @TempDir
  Path dir;

  /**
   * A reader is opened here without a separator, and the comma-separated SRC still parses with it.
   */
  static DataAnnotations annotations(DataSource src) throws Exception {
    try (CsvReader reader = CsvReader.from(src)) {
      return DataAnnotationsIO.createFromCSV(reader);
    }
  }

  /**
   * Reads age's mean with missing values skipped from the annotations rather than from the data,
   * so it shows whether statistics were recomputed for a subset.
   */
  private static double nanmean(AnnotatedDataArray a) {
    return a.getAnnot().statisticsOf("age").asNumerical().getNanmean();
  }

  @Test
  void loadsRowColumnAndLazyMaps() throws Exception {
    RowDataMap rows = RowDataMap.loadFromCSV(SRC);
    // Samples keep their file order and are not sorted by name.
    assertEquals(List.of("s3", "s1", "s2", "s5", "s4"), rows.getSampleHeaders());
    // Row arrays leave out the sample-name column, so s2 maps to its age, sex and grp only.
    assertArrayEquals(new String[]{"50", "1", "a"}, rows.getData().get("s2"));
    ColumnDataMap cols = ColumnDataMap.loadFromCSV(SRC);
    // Column arrays follow sample order, and a missing value stays as the literal string NA.
    assertArrayEquals(new String[]{"30", "40", "50", "NA", "60"}, cols.getColumn("age"));
    assertArrayEquals(new String[]{"60", "1", "b"}, cols.toRowMap().getData().get("s4"));
    try (CsvReader reader = CsvReader.from(SRC)) {
      // Columns picked by name come back in the requested order, grp then sex, not in file order.
      ColumnDataMap picked = ColumnDataMap.loadFromCSV(reader, new String[]{"grp", "sex"});
      assertEquals(List.of("grp", "sex"), picked.featureHeaders());
      assertArrayEquals(new String[]{"1", "0", "1", "0", "1"}, picked.getColumn("sex"));
    }

    LazyLoadColumnDataMap lazy = LazyLoadColumnDataMap.from(SRC);
    assertEquals(rows.getSampleHeaders(), lazy.sampleHeaders());
    List<FeatureData> some = new ArrayList<>();
    // Indices 0 and 2 select age and grp, so the second feature yielded is grp, and its values
    // match the eager column map.
    lazy.traverseByInd(new int[]{0, 2}).forEach(some::add);
    assertEquals("grp", some.get(1).header());
    assertArrayEquals(cols.getColumn("grp"), some.get(1).values());
    assertEquals(3, StreamSupport.stream(lazy.traverseAll().spliterator(), false).count());

    // The builder keeps samples in the order they are added, b then a. When the map is written,
    // the value 4,5 is quoted because it contains the separator, and the header starts with the
    // sample-identifier column.
    RowDataMapBuilder rb = new RowDataMapBuilder();
    rb.addVariableHeaders(List.of("x", "y"));
    rb.addSample("b", new String[]{"1", "2"});
    rb.addSample("a", new String[]{"3", "4,5"});
    AtomicReference<String> out = new AtomicReference<>();
    rb.build().write2CSV(DataSink.writingString(out::set));
    assertEquals("gr.solnomex-1,x,y\nb,1,2\na,3,\"4,5\"\n", out.get());

    // Feature values are matched by position to the samples added before them, so sample a
    // (second) gets x = 3.
    ColumnDataMapBuilder cb = new ColumnDataMapBuilder("gr.solnomex-1");
    cb.addSample("b");
    cb.addSample("a");
    cb.addFeature("x", new String[]{"1", "3"});
    // Adding a feature name a second time is rejected.
    assertThrows(Exception.class, () -> cb.addFeature("x", new String[]{"1", "3"}));
    assertArrayEquals(new String[]{"3"}, cb.build().toRowMap().getData().get("a"));
  }

  @Test
  void keepsValuesInSampleAndHeaderOrder() throws Exception {
    RowDataMap rows = RowDataMap.loadFromCSV(SRC);
    // Converting rows to columns keeps the file's sample order.
    assertArrayEquals(new String[]{"30", "40", "50", "NA", "60"}, rows.toColumnDataMap().getColumn("age"));
    // values given for headers grp,age,sex are stored in header order age,sex,grp
    rows.appendSample("s9", new String[]{"grp", "age", "sex"}, new String[]{"c", "70", "0"});
    // prependSample puts s0 first. Its values, given as sex 1, grp d, age 20, are reordered to
    // header order: 20, 1, d.
    rows.prependSample("s0", new String[]{"sex", "grp", "age"}, new String[]{"1", "d", "20"});
    assertArrayEquals(new String[]{"70", "0", "c"}, rows.getData().get("s9"));
    assertArrayEquals(new String[]{"20", "1", "d"}, rows.getData().get("s0"));
    assertEquals("s0", rows.getSampleHeaders().get(0));
  }

  @Test
  void annotatedArrayTakesSubsetsAndFiltersRows() throws Exception {
    DataAnnotations ann = annotations(SRC);
    // The data is read from SRC a second time, while the supplier hands over the annotations
    // already built from it.
    AnnotatedDataArray arr = AnnotatedDataArray.loadFromDataSource(SRC, () -> ann);
    assertEquals(5, arr.getNsamples());
    // filterFeatures drops the named feature from both annotations and data and returns a new
    // array. The next checks show that arr still has all three features.
    AnnotatedDataArray noSex = arr.filterFeatures(new String[]{"sex"});
    assertEquals(List.of("age", "grp"), noSex.getAnnot().featureNames());
    assertArrayEquals(new String[]{"60", "b"}, noSex.getData().getData().get("s4"));
    assertEquals(3, arr.getData().getFeatureHeaders().size());
    // retainFeatures is the opposite of filterFeatures: s4 keeps only its grp value.
    assertArrayEquals(new String[]{"b"}, arr.retainFeatures(new String[]{"grp"}).getData().getData().get("s4"));

    // s2, s5 and s4 remain: ages 50, NA, 60
    AnnotatedDataArray removed = arr.filterSamplesById(new String[]{"s3", "s1"});
    assertEquals(3, removed.getNsamples());
    // NA is skipped, so the mean is 55 over two values, which shows the statistics were rebuilt
    // for the subset.
    assertEquals((50 + 60) / 2.0, nanmean(removed), 1e-12);
    // The samples come back in the requested order, s4 then s3, and their mean age is (60 + 30) /
    // 2 = 45.
    AnnotatedDataArray included = arr.filterIncludeSamples(new String[]{"s4", "s3"});
    assertEquals(List.of("s4", "s3"), included.getAnnot().sampleNames());
    assertEquals((60 + 30) / 2.0, nanmean(included), 1e-12);

    // Leaf indices refer to feature positions: 0 is age and 2 is grp. Age > 45 matches s2 (50) and
    // s4 (60), grp = b matches s4, and NA for s5 matches neither. The OR gives s2 and s4 in file
    // order.
    FilterRuleTree olderOrB = new FilterRuleBranchNode(
        new FilterRuleLeafNode(FeatureType.CONTINUOUS, 0, FilterCompareOp.fromString(">"), List.of("45")),
        FilterLogicalOp.OR,
        new FilterRuleLeafNode(FeatureType.CATEGORICAL, 2, FilterCompareOp.EQUALS, List.of("b")));
    assertEquals(List.of("s2", "s4"), arr.filterSamplesByValue(olderOrB).getAnnot().sampleNames());
    // Age <= 40 matches s3 (30) and s1 (40). Sex = 1 then keeps only s3, because s1's sex is 0.
    FilterRuleTree youngMale = new FilterRuleBranchNode(
        new FilterRuleLeafNode(FeatureType.CONTINUOUS, 0, FilterCompareOp.LESS_OR_EQUAL, List.of("40")),
        FilterLogicalOp.fromString("AND"),
        new FilterRuleLeafNode(FeatureType.CATEGORICAL, 1, FilterCompareOp.EQUALS, List.of("1")));
    assertEquals(List.of("s3"), arr.filterSamplesByValue(youngMale).getData().getSampleHeaders());
    // MISSING takes no operands and matches the single NA age, s5.
    FilterRuleTree missing = new FilterRuleLeafNode(FeatureType.CONTINUOUS, 0, FilterCompareOp.MISSING, List.of());
    assertEquals(List.of("s5"), arr.filterSamplesByValue(missing).getData().getSampleHeaders());
    // No age falls in 100 to 200, and the filter is expected to throw IllegalStateException rather
    // than return an empty array.
    FilterRuleTree inRange = new FilterRuleLeafNode(FeatureType.CONTINUOUS, 0,
        FilterCompareOp.fromString("a <= x <= b"), List.of("100", "200"));
    assertThrows(IllegalStateException.class, () -> arr.filterSamplesByValue(inRange));
  }

  @Test
  void rowMapPartsOwnTheirHeaderLists() throws Exception {
    RowDataMap rows = RowDataMap.loadFromCSV(SRC);
    // Removing a feature from the filtered map must change only that map's headers and rows.
    RowDataMap kept = rows.filterIncludeSamples(new String[]{"s4", "s3"});
    kept.removeFeatures(new String[]{"sex"});
    assertEquals(List.of("age", "grp"), kept.getFeatureHeaders());
    assertArrayEquals(new String[]{"60", "b"}, kept.getData().get("s4"));
    var parts = rows.splitFeatures(new String[]{"grp"});
    // Removing a sample from one part must shrink neither the other part nor the source's sample
    // list.
    parts.left.removeSamples(new String[]{"s1"});
    assertEquals(5, parts.right.getSampleHeaders().size());
    assertEquals(5, rows.getSampleHeaders().size());
  }

  @Test
  void oldAnnotationsLoadFromCsvAndJson() throws Exception {
    Path file = dir.resolve("d.csv");
    // The older loader takes a file path, so the CSV text is first written to the temporary
    // directory and then read with a comma as the separator.
    Files.writeString(file, SRC.readString());
    DataAnnotationsOld old = DataAnnotationsOld.loadFromCSV(file.toString(), "ds", ",");
    assertEquals(List.of("age", "sex", "grp"), old.getFeatureNames());
    assertEquals(5, old.getNsamples());
    // Only sex, the numeric 0/1 column, counts as deduced, while categoricalFeatures also includes
    // the text column grp.
    assertEquals(List.of("sex"), old.getDeduced());
    assertEquals(List.of("sex", "grp"), old.categoricalFeatures());
    // The two trailing bounds narrow the result: 2 to 5 keeps only grp, and 1 with no upper limit
    // keeps both sex and grp.
    assertEquals(List.of("grp"), old.search("", null, null, null, 2, 5));
    assertEquals(List.of("sex", "grp"), old.search("", null, null, null, 1, Integer.MAX_VALUE));
    // The result maps each type to feature indices. With index 2 overridden as Numerical, grp's
    // index 2 joins age's 0 under CONTINUOUS.
    assertEquals(Map.of(FeatureType.CONTINUOUS, Set.of(0, 2)), old.indexedSearch("", FeatureType.CONTINUOUS, null,
        FeatureTypesSpec.valueOf(Map.of("Numerical", new int[]{2}))).type2Indices());
    // The identifier is the first header cell of the file.
    assertEquals("gr.solnomex-1", old.getSampleIdentifier());
    // NA is skipped, so the mean is (30 + 40 + 50 + 60) / 4 = 45.
    assertEquals((30 + 40 + 50 + 60) / 4.0,
        old.getFeatureMeta("age").getStatistics().asNumerical().getNanmean(), 1e-12);
    // The JSON round trip must keep equality and the positional lookup, which puts grp at 2.
    DataAnnotationsOld back = DataAnnotationsOld.fromJson(old.toJsonString());
    assertEquals(old, back);
    assertEquals(2, back.indexOf("grp"));
  }
}
