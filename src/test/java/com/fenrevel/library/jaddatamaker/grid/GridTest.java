/*
 * Tests preview loading of a window of CSV data into grids, for files with samples in rows or in
 * columns and with or without a header row and name column. It also tests the DataArrayGrid
 * loaders, which take either a window from a source or chosen columns from a file. assertGrid
 * checks the names and raw cells of the window together with the file's total sample and feature
 * counts.
 */
package com.fenrevel.library.jaddatamaker.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.csv.dataaccess.DataSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GridTest {

  private static final String ROWS = "id,a,b,c\ns1,1,2,3\ns2,4,5,6\ns3,7,8,9\n";

  @TempDir
  Path dir;

  /**
   * maxSamples and maxFeatures are the totals in the file, not in the window: ROWS has 3 samples
   * and 3 features, though the window shows 2 by 1.
   */
  private static void assertGrid(Grid g, List<String> samples, List<String> features, String[][] data,
                                 long maxSamples, long maxFeatures) {
    assertEquals(samples, g.getSampleNames());
    assertEquals(features, g.getFeatureNames());
    assertArrayEquals(data, g.getRawData().toArray(String[][]::new));
    assertEquals(maxSamples, g.getMaxSamples());
    assertEquals(maxFeatures, g.getMaxFeatues());
  }

  @Test
  void previewsAWindowOfSamplesInRowsOrColumns() throws Exception {
    // samples from the second, features from the second, at most 5 by 1
    Grid rows = Grid.previewLoadFromCsv(DataSource.readingString(ROWS.replace(',', ';')), ";", 1, 1, 5, 1,
        true, true, true);
    // With samples in rows the result is a RowGrid. Only two samples follow offset 1, so the cap
    // of 5 is never reached and the window is s2 and s3 by feature b.
    assertInstanceOf(RowGrid.class, rows);
    assertGrid(rows, List.of("s2", "s3"), List.of("b"), new String[][]{{"5"}, {"8"}}, 3, 3);
    // With no header row and no name column, every cell is data, and names are generated as
    // sample0, sample1 and feature0, feature1.
    assertGrid(Grid.previewLoadFromCsv(DataSource.readingString("1,2\n3,4\n"), ",", 0, 0, 5, 5, false, false, true),
        List.of("sample0", "sample1"), List.of("feature0", "feature1"), new String[][]{{"1", "2"}, {"3", "4"}}, 2, 2);

    // samples in columns: the window is still samples x features, transposed from the file
    Grid cols = Grid.previewLoadFromCsv(DataSource.readingString("id;s1;s2;s3\na;1;2;3\nb;4;5;6\n"), ";", 1, 0, 5, 1,
        true, true, false);
    // Here the first row names samples s1 to s3 and the first column names features a and b.
    // Offset 1 with one feature gives a's values for s2 and s3, which are 2 and 3, and the totals
    // are 3 samples by 2 features.
    assertInstanceOf(ColumnGrid.class, cols);
    assertGrid(cols, List.of("s2", "s3"), List.of("a"), new String[][]{{"2"}, {"3"}}, 3, 2);
    // A negative sample offset throws IndexOutOfBoundsException instead of being clamped to zero.
    assertThrows(IndexOutOfBoundsException.class,
        () -> Grid.previewLoadFromCsv(DataSource.readingString(ROWS), ",", -1, 0, 1, 1, true, true, true));
  }

  @Test
  void dataArrayGridLoadsAWindowOrChosenColumns() throws Exception {
    // Starting at sample 1 and feature 0, with one sample and two features, gives s2 with a = 4
    // and b = 5.
    DataArrayGrid window = DataArrayGrid.partialLoadFromCsv(DataSource.readingString(ROWS), 1, 0, 1, 2);
    assertEquals(List.of("s2"), window.getSampleNames());
    assertEquals(List.of("a", "b"), window.getFeatureNames());
    assertArrayEquals(new String[]{"4", "5"}, window.getRawData().get(0));

    Path file = dir.resolve("g.csv");
    Files.writeString(file, ROWS);
    // The range 0, 2 yields samples s1 and s2, and the index array 2, 0 picks columns c then a in
    // that order, not in file order.
    DataArrayGrid picked = DataArrayGrid.loadIndexedFromCsv(file.toString(), 0, 2, new int[]{2, 0});
    assertEquals(List.of("s1", "s2"), picked.getSampleNames());
    assertEquals(List.of("c", "a"), picked.getFeatureNames());
    assertArrayEquals(new String[][]{{"3", "1"}, {"6", "4"}}, picked.getRawData().toArray(String[][]::new));
  }
}
