/*
 * Checks each DatasetLoader entry point against one ten-column CSV. The loads are driven by lists
 * or arrays of column names, by column indices, by a separate outcome file, or by DataAnnotations,
 * plus a write-and-read round trip. Loads that should agree are compared with assertEquals on
 * their data and outcomes. Category codes are checked both as numbers and as labels decoded
 * through the value map. The annotation test sets k and y categorical by hand, then gives t and e
 * survival types to load a survival outcome.
 */
package com.fenrevel.library.datavec.loader;

import static com.fenrevel.library.datavec.dataset.util.OutcomeType.CATEGORICAL;
import static com.fenrevel.library.datavec.dataset.util.OutcomeType.CONTINUOUS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDataset;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.vector.SimpleVectorData;
import com.fenrevel.library.datavec.vector.SparseVectorData;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotations;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotationsIO;
import com.fenrevel.library.jaddatamaker.dataarray.ColumnDataMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetLoaderTest {

  /** c continuous, b binary, k categorical, o ordinal, z mostly zero, m meta; y, t/e targets. */
  static final String CSV = "id,c,b,k,o,z,m,y,t,e\n"
      + "s3,1.5,0,a,2,0,u1,yes,3.0,1\n"
      + "s1,2.5,1,b,1,0,u2,no,4.0,0\n"
      + "s2,-1.0,1,c,3,2.5,u3,yes,5.0,1\n"
      + "s4,0.5,0,a,1,0,u4,no,6.0,0\n";
  /**
   * An empty name array for arguments that must be given but select no columns.
   */
  static final String[] NONE = new String[0];

  @TempDir
  Path dir;

  /**
   * Copies the numeric codes of the named variable.
   */
  static double[] values(Dataset d, String name) {
    return d.getVariable(name).getDataCopy();
  }

  /**
   * Turns codes back into labels through the variable's value map.
   */
  static String[] decoded(Variable v) {
    return v.getMetaData().getValueMap().mapValues(v.getDataCopy());
  }

  @Test
  void loadsFromNameListsAndWritesBack() throws Exception {
    Path f = Files.writeString(dir.resolve("d.csv"), CSV);
    // With k categorical and m meta, the feature list loses id, m and the target y, leaving c, b,
    // k, o, z, t, e.
    LabeledData byList = DatasetLoader.readDataset(f.toString(), new TargetInfo("y", CATEGORICAL),
        List.of("k"), List.of("m"));
    Dataset d = byList.data();
    assertArrayEquals(new String[]{"c", "b", "k", "o", "z", "t", "e"}, d.getVariableNames());
    assertEquals(VariableType.CATEGORICAL, d.getVariable("k").type());
    // categories sorted a < b < c, so s2's "c" codes as 2
    assertArrayEquals(new double[]{0, 1, 2, 0}, values(d, "k"));
    assertArrayEquals(new String[]{"u1", "u2", "u3", "u4"}, decoded(d.getMetaVariable("m")));
    assertArrayEquals(new String[]{"yes", "no", "yes", "no"},
        decoded(byList.outcome().asCategorical().getData()));

    // Name arrays for binary, categorical, ordinal and meta columns. y is listed as categorical
    // here, because the target is c.
    String[] bin = {"b", "e"};
    String[] cat = {"k", "y"};
    String[] ord = {"o"};
    String[] meta = {"m"};
    LabeledData byName = DatasetLoader.readDataFromFile(dir.toString(), "d.csv",
        new TargetInfo("c", CONTINUOUS), bin, cat, ord, meta);
    // A continuous target keeps the column's values unchanged as the outcome.
    assertArrayEquals(new double[]{1.5, 2.5, -1.0, 0.5},
        byName.outcome().asContinuous().getData().getDataCopy());
    assertEquals(VariableType.BINARY, byName.data().getVariable("b").type());
    assertEquals(VariableType.ORDINAL, byName.data().getVariable("o").type());
    // indices count after the sample-name column: c=0 b=1 k=2 o=3 z=4 m=5 y=6 t=7 e=8
    LabeledData byIndex = DatasetLoader.readDataFromFile(dir.toString(), "d.csv",
        new TargetInfo("c", CONTINUOUS), new int[]{1, 8}, new int[]{2, 6}, new int[]{3},
        new int[]{5});
    // Naming the columns or giving their indices must build identical data and outcomes.
    assertEquals(byName.data(), byIndex.data());
    assertEquals(byName.outcome(), byIndex.outcome());

    // outcome rows in another order are matched to the feature rows by name
    String outcome = "id,y\ns4,0\ns2,1\ns3,1\ns1,0\n";
    LabeledData split = DatasetLoader.readSplitDataset(DataSource.readingString(CSV),
        DataSource.readingString(outcome), new TargetInfo("y", CATEGORICAL), List.of("k", "y"),
        List.of("m"));
    // y stays in the features because the outcome comes from the other text. Nine columns minus
    // meta m leaves 8.
    assertEquals(8, split.data().getNumVars());
    // The codes follow feature order s3, s1, s2, s4, even though the outcome text starts with s4.
    assertArrayEquals(new double[]{1, 0, 1, 0},
        split.outcome().asCategorical().getData().getDataCopy());

    // With no target, no typed columns, and k, m and y set aside as meta, the features are c, b,
    // o, z, t and e. The written text is then read back with no type lists at all and must still
    // compare equal.
    Dataset numeric = DatasetLoader.readDataFromFile(DataSource.readingString(CSV), null, NONE,
        NONE, NONE, new String[]{"k", "m", "y"}).data();
    // The StringBuilder appends whatever the sink delivers, so it ends up holding the full text.
    StringBuilder written = new StringBuilder();
    DatasetLoader.writeDataToFile(DataSink.writingString(written::append), numeric);
    Dataset back = DatasetLoader.readDataFromFile(DataSource.readingString(written.toString()),
        null, NONE, NONE, NONE, NONE).data();
    assertEquals(numeric, back);
  }

  @Test
  void annotationsDriveTheLoad() throws Exception {
    DataAnnotations ann = DataAnnotationsIO.createFromCSV(
        CsvReader.from(DataSource.readingString(CSV)));
    ColumnDataMap cols = ColumnDataMap.loadFromCSV(CsvReader.from(DataSource.readingString(CSV)));
    // four rows are too few for k and y to be taken as categories by themselves
    ann.defineVariableTypeMut("k", FeatureType.CATEGORICAL, cols);
    ann.defineVariableTypeMut("y", FeatureType.CATEGORICAL, cols);
    Path f = Files.writeString(dir.resolve("d.csv"), CSV);
    TargetInfo y = new TargetInfo("y", CATEGORICAL);

    // Three loaders use the same annotations: a row store read from the file path, and a column
    // store and a memory-mapped disk store read from strings.
    LabeledData rows = DatasetLoader.readDatasetSampleStore(f.toString(), y, ann);
    LabeledData byColumn = DatasetLoader.readDatasetVariableOrder(DataSource.readingString(CSV), y, ann);
    LabeledData mapped = DatasetLoader.loadAsDiskDataset(DataSource.readingString(CSV), ann, y);
    assertInstanceOf(SimpleDataset.class, rows.data());
    assertInstanceOf(SimpleColumnDataset.class, byColumn.data());
    assertInstanceOf(MemoryMappedDiskDataset.class, mapped.data());
    // z has one non-zero value in four, so the column loader stores it sparse, while c stays
    // dense.
    assertInstanceOf(SparseVectorData.class, byColumn.data().getVariable("z").getData());
    assertInstanceOf(SimpleVectorData.class, byColumn.data().getVariable("c").getData());

    Dataset d = rows.data();
    // Names follow file order, with id, meta m and target y left out.
    assertArrayEquals(new String[]{"c", "b", "k", "o", "z", "t", "e"}, d.getVariableNames());
    assertArrayEquals(new String[]{"s3", "s1", "s2", "s4"}, d.getSampleNames());
    assertEquals(VariableType.BINARY, d.getVariable("b").type());
    assertArrayEquals(new double[]{0, 1, 2, 0}, values(d, "k"));
    assertArrayEquals(new double[]{0, 0, 2.5, 0}, values(d, "z"));
    assertArrayEquals(new String[]{"u1", "u2", "u3", "u4"}, decoded(d.getMetaVariable("m")));
    assertArrayEquals(new String[]{"yes", "no", "yes", "no"},
        decoded(rows.outcome().asCategorical().getData()));
    // Data from each storage kind must equal the row store. Meta values and outcomes are compared
    // separately.
    for (LabeledData other : List.of(byColumn, mapped)) {
      assertEquals(d, other.data());
      assertArrayEquals(decoded(d.getMetaVariable("m")), decoded(other.data().getMetaVariable("m")));
      assertEquals(rows.outcome(), other.outcome());
    }

    ann.defineVariableTypeMut("t", FeatureType.TIME_TO_EVENT, cols);
    ann.defineVariableTypeMut("e", FeatureType.EVENT, cols);
    // With t and e now typed for survival, they become the outcome and y returns to the features.
    LabeledData surv = DatasetLoader.readDatasetVariableOrder(DataSource.readingString(CSV),
        TargetInfo.forSurvivalVariables("t", "e"), ann);
    SurvivalOutcome so = (SurvivalOutcome) surv.outcome();
    // Times come back as numbers and events as their labels 1 and 0.
    assertArrayEquals(new double[]{3, 4, 5, 6}, so.getTime().getDataCopy());
    assertArrayEquals(new String[]{"1", "0", "1", "0"}, decoded(so.getEvent()));
    assertArrayEquals(new String[]{"c", "b", "k", "o", "z", "y"}, surv.data().getVariableNames());
  }

  @Test
  void diskLoadTypesMetaColumnsAsMeta() throws Exception {
    Path f = Files.writeString(dir.resolve("d.csv"), CSV);
    TargetInfo y = new TargetInfo("y", CATEGORICAL);
    // Both loaders get the same file and lists, so only the storage differs.
    Dataset mem = DatasetLoader.readDataset(f.toString(), y, List.of("k"), List.of("m")).data();
    Dataset disk = DatasetLoader.readDiskDataset(DataNavigator.locatedAt(f), y, List.of("k"),
        List.of("m")).data();
    assertEquals(VariableType.META, mem.getMetaVariable("m").type());
    assertEquals(VariableType.META, disk.getMetaVariable("m").type());
  }
}
