/*
 * Checks that TestsetLoader reads test data with the codes and types of a model's stored metadata
 * rather than those implied by the test file. The first test reads one CSV three times, with a
 * categorical, a continuous and a survival target. It then reads a single sample both from
 * explicit name lists and from annotations. The other tests cover a subset of features, a trailing
 * outcome value and a length mismatch. C, B, K and Y stand for the model's metadata, and a value
 * map's order fixes each category's code.
 */
package gr.solnomex.fenrevel.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.util.OutcomeType;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.jaddatamaker.dataarray.DataAnnotationsOld;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestsetLoaderTest {

  /** The test file holds only categories b and c of k; the model knows a, b and c. */
  private static final String CSV = "id,c,b,k,y,t,e\n"
      + "s3,1.5,0,b,yes,3.0,1\n"
      + "s1,2.5,1,c,no,4.0,0\n"
      + "s2,-1.0,1,b,yes,5.0,1\n";
  private static final VariableMetaData C = VariableMetaData.numerical("c");
  private static final VariableMetaData B = meta("b", "0", "1");
  /**
   * K lists a, b and c, so k's codes must be a=0, b=1, c=2 even though a never occurs in the CSV.
   */
  private static final VariableMetaData K = meta("k", "a", "b", "c");
  private static final VariableMetaData Y = meta("y", "no", "yes");
  private static final String[] NONE = {};
  /** Annotations where k, with a value four times over, is categorical. */
  private static final String ANNOTATED = "id,c,k\ns1,1,a\ns2,2,a\ns3,3,a\ns4,4,a\ns5,5,b\n";

  @TempDir
  Path dir;

  private static VariableMetaData meta(String name, String... values) {
    return new VariableMetaData(name, new CategoricalValueMap(values));
  }

  /**
   * Maps stored codes back to level names through the variable's own value map, so a check reads
   * as categories rather than numbers.
   */
  private static String[] decoded(Variable v) {
    return v.getMetaData().getValueMap().mapValues(v.getDataCopy());
  }

  @Test
  void loadsTestDataWithTheModelsMetadata() throws Exception {
    DataNavigator file = DataNavigator.locatedAt(Files.writeString(dir.resolve("t.csv"), CSV));
    VariableMetaData t = VariableMetaData.numerical("t");
    VariableMetaData e = meta("e", "0", "1");

    // The name lists mark b as binary and k and y as categorical. The last two arrays give the
    // feature metadata and the outcome metadata.
    LabeledData cat = TestsetLoader.readDataFromFile(file, new TargetInfo("y", OutcomeType.CATEGORICAL),
        new String[]{"b"}, new String[]{"k", "y"}, NONE, new VariableMetaData[]{C, B, K, t, e},
        new VariableMetaData[]{Y});
    Dataset d = cat.data();
    // The target y is removed from the features and the rest keep the metadata order. Rows stay in
    // file order s3, s1, s2, as the arrays below show.
    assertArrayEquals(new String[]{"c", "b", "k", "t", "e"}, d.getVariableNames());
    // codes from the model's map a=0, b=1, c=2, not from the file's own b and c
    assertArrayEquals(new double[]{1, 2, 1}, d.getVariable("k").getDataCopy());
    assertEquals(VariableType.BINARY, d.getVariable("b").type());
    // y is coded with Y's map, so yes is 1 and no is 0.
    assertArrayEquals(new double[]{1, 0, 1}, cat.outcome().asCategorical().getData().getDataCopy());
    assertEquals(Y, cat.outcome().asCategorical().getData().getMetaData());

    // the signature keeps k and c, in that order, and c becomes the outcome
    LabeledData reg = TestsetLoader.readDataFromFile(file, new TargetInfo("c", OutcomeType.CONTINUOUS),
        NONE, new String[]{"k"}, NONE, new String[]{"k", "c"}, new VariableMetaData[]{K},
        new VariableMetaData[]{C});
    // Only k remains a feature; c becomes the outcome even though it is also in the signature
    // list.
    assertArrayEquals(new String[]{"k"}, reg.data().getVariableNames());
    assertArrayEquals(new String[]{"b", "c", "b"}, decoded(reg.data().getVariable(0)));
    assertArrayEquals(new double[]{1.5, 2.5, -1.0},
        reg.outcome().asContinuous().getData().getDataCopy());

    LabeledData surv = TestsetLoader.readDataFromFile(file, TargetInfo.forSurvivalVariables("t", "e"),
        new String[]{"b", "e"}, new String[]{"k", "y"}, NONE, new VariableMetaData[]{C, B, K, Y},
        new VariableMetaData[]{t, e});
    SurvivalOutcome so = (SurvivalOutcome) surv.outcome();
    assertArrayEquals(new double[]{3, 4, 5}, so.getTime().getDataCopy());
    assertArrayEquals(new double[]{1, 0, 1}, so.getEvent().getDataCopy());
    // t and e are taken out as survival time and event, leaving c, b, k and y.
    assertArrayEquals(new String[]{"c", "b", "k", "y"}, surv.data().getVariableNames());

    // One row given as names and raw strings: "2.0" parses to 2.0 and k's level c maps to code 2
    // under K.
    Dataset one = TestsetLoader.readDataSample(new String[]{"c", "k"}, new String[]{"2.0", "c"},
        NONE, new String[]{"k"}, NONE, new VariableMetaData[]{C, K}, new VariableMetaData[0]);
    DataAnnotationsOld annot = DataAnnotationsOld.loadFromCSV(
        CsvReader.from(DataSource.readingString(ANNOTATED)), "train");
    Dataset two = TestsetLoader.readDataSample(new String[]{"c", "k"}, annot,
        new VariableMetaData[]{C, K}, new String[]{"2.0", "c"});
    for (Dataset s : new Dataset[]{one, two}) {
      assertEquals("sample0", s.getSampleName(0));
      assertEquals(VariableType.CATEGORICAL, s.getVariable("k").type());
      // Both overloads must yield the same row, with a sample named sample0 and k typed
      // categorical.
      assertArrayEquals(new double[]{2.0, 2.0}, s.getSample(0).getDataCopy());
    }
  }

  @Test
  void readsOneSampleOfSomeOfTheModelsFeaturesOrWithAnOutcome() throws Exception {
    DataAnnotationsOld annot = DataAnnotationsOld.loadFromCSV(
        CsvReader.from(DataSource.readingString(ANNOTATED)), "train");
    // Only k of the model's two features is supplied, and its level c must still decode as c.
    Dataset one = TestsetLoader.readDataSample(new String[]{"k"}, annot, new VariableMetaData[]{C, K},
        new String[]{"c"});
    assertArrayEquals(new String[]{"c"}, decoded(one.getVariable("k")));
    // the outcome column t has no feature metadata
    one = TestsetLoader.readDataSample(new String[]{"c", "t"}, new String[]{"2.0", "3.0"}, NONE, NONE, NONE,
        new VariableMetaData[]{C}, new VariableMetaData[]{VariableMetaData.numerical("t")});
    // The outcome column t follows the feature in the row and keeps its value 3.0.
    assertArrayEquals(new double[]{2.0, 3.0}, one.getSample(0).getDataCopy());
  }

  @Test
  void aSampleOfTheWrongLengthIsRejectedByTheLengthCheck() throws Exception {
    DataAnnotationsOld annot = DataAnnotationsOld.loadFromCSV(
        CsvReader.from(DataSource.readingString(ANNOTATED)), "train");
    // Two names with one value must fail with exactly the message checked below.
    Exception ex = assertThrows(Exception.class, () -> TestsetLoader.readDataSample(
        new String[]{"c", "k"}, annot, new VariableMetaData[]{C, K}, new String[]{"2.0"}));
    assertEquals("lenghts do not match", ex.getMessage());
  }
}
