/*
 * Lets callers write an S3 object as an ordinary output stream by spooling every byte to a local
 * temporary file and uploading that file on close. The static factory creates the temporary file
 * and a stream to it. The write and flush methods only delegate to that stream, so no data reaches
 * S3 before close.
 */
package com.fenrevel.library.csv.dataaccess;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class S3OutputStream extends OutputStream {


    private final AmazonS3 s3Client;
    private final String bucket;
    private final String path;
    /**
     * This stream is closed in close before the upload, so every buffered byte is on disk when the
     * file is sent.
     */
    private final OutputStream tmpOutputStream;
    private final Path tmpStorePath;

    public S3OutputStream(AmazonS3 s3Client, String bucket, String path, OutputStream tmpOutputStream, Path tmpStorePath) {
        this.s3Client = Objects.requireNonNull(s3Client);
        this.bucket = Objects.requireNonNull(bucket);
        this.path = Objects.requireNonNull(path);
        this.tmpOutputStream = Objects.requireNonNull(tmpOutputStream);
        this.tmpStorePath = Objects.requireNonNull(tmpStorePath);
    }

    @Override
    public void write(byte[] b) throws IOException {
        tmpOutputStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        tmpOutputStream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        tmpOutputStream.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            tmpOutputStream.close();
            s3Client.putObject(bucket, path, tmpStorePath.toFile());
        } finally {
            // The temporary file is removed whether the upload succeeds or throws.
            Files.deleteIfExists(tmpStorePath);
        }
    }

    @Override
    public void write(int i) throws IOException {
        tmpOutputStream.write(i);
    }

    public static S3OutputStream of(final AmazonS3 s3Client, final String bucket, final String path) throws IOException {
        // The file is created in the default temporary directory under a generated unique name.
        final Path tmpStorePath = File.createTempFile("tmp", "pres3").toPath();
        return new S3OutputStream(s3Client, bucket, path, Files.newOutputStream(tmpStorePath), tmpStorePath);
    }
}
