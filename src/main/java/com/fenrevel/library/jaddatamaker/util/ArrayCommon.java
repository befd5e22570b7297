/*
 * Transposes row-major tables, turning per-sample rows into per-variable rows, for both String
 * arrays and generic nested lists.
 */
package com.fenrevel.library.jaddatamaker.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayCommon {

public static ArrayList<String[]> transpose(ArrayList<String[]> array) {
    String[][] array_ = array.toArray(String[][]::new);
    // The column count comes from the first row: a shorter later row throws
    // ArrayIndexOutOfBoundsException, and extra cells in a longer row are dropped. Example: 2 rows
    // of 3 give 3 rows of 2.
    int variableCount = array_.length == 0 ? 0 : array_[0].length;
    int sampleCount = array_.length;
    String[][] transposed = new String[variableCount][sampleCount];
    for (int i = 0; i < sampleCount; i++) {
        for (int j = 0; j < variableCount; j++) {
            transposed[j][i] = array_[i][j];
        }
    }
    return new ArrayList<>(Arrays.asList(transposed));
}

public static <T> List<List<T>> transpose(List<List<T>> matrix) {
    int m = matrix.size();
    int n = m == 0 ? 0 : matrix.get(0).size();
    ArrayList<List<T>> transpose = new ArrayList<>(n);

    for (int j = 0; j < n; j++) {
        ArrayList<T> newLine = new ArrayList<>(m);
        for (List<T> line : matrix) {
            newLine.add(line.get(j));
        }
        transpose.add(newLine);
    }
    return transpose;
}
}
