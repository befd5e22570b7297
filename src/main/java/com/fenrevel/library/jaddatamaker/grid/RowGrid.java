package com.fenrevel.library.jaddatamaker.grid;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.jaddatamaker.util.FileNameConventions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Reads a file whose rows are samples and whose columns are variables, keeping rows as they
 * appear.
 */
final class RowGrid extends Grid {

  private RowGrid(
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
   * @param init_row        The starting row in which samples appear
   * @param init_column     The starting column in which variables appear
   * @param row_size        How many samples to consider
   * @param column_size     How many variables to consider
   * @param include_sn Whether there is a column header where sample names appear
   * @param include_fn Whether there is a row of variable names
   */
  static RowGrid partialLoadFromCsv(
      CsvReader reader,
      int init_row, // first useful sample
      int init_column, // first useful variable
      int row_size, // number of rows to take from the data starting on init_row
      int column_size, // number of columns to take from the data starting on init_column
      boolean include_sn,
      boolean include_fn)
      throws IOException {
    // These asserts only run when assertions are enabled. The same checks are made with exceptions
    // in Grid.previewLoadFromCsv.
    assert 0 <= init_row : "negative row offset";
    assert 0 <= init_column : "negative column offset";
    assert 0 <= row_size : "negative row count";
    assert 0 <= column_size : "negative column count";
    ArrayList<String[]> data = new ArrayList<>();
    ArrayList<String> first_column = new ArrayList<>(); // first column has the sample names
    // include_fn skips one extra file row and include_sn one extra column. For example,
    // init_column 2 with include_sn gives init_y 3.
    int featureAdjust = include_sn ? 1 : 0;
    int sampleAdjust = include_fn ? 1 : 0;
    int init_x = init_row + sampleAdjust;
    int end_x = init_x + row_size;
    int init_y = init_column + featureAdjust;
    int end_y = init_y + column_size;
    CsvLine first_line = reader.readLine();
    // read first line so I can get variable names and determine max_y
    if (first_line == null) {
      // An input with no lines yields an empty grid with both maxima zero.
      return new RowGrid(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0L, 0L);
    }
    int max_y = first_line.size();
    // The column range is clipped to the first line's width and applied to every later row.
    int ymax = Math.min(end_y, max_y);
    ArrayList<String> first_row = IntStream.range(init_y, ymax)
        .mapToObj(first_line::get)
        .collect(Collectors.toCollection(ArrayList::new));

    CsvLine line = first_line;
    do {
      int curr_row = line.lineNumber() - 1; // line 0 is occupied
      if (curr_row >= end_x) break;
      if (curr_row >= init_x) {
        String[] subset = IntStream.range(init_y, ymax)
            .mapToObj(line::get)
            .toArray(String[]::new);
        data.add(subset);
        // The sample name always comes from column 0, whatever init_column is.
        first_column.add(line.get(0));
      }
    } while ((line = reader.readLine()) != null);

    int max_x = reader.lineCount();
    // For example, 101 lines with include_fn leave 100 samples, so init_row 90 with row_size 20
    // ends at 100.
    int sample_end = Math.min(max_x - sampleAdjust, init_row + row_size);
    ArrayList<String> samples = extractSampleNames(init_row, sample_end, first_column, include_sn);
    int feat_end = Math.min(max_y - featureAdjust, init_column + column_size);
    ArrayList<String> features = extractFeatureNames(init_column, feat_end, first_row, include_fn);
    // The maxima count the lines read and the first line's width, each less its header.
    return new RowGrid(samples, features, data, max_x - sampleAdjust, max_y - featureAdjust);
  }

  private static ArrayList<String> extractSampleNames(int start, int end, ArrayList<String> headers, boolean include_sn) {
    return include_sn
        ? headers
        : new ArrayList<>(List.of(FileNameConventions.genSampleNames(start, end)));
  }

  private static ArrayList<String> extractFeatureNames(int start, int end, ArrayList<String> headers, boolean include_fn) {
    return include_fn
        ? headers
        : new ArrayList<>(List.of(FileNameConventions.genVariableNames(start, end)));
  }
}
