/*
 * Writes the standard format to a buffered writer obtained from a data sink: one header line of
 * the magic text followed by feature names, then one line per sample with its name and exactly as
 * many values as there were features. A negative featureCount means no header has been written
 * yet, and writeSample and close both require the header first.
 */
package com.fenrevel.library.csv;

import com.fenrevel.library.csv.dataaccess.DataSink;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;
import java.util.function.Function;

public final class StandardCsvWriter implements CsvWriter {

  public static StandardCsvWriter of(final DataSink dst) throws IOException {
    return new StandardCsvWriter(dst.newBufferedWriter());
  }

  private StandardCsvWriter(final Writer writer) {
    this.writer = Objects.requireNonNull(writer);
  }

  @Override
  public <F> CsvWriter writeHeader(final Iterable<F> features, final Function<? super F, String> featureNames) throws IOException {
    if (0 < this.featureCount) {
      throw new IllegalStateException("Header line has already been written");
    }
    int count = 0;
    writer.append(StandardCsv.MAGIC_HEADER);
    for (final var feature : features) {
      writer.append(StandardCsv.SEPARATOR);
      appendEntry(featureNames.apply(feature));
      ++count;
    }
    writer.append('\n');
    this.featureCount = count;
    return this;
  }

  @Override
  public CsvWriter writeSample(final String sampleName, final Iterable<?> featureValues) throws IOException {
    if (this.featureCount < 0) {
      throw new IllegalStateException("Header line must be written before sample lines");
    }
    appendEntry(sampleName);
    int count = 0;
    for (final Object value : featureValues) {
      writer.append(StandardCsv.SEPARATOR);
      appendEntry(String.valueOf(value));
      ++count;
      // Checked after each value so an overlong iterable stops at the first extra value.
      if (this.featureCount < count) {
        throw new IllegalArgumentException("Excess sample values detected");
      }
    }
    writer.append('\n');
    // This check runs after the newline has been appended, so a short line is already in the
    // output when it throws.
    if (count != this.featureCount) {
      throw new IllegalArgumentException(
          "Missing sample values. Expected " + this.featureCount + ". Was " + count + ".");
    }
    return this;
  }

  private void appendEntry(String value) throws IOException {
    // Values are trimmed, then quoted if they contain a comma, quote, CR or LF, with inner quotes
    // doubled: say "hi", x becomes "say ""hi"", x".
    value = value.trim();
    if (needsQuoting(value)) {
      writer.append(StandardCsv.QUOTE);
      writer.append(value.replace(StandardCsv.UNESCAPED_QUOTE, StandardCsv.ESCAPED_QUOTE));
      writer.append(StandardCsv.QUOTE);
    } else {
      writer.append(value);
    }
  }

  private boolean needsQuoting(final String s) {
    return 0 <= s.indexOf(StandardCsv.SEPARATOR) || 0 <= s.indexOf(StandardCsv.QUOTE)
        || 0 <= s.indexOf('\n') || 0 <= s.indexOf('\r');
  }

  @Override
  public void close() throws IOException {
    try {
      if (this.featureCount < 0) {
        throw new IllegalStateException("Header line must be written before closing the writer");
      }
    } finally {
      // The finally block closes the writer even when the missing-header check throws.
      this.writer.close();
    }
  }

  private final Writer writer;

  private int featureCount = -1;
}
