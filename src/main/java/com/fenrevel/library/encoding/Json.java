/*
 * Serializes and parses JSON through one ObjectMapper configured once, with an ObjectReader and
 * ObjectWriter built from it and shared by every method. The methods differ mainly in source or
 * target (string, file, stream, reader, tree) and in failure handling. The read and write methods
 * propagate IOException, while the OrThrow readers and writeAsString wrap failures in
 * JsonException. By contrast, writeAsStringOrNull returns null, and writeAsStringOrThrow throws
 * IllegalArgumentException carrying only the message.
 */
package com.fenrevel.library.encoding;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fenrevel.library.encoding.exceptions.JsonException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public final class Json {
  /**
   * JavaTimeModule handles java.time types, which are written as ISO strings rather than numeric
   * timestamps; classes with no serializable properties become {} instead of failing, and the
   * parser accepts NaN and Infinity tokens.
   */
  private final static ObjectMapper MAPPER = new ObjectMapper()
    .registerModule(new JavaTimeModule())
    .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
    .enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature());
  /**
   * ObjectReader and ObjectWriter are immutable and thread-safe, so they are shared as constants;
   * they capture the mapper's configuration when created, so later changes made through mapper()
   * do not reach them.
   */
  private final static ObjectReader READER = MAPPER.reader();
  private final static ObjectWriter WRITER = MAPPER.writer();

  private Json() {
  }

  public static ObjectMapper mapper(){
    return MAPPER;
  }

  public static ObjectNode builder(){
    return MAPPER.createObjectNode();
  }

  public static <T> T read(String json, Class<T> type) throws IOException {
    return READER.forType(type).readValue(json);
  }

  public static <T> T readOrThrow(String json, Class<T> type) {
    try {
      return READER.forType(type).readValue(json);
    } catch (JsonProcessingException e) {
      throw new JsonException(e.getMessage(), e);
    }
  }

  public static <T> T readOrThrow(JsonNode json, Class<T> type) {
    try {
      return READER.forType(type).readValue(json);
    }catch (IOException e){
      throw new JsonException(e.getMessage(), e);
    }
  }

  public static JsonNode readToNodeOrThrow(String json){
    try {
      return READER.readTree(json);
    } catch (JsonProcessingException e) {
      throw new JsonException(e.getMessage(), e);
    }
  }

  public static JsonNode readTree(String json) throws IOException {
    return READER.readTree(json);
  }

  public static <T> T read(JsonNode json, Class<T> type) throws IOException {
    return READER.forType(type).readValue(json);
  }

  public static <T> T read(File json, Class<T> type) throws IOException {
    return READER.forType(type).readValue(json);
  }

  public static <T> T read(String json, TypeReference<T> type) throws IOException {
    return READER.forType(type).readValue(json);
  }

  public static <T> T readOrThrow(String json, TypeReference<T> type) {
    try {
      return READER.forType(type).readValue(json);
    } catch (JsonProcessingException e) {
      throw new JsonException(e);
    }
  }

  public static <T> T readOrThrow(File json, Class<T> type) {
    try {
      return READER.forType(type).readValue(json);
    }catch (IOException e){
      throw new JsonException(e);
    }
  }

  public static <T> T readOrThrow(InputStream input, Class<T> type) {
    try {
      return READER.forType(type).readValue(input);
    }catch (IOException e){
      throw new JsonException(e);
    }
  }

  public static <T> T read(Reader json, Class<T> type) throws IOException {
    return READER.forType(type).readValue(json);
  }

  public static void write(Writer writer, Object value) throws IOException {
    WRITER.writeValue(writer, value);
  }

  public static void write(File file, Object value) throws IOException {
    WRITER.writeValue(file, value);
  }

  public static void write(OutputStream output, Object value) throws IOException {
    WRITER.writeValue(output, value);
  }

  public static void writeOrThrow(OutputStream output, Object value) {
    try {
      WRITER.writeValue(output, value);
    } catch (Exception e) {
      throw new JsonException(e);
    }
  }

  public static String writeAsString(Object value) {
    try {
      return WRITER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      throw new JsonException(e);
    }
  }

  public static String writeAsStringOrNull(Object value) {
    try {
      return WRITER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      // Failures are swallowed; callers must check for null.
      return null;
    }
  }

  public static String writeAsStringOrThrow(Object value) {
    try {
      return WRITER.writeValueAsString(value);
    } catch (JsonProcessingException e) {
      // The cause is dropped; only its message reaches the caller.
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  public static JsonNode writeAsJsonNode(Object value) {
    // valueToTree converts in memory without producing text, and reports conversion failure as an
    // unchecked IllegalArgumentException.
    return MAPPER.valueToTree(value);
  }
}
