/*
 * Static shortcuts over the javax.json factory that create object and array builders, parse a
 * single object from a string or stream, and collect values into an array.
 */
package com.fenrevel.library.encoding;

import java.io.InputStream;
import java.io.StringReader;
import java.util.stream.Stream;

import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

public final class JavaxJson {
  private JavaxJson() {
  }

  public static JsonObjectBuilder object() {
    return javax.json.Json.createObjectBuilder();
  }

  public static JsonObject readObject(String json) {
    return javax.json.Json.createReader(new StringReader(json)).readObject();
  }

  public static JsonObject readObject(InputStream stream) {
    return javax.json.Json.createReader(stream).readObject();
  }

  public static JsonObjectBuilder addDouble(JsonObjectBuilder obj, String key, double value) {
    // JSON numbers cannot hold NaN or infinities, and JsonObjectBuilder.add(String, double)
    // rejects them, so such values are stored as the strings "NaN", "Infinity" or "-Infinity".
    if (Double.isFinite(value)) {
      return obj.add(key, value);
    }
    else {
      return obj.add(key, Double.toString(value));
    }
  }

  public static JsonArrayBuilder array() {
    return javax.json.Json.createArrayBuilder();
  }

  public static JsonArray arrayOf(JsonValue... values) {
    // Collects in stream order into a fresh builder; the addAll combiner only runs for parallel
    // streams.
    return Stream.of(values).collect(
      JavaxJson::array,
      JsonArrayBuilder::add,
      JsonArrayBuilder::addAll
    ).build();
  }
}
