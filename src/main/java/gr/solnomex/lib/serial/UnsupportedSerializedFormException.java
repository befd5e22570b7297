/*
 * Rejects a serialized header's version number, keeping that number in a public field for callers.
 */
package gr.solnomex.lib.serial;

import java.io.IOException;

public class UnsupportedSerializedFormException extends IOException {

	public final int version;

	public UnsupportedSerializedFormException(int version) {
		super("Unsupported serialized form: " + version);
		this.version = version;
	}
}
