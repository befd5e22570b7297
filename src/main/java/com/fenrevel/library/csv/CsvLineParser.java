/*
 * Factories for the line parsers and the contract they share: readToken yields successive tokens
 * and position reports where parsing stands.
 */
package com.fenrevel.library.csv;

import java.util.regex.Pattern;

interface CsvLineParser {

    /**
     * Builds the quote-aware parser, which throws IllegalArgumentException when the separator is a
     * double quote.
     */
    static CsvLineParser withCharSeparatorAndQuoting(String line, int lineNumber, char separator) {
        return new CharSeparatorLineParser(line, lineNumber, separator);
    }

    static CsvLineParser withStringSeparator(String line, int lineNumber, String separator) {
        return new StringSeparatorLineParser(line, separator);
    }

    static CsvLineParser withRegexpSeparator(String line, int lineNumber, Pattern separator) {
        return new RegexpSeparatorLineParser(line, lineNumber, separator);
    }

    /**
     * In the char-separator implementation, null marks that the line is exhausted.
     */
    String readToken() throws CsvParseException;

    int position();

}
