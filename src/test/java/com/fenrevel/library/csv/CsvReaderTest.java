/*
 * Checks CsvReader, the layout guessers and StandardCsv against small texts built with
 * DataSource.readingString and captured with DataSink.writingString. STANDARD gives a
 * StandardCsvReader even when ";" is passed as the separator, while the lax cases give a
 * LaxCsvReader using the separator they pass. Each reader is read line by line and closed by
 * try-with-resources. The writer and normalize checks share one AtomicReference, so each call
 * replaces the text the previous one left there.
 */
package com.fenrevel.library.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class CsvReaderTest {

  /**
   * Comma-separated text in the standard form: the fixed first header cell, three features and
   * three samples. The quoted "5,5" of s2 is a single cell holding a comma, so every line has four
   * cells.
   */
  private static final String STANDARD = "gr.solnomex-1,a,b,c\ns1,1,2,3\ns2,4,\"5,5\",6\ns3,7,8,9\n";

  /**
   * Returns the next line's cells; because readLine returns null at end of input, calling this
   * there would throw a NullPointerException.
   */
  private static List<String> line(CsvReader reader) throws Exception {
    return reader.readLine().list();
  }

  @Test
  void readsStandardAndLaxFiles() throws Exception {
    try (CsvReader reader = CsvReader.from(DataSource.readingString(STANDARD), ";")) {
      assertInstanceOf(StandardCsvReader.class, reader);
      assertEquals(List.of("gr.solnomex-1", "a", "b", "c"), line(reader));
      // readSlice(1, 3) keeps the sample name and then columns 1 and 2 counted after it, with the
      // end excluded: s1,1,2,3 gives s1,2,3.
      assertEquals(List.of("s1", "2", "3"), reader.readSlice(1, 3).list());
      // readByInd counts indices after the name too: index 0 of s2 is 4 and index 2 is 6, which
      // skips the quoted 5,5.
      assertEquals(List.of("s2", "4", "6"), reader.readByInd(new int[]{0, 2}).list());
      assertEquals(List.of("s3", "7", "8", "9"), line(reader));
      assertNull(reader.readLine());
      // The header counts as a line: one header and three samples make 4.
      assertEquals(4, reader.lineCount());
    }
    // Each case pairs a separator with text that has no standard header. With "\\s+", any run of
    // spaces or tabs splits cells. The ";" case strips quotes from "2;3", while with "::" or
    // whitespace a bare ";" stays inside its cell.
    String[][] laxCases = {{";", "id;x;y\ns1;1;\"2;3\"\n"}, {"::", "id::x::y\ns1::1::2;3\n"},
        {"\\s+", "id  x\ty\ns1 1   2;3\n"}};
    for (String[] c : laxCases) {
      try (CsvReader reader = CsvReader.from(DataSource.readingString(c[1]), c[0])) {
        assertInstanceOf(LaxCsvReader.class, reader);
        assertEquals(List.of("id", "x", "y"), line(reader), c[0]);
        assertEquals(List.of("s1", "1", "2;3"), line(reader), c[0]);
        assertEquals(2, reader.lineCount());
      }
    }
  }

  @Test
  void laxSliceSplitsWithTheReadersSeparator() throws Exception {
    // The lax readSlice must split on the reader's own ";" separator; with slice 1 to 3, s1;1;2;3
    // gives s1,2,3 as in the standard case.
    try (CsvReader reader = CsvReader.from(DataSource.readingString("id;a;b;c\ns1;1;2;3\n"), ";")) {
      reader.readLine();
      assertEquals(List.of("s1", "2", "3"), reader.readSlice(1, 3).list());
    }
  }

  @Test
  void guessesTheLayout() throws Exception {
    DataSource semi = DataSource.readingString("id;a;b\ns1;1;2\ns2;3;4\ns2;5;6\n");
    // Every line has two ";" and no ",", so ";" wins.
    assertEquals(";", CsvReader.mostLikelySeparator(semi));
    assertEquals(",", CsvReader.mostLikelySeparator(DataSource.readingString(STANDARD)));
    // four lines; s2 is repeated, so neither the names nor the tail are unique
    assertEquals(new CsvHeaderInfo(4, false, false), CsvReader.lineInfo(semi, ";"));
    // STANDARD has four lines and no repeated names, so both uniqueness flags are true.
    assertEquals(new CsvHeaderInfo(4, true, true), CsvReader.lineInfo(DataSource.readingString(STANDARD), ","));
    // blank corner cell: the tail x,y is unique, the whole header is not
    assertEquals(new CsvHeaderInfo(3, false, true), CsvReader.columnInfo(DataSource.readingString(",x,y\n"), ","));
  }

  @Test
  void writesAndNormalizesToTheStandardForm() throws Exception {
    // The sink passes the written text to out::set, so out always holds the latest output.
    AtomicReference<String> out = new AtomicReference<>();
    try (CsvWriter writer = StandardCsv.newWriter(DataSink.writingString(out::set))) {
      // writeSample trims each value and quotes where needed: " x\"y " becomes "x""y" with the
      // inner quote doubled, and "2,5" is quoted because it holds a comma. A List gives the same
      // cells as varargs.
      writer.writeHeader("a", "b").writeSample("s1", 1, " x\"y ").writeSample("s2", List.of("2,5", 3));
    }
    assertEquals("gr.solnomex-1,a,b\ns1,1,\"x\"\"y\"\ns2,\"2,5\",3\n", out.get());

    // The first flag reads samples in rows; the output swaps the "id" corner for the standard
    // header cell and uses "," throughout.
    StandardCsv.normalize(DataSource.readingString("id;a;b\ns1;1;2\ns2;3;4\n"), DataSink.writingString(out::set),
        new LaxCsvFormat(";", true, true, true));
    assertEquals("gr.solnomex-1,a,b\ns1,1,2\ns2,3,4\n", out.get());
    // With both later flags false the text is read as bare values, so features and samples get
    // generated names counted from zero.
    StandardCsv.normalize(DataSource.readingString("1;2\n3;4\n"), DataSink.writingString(out::set),
        new LaxCsvFormat(";", true, false, false));
    assertEquals("gr.solnomex-1,feature0,feature1\nsample0,1,2\nsample1,3,4\n", out.get());
    // samples in columns: one line per feature, transposed on output
    StandardCsv.normalize(DataSource.readingString("id|s1|s2\na|1|3\nb|2|4\n"), DataSink.writingString(out::set),
        new LaxCsvFormat("|", false, true, true));
    // Line a holds s1=1 and s2=3, so after transposing, sample s1 reads 1,2.
    assertEquals("gr.solnomex-1,a,b\ns1,1,2\ns2,3,4\n", out.get());
    // an empty source gives a header with no features, either way round
    for (boolean samplesInRows : new boolean[]{true, false}) {
      StandardCsv.normalize(DataSource.readingString(""), DataSink.writingString(out::set),
          new LaxCsvFormat(";", samplesInRows, true, true));
      assertEquals("gr.solnomex-1\n", out.get());
    }
  }
}
