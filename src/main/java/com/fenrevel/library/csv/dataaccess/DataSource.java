/*
 * Describes a readable origin as a factory of fresh input streams, so each helper opens, uses and
 * closes its own stream and can be called repeatedly. Text access goes through newReader, which
 * drops a leading UTF-8 byte order mark and then decodes UTF-8. The byte helpers read the raw
 * stream. Static factories wrap strings, byte arrays, class path resources, files and S3 objects.
 */
package com.fenrevel.library.csv.dataaccess;

import com.amazonaws.services.s3.AmazonS3;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Provides access to objects defined by streams
 *
 */
@FunctionalInterface
public interface DataSource {

    InputStream newInputStream() throws IOException;

    default InputStream newBufferedInputStream() throws IOException {
        final InputStream is = newInputStream();
        // An already buffered stream is passed through unchanged, so it is not wrapped twice.
        if (is instanceof BufferedInputStream) {
            return is;
        } else {
            return new BufferedInputStream(is);
        }
    }

    default Reader newReader() throws IOException {
        return new InputStreamReader(ByteOrderMarkUtil.utf8BomSkippingInputStream(newInputStream()), StandardCharsets.UTF_8);
    }

    default BufferedReader newBufferedReader() throws IOException {
        return new BufferedReader(newReader());
    }

    default LineNumberReader newLineNumberReader() throws IOException {
        return new LineNumberReader(newReader());
    }

    default byte[] readBytes() throws IOException {
        try (InputStream is = newBufferedInputStream()) {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Unlike newReader, this path keeps the bytes as stored, so a leading byte order mark
            // stays in the result and in readString.
            is.transferTo(os);
            return os.toByteArray();
        }
    }

    default String readString() throws IOException {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    static DataSource readingString(final String content) {
        // The string is encoded once, here, and every stream opened later reads that same array.
        return readingBytes(content.getBytes(StandardCharsets.UTF_8));
    }

    static DataSource readingBytes(final byte[] content) {
        return () -> new ByteArrayInputStream(content);
    }

    /**
     * @param resourceName classpath resource path, e.g. "foo/bar.txt"
     */
    static DataSource readingFromResource(final ClassLoader classLoader, final String resourceName) {
        return () -> classLoader.getResourceAsStream(resourceName);
    }

    static DataSource readingFromPath(final Path path) {
        return () -> Files.newInputStream(path);
    }

    static DataSource readingS3Path(final AmazonS3 s3, final String bucket, final String key) {
        // Each call issues a new getObject request for the bucket and key.
        return () -> s3.getObject(bucket, key).getObjectContent();
    }

    /**
     * counts lines, stops when pred is satisfied and returns the line number.
     * If pred is never satisfied then returns the total number of lines read
     */
    default int lineCountUntil(Predicate<String> pred) throws IOException {
        try (LineNumberReader reader = newLineNumberReader()) {
            String line;
            // Each readLine advances the line number before the predicate runs, so the matching
            // line is counted. For lines a, b and c, a predicate matching b gives 2, a predicate
            // matching nothing gives 3, and an empty source gives 0.
            while ((line = reader.readLine()) != null && !pred.test(line)) {
            }
            return reader.getLineNumber();
        }
    }

    default String firstLine() throws IOException {
        try (BufferedReader reader = newBufferedReader()) {
            // Returns null when the source holds no lines.
            return reader.readLine();
        }
    }
}
