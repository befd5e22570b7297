/*
 * Contract for writing an object to a byte stream and reading one back as a requested type.
 */
package gr.solnomex.lib.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer {

	void writeTo(OutputStream out, Object object) throws IOException;

	<T> T readFrom(InputStream in, Class<T> type) throws IOException;
}
