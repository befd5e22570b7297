/*
 * Builds one-based default names for samples and variables, so index 0 yields Sample_1 or
 * Variable_1.
 */
package com.fenrevel.library.datavec.dataset.util;

public class BuilderUtils {

  public static String defaultSampleName(int i) {
    return "Sample_" + (i + 1);
  }

  public static String defaultVariableName(int i) {
    return "Variable_" + (i + 1);
  }

}
