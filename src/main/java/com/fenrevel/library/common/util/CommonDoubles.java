/*
 * Exact double equality for scalars, flat arrays and nested arrays, delegating to Double.compare,
 * Arrays.equals and Arrays.deepEquals.
 */
package com.fenrevel.library.common.util;

import java.util.Arrays;

/**
 * Exact comparisons, in agreement with Double.hashCode and Arrays.hashCode.
 */
public final class CommonDoubles {

    private CommonDoubles() {
    }

    public static boolean equals(double a, double b) {
        // Unlike ==, NaN equals NaN here and 0.0 differs from -0.0.
        return Double.compare(a, b) == 0;
    }

    public static boolean equals(double[] a, double[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equals(double[][] a, double[][] b) {
        return Arrays.deepEquals(a, b);
    }
}
