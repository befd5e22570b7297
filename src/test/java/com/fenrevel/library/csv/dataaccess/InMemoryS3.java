/*
 * Objects live in a public HashMap keyed by bucket + "/" + key, so a test can look at uploaded
 * bytes directly, as DataSourceSinkTest does with bucket/data/t.csv. putObject copies a file's
 * whole content into that map, and getObject wraps the stored array in a new stream on each call.
 * Every other AmazonS3 call behaves as AbstractAmazonS3 defines it.
 */
package com.fenrevel.library.csv.dataaccess;

import com.amazonaws.services.s3.AbstractAmazonS3;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * An AmazonS3 for tests that keeps objects in a map, with only the calls DataSource.readingS3Path
 * and S3OutputStream make.
 */
public class InMemoryS3 extends AbstractAmazonS3 {

  /**
   * A second put to the same bucket and key replaces the earlier bytes.
   */
  public final Map<String, byte[]> objects = new HashMap<>();

  @Override
  public PutObjectResult putObject(String bucket, String key, File file) {
    try {
      // The file is read at call time, so later changes to it are not seen.
      objects.put(bucket + "/" + key, Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return new PutObjectResult();
  }

  @Override
  public S3Object getObject(String bucket, String key) {
    byte[] bytes = objects.get(bucket + "/" + key);
    // A missing key throws AmazonS3Exception rather than returning null.
    if (bytes == null) {
      throw new AmazonS3Exception("The specified key does not exist: " + key);
    }
    S3Object object = new S3Object();
    object.setBucketName(bucket);
    object.setKey(key);
    // A fresh ByteArrayInputStream on each call lets the same object be read more than once.
    object.setObjectContent(new ByteArrayInputStream(bytes));
    return object;
  }
}
