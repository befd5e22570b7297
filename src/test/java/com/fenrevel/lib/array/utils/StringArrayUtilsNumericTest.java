/*
 * Checks that StringArrayUtils parses comma decimals, NA and infinity spellings, and that its sign
 * checks count 0 and inf as positive while rejecting 0,0 for strict positivity.
 */
package com.fenrevel.lib.array.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringArrayUtilsNumericTest {

  @Test
  void numericTokensAreParsedAsNumericalUtilsAcceptsThem() throws Exception {
    // NA maps to NaN, which assertArrayEquals treats as equal to NaN.
    assertArrayEquals(new double[]{1.5, Double.NaN, Double.POSITIVE_INFINITY, -2},
        StringArrayUtils.mapToDouble(new String[]{"1,5", "NA", "inf", "-2"}));
    assertTrue(StringArrayUtils.isPositive(new String[]{"1,5", "0", "inf"}));
    assertFalse(StringArrayUtils.isPositive(new String[]{"1,5", "-inf"}));
    assertTrue(StringArrayUtils.isStrictlyPositive(new String[]{"0,5", "Infinity"}));
    assertFalse(StringArrayUtils.isStrictlyPositive(new String[]{"1", "0,0"}));
  }
}
