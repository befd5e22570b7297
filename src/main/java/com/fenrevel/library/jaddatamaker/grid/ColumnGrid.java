package com.fenrevel.library.jaddatamaker.grid;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.jaddatamaker.util.ArrayCommon;
import com.fenrevel.library.jaddatamaker.util.FileNameConventions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Reads a file whose columns are samples and whose rows are variables, then transposes the result
 * so each stored row holds one sample.
 */
final class ColumnGrid extends Grid {

  private ColumnGrid(
      ArrayList<String> sample_names,
      ArrayList<String> feature_names,
      ArrayList<String[]> raw_data,
      long max_samples,
      long max_features) {
    super(sample_names, feature_names, raw_data, max_samples, max_features);
  }

  /**
   * The method that does the parsing.
   *
   * @param init_row     The starting row in which variables appear
   * @param init_column  The starting column in which samples appear
   * @param row_size     How many variables to consider
   * @param column_size  How many samples to consider
   * @param sn           Whether there is a column header where sample names appear
   * @param fn           Whether there is a row of variable names
   */
  static ColumnGrid partialLoadFromCsv(
      CsvReader reader,
      int init_row, // first useful variable
      int init_column, // first useful sample
      int row_size, // number of rows to take from the data starting on init_row
      int column_size, // number of columns to take from the data starting on init_column
      boolean sn,
      boolean fn) throws IOException {
    // These asserts only run when assertions are enabled. Grid.previewLoadFromCsv checks the same
    // values with exceptions before calling here.
    assert 0 <= init_row : "negative row offset";
    assert 0 <= init_column : "negative column offset";
    assert 0 <= row_size : "negative row count";
    assert 0 <= column_size : "negative column count";
    ArrayList<String[]> data = new ArrayList<>();
    ArrayList<String> first_column = new ArrayList<>(); // first column has the variable names
    // With sn set, one extra file row is skipped; with fn set, one extra column. For example,
    // init_row 2 with sn gives init_x 3, and row_size 4 then gives end_x 7.
    int featureAdjust = sn ? 1 : 0;
    int sampleAdjust = fn ? 1 : 0;
    int init_x = init_row + featureAdjust;
    int end_x = init_x + row_size;
    int init_y = init_column + sampleAdjust;
    int end_y = init_y + column_size;
    CsvLine first_line = reader.readLine();
    // read first line so I can get sample names and determine max_y
    if (first_line == null) {
      // An input with no lines yields an empty grid with both maxima zero.
      return new ColumnGrid(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0L, 0L);
    }
    int max_y = first_line.size();
    // The column range is clipped to the width of the first line, and every later line is cut to
    // that same range.
    int ymax = Math.min(end_y, max_y);
    ArrayList<String> first_row = IntStream.range(init_y, ymax)
        .mapToObj(first_line::get)
        .collect(Collectors.toCollection(ArrayList::new));

    CsvLine line = first_line;
    do {
      int curr_row = line.lineNumber() - 1; // line 0 is occupied
      // Rows before init_x are read and dropped. Reading stops at the first row at or past end_x.
      if (curr_row >= end_x) break;
      if (curr_row >= init_x) {
        String[] subset = IntStream.range(init_y, ymax)
            .mapToObj(line::get)
            .toArray(String[]::new);
        data.add(subset);
        first_column.add(line.head());
      }
    } while ((line = reader.readLine()) != null);

    int max_x = reader.lineCount();
    // Name ranges are clipped to the available columns or rows less any header. For example, 10
    // columns with fn leaves 9, so init_column 5 with column_size 10 ends at 9.
    int sample_end = Math.min(max_y - sampleAdjust, init_column + column_size);
    ArrayList<String> samples = extractSampleNames(init_column, sample_end, first_row, sn);
    int feat_end = Math.min(max_x - featureAdjust, init_row + row_size);
    ArrayList<String> features = extractFeatureNames(init_row, feat_end, first_column, fn);
    // transposes the read rows so samples become rows
    ArrayList<String[]> final_data = ArrayCommon.transpose(data);
    return new ColumnGrid(samples, features, final_data, max_y - sampleAdjust, max_x - featureAdjust);
  }

  /**
   * With sn set, this returns the header list itself rather than a copy.
   */
  private static ArrayList<String> extractSampleNames(int start, int end, ArrayList<String> headers, boolean sn) {
    return sn
        ? headers
        : new ArrayList<>(List.of(FileNameConventions.genSampleNames(start, end)));
  }

  private static ArrayList<String> extractFeatureNames(int start, int end, ArrayList<String> headers, boolean fn) {
    return fn
        ? headers
        : new ArrayList<>(List.of(FileNameConventions.genVariableNames(start, end)));
  }
}
