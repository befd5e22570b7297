/*
 * Exercises each DataSource and DataSink factory, and the DataNavigator stores, by writing text
 * through a sink's buffered writer and reading it back through the matching source. It covers a
 * file in a temp directory, strings and byte arrays in memory, a classpath resource, a sink that
 * discards its input, and an S3 bucket held by InMemoryS3, which is checked after the CSV writer
 * closes.
 */
package com.fenrevel.library.csv.dataaccess;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.csv.StandardCsv;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSourceSinkTest {

  @TempDir
  Path dir;

  /**
   * Closing the writer in try-with-resources flushes the buffered text into the sink before the
   * caller reads it back.
   */
  private static void write(DataSink sink, String text) throws Exception {
    try (Writer writer = sink.newBufferedWriter()) {
      writer.write(text);
    }
  }

  @Test
  void sourcesAndSinksCarryTheBytes() throws Exception {
    Path file = dir.resolve("a.txt");
    // The é checks that a non-ASCII character survives the round trip, and the empty middle line
    // checks line counting.
    write(DataSink.writingToPath(file), "é1\n\nthree\n");
    DataSource fromPath = DataSource.readingFromPath(file);
    assertEquals("é1\n\nthree\n", fromPath.readString());
    // The empty second line stops the count at 2, its own position. A predicate that never matches
    // counts all 3 lines, and the trailing newline adds no fourth.
    assertEquals(2, fromPath.lineCountUntil(String::isEmpty));
    assertEquals(3, fromPath.lineCountUntil(s -> false));

    byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i', '\n', 'x'};
    DataSource bytes = DataSource.readingBytes(bom);
    assertEquals("hi", bytes.firstLine());
    assertEquals("\uFEFFhi\nx", bytes.readString());
    assertEquals("hi", DataSource.readingString("hi\nx").firstLine());
    assertEquals("app.version: 1.0.0",
        DataSource.readingFromResource(getClass().getClassLoader(), "application.yml").firstLine());

    AtomicReference<byte[]> got = new AtomicReference<>();
    write(DataSink.writingByteArray(got::set), "ü");
    assertArrayEquals("ü".getBytes(StandardCharsets.UTF_8), got.get());
    // devNull takes the write and discards it; the test only checks that nothing is thrown.
    write(DataSink.devNull(), "lost");
  }

  @Test
  void navigatorsResolveAndOpenTheirStores() throws Exception {
    // A navigator for x.csv inside the temp dir; its sink writes straight to disk, as
    // Files.readString confirms.
    DataNavigator onDisk = DataNavigator.locatedAt(dir).resolve("x.csv");
    write(onDisk.sink(), "disk");
    assertEquals("disk", Files.readString(dir.resolve("x.csv")));
    // Going to sibling y.csv and back again lands on the same file.
    assertEquals("disk", onDisk.resolveSibling("y.csv").resolveSibling("x.csv").source().readString());

    // The in-memory store keeps text under its path, so a second resolve of a.csv reads what the
    // first one wrote. location() reports the relative path m/a.csv.
    DataNavigator memory = DataNavigator.inMemory().resolve("m");
    write(memory.resolve("a.csv").sink(), "mem");
    assertEquals("mem", memory.resolve("a.csv").source().readString());
    assertEquals(Path.of("m", "a.csv"), memory.resolve("a.csv").location());

    // The sibling of base x is the resource application.yml at the classpath root. The resource
    // can be read, but asking for its sink throws.
    DataNavigator cp = DataNavigator.onClasspath(getClass().getClassLoader(), Path.of("x")).resolveSibling("application.yml");
    assertEquals("app.version: 1.0.0", cp.source().firstLine());
    assertThrows(UnsupportedOperationException.class, cp::sink);
  }

  @Test
  void s3SinkUploadsOnCloseAndSourceReadsItBack() throws Exception {
    InMemoryS3 s3 = new InMemoryS3();
    try (CsvWriter writer = StandardCsv.newWriter(DataSink.writingToS3(s3, "bucket", "data/t.csv"))) {
      writer.writeHeader("a").writeSample("s1", 2.5);
    }
    assertEquals("gr.solnomex-1,a\ns1,2.5\n", new String(s3.objects.get("bucket/data/t.csv"), StandardCharsets.UTF_8));
    try (CsvReader reader = CsvReader.from(DataSource.readingS3Path(s3, "bucket", "data/t.csv"))) {
      reader.readLine();
      assertEquals(List.of("s1", "2.5"), reader.readLine().list());
    }
  }
}
