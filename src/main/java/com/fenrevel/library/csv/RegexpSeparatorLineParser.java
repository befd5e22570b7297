/*
 * Splits one line into tokens at each match of a separator pattern, moving an offset past every
 * match and returning the remainder once no match is left; after that readToken returns null.
 */
package com.fenrevel.library.csv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RegexpSeparatorLineParser implements CsvLineParser {

  RegexpSeparatorLineParser(final String line, final int lineNumber, final Pattern separator) {
    this.line = line;
    this.lineNumber = lineNumber;
    this.lineLength = line.length();
    this.matcher = separator.matcher(line);
  }

  @Override
  public String readToken() throws CsvParseException {
    if (lineLength < offset) {
      return null;
    }
    final String token;
    if (matcher.find()) {
      // A zero-width match is reported as a parse error at its position.
      if (matcher.start() == matcher.end()) {
        throw CsvParseException.tooManyTokens(lineNumber, matcher.start());
      }
      token = line.substring(offset, matcher.start());
      offset = matcher.end();
    } else {
      token = line.substring(offset);
      // Moving past the end marks the line as consumed, so a trailing separator still yields a
      // final empty token.
      offset = lineLength + 1;
    }
    return token;
  }

  @Override
  public int position() {
    return offset;
  }

  private final String line;

  private final int lineNumber;

  private final int lineLength;

  private final Matcher matcher;

  private int offset = 0;
}
