/*
 * Frames Java-serialized objects with a version header. Writing serializes into memory first, then
 * emits a version int, a length int and the payload. Reading checks both ints, copies exactly that
 * many bytes and deserializes them as the expected type.
 */
package gr.solnomex.lib.serial;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class VersionedSerializer {

	/**
	 * The only version number written and accepted; supportedVersions reports it.
	 */
	private static final int JAVA_VERSION = 1;
	private static final Serializer JAVA = new Serializer() {
		@Override
		public void writeTo(OutputStream out, Object object) throws IOException {
			try (var os = new ObjectOutputStream(out)) {
				os.writeObject(object);
			}
		}

		@Override
		public <T> T readFrom(InputStream in, Class<T> type) throws IOException {
			try (var is = new ObjectInputStream(in)) {
				Object object = is.readObject();
				// A serialized null is returned as is, since isInstance would reject it.
				if (object == null) {
					return null;
				}
				if (!type.isInstance(object)) {
					throw new IOException("Serialization type mismatch. Expected: " + type + ". Was: " + object.getClass());
				}
				return type.cast(object);
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
		}
	};

	public static void writeJavaSerializedForm(OutputStream out, Object object) throws IOException {
		writeSerializedForm(out, JAVA_VERSION, JAVA, object);
	}

	/**
	 * Buffering the whole payload first makes its length known for the header; a 10-byte payload
	 * puts 4 + 4 + 10 = 18 bytes on out.
	 */
	private static void writeSerializedForm(OutputStream out, int version, Serializer serializer, Object object) throws IOException {
		var bytes = new ByteArrayOutputStream();
		serializer.writeTo(bytes, object);

		// Layout: version, payload length, payload
		var serialized = bytes.toByteArray();
		var output = new DataOutputStream(new BufferedOutputStream(out));
		output.writeInt(version);
		output.writeInt(serialized.length);
		output.write(serialized);
		// The wrappers are flushed rather than closed, so out stays open for the caller.
		output.flush();
	}

	public static <T> T readFrom(InputStream in, Class<T> expectedType) throws IOException {
		var is = new DataInputStream(in);
		int version = is.readInt();
		checkSupported(version);

		int length = is.readInt();
		// Reject a negative length before it reaches the array allocation.
		if (length < 0) {
			throw new IOException("Corrupted stream, negative array length: " + length);
		}
		var serialized = new byte[length];
		is.readFully(serialized);

		// Deserializing from the copied bytes means closing the object stream leaves the caller's
		// stream open, positioned just after this record.
		return JAVA.readFrom(new ByteArrayInputStream(serialized), expectedType);
	}

	private static void checkSupported(int version) throws IOException {
		if (version != JAVA_VERSION) {
			throw new UnsupportedSerializedFormException(version);
		}
	}

	public static String supportedVersions() {
		return String.valueOf(JAVA_VERSION);
	}

}
