/*
 * Reads delimited text line by line from a data source, splitting each line with a parser that the
 * constructor picks once from the form of the separator. The first call to readLine records how
 * many tokens the first line has, and every later full line must have exactly that many tokens or
 * a parse exception is thrown. readSlice reads the next line but keeps only its first token plus a
 * range, and it is refused until the first line has been read. An empty line ends reading just as
 * end of input does.
 */
package com.fenrevel.library.csv;

import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

final class LaxCsvReader implements CsvReader {

  /**
   * Separators containing any of these characters are compiled as regular expressions; other
   * multi-character separators are matched literally.
   */
  private static final Pattern IS_REGEXP_PATTERN = Pattern.compile("[+.*|{\\[\\\\]");

  static CsvReader of(final DataSource src, final String separator) throws IOException {
    return new LaxCsvReader(src, separator);
  }

  private LaxCsvReader(final DataSource src, final String separator) throws IOException {
    this.src = Objects.requireNonNull(src);
    if (separator.isEmpty()) {
      throw new IllegalArgumentException("Empty separator not supported");
    }
    // A single non-quote character gets the quote-aware character parser; a lone quote character
    // fails the regex check and falls through to the literal string parser.
    if (separator.length() == 1 && separator.charAt(0) != '"') {
      parserSupplier = (line, lineNumber) -> CsvLineParser.withCharSeparatorAndQuoting(line, lineNumber, separator.charAt(0));
    } else if (IS_REGEXP_PATTERN.matcher(separator).find()) {
      final Pattern pattern = Pattern.compile(separator);
      parserSupplier = (line, lineNumber) -> CsvLineParser.withRegexpSeparator(line, lineNumber, pattern);
    } else {
      parserSupplier = (line, lineNumber) -> CsvLineParser.withStringSeparator(line, lineNumber, separator);
    }
    reader = src.newLineNumberReader();
  }

  @Override
  public CsvLine readLine() throws IOException, CsvParseException {
    final String line = reader.readLine();
    // An empty line is returned as null like end of input, so nothing after a blank line is read
    // by this method.
    if (line == null || line.isEmpty()) {
      return null;
    } else if (columnCount < 0) {
      return readFirstLine(line);
    } else {
      return readSubsequentLine(line);
    }
  }

  /**
   * Reads tokens 0 to end-1 and keeps token 0 plus the tokens from start onward; a line with fewer
   * than end tokens throws, while tokens past end are never read.
   */
  private List<String> parseRowSlice(final String line, final int start, final int end) throws IOException {
    final var result = new ArrayList<String>(columnCount);
    final CsvLineParser parser = parserSupplier.parserOf(line, reader.getLineNumber());
    for (int i = 0; i < end; ++i) {
      // Check for early termination before end
      final String value = parser.readToken();
      if (value == null) {
        throw CsvParseException.tooFewTokens(reader.getLineNumber(), parser.position(), columnCount, i);
      } else if (i <= 0 || i >= start) {
        result.add(value);
      }
    }
    return result;
  }

  private CsvLine readRowSlice(final int start, final int end) throws IOException {
    final String line = reader.readLine();
    if (line == null || line.isEmpty()) {
      return null;
    }
    return new CsvLine(parseRowSlice(line, start, end), reader.getLineNumber());
  }

  @Override
  public CsvLine readSlice(final int start, final int end) throws IOException {
    if (columnCount < 0) {  // First line is not a row
      throw new IllegalArgumentException("Cannot read first line as slice");
    }
    // Shifts both bounds by one because token 0 is always kept; for example readSlice(0, 2) keeps
    // token 0 and tokens 1 and 2.
    return readRowSlice(start + 1, end + 1);
  }

  @Override
  public CsvLine readByInd(final int[] indices) throws IOException {
    throw new UnsupportedOperationException();
  }

  @Override
  public int lineCount() throws IOException {
    return this.src.lineCountUntil(String::isEmpty);
  }

  private CsvLine readFirstLine(final String line) throws CsvParseException {
    final CsvLineParser parser = parserSupplier.parserOf(line, reader.getLineNumber());
    final List<String> columns = new ArrayList<>();
    while (true) {
      final String value = parser.readToken();
      if (value == null) {
        break;
      }
      columns.add(value);
    }
    // Sets the width that readSubsequentLine enforces; it stays fixed for the life of the reader.
    columnCount = columns.size();
    return new CsvLine(columns, reader.getLineNumber());
  }

  private CsvLine readSubsequentLine(final String line) throws CsvParseException {
    final CsvLineParser parser = parserSupplier.parserOf(line, reader.getLineNumber());
    final var result = new ArrayList<String>(columnCount);
    for (int i = 0; i < columnCount; ++i) {
      final String value = parser.readToken();
      if (value != null) {
        result.add(value);
      } else {
        throw CsvParseException.tooFewTokens(reader.getLineNumber(), parser.position(), columnCount, i);
      }
    }
    // The position is taken before the extra read so the error points where the surplus token
    // starts.
    final int position = parser.position();
    if (parser.readToken() != null) {
      throw CsvParseException.tooManyTokens(reader.getLineNumber(), position, columnCount);
    }
    return new CsvLine(result, reader.getLineNumber());
  }

  @Override
  public void close() throws IOException {
    reader.close();
  }

  interface ParserSupplier {
    CsvLineParser parserOf(String line, int lineNumber);
  }

  private final DataSource src;

  private final LineNumberReader reader;

  private final ParserSupplier parserSupplier;

  /**
   * Negative until the first line is read; readLine and readSlice branch on this.
   */
  private int columnCount = -1;
}
