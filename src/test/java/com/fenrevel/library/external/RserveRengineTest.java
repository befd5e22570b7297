/*
 * Sends matrices, vectors, scalars, string arrays and a long text to an R session through
 * RserveRengine and reads each one back. Small R expressions check that a value keeps its layout
 * and length on the R side. Each check compares the value read back with the Java value that was
 * sent.
 */
package com.fenrevel.library.external;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Needs Rserve on 127.0.0.1:6311. */
class RserveRengineTest {

  @Test
  void valuesGoToRAndComeBackEqual() throws Exception {
    RserveRengine r = new RserveRengine();
    double[][] m = {{1, 2, 3}, {4, 5, 6}};
    r.put("m", m);
    // The matrix must come back with the same shape as well as the same values.
    assertArrayEquals(m, r.loadMatrix("m"));
    // Rows stay rows in R: m[2,1] is 4 and m[1,3] is 3.
    r.eval("t <- m[2,1] * 10 + m[1,3]");
    assertArrayEquals(new double[]{43}, r.loadVector("t"));

    double[] v = {0.5, -1.5, 2.25};
    r.put("v", v);
    assertArrayEquals(v, r.loadVector("v"));
    r.put("x", 2.5);
    // k is sent as an int, and R multiplies it with the double x: 2.5 * 3 = 7.5.
    r.put("k", 3);
    r.eval("t <- x * k");
    assertArrayEquals(new double[]{7.5}, r.loadVector("t"));

    // The empty string checks that blank entries are not dropped on the way back.
    String[] s = {"a", "b c", ""};
    r.put("s", s);
    assertArrayEquals(s, r.loadStringArray("s"));

    // Two full chunks of 100_000 characters plus a remainder of 7.
    String longText = "0123456789".repeat(20_000) + "tail end";
    r.put("txt", longText);
    assertEquals(longText, r.loadString("txt"));
    r.eval("n <- nchar(txt)");
    // nchar is turned numeric in R so it loads as a double vector: 20,000 × 10 + 8 = 200,008.
    assertArrayEquals(new double[]{200_008}, r.loadVector("as.numeric(n)"));
  }
}
