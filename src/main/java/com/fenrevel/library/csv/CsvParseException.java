/*
 * An IOException that carries a machine-readable error code, a line, a position and an extra
 * payload beside the text message. Callers can therefore tell parse failures apart without reading
 * the message. Each static factory builds one kind of failure with a fixed message format and code
 * constant. sameInformationAs compares two exceptions by these fields alone.
 */
package com.fenrevel.library.csv;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import static java.lang.String.format;

public final class CsvParseException extends IOException {

    /**
     * These codes are what the code field holds and what sameInformationAs matches on.
     */
    private static final String UNEXPECTED_QUOTE_CHARACTER = "UnexpectedQuoteCharacter";
    private static final String UNESCAPED_QUOTE_CHARACTER = "UnescapedQuoteCharacter";
    private static final String UNMATCHED_QUOTE_CHARACTER = "UnmatchedQuoteCharacter";
    private static final String TOO_MANY_TOKENS = "TooManyTokens";
    private static final String TOO_FEW_TOKENS = "TooFewTokens";

    /**
     * In CharSeparatorLineParser, position is the index within the line of the offending character
     * or line end.
     */
    public static CsvParseException unmatchedQuoteCharacter(int lineNumber, int position) {
        return new CsvParseException(
                format("Unmatched quote character on line %d, position %d", lineNumber, position),
                UNMATCHED_QUOTE_CHARACTER,
                lineNumber,
                position,
                Map.of()
        );
    }

    public static CsvParseException unescapedQuoteCharacter(int lineNumber, int position) {
        return new CsvParseException(
                format("Unescaped quote character on line %d, position %d", lineNumber, position),
                UNESCAPED_QUOTE_CHARACTER,
                lineNumber,
                position,
                Map.of()
        );
    }

    public static CsvParseException unexpectedQuoteCharacter(int lineNumber, int position) {
        return new CsvParseException(
                format("Unexpected quote character on line %d, position %d", lineNumber, position),
                UNEXPECTED_QUOTE_CHARACTER,
                lineNumber,
                position,
                Map.of()
        );
    }

    /**
     * The payload keeps both counts; for example, expected 3 and actual 2 gives the payload
     * {expected=3, actual=2} besides the message.
     */
    public static CsvParseException tooFewTokens(int lineNumber, int position, int expectedTokenCount, int actualTokenCount) {
        return new CsvParseException(
                format("Too few tokens on line %d, position %d: expected %d, was %d", lineNumber, position, expectedTokenCount, actualTokenCount),
                TOO_FEW_TOKENS,
                lineNumber,
                position,
                Map.of("expected", expectedTokenCount, "actual", actualTokenCount)
        );
    }

    /**
     * Only the expected count goes into the payload, since no actual count is passed.
     */
    public static CsvParseException tooManyTokens(int lineNumber, int position, int expectedTokenCount) {
        return new CsvParseException(
                format("Too many tokens on line %d, position %d: expected %d tokens", lineNumber, position, expectedTokenCount),
                TOO_MANY_TOKENS,
                lineNumber,
                position,
                Map.of("expected", expectedTokenCount)
        );
    }

    /**
     * Same code as the overload above but with an empty payload, so the two never count as
     * sameInformationAs each other, even at equal line and position.
     */
    public static CsvParseException tooManyTokens(int lineNumber, int position) {
        return new CsvParseException(
                format("Too many tokens on line %d, position %d", lineNumber, position),
                TOO_MANY_TOKENS,
                lineNumber,
                position,
                Map.of()
        );
    }

    /**
     * Public final fields let handlers branch on code and read line, position and payload
     * directly.
     */
    public final String code;
    public final int line;
    public final int position;
    public final Map<String, Object> payload;

    public CsvParseException(String message, String code, int line, int position, Map<String, Object> payload) {
        super(message);
        // A null code is rejected with NullPointerException.
        this.code = Objects.requireNonNull(code);
        this.line = line;
        this.position = position;
        // Map.copyOf takes an immutable snapshot, so later changes to the caller's map do not
        // reach the exception; null keys or values are rejected.
        this.payload = Map.copyOf(payload);
    }

    /**
     * Compares everything except the message text, cause and stack trace; other must not be null.
     */
    public boolean sameInformationAs(CsvParseException other) {
        return code.equals(other.code)
                && line == other.line
                && position == other.position
                && payload.equals(other.payload);
    }
}
