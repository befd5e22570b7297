/*
 * Checks equality of baggers: two new GradientBoostingBagger instances compare equal, and one does
 * not equal an AveragingBagger.
 */
package gr.solnomex.lib.models.bagging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ModelFamilyBaggerTest {

  @Test
  void gradientBoostingBaggersEqualEachOtherNotAveraging() {
    assertEquals(new GradientBoostingBagger(), new GradientBoostingBagger());
    assertNotEquals(new GradientBoostingBagger(), new AveragingBagger());
  }
}
