/*
 * Splits a line at each literal occurrence of a separator string, one token per readToken call,
 * and returns null after the last token; for example "a::b::" with "::" gives "a", "b", "" and
 * then null.
 */
package com.fenrevel.library.csv;

import java.util.Objects;

final class StringSeparatorLineParser implements CsvLineParser {

  StringSeparatorLineParser(final String line, final String separator) {
    this.line = Objects.requireNonNull(line);
    this.lineLength = line.length();
    this.separator = Objects.requireNonNull(separator);
    if (separator.isEmpty()) {
      throw new IllegalArgumentException("Empty separator not allowed. Token count would be infinite.");
    }
  }

  @Override
  public String readToken() {
    if (lineLength < offset) {
      return null;
    }
    final int match = line.indexOf(separator, offset);
    final String token;
    if (0 <= match) {
      token = line.substring(offset, match);
      offset = match + separator.length();
    } else {
      token = line.substring(offset);
      // An empty line still yields one empty token before null.
      offset = lineLength + 1;
    }
    return token;
  }

  @Override
  public int position() {
    return offset;
  }

  private final String line;

  private final int lineLength;

  private final String separator;

  private int offset = 0;
}
