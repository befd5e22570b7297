package com.fenrevel.library.csv;

import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Handles the standard variant of CSV files of the library. In this standard format:
 * <ul>
 *   <li>The file has a header line with the file marker: {@code gr.solnomex-1}, followed by the names
 *   of the features</li>
 *   <li>Each subsequent line starts with the name of the sample, followed by the values corresponding
 *   to each feature</li>
 * </ul>
 *
 * <p>All values, sample names, feature names, etc. are serialized using
 * {@link Object#toString()}</p>
 */
public final class StandardCsv {

  /**
   * A magic line marking the standard format
   */
  public static final String MAGIC_HEADER = "gr.solnomex-1";

  /**
   * Returns a new {@link CsvReader} that interprets the specified
   * data source as a standard {@code solnomex} CSV
   */
  public static CsvReader newReader(final DataSource src) throws IOException {
    return StandardCsvReader.of(src);
  }

  /**
   * Returns a new {@link StandardCsvWriter} that writes in the standard
   * {@code solnomex} CSV format
   */
  public static CsvWriter newWriter(final DataSink dst) throws IOException {
    return StandardCsvWriter.of(dst);
  }

  /**
   * Returns true if the specified data source seems to be a standard {@code solnomex} CSV
   */
  public static boolean isStandard(final DataSource src) throws IOException {
    // Only the prefix is checked, so a header followed by feature names also matches.
    final String firstLine = src.firstLine();
    return firstLine != null && firstLine.startsWith(MAGIC_HEADER);
  }

  /**
   * Rewrites a lax CSV in the standard format. When samples are in columns, the whole input is
   * held in memory and transposed.
   */
  public static void normalize(final DataSource src,
                               final DataSink dst,
                               final LaxCsvFormat format) throws IOException {
    final boolean hasFeatureNames = format.hasFeatureHeaders;
    final boolean hasSampleNames = format.hasSampleHeaders;
    final boolean hasSamplesInRows = format.hasSamplesInRows;
    // The adjusts are 1 when the first column or row holds names rather than values.
    final int sampleNamesAdjust = hasSampleNames ? 1 : 0;
    final int featureNamesAdjust = hasFeatureNames ? 1 : 0;
    final String separator = format.separator;
    try (final CsvReader reader = CsvReader.from(src, separator);
         final StandardCsvWriter writer = StandardCsvWriter.of(dst)) {
      if (hasSamplesInRows) {
        CsvLine line = reader.readLine();
        if (line == null) {
          writer.writeHeader(List.of());
          return;
        }
        // For example, "id,a,b,c" with sample names gives 3 features.
        final int featureCount = line.size() - sampleNamesAdjust;
        if (hasFeatureNames) {
          // With sample names, the tail drops the corner cell above them.
          writer.writeHeader(hasSampleNames ? line.tail() : line.list());
          // Without feature names, the first line was read only to count features and is written
          // below as the first sample.
          line = reader.readLine();
        } else {
          writer.writeHeader(featureNames(0, featureCount));
        }
        int sampleIndex = 0;
        while (line != null) {
          if (hasSampleNames) {
            writer.writeSample(line.head(), line.tail());
          } else {
            // Generated names follow row order: sample0, sample1, and so on.
            writer.writeSample(sampleName(sampleIndex++), line.list());
          }
          line = reader.readLine();
        }
      } else {
        // Each input line is one feature. Samples are produced column by column, so all lines must
        // be buffered first.
        final var featureLines = new ArrayList<CsvLine>();
        CsvLine line;
        while ((line = reader.readLine()) != null) {
          featureLines.add(line);
        }
        if (featureLines.isEmpty()) {
          writer.writeHeader(List.of());
          return;
        }
        final int featureCount = featureLines.size() - sampleNamesAdjust;
        if (hasFeatureNames) {
          // Each feature name is the head of its line. The sample-name line is skipped.
          writer.writeHeader(featureLines.stream()
              .skip(sampleNamesAdjust)
              .map(CsvLine::head)
              .collect(Collectors.toList()));
        } else {
          writer.writeHeader(featureNames(0, featureCount));
        }
        // For example, "id,s1,s2" with feature names gives 2 samples.
        final int sampleCount = featureLines.get(0).size() - featureNamesAdjust;
        for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {
          final int column = sampleIndex + featureNamesAdjust;
          // A sample's name sits in the first line at the same column as its values.
          final String sampleName = hasSampleNames ? featureLines.get(0).get(column) : sampleName(sampleIndex);
          writer.writeSample(sampleName,
              featureLines.stream().skip(sampleNamesAdjust).map(ln -> ln.get(column)).collect(Collectors.toList()));
        }
      }
    }
  }

  private static List<String> featureNames(final int start, final int end) {
    return IntStream.range(start, end).mapToObj(StandardCsv::featureName).collect(Collectors.toList());
  }

  private static String featureName(final int featureIndex) {
    return "feature" + featureIndex;
  }

  private static String sampleName(final int sampleIndex) {
    return "sample" + sampleIndex;
  }

  /**
   * Character separator that divides values of each line
   */
  static final char SEPARATOR = ',';

  /**
   * Quote character used to escape separators within values
   */
  static final char QUOTE = '"';

  /** A quoting string when escaping is required */
  static final String UNESCAPED_QUOTE = String.valueOf(QUOTE);

  /** The same quoting string, but escaped */
  static final String ESCAPED_QUOTE = UNESCAPED_QUOTE + UNESCAPED_QUOTE;

  // The class is merely a static utility collection
  private StandardCsv() {
  }
}
