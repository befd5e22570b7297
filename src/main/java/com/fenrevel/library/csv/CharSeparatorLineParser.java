/*
 * Splits one line into tokens on a single separator character. A token may be wrapped in double
 * quotes, and inside it a doubled quote stands for one literal quote. Each readToken call resumes
 * at offset and scans with a two-state machine; extractToken or extractQuotedToken then returns
 * the text and moves offset past the separator. charAt treats the end of the line as a newline, so
 * the last token ends there; once offset passes the line length, readToken returns null.
 */
package com.fenrevel.library.csv;

final class CharSeparatorLineParser implements CsvLineParser {

    /**
     * A real newline inside the line ends an unquoted token just like the virtual one past the
     * end. Inside quotes it raises an unmatched-quote error.
     */
    private static final char EOL = '\n';
    private static final char QUOTE = '"';
    private static final String QUOTE_STRING = String.valueOf(QUOTE);
    private static final String ESCAPED_QUOTE_STRING = QUOTE_STRING + QUOTE_STRING;

    private final String line;
    private final int lineNumber;
    private final int lineLength;
    private final char separator;

    /**
     * Set when the current quoted token contains a doubled quote and cleared on extraction, so the
     * replace step runs only when needed.
     */
    private boolean containsEscapeSequences;
    /**
     * Index where the next token starts: one past the separator or newline that ended the previous
     * token.
     */
    private int offset;

    CharSeparatorLineParser(String line, int lineNumber, char separator) {
        this.line = line;
        this.lineNumber = lineNumber;
        this.lineLength = line.length();
        this.separator = separator;
        // If the quote were the separator, the separator test in the UNQUOTED state would always
        // match first, and a quoted token could never start.
        if (separator == QUOTE) {
            throw new IllegalArgumentException("Quote character cannot be used as separator");
        }
    }

    @Override
    public String readToken() throws CsvParseException {
        // The strict less-than still lets offset equal the length through, so a trailing separator
        // yields one final empty token. For example, "a," gives "a", then "", then null, and an
        // empty line gives one empty token.
        if (lineLength < offset) {
            return null;
        }

        State state = State.UNQUOTED;
        int pos = offset;
        while (true) {
            char ch = charAt(pos);

            switch (state) {
                case UNQUOTED:
                    if ((ch == separator) || (ch == EOL)) {
                        return extractToken(offset, pos);
                    } else if (ch == QUOTE) {
                        // A quote opens a quoted token only as its first character. For example,
                        // ab"c throws unexpectedQuoteCharacter with position 2.
                        if (pos == offset) {
                            state = State.QUOTED;
                        } else {
                            throw CsvParseException.unexpectedQuoteCharacter(lineNumber, pos);
                        }
                    }
                    break;
                case QUOTED:
                    // Reaching the real or virtual line end while still quoted means the closing
                    // quote is missing.
                    if (ch == EOL) {
                        throw CsvParseException.unmatchedQuoteCharacter(lineNumber, pos);
                    } else if (ch == QUOTE) {
                        // An inner quote must be followed by a separator or line end, which closes
                        // the token, or by another quote, which is an escaped literal. For
                        // example, in "a""b",x the quotes at 2 and 3 are skipped as a pair by this
                        // pos++ plus the one at the loop bottom. The quote at 5 closes the token
                        // because index 6 is a comma, and the result is a"b.
                        char lookAhead = charAt(pos + 1);
                        if ((lookAhead == separator) || (lookAhead == EOL)) {
                            // pos + 1 is the index of the separator, so the extractor can drop
                            // both quotes and set offset just past it.
                            return extractQuotedToken(offset, pos + 1);
                        } else if (lookAhead == QUOTE) {
                            containsEscapeSequences = true;
                            pos++;
                        } else {
                            // Any other character after an inner quote, as in "a"b, is rejected.
                            throw CsvParseException.unescapedQuoteCharacter(lineNumber, pos);
                        }
                    }
                    break;
            }

            pos++;
        }
    }

    @Override
    public int position() {
        // Reports the index of the separator that ended the last token, or 0 before any token is
        // read; after the final token it equals the line length.
        return (offset == 0) ? 0 : (offset - 1);
    }

    private char charAt(int pos) {
        // Returning EOL past the end removes any bounds check from the scan and makes the
        // lookahead at the last character safe.
        return (pos < lineLength) ? line.charAt(pos) : EOL;
    }

    private String extractToken(int start, int end) {
        String token = line.substring(start, end);
        offset = end + 1;

        return token;
    }

    private String extractQuotedToken(int start, int end) {
        // start and end - 1 are the opening and closing quotes, so both are dropped before the
        // optional unescaping.
        String token = line.substring(start + 1, end - 1);
        if (containsEscapeSequences) {
            containsEscapeSequences = false;
            token = token.replace(ESCAPED_QUOTE_STRING, QUOTE_STRING);
        }

        offset = end + 1;

        return token;
    }

    private enum State {
        UNQUOTED, QUOTED
    }
}
