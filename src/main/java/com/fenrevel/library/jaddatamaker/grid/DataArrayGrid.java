/*
 * Cuts a window out of a CSV into rows of string cells, with the first line's cells as feature
 * headers and the head() of each kept line as its sample header. The public overloads open a
 * CsvReader and close it through try-with-resources. The package-private overloads do the
 * scanning, one over a contiguous column range and one over a chosen list of column indices. Both
 * read line by line and stop once the window is passed or input ends.
 */
package com.fenrevel.library.jaddatamaker.grid;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class DataArrayGrid {

  /**
   * Parallel to rowData: one entry per kept row, added together and in the same order.
   */
  private final ArrayList<String> sampleHeaders;
  private final ArrayList<String> featureHeaders;
  private final ArrayList<String[]> rowData;

  /**
   * Stores the given lists as they are, without copying.
   */
  public DataArrayGrid(ArrayList<String> sample_headers, ArrayList<String> feature_names, ArrayList<String[]> raw_data) {
    this.sampleHeaders = sample_headers;
    this.featureHeaders = feature_names;
    this.rowData = raw_data;
  }

  public static DataArrayGrid partialLoadFromCsv(DataSource source, int init_row, int init_column, int row_size,
      int column_size)
      throws IOException {
    try (CsvReader reader = CsvReader.from(source)) {
      return partialLoadFromCsv(reader, init_row, init_column, row_size, column_size);
    }
  }

  static DataArrayGrid partialLoadFromCsv(CsvReader reader, int init_row, int init_column, int row_size,
      int column_size)
      throws IOException {
    ArrayList<String[]> data = new ArrayList<>();
    ArrayList<String> sampleHeaders = new ArrayList<>();
    int init_x = init_row + 1; // +1 skips the header row
    int end_x = init_x + row_size;
    int init_y = init_column + 1; // +1 skips the header column
    // Column range is half-open: init_column 2 and column_size 3 give init_y 3 and end_y 6, so
    // columns 3, 4 and 5 are read.
    int end_y = init_y + column_size;
    CsvLine first_line = reader.readLine();
    // Empty input gives a grid whose three lists are all empty.
    if (first_line == null) return new DataArrayGrid(sampleHeaders, new ArrayList<>(), data);
    int max_y = first_line.size();
    // Clamps to the first line's width, so longer lines are cut; if init_y is at least ymax, every
    // row is empty.
    int ymax = Math.min(end_y, max_y);
    ArrayList<String> first_row = IntStream.range(init_y, ymax)
        .mapToObj(first_line::get)
        .collect(Collectors.toCollection(ArrayList::new));

    CsvLine line = first_line;
    while (true) {
      int curr_row = line.lineNumber() - 1; // line 0 is occupied
      // Breaking here ends reading once the window is passed. With init_row 0 and row_size 2, rows
      // with curr_row 1 and 2 are kept.
      if (curr_row >= end_x) break;
      if (curr_row >= init_x) {
        String[] subset = IntStream.range(init_y, ymax)
            .mapToObj(line::get)
            .toArray(String[]::new);
        data.add(subset);
        sampleHeaders.add(line.head());
      }
      if ((line = reader.readLine()) == null) break;
    }
    return new DataArrayGrid(sampleHeaders, first_row, data);
  }

  public static DataArrayGrid loadIndexedFromCsv(String path, int init_row, int row_size, int[] indices)
      throws IOException {
    try (CsvReader reader = CsvReader.from(DataSource.readingFromPath(Paths.get(path)))) {
      return loadIndexedFromCsv(reader, init_row, row_size, indices);
    }
  }

  static DataArrayGrid loadIndexedFromCsv(CsvReader reader, int init_row, int row_size, int[] indices)
      throws IOException {
    ArrayList<String[]> data = new ArrayList<>();
    ArrayList<String> sampleHeaders = new ArrayList<>();
    int init_x = init_row + 1; // +1 skips the header row
    int end_x = init_x + row_size;
    CsvLine first_line = reader.readLine();
    if (first_line == null) return new DataArrayGrid(sampleHeaders, new ArrayList<>(), data);
    // Indices are counted after the header column, so {0, 2} reads columns 1 and 3.
    ArrayList<String> first_row = Arrays.stream(indices)
        .map(x -> x + 1) // +1 skips the header column
        .mapToObj(first_line::get)
        .collect(Collectors.toCollection(ArrayList::new));

    CsvLine line = first_line;
    while (true) {
      int curr_row = line.lineNumber() - 1; // line 0 is occupied
      // Unlike the range loader, an empty line also ends the scan.
      if (line.isEmpty() || curr_row >= end_x) break;
      if (curr_row >= init_x) {
        String[] subset = Arrays.stream(indices)
            .map(x -> x + 1) // +1 skips the header column
            .mapToObj(line::get)
            .toArray(String[]::new);
        data.add(subset);
        sampleHeaders.add(line.head());
      }
      if ((line = reader.readLine()) == null) break;
    }
    return new DataArrayGrid(sampleHeaders, first_row, data);
  }

  /**
   * The getters return the internal lists, so changes by callers show up in the grid.
   */
  public ArrayList<String> getSampleNames() {
    return this.sampleHeaders;
  }

  public ArrayList<String> getFeatureNames() {
    return this.featureHeaders;
  }

  public ArrayList<String[]> getRawData() {
    return this.rowData;
  }
}
