/*
 * Strips a leading UTF-8 byte order mark from an input stream so that readers see only the text.
 * The helper peeks at the first bytes through a pushback buffer sized to the mark. The nested enum
 * holds the known mark byte sequences and matches them against the start of a byte array.
 */
package com.fenrevel.library.csv.dataaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

final class ByteOrderMarkUtil {
    static InputStream utf8BomSkippingInputStream(final InputStream is) throws IOException {
        final int n = ByteOrderMark.UTF_8.length();
        final PushbackInputStream result = new PushbackInputStream(is, n);
        final byte[] bytes = new byte[n];
        // IOUtils.read keeps reading until the array is full or the stream ends, so readCount is
        // between 0 and 3. After a shorter read, zeros fill the tail of the array, and those
        // cannot match the mark's last bytes.
        final int readCount = IOUtils.read(result, bytes);
        if (0 <= readCount && !ByteOrderMark.UTF_8.isPrefixOf(bytes)) {
            // The bytes are pushed back only when they are not a mark, so a matching mark is
            // consumed and the caller's first read starts after it. The pushback capacity of 3
            // fits every possible readCount.
            result.unread(bytes, 0, readCount);
        }
        return result;
    }

    enum ByteOrderMark {
        NONE(new byte[]{}),
        UTF_8(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}),
        UTF_16_LE(new byte[]{(byte) 0xFF, (byte) 0xFE}),
        UTF_16_BE(new byte[]{(byte) 0xFE, (byte) 0xFF}),
        UTF_32_LE(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) 0x00, (byte) 0x00}),
        UTF_32_BE(new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFF});

        private final byte[] bytes;

        boolean isPrefixOf(final byte[] other) {
            return (this.bytes.length <= other.length
                    && Arrays.equals(this.bytes, 0, this.bytes.length, other, 0, this.bytes.length));
        }

        int length() {
            return bytes.length;
        }

        static ByteOrderMark valueOf(final byte[] other) {
            for (final ByteOrderMark bom : values()) {
                // The first match in declaration order is returned. NONE is skipped because its
                // empty sequence would be a prefix of every array.
                if (0 < bom.length() && bom.isPrefixOf(other)) {
                    return bom;
                }
            }
            return NONE;
        }

        ByteOrderMark(final byte[] bom) {
            this.bytes = bom;
        }
    }
}
