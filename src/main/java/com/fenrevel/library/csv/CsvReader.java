/*
 * A reading contract for CSV sources plus static helpers that choose a reader, guess a separator
 * and summarise headers. from uses StandardCsv's reader when StandardCsv.isStandard accepts the
 * source, and otherwise a LaxCsvReader with the given separator. The other helpers open the same
 * DataSource again for each pass and close every reader through try-with-resources.
 */
package com.fenrevel.library.csv;

import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public interface CsvReader extends AutoCloseable {

    /**
     * The helpers below treat a null result as the end of input.
     */
    CsvLine readLine() throws IOException;

    CsvLine readSlice(int upTo, int colCount) throws IOException;

    CsvLine readByInd(int[] indices) throws IOException;

    /**
     * mostLikelySeparator tries these candidates in this order. On a tie the earlier one wins, and
     * the comma is the fallback.
     */
    List<String> COMMON_SEPARATORS = List.of(",", ";", ":", "|", " ", "\t");

    static CsvReader from(DataSource src) throws IOException {
        // The comma reaches LaxCsvReader only when the source is not standard.
        return from(src, String.valueOf(','));
    }

    static CsvReader from(DataSource src, String separator) throws IOException {
        if (StandardCsv.isStandard(src))
            return StandardCsv.newReader(src);
        else
            return LaxCsvReader.of(src, separator);
    }

    static String mostLikelySeparator(DataSource src) throws IOException {

        if (StandardCsv.isStandard(src)) {
            return String.valueOf(StandardCsv.SEPARATOR);
        } else {
            // Starting the column count at 1 means a candidate must split the first line into at
            // least two columns to displace the comma default.
            var bestCandidate = COMMON_SEPARATORS.get(0);
            var bestCandidateValidLineCount = 0;
            var bestCandidateColumnCount = 1;

            for (String separator : COMMON_SEPARATORS) {
                int columnCount=0,validLineCount=0, failedLineCount=0;
                // An IOException while opening the reader or reading the first line is swallowed,
                // and the candidate is still ranked with whatever counts it reached.
                try (var reader = LaxCsvReader.of(src, separator)) {
                    var firstLine = reader.readLine();

                    if (firstLine == null) {
                        // This continue, like the one for a single column, still closes the reader
                        // but skips the ranking below, so that separator cannot be chosen.
                        continue;
                    }
                    columnCount = firstLine.size();
                    if (columnCount == 1) { // the separator did not actually split the header into columns
                        continue;
                    }

                    // Samples at most 20 lines after the first, counting both parsed and failed
                    // ones. For example, 15 good lines and 5 failed lines stop the loop with
                    // validLineCount 15.
                    while (validLineCount + failedLineCount < 20) {
                        try {
                            var line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            validLineCount++;
                        } catch (IOException ignored) {
                            failedLineCount++;
                        }
                    }
                } catch (IOException ignored) {
                }

                // Ranks by valid line count first and column count second. For example, ';' with
                // 20 valid lines and 4 columns beats ',' with 20 valid lines and 2 columns.
                if (bestCandidateValidLineCount < validLineCount
                        || bestCandidateValidLineCount == validLineCount && bestCandidateColumnCount < columnCount) {
                    bestCandidate = separator;
                    bestCandidateValidLineCount = validLineCount;
                    bestCandidateColumnCount = columnCount;
                }
            }

            return bestCandidate;
        }
    }

    /**
     * Treats the first token of each line as a row header, counts all lines, and checks whether
     * those headers are distinct.
     */
    static CsvHeaderInfo lineInfo(DataSource src, String separator) throws IOException {
        var restOfHeaders = new HashSet<String>();
        String firstHeader;
        int lineCount = 0;
        try (var reader = CsvReader.from(src, separator)) {
            // Requires a source with at least one line, since the first result is used without a
            // null check.
            var line = reader.readLine();

            firstHeader = line.head();
            lineCount++;
            while ((line = reader.readLine()) != null) {
                restOfHeaders.add(line.head());
                lineCount++;
            }
        }

        // Empty headers are dropped, so an empty tail header breaks tail uniqueness. For example,
        // 4 lines whose tail heads are a, b and "" leave a set of size 2 against 3, which gives
        // false.
        restOfHeaders.remove("");
        var tailOfHeadersUnique = restOfHeaders.size() == lineCount - 1;
        // The first header must also be non-blank and absent from the tail. Only it is tested with
        // isBlank, so a whitespace-only first header counts as missing.
        var headersUnique = tailOfHeadersUnique && !firstHeader.isBlank() && !restOfHeaders.contains(firstHeader);
        return new CsvHeaderInfo(lineCount, headersUnique, tailOfHeadersUnique);
    }

    /**
     * Reads only the first line and checks its tokens, taken as column headers, for duplicates and
     * empty names; the source must not be empty.
     */
    static CsvHeaderInfo columnInfo(DataSource src, String separator) throws IOException {

        try (var reader = CsvReader.from(src, separator)) {
            var firstLine = reader.readLine();
            var count = firstLine.size();
            var all = new HashSet<>(firstLine.list());
            var tail = new HashSet<>(firstLine.tail());

            all.remove("");
            tail.remove("");
            // For example, the tokens "", a, b give all = {a, b}, of size 2 against 3, so
            // headersUnique is false. The tail {a, b} matches 2, so tailOfHeadersUnique is true.
            return new CsvHeaderInfo(count, all.size() == count, tail.size() == count - 1);
        }
    }

    int lineCount() throws IOException;

    @Override
    void close() throws IOException;

}
