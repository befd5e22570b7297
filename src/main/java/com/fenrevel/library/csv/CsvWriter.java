/*
 * A writing contract built on one writeHeader, which takes any Iterable plus a name mapper, and
 * one writeSample, which takes a sample name and values. The default overloads adapt arrays and
 * varargs to these two and return the writer for chaining.
 */
package com.fenrevel.library.csv;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.Function;

public interface CsvWriter extends AutoCloseable {

    <F> CsvWriter writeHeader(Iterable<F> features, Function<? super F, String> nameMapper) throws IOException;

    default <F> CsvWriter writeHeader(F[] features, Function<? super F, String> nameMapper) throws IOException {
        return writeHeader(Arrays.asList(features), nameMapper);
    }

    default CsvWriter writeHeader(Iterable<String> features) throws IOException {
        // The identity mapper writes string features exactly as given.
        return writeHeader(features, (s) -> s);
    }

    default CsvWriter writeHeader(String... features) throws IOException {
        return writeHeader(Arrays.asList(features), (s) -> s);
    }

    CsvWriter writeSample(String sample, Iterable<?> values) throws IOException;

    /**
     * Varargs are wrapped with Arrays.asList, so a null element stays a null value; passing a
     * single Object[] supplies its elements as the values.
     */
    default CsvWriter writeSample(String sample, Object... values) throws IOException {
        return writeSample(sample, Arrays.asList(values));
    }

    @Override
    void close() throws IOException;

}
