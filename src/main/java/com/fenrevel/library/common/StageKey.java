/*
 * Identifies an analysis stage, optionally narrowed by a substage string, and serves as a JSON map
 * key. The serializer writes the whole key, encoded by Json.writeAsString, as the field name. The
 * key deserializer passes that field name to Json.read, so the two must stay in step for a map to
 * round-trip.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fenrevel.library.encoding.Json;

import java.io.IOException;
import java.util.Objects;

public record StageKey(@JsonProperty("stage") AnalysisStage stage, @JsonProperty("substage") String substage) {

    public static StageKey of(final AnalysisStage stage) {
        // The key gets a null substage. toString then adds no suffix, and the key equals only keys
        // whose substage is also null.
        return new StageKey(stage, null);
    }

    public static StageKey of(final AnalysisStage stage, final String repeat) {
        return new StageKey(stage, repeat);
    }

    @Override
    public String toString() {
        // A stage printing as X with substage "2" gives "X_2", while an empty substage gives "X_".
        return this.stage + (this.substage == null ? "" : "_" + this.substage);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys always hash alike.
        return Objects.hash(this.substage, this.stage);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final StageKey other = (StageKey) obj;
        // The stage is compared by reference and the substage by Objects.equals, so two null
        // substages match.
        return Objects.equals(this.substage, other.substage)
            && this.stage == other.stage;
    }

    @JsonProperty("stage")
    public AnalysisStage stage() {
        return stage;
    }

    public static class StageKeyDeserializer extends KeyDeserializer {

        @Override
        public StageKey deserializeKey(final String key, final DeserializationContext ctxt) throws IOException {
            return Json.read(key, StageKey.class);
        }
    }

    public static class StageKeySerializer extends JsonSerializer<StageKey> {

        @Override
        public void serialize(final StageKey value, final JsonGenerator gen, final SerializerProvider serializers)
                throws IOException {
            // The field name is the full JSON text of the key, not just toString.
            gen.writeFieldName(Json.writeAsString(value));
        }
    }
}
