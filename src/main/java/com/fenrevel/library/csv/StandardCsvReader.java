/*
 * Reads the library's standard comma-separated format: the first line must begin with the magic
 * header, and its tokens, magic included, fix the column count that every later line must match
 * exactly, sample name first. The first readLine always reads the header; readSlice and readByInd
 * are refused until then and return chosen columns of the next line while always keeping the name.
 * Every line is parsed with the quote-aware comma parser, and an empty line ends reading as end of
 * input does.
 */
package com.fenrevel.library.csv;

import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StandardCsvReader implements CsvReader {

  public static StandardCsvReader of(final DataSource src) throws IOException {
    return new StandardCsvReader(src);
  }

  private StandardCsvReader(final DataSource src) throws IOException {
    this.src = src;
    reader = src.newLineNumberReader();
  }

  @Override
  public CsvLine readLine() throws IOException {
    // The first call consumes the header whatever it holds; parseHeader throws if the magic prefix
    // is missing or the input is empty.
    if (columnCount < 0) {
      return readHeader();
    } else {
      return readSample();
    }
  }

  @Override
  public CsvLine readSlice(final int start, final int end) throws IOException {
    if (columnCount < 0) {  // First line is not a sample
      throw new IllegalArgumentException("Cannot read first line as slice");
    }
    // Adds one to both bounds so feature indices skip the name column; end is exclusive, so
    // readSlice(0, 2) returns the name with features 0 and 1.
    return readSampleSlice(start + 1, end + 1);
  }

  @Override
  public CsvLine readByInd(final int[] indices) throws IOException {
    if (columnCount < 0) {  // First line is not a sample
      throw new IllegalArgumentException("Cannot read first line as slice");
    }
    return readSampleByInd(indices);
  }

  @Override
  public int lineCount() throws IOException {
    return this.src.lineCountUntil(String::isEmpty);
  }

  private CsvLine readHeader() throws IOException {
    final String header = reader.readLine();
    final List<String> tokens = parseHeader(header);
    // The count includes the magic token, so it is one more than the feature count, matching
    // sample lines that begin with a name.
    columnCount = tokens.size();
    return new CsvLine(tokens, reader.getLineNumber());
  }

  private CsvLine readSample() throws IOException {
    final String line = reader.readLine();
    if (line == null || line.isEmpty()) {
      return null;
    }
    return new CsvLine(parseSample(line), reader.getLineNumber());
  }

  private CsvLine readSampleSlice(final int start, final int end) throws IOException {
    final String line = reader.readLine();
    if (line == null || line.isEmpty()) {
      return null;
    }
    return new CsvLine(parseSampleSlice(line, start, end), reader.getLineNumber());
  }

  private CsvLine readSampleByInd(final int[] indices) throws IOException {
    final String line = reader.readLine();
    if (line == null || line.isEmpty()) {
      return null;
    }
    return new CsvLine(parseSampleByInd(line, indices), reader.getLineNumber());
  }

  private List<String> parseHeader(final String line) throws IOException {
    if (line == null || !line.startsWith(StandardCsv.MAGIC_HEADER)) {
      throw new IOException("Unsupported csv file: missing header " + StandardCsv.MAGIC_HEADER);
    }
    final var result = new ArrayList<String>();
    result.add(StandardCsv.MAGIC_HEADER);
    // Only the text after the comma goes through the parser, so the magic text is never tokenized.
    final int firstSeparator = StandardCsv.MAGIC_HEADER.length();
    // A header of only the magic text means zero features and a column count of one.
    if (line.length() == firstSeparator) {
      return result;
    }
    if (line.charAt(firstSeparator) != StandardCsv.SEPARATOR) {
      throw new IOException("Invalid header: comma expected after " + StandardCsv.MAGIC_HEADER);
    }
    final CsvLineParser parser = CsvLineParser.withCharSeparatorAndQuoting(line.substring(firstSeparator + 1),
        reader.getLineNumber(), StandardCsv.SEPARATOR);
    String value;
    while ((value = parser.readToken()) != null) {
      result.add(value);
    }
    return result;
  }

  private List<String> parseSample(final String line) throws IOException {
    final var result = new ArrayList<String>(columnCount);
    final CsvLineParser parser = CsvLineParser.withCharSeparatorAndQuoting(line, reader.getLineNumber(), StandardCsv.SEPARATOR);
    for (int i = 0; i < columnCount; ++i) {
      final String value = parser.readToken();
      if (value == null) {
        throw CsvParseException.tooFewTokens(reader.getLineNumber(), parser.position(), columnCount, i);
      }
      result.add(value);
    }
    final int position = parser.position();
    if (parser.readToken() != null) {
      throw CsvParseException.tooManyTokens(reader.getLineNumber(), position, columnCount);
    }
    return result;
  }

  /**
   * Tokens after end-1 are not read, so unlike parseSample this does not check for surplus values.
   */
  private List<String> parseSampleSlice(final String line, final int start, final int end) throws IOException {
    final var result = new ArrayList<String>(end - start + 1);
    final CsvLineParser parser = CsvLineParser.withCharSeparatorAndQuoting(line, reader.getLineNumber(), StandardCsv.SEPARATOR);
    for (int i = 0; i < end; ++i) {
      final String value = parser.readToken();
      if (value == null) {  // Check for early termination before end
        throw CsvParseException.tooFewTokens(reader.getLineNumber(), parser.position(), columnCount, i);
      } else if (i <= 0 || i >= start) {  // keep the name and the requested range
        result.add(value);
      }
    }
    return result;
  }

  private List<String> parseSampleByInd(final String line, final int[] indices) throws IOException {
    final var result = new ArrayList<String>(indices.length + 1);  // One more for name
    // indices must be non-empty and sorted ascending: the last entry sets how far to read and
    // binarySearch relies on the order. With {0, 2}, end is 3, tokens 0 to 3 are read, and the
    // name, feature 0 and feature 2 are kept.
    final int end = indices[indices.length - 1] + 1;
    final CsvLineParser parser = CsvLineParser.withCharSeparatorAndQuoting(line, reader.getLineNumber(), StandardCsv.SEPARATOR);
    for (int i = 0; i <= end; ++i) {
      final String value = parser.readToken();
      if (value == null) {  // Check for early termination before end
        throw CsvParseException.tooFewTokens(reader.getLineNumber(), parser.position(), columnCount, i);
      } else if (i <= 0 || Arrays.binarySearch(indices, i - 1) >= 0) {
        result.add(value);
      }
    }
    return result;
  }

  @Override
  public void close() throws IOException {
    reader.close();
  }

  private final DataSource src;

  private final LineNumberReader reader;

  /**
   * Negative until the header is read; afterwards the exact token count required on each sample
   * line.
   */
  private int columnCount = -1;
}
