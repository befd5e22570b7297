/*
 * Tests MultipleSignatures, which joins a reference signature with sets of equivalent variables
 * and enumerates each signature formed by picking one variable per set, along with Signature's
 * selection of dataset variables by name. Signatures come out in lexicographic order of the picks;
 * asking for fewer than the total spreads the picks evenly, and asking for more returns all of
 * them. Signatures built with a dataset carry variable metadata, and those built without one do
 * not.
 */
package gr.solnomex.lib.models.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class MultipleSignaturesTest {

  // Variables a..e; variable i holds the values i and 10 + i.
  private static final Dataset DATA = new SimpleColumnDataset(
      "abcde".chars().mapToObj(c -> new ContinuousVariable(VectorData.dense(new double[]{c - 'a', 10 + c - 'a'}),
          VariableMetaData.numerical(String.valueOf((char) c)))).toArray(Variable[]::new),
      new String[]{"s1", "s2"}, new Variable[0]);

  /**
   * Joins each signature's names with no separator and separates signatures by spaces, giving
   * strings like "ac ad".
   */
  private static String names(Signature[] sigs) {
    return String.join(" ", Arrays.stream(sigs).map(s -> String.join("", s.getVariables())).toList());
  }

  @Test
  void enumeratesOneVariablePerEquivalentSet() {
    // References variables 0 and 2; the sets {a, b} and {c, d, e} give 2 * 3 = 6 signatures.
    var ms = new MultipleSignatures(DATA, new int[]{0, 2}, new int[][]{{0, 1}, {2, 3, 4}});
    assertArrayEquals(new String[]{"a", "c"}, ms.getReference().getVariables());
    assertArrayEquals(new String[][]{{"a", "b"}, {"c", "d", "e"}}, ms.getEquivalentSets());
    assertEquals(6, ms.getNumSignatures());

    Signature[] all = ms.getAllSignatures(DATA);
    assertEquals("ac ad ae bc bd be", names(all));
    // The last signature, built with the dataset, carries metadata for b and e.
    assertEquals("be", all[5].getMetaVariables()[0].getName() + all[5].getMetaVariables()[1].getName());
    // Asking for 10 of 6 returns all six.
    assertEquals(names(all), names(ms.getSignatures(DATA, 10)));
    assertEquals(names(all), names(ms.getAllSignatures()));

    // 3 of the 6 in lexicographic order, spread evenly: tuples 0, 2 and 4.
    Signature[] three = ms.getSignatures(3);
    assertEquals("ac ae bd", names(three));
    assertEquals("[b(1), d(3)]", three[2].toString());
    // Signatures built without a dataset have no metadata.
    assertNull(three[0].getMetaVariables());

    // The enumerated signature keeps the list order d, b, while the reference is ordered by index
    // as b, d.
    var single = MultipleSignatures.fromSingleSignature(DATA, List.of(3, 1));
    assertEquals("db", names(single.getAllSignatures(DATA)));
    assertEquals(new Signature(new String[]{"b", "d"}, new int[]{1, 3}), single.getReference());
  }

  @Test
  void signatureSelectsItsVariablesByName() {
    Signature sig = new Signature(new String[]{"e", "b"}, new int[]{0, 1});
    // The result follows the signature's name order e, b, and the indices 0 and 1 play no part in
    // the selection.
    Dataset d = sig.filterByName(DATA);
    assertArrayEquals(new String[]{"e", "b"}, d.getVariableNames());
    // Values are read as (sample, variable): sample s2 of e is 10 + 4 = 14, and sample s1 of b is
    // 1.
    assertEquals(14, d.getValueAt(1, 0));
    assertEquals(1, d.getValueAt(0, 1));
  }
}
