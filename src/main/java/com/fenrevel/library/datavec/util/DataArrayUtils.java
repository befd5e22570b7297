/*
 * Turns raw string columns into per-feature statistics and reshapes row-major string tables into
 * columns keyed by header. Numeric feature types are parsed to doubles. When those doubles are a
 * few distinct whole numbers, they also get a categorical-like histogram. Categorical, ordinal and
 * event types get categorical statistics, and any other type, including null, gets the shared
 * NullStats instance.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.stats.CategoricalStats;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.stats.NullStats;
import com.fenrevel.library.datavec.stats.NumericStats;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataArrayUtils {

    /**
     * Largest number of distinct whole-number values for which a numeric column still gets a
     * categorical-like histogram.
     */
    private static final int MAX_DISTINCT_VALS = 20;

    private DataArrayUtils() {
        // Nothing to do here
    }

    public static DataStats computeStatistics(FeatureType t, String[] data) {
        if (t == null) return NullStats.INSTANCE;
        return switch (t) {
            case CONTINUOUS, TIME_TO_EVENT -> {
                double[] doubleVals = Arrays.stream(data).mapToDouble(NumericalUtils::asNumeric).toArray();
                int numericCounts = DescriptiveStatisticsUtils.countNumeric(data);
                if (shouldCreateCategoricalLikeHist(doubleVals)) {
                    yield new NumericStats(doubleVals, numericCounts, DescriptiveStatisticsUtils.createCategoricalLikeHist(doubleVals));
                } else {
                    yield new NumericStats(doubleVals, numericCounts);
                }
            }
            case CATEGORICAL, ORDINAL, EVENT -> new CategoricalStats(data);
            default -> NullStats.INSTANCE;
        };
    }

    /**
     * Each row must hold exactly offset + nvars fields, so with offset 1 and nvars 3 every row
     * needs 4 entries. The first row that differs throws, and the message reports its zero-based
     * index and its actual length.
     */
    public static void validateData(List<String[]> array, int offset, int nvars) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).length - offset != nvars) {
                throw new RuntimeException("Error: Sample at line " + i + " does not contain " + nvars + " variables, " + array.get(i).length);
            }
        }
    }

    /**
     * Swaps rows and columns, so a 2×3 table becomes 3×2. Every row must have exactly
     * secondDimension cells, or IllegalArgumentException names the first bad row index.
     */
    public static String[][] transpose(String[][] data, int secondDimension) {
        final int firstDimension = data.length;
        final String[][] result = new String[secondDimension][firstDimension];
        for (int i = 0; i < firstDimension; i++) {
            if (data[i].length != secondDimension) {
                throw new IllegalArgumentException("Dimension mismatch at " + i);
            }
            for (int j = 0; j < secondDimension; j++) {
                result[j][i] = data[i][j];
            }
        }
        return result;
    }

    public static HashMap<String, String[]> array2map(String[][] data, String[] headers) {
        return array2map(data, Arrays.asList(headers));
    }

    /**
     * Row i is stored under headers.get(i), so rows are taken as columns, such as the output of
     * transpose. A duplicate header keeps the later row, and fewer headers than rows throws
     * IndexOutOfBoundsException.
     */
    public static HashMap<String, String[]> array2map(String[][] data, List<String> headers) {
        HashMap<String, String[]> map = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            map.put(headers.get(i), data[i]);
        }
        return map;
    }

    /**
     * True only when every value is a whole number that fits in an int and at most
     * MAX_DISTINCT_VALS distinct values appear. An empty array gives true. For example, 3.0 casts
     * to 3 and passes, while 2.5 casts to 2 and fails at once. NaN casts to 0 and fails the same
     * way.
     */
    private static boolean shouldCreateCategoricalLikeHist(final double[] x) {
        Set<Integer> distinctVals = new HashSet<>();
        for (double v : x) {
            int intVal = (int) v;
            // values are not integer-valued
            if (v != intVal) return false;
            distinctVals.add(intVal);
            // skip the rest of the data, if there are too many distinct values
            if (distinctVals.size() > MAX_DISTINCT_VALS) return false;
        }
        return true;
    }
}
