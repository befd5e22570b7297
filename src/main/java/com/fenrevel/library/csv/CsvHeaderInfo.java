/*
 * Value object holding the result of a header check: a header count and two uniqueness flags. It
 * is compared, hashed and printed by all three fields.
 */
package com.fenrevel.library.csv;

import java.util.List;
import java.util.Objects;

public final class CsvHeaderInfo {

    private final int headerCount;
    private final boolean headersUnique;
    /**
     * As CsvReader sets it, true when every header after the first is distinct and non-empty.
     */
    private final boolean tailOfHeadersUnique;

    public CsvHeaderInfo(int headerCount, boolean headersUnique, boolean tailOfHeadersUnique) {
        this.headerCount = headerCount;
        this.headersUnique = headersUnique;
        this.tailOfHeadersUnique = tailOfHeadersUnique;
    }

    public int headerCount() {
        return headerCount;
    }

    public boolean headersUnique() {
        return headersUnique;
    }

    public boolean tailOfHeadersUnique() {
        return tailOfHeadersUnique;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // The pattern match also rejects null and subclasses-free mismatches, since the class is
        // final.
        if (!(o instanceof CsvHeaderInfo other)) return false;

        return (headerCount == other.headerCount)
                && (headersUnique == other.headersUnique)
                && (tailOfHeadersUnique == other.tailOfHeadersUnique);
    }

    @Override
    public int hashCode() {
        return Objects.hash(headerCount, headersUnique, tailOfHeadersUnique);
    }

    @Override
    public String toString() {
        // Prints, for example, CsvHeaderInfo[3, true, false], using the bracketed toString of
        // List.
        return getClass().getSimpleName() +
                List.of(headerCount, headersUnique, tailOfHeadersUnique);
    }
}
