/*
 * Describes a writable destination as a factory of fresh output streams. Default methods add
 * buffering and UTF-8 text writers on top of newOutputStream. Static factories cover a discarding
 * sink, in-memory byte and string consumers, files and S3 objects. The in-memory and S3 variants
 * deliver their data only when the stream is closed.
 */
package com.fenrevel.library.csv.dataaccess;

import com.amazonaws.services.s3.AmazonS3;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.apache.commons.io.output.NullOutputStream;

/**
 * Provides access to objects defined by streams
 *
 */
@FunctionalInterface
public interface DataSink {
    OutputStream newOutputStream() throws IOException;

    default OutputStream newBufferedOutputStream() throws IOException {
        OutputStream os = newOutputStream();
        // An already buffered stream is returned as is, so a second buffer is not stacked on it.
        if (os instanceof BufferedOutputStream) {
            return os;
        } else {
            return new BufferedOutputStream(os);
        }
    }

    default Writer newWriter() throws IOException {
        return new OutputStreamWriter(newOutputStream(), StandardCharsets.UTF_8);
    }

    default BufferedWriter newBufferedWriter() throws IOException {
        return new BufferedWriter(newWriter());
    }

    static DataSink devNull() {
        return () -> NullOutputStream.NULL_OUTPUT_STREAM;
    }

    static DataSink writingByteArray(Consumer<byte[]> consumer) {
        return () -> new ConsumedOutputStream(consumer);
    }

    static DataSink writingString(Consumer<String> consumer) {
        // The bytes are decoded as UTF-8, the same charset newWriter uses to encode them.
        return () -> new ConsumedOutputStream(bytes -> consumer.accept(new String(bytes, StandardCharsets.UTF_8)));
    }

    static DataSink writingToPath(final Path path) {
        // With no open options, Files.newOutputStream creates the file or truncates an existing
        // one.
        return () -> Files.newOutputStream(path);
    }

    static DataSink writingToS3(final AmazonS3 s3, final String bucket, final String path) {
        // Each call opens a new stream backed by its own temporary file.
        return () -> S3OutputStream.of(s3, bucket, path);
    }
}
