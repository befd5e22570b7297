package com.fenrevel.library.jaddatamaker.grid;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A class used to represent and hold data as it was in the file it was written.
 */
public class Grid {

  private final ArrayList<String> sample_names;
  private final ArrayList<String> feature_names;
  private final ArrayList<String[]> raw_data;
  private final long max_samples;
  private final long max_featues;

  /**
   * Lists are stored without copying. max_samples and max_features count what the file holds,
   * which can exceed the loaded lists.
   */
  public Grid(
      ArrayList<String> sample_names,
      ArrayList<String> feature_names,
      ArrayList<String[]> raw_data,
      long max_samples,
      long max_features) {
    this.sample_names = sample_names;
    this.feature_names = feature_names;
    this.raw_data = raw_data;
    this.max_featues = max_features;
    this.max_samples = max_samples;
  }

  /**
   * The reader built with delim is closed when this returns, even on an exception.
   */
  public static Grid previewLoadFromCsv(DataSource source, String delim, int init_row, int init_column, int row_size,
      int column_size, boolean include_sample_names, boolean include_feature_names, boolean row_samples)
      throws IOException {
    try (CsvReader reader = CsvReader.from(source, delim)) {
      return previewLoadFromCsv(reader, init_row, init_column, row_size, column_size, include_sample_names,
          include_feature_names, row_samples);
    }
  }

  /**
   * The method that does the parsing.
   *
   * @param init_row             The first row of data to read
   * @param init_column          The first column of data to read
   * @param row_size             How many rows to consider
   * @param column_size          How many columns to consider
   * @param include_sample_names Whether there is a column header where sample names appear
   * @param include_feature_name Whether there is a row of variable names
   * @param row_samples          Defines where samples will go after parsing
   */
  static Grid previewLoadFromCsv(CsvReader reader,
                                 int init_row, /* first useful row */
                                 int init_column, /* first useful column */
                                 int row_size, /* number of rows to take from the data starting on init_row */
                                 int column_size, /* number of columns to take from the data starting on init_column */
                                 boolean include_sample_names,
                                 boolean include_feature_name,
                                 boolean row_samples) throws IOException {
    // These checks throw whether or not assertions are enabled, so negative input never reaches
    // the asserts in RowGrid or ColumnGrid.
    checkNonNegative("row offset", init_row);
    checkNonNegative("column offset", init_column);
    checkNonNegative("row count", row_size);
    checkNonNegative("column count", column_size);
    // check if samples are written in rows or columns
    if (row_samples) {
      // Samples in rows: the offsets and counts are passed on unchanged.
      return RowGrid.partialLoadFromCsv(reader, init_row, init_column, row_size, column_size, include_sample_names,
          include_feature_name);
    }
    // Samples in columns: the column offset and count are passed in the row positions, and the row
    // ones in the column positions.
    return ColumnGrid.partialLoadFromCsv(reader, init_column, init_row, column_size, row_size, include_sample_names,
        include_feature_name);
  }

  /**
   * Rejects negative values with an IndexOutOfBoundsException naming the value.
   */
  private static void checkNonNegative(String name, int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("Negative " + name + ": " + index);
    }
  }

  public ArrayList<String> getSampleNames() {
    return sample_names;
  }

  public ArrayList<String> getFeatureNames() {
    return feature_names;
  }

  public ArrayList<String[]> getRawData() {
    return raw_data;
  }

  public long getMaxFeatues() {
    return max_featues;
  }

  public long getMaxSamples() {
    return max_samples;
  }
}
