/*
 * Checks that a linear regression model survives saving and loading by file path, by file stream
 * and by VersionedSerializer's framed bytes, with predictions on a two-sample dataset unchanged
 * each time, and that a frame with an unknown version is rejected. As the header assertions read
 * it, the framed form starts with two ints: a version and the byte length of what follows.
 */
package gr.solnomex.lib.models;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.vector.VectorData;

import gr.solnomex.lib.serial.UnsupportedSerializedFormException;
import gr.solnomex.lib.serial.VersionedSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelFileTest {

  @TempDir
  Path dir;

  /**
   * Two samples: x1 is 1 and -1.5, x2 is 2 and 0.5.
   */
  private static final Dataset DATA = new SimpleColumnDataset(new Variable[]{
      new ContinuousVariable(VectorData.dense(new double[]{1, -1.5}), VariableMetaData.numerical("x1")),
      new ContinuousVariable(VectorData.dense(new double[]{2, 0.5}), VariableMetaData.numerical("x2"))},
      new String[]{"s1", "s2"}, new Variable[0]);

  /**
   * Reduces each prediction to its double value so arrays can be compared with a tolerance.
   */
  private static double[] predict(Model m) {
    return Arrays.stream(m.predict(DATA)).mapToDouble(Prediction::getPrediction).toArray();
  }

  @Test
  void modelsRoundTripThroughFilesAndVersionedStreams() throws Exception {
    Model model = new LinearRegressionModel(IdentityVariableTransformer.SINGLETON, true, new double[]{2.0, 0.5, -1.0});
    // 2 + 0.5 x1 - x2
    double[] expected = {2 + 0.5 - 2, 2 - 0.75 - 0.5};
    assertArrayEquals(expected, predict(model), 1e-12);

    String file = dir.resolve("model.ser").toString();
    Model.writeToFile(file, model);
    assertArrayEquals(expected, predict(Model.readFromFile(file)), 1e-12);
    assertArrayEquals(expected, predict(Model.readFromFile(new FileInputStream(file))), 1e-12);

    var bytes = new ByteArrayOutputStream();
    VersionedSerializer.writeJavaSerializedForm(bytes, model);
    var header = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(1, header.readInt());
    // Total size minus the 8 bytes of the two header ints, that is the payload length.
    assertEquals(bytes.size() - 8, header.readInt());
    // A fresh stream is needed because the header checks consumed the first one.
    Model back = VersionedSerializer.readFrom(new ByteArrayInputStream(bytes.toByteArray()), Model.class);
    assertArrayEquals(expected, predict(back), 1e-12);
  }

  @Test
  void streamOfAnotherVersionIsRejectedWithThatVersion() throws Exception {
    var bytes = new ByteArrayOutputStream();
    var out = new DataOutputStream(bytes);
    // A header alone: version 2 with zero payload length and no payload bytes.
    out.writeInt(2);
    out.writeInt(0);
    var e = assertThrows(UnsupportedSerializedFormException.class,
        () -> VersionedSerializer.readFrom(new ByteArrayInputStream(bytes.toByteArray()), Model.class));
    // The exception carries the rejected version, and the supported list names only version 1.
    assertEquals(2, e.version);
    assertEquals("1", VersionedSerializer.supportedVersions());
  }
}
