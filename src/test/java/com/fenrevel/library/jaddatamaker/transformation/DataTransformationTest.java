/*
 * Tests merge and random-split transformations on annotated arrays, with random draws scripted so
 * the chosen samples can be traced by hand. load builds annotations and data from the same string
 * source, and each TransformationResult carries its output array in dataset.
 * BoundedRandomIntGenerator.supplying replays a fixed list of draws, while a seeded FastRandom
 * gives repeatable draws that are not traced.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotations;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotationsIO;
import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;
import com.fenrevel.library.jaddatamaker.util.BoundedRandomIntGenerator;
import com.fenrevel.library.jaddatamaker.util.FastRandom;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DataTransformationTest {

  /**
   * There are six samples: x runs from 1 to 6, sex alternates 1, 0, and grp comes in pairs a, a,
   * b, b, c, c.
   */
  private static final String SIX = "gr.solnomex-1,x,sex,grp\ns1,1,1,a\ns2,2,0,a\ns3,3,1,b\ns4,4,0,b\n"
      + "s5,5,1,c\ns6,6,0,c\n";

  private static AnnotatedDataArray load(String csv) throws Exception {
    DataSource src = DataSource.readingString(csv);
    DataAnnotations ann;
    try (CsvReader reader = CsvReader.from(src)) {
      ann = DataAnnotationsIO.createFromCSV(reader);
    }
    return AnnotatedDataArray.loadFromDataSource(src, () -> ann);
  }

  private static List<String> samples(TransformationResult r) {
    return r.dataset.getAnnot().sampleNames();
  }

  private static double meanX(AnnotatedDataArray a) {
    return a.getAnnot().statisticsOf("x").asNumerical().getNanmean();
  }

  @Test
  void mergesFeaturesAndSamples() throws Exception {
    AnnotatedDataArray six = load(SIX);
    AnnotatedDataArray w = load("gr.solnomex-1,w\ns2,20\ns1,10\ns9,90\n");
    // A feature merge keeps only the samples present in both arrays. s9 is dropped, s1 and s2
    // follow the first array's order even though w lists s2 first, and w is added after the
    // existing features.
    TransformationResult[] byFeature = new MergeFeaturesTransformation("m").apply(new AnnotatedDataArray[]{six, w});
    assertEquals(List.of("x", "sex", "grp", "w"), byFeature[0].dataset.getAnnot().featureNames());
    assertEquals(List.of("s1", "s2"), samples(byFeature[0]));
    assertArrayEquals(new String[]{"2", "0", "a", "20"}, byFeature[0].dataset.getData().getData().get("s2"));

    AnnotatedDataArray seventh = load("gr.solnomex-1,grp,x\ns7,d,7\n");
    // A sample merge keeps only the features both arrays share, ordered x, grp as in the first
    // array. s7's row is reordered to 7, d, and the mean of x is recomputed over seven values: 28
    // / 7 = 4.
    AnnotatedDataArray merged = new MergeSamplesTransformation().apply(new AnnotatedDataArray[]{six, seventh})[0].dataset;
    assertEquals(List.of("x", "grp"), merged.getAnnot().featureNames());
    assertEquals(7, merged.getNsamples());
    assertArrayEquals(new String[]{"7", "d"}, merged.getData().getData().get("s7"));
    assertEquals((1 + 2 + 3 + 4 + 5 + 6 + 7) / 7.0, meanX(merged), 1e-12);
    // Merging an array with itself, where every sample name appears twice, is rejected.
    assertThrows(InvalidInputException.class, () -> new MergeSamplesTransformation().apply(new AnnotatedDataArray[]{six, six}));
  }

  @Test
  void splitsAndSubsamplesAtRandom() throws Exception {
    AnnotatedDataArray six = load(SIX);
    // 3 of 6: draws 0,0,0 pick positions 0, then 5 (moved to 0), then 4
    TransformationResult[] plain = new RandomSplitTransformation(null, null, 0.5,
        BoundedRandomIntGenerator.supplying(0, 0, 0)).apply(six);
    // A fraction of 0.5 of six samples makes three picks. The chosen samples come out in file
    // order in the first result, and the rest go to the second.
    assertEquals(List.of("s1", "s5", "s6"), samples(plain[0]));
    assertEquals(List.of("s2", "s3", "s4"), samples(plain[1]));
    assertEquals((1 + 5 + 6) / 3.0, meanX(plain[0].dataset), 1e-12);

    // one of three per sex stratum: sex 1 = s1,s3,s5 takes position 2; sex 0 = s2,s4,s6 position 0
    TransformationResult[] strat = new RandomSplitTransformation("sex", null, 0.34,
        BoundedRandomIntGenerator.supplying(2, 0)).apply(six);
    // A fraction of 0.34 of three gives one pick per stratum. The sex 1 stratum comes first
    // because s1 is the first sample, so the output is grouped by stratum rather than in file
    // order.
    assertEquals(List.of("s5", "s2"), samples(strat[0]));
    assertEquals(List.of("s1", "s3", "s4", "s6"), samples(strat[1]));

    // Splitting by grp has to keep each group wholly on one side. Index 2 of a row is grp, so the
    // grp values on the two sides must not overlap, and all six samples must be kept.
    TransformationResult[] grouped = new RandomSplitTransformation(null, "grp", 0.5, new FastRandom(7)::nextInt).apply(six);
    Set<String> left = new HashSet<>(), right = new HashSet<>();
    for (String s : samples(grouped[0])) left.add(grouped[0].dataset.getData().getData().get(s)[2]);
    for (String s : samples(grouped[1])) right.add(grouped[1].dataset.getData().getData().get(s)[2]);
    assertTrue(Collections.disjoint(left, right), left + " " + right);
    assertEquals(6, samples(grouped[0]).size() + samples(grouped[1]).size());
    // Giving a stratum feature and a group feature together is rejected.
    assertThrows(InvalidInputException.class,
        () -> new RandomSplitTransformation("sex", "grp", 0.5, new FastRandom(1)::nextInt).apply(six));

    // Draws 1, 1, 1 on s1 to s6: the draw takes s2 and s6 fills its place, the next takes s6 and
    // s5 fills it, and the last takes s5. The picks are returned in file order as s2, s5, s6.
    assertEquals(List.of("s2", "s5", "s6"),
        six.randomSubSample(0.5, BoundedRandomIntGenerator.supplying(1, 1, 1)).getAnnot().sampleNames());
    // Draw 1 picks the middle of each stratum: s3 from s1, s3, s5 and s4 from s2, s4, s6.
    assertEquals(List.of("s3", "s4"),
        six.stratifiedSubsample("sex", 0.34, BoundedRandomIntGenerator.supplying(1, 1)).getAnnot().sampleNames());
  }
}
