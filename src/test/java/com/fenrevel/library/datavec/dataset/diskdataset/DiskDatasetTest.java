/*
 * Checks that the disk-backed loaders give the same data as the in-memory DatasetLoader paths for
 * one small CSV written to a temp dir. readDiskDataset gives a SampleDiskDataset, which converts
 * to a VariableDiskDataset whose cache file is named from the data. Both, and their sample and
 * variable subsets, are compared with the in-memory Dataset through toColumnDataset. Further tests
 * cover stale cache files, names of subset files, an empty categorical cell, and the memory-mapped
 * load built from annotations.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import static com.fenrevel.library.datavec.dataset.util.OutcomeType.CATEGORICAL;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.util.OutcomeType;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.loader.DatasetLoader;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotationsIO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskDatasetTest {

  /**
   * Samples are out of name order (s3, s1, s2, s4), so the tests can see that file order is kept.
   * k is categorical, m is meta, y is the target, and t and e are the survival columns.
   */
  static final String CSV = "id,c,b,k,m,y,t,e\n"
      + "s3,1.5,0,a,u1,yes,3.0,1\n"
      + "s1,2.5,1,b,u2,no,4.0,0\n"
      + "s2,-1.0,1,c,u3,yes,5.0,1\n"
      + "s4,0.5,0,a,u4,no,6.0,0\n";
  static final TargetInfo Y = new TargetInfo("y", CATEGORICAL);

  @TempDir
  Path dir;

  /**
   * Writes d.csv again on every call, replacing any earlier content, and returns its path.
   */
  Path csv() throws Exception {
    return Files.writeString(dir.resolve("d.csv"), CSV);
  }

  LabeledData memory() throws Exception {
    // k is named as categorical and m as meta; the disk loader gets the same lists.
    return DatasetLoader.readDataset(csv().toString(), Y, List.of("k"), List.of("m"));
  }

  LabeledData disk() throws Exception {
    return DatasetLoader.readDiskDataset(DataNavigator.locatedAt(csv()), Y, List.of("k"),
        List.of("m"));
  }

  /**
   * Maps the stored numeric codes back to their labels through the variable's value map.
   */
  static String[] decoded(Variable v) {
    return v.getMetaData().getValueMap().mapValues(v.getDataCopy());
  }

  @Test
  void diskLoadsEqualTheInMemoryLoad() throws Exception {
    Dataset mem = memory().data();
    SampleDiskDataset sd = (SampleDiskDataset) disk().data();
    // The disk dataset, rebuilt in memory as columns, must equal the direct load.
    assertEquals(mem, sd.toColumnDataset());
    VariableDiskDataset vd = sd.toVariableDiskDataset();
    assertEquals(mem, vd.toColumnDataset());
    // c, b, k, t, e: k of s2 is "c", the third sorted category
    assertEquals(2.0, vd.getVariable(2).getValueAt(2));

    // The subset comes in a new order: index 2 is s2, then index 0 is s3.
    int[] picked = {2, 0};
    assertEquals(mem.getSampleSubset(picked), ((DiskDataset) sd.getSampleSubset(picked)).toColumnDataset());
    assertEquals(mem.getSampleSubset(picked), ((DiskDataset) vd.getSampleSubset(picked)).toColumnDataset());
    // In the list c, b, k, t, e, variable 3 is t and variable 0 is c.
    int[] vars = {3, 0};
    assertEquals(mem.getVariableSubset(vars), vd.getVariableSubset(vars));
    // After some variables are cached, the same subset read again must still match the in-memory
    // one.
    vd.cacheVariables(0, 2, List.of(3));
    assertEquals(mem.getVariableSubset(vars), vd.getVariableSubset(vars));

    String[] none = {};
    // The array-based loader with survival target t/e, e as binary, k and y as categorical, no
    // ordinals and m as meta, run once on disk and once in memory.
    LabeledData lists = DatasetLoader.readDataFromFileToDiskDataset(DataNavigator.locatedAt(csv()),
        TargetInfo.forSurvivalVariables("t", "e"), new String[]{"e"}, new String[]{"k", "y"}, none,
        new String[]{"m"});
    LabeledData listsMem = DatasetLoader.readDataFromFile(DataSource.readingString(CSV),
        TargetInfo.forSurvivalVariables("t", "e"), new String[]{"e"}, new String[]{"k", "y"}, none,
        new String[]{"m"});
    assertEquals(listsMem.data(), ((DiskDataset) lists.data()).toColumnDataset());

    // The outcome file lists s4 first. Matching by name puts yes/no codes in feature order s3, s1,
    // s2, s4, giving 1, 0, 1, 0.
    Path outcome = Files.writeString(dir.resolve("y.csv"), "id,y\ns4,0\ns2,1\ns3,1\ns1,0\n");
    LabeledData split = DatasetLoader.readDiskSplitDataset(DataNavigator.locatedAt(csv()),
        DataNavigator.locatedAt(outcome), Y, List.of("k", "y"), List.of("m"));
    assertArrayEquals(new double[]{1, 0, 1, 0},
        split.outcome().asCategorical().getData().getDataCopy());
  }

  @Test
  void variablesReadFromDiskHaveOneValuePerSample() throws Exception {
    LabeledData mem = memory();
    LabeledData disk = disk();
    // Values come back in file order, one per sample.
    assertArrayEquals(new double[]{1.5, 2.5, -1.0, 0.5}, disk.data().getVariable(0).getDataCopy());
    assertArrayEquals(new String[]{"u1", "u2", "u3", "u4"},
        decoded(disk.data().getMetaVariable("m")));
    // two categories make the disk outcome a BinaryVariable, with the same values and labels
    assertArrayEquals(decoded(mem.outcome().asCategorical().getData()),
        decoded(disk.outcome().asCategorical().getData()));
  }

  @Test
  void cacheFilesAreNamedTheSameForTheSameData() throws Exception {
    VariableDiskDataset first = ((SampleDiskDataset) disk().data()).toVariableDiskDataset();
    VariableDiskDataset second = ((SampleDiskDataset) disk().data()).toVariableDiskDataset();
    assertEquals(first.getName(), second.getName());
  }

  @Test
  void aStaleCacheFileIsSetAsideOnce() throws Exception {
    SampleDiskDataset sd = (SampleDiskDataset) disk().data();
    String name = sd.toVariableDiskDataset().getName();
    // Unrelated text written under the cache name makes that file stale, so the next conversion
    // takes the name with a "_" prefix.
    Files.writeString(dir.resolve(name), "id,x\nv,1\n");
    assertEquals("_" + name, sd.toVariableDiskDataset().getName());
    // A further conversion reuses the "_" name instead of adding another prefix, and its data
    // still match the in-memory load.
    VariableDiskDataset again = sd.toVariableDiskDataset();
    assertEquals("_" + name, again.getName());
    assertEquals(memory().data(), again.toColumnDataset());
  }

  @Test
  void sampleSubsetsOfAVariableDiskDatasetGetFilesOfTheirOwn() throws Exception {
    VariableDiskDataset vd = ((SampleDiskDataset) disk().data()).toVariableDiskDataset();
    Dataset mem = memory().data();
    DiskDataset a = (DiskDataset) vd.getSampleSubset(new int[]{0, 1});
    DiskDataset b = (DiskDataset) vd.getSampleSubset(new int[]{2, 3});
    // b would otherwise take a's name with the "_" prefix used for clashes
    assertFalse(b.getName().startsWith("_"), b.getName());
    // Each subset reads back only its own samples, so neither file overwrote the other.
    assertEquals(mem.getSampleSubset(new int[]{2, 3}), b.toColumnDataset());
    assertEquals(mem.getSampleSubset(new int[]{0, 1}), a.toColumnDataset());
  }

  /** The memory-mapped disk load of a CSV, annotated from the CSV itself, with target y. */
  static Dataset memoryMapped(String csv) throws Exception {
    // The same text feeds both the annotation pass and the load, so the annotations describe
    // exactly the columns read.
    var ann = DataAnnotationsIO.createFromCSV(CsvReader.from(DataSource.readingString(csv)));
    return DatasetLoader.loadAsDiskDataset(DataSource.readingString(csv), ann,
        new TargetInfo("y", OutcomeType.CONTINUOUS)).data();
  }

  @Test
  void memoryMappedDatasetFindsSamplesInFileOrder() throws Exception {
    // Lookup by name returns positions in file order, not sorted order: s3 is 0.
    Dataset d = memoryMapped("id,x,y\ns3,1,5\ns1,2,6\ns2,3,7\n");
    assertArrayEquals(new int[]{0, 1, 2}, d.getSampleIndices(new String[]{"s3", "s1", "s2"}));
  }

  @Test
  void anEmptyCategoricalCellIsMissingOnDiskAsInMemory() throws Exception {
    // Only the k cell of s4 is emptied; its other cells stay as they were.
    Path csv = Files.writeString(dir.resolve("e.csv"), CSV.replace("s4,0.5,0,a,", "s4,0.5,0,,"));
    Dataset mem = DatasetLoader.readDataset(csv.toString(), Y, List.of("k"), List.of("m")).data();
    Dataset disk = ((DiskDataset) DatasetLoader.readDiskDataset(DataNavigator.locatedAt(csv), Y,
        List.of("k"), List.of("m")).data()).toColumnDataset();
    // k: levels a, b, c and codes 0, 1, 2, NaN in both (datasets holding NaN are never equal)
    assertEquals(mem.getVariable(2).getMetaData().getValueMap(), disk.getVariable(2).getMetaData().getValueMap());
    assertArrayEquals(new double[]{0, 1, 2, Double.NaN}, disk.getVariable(2).getDataCopy());
  }

  @Test
  void memoryMappedSubsetsTakeTheirSamplesOfTheMetaVariables() throws Exception {
    // The text column name is annotated as meta. The subset takes samples 1 and 3 (s2 and s4) and
    // variable 0.
    Dataset d = memoryMapped("id,x,y,name\ns1,1,5,ann\ns2,2,6,bob\ns3,3,7,cy\ns4,4,8,dee\n");
    Dataset sub = d.getSubset(List.of(1, 3), List.of(0));
    // The meta variable keeps only the two picked samples' values, in the subset's order.
    assertArrayEquals(new String[]{"bob", "dee"}, decoded(sub.getMetaVariable("name")));
  }
}
