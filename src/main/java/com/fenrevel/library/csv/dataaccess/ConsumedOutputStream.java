/*
 * Collects written bytes in memory and hands the whole array to the consumer once, when the stream
 * is first closed.
 */
package com.fenrevel.library.csv.dataaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Output stream consuming bytes from a {@link ByteArrayOutputStream} on close
 */
final class ConsumedOutputStream extends ByteArrayOutputStream {
    private final Consumer<byte[]> consumer;
    private boolean isClosed = false;
    
    ConsumedOutputStream(final Consumer<byte[]> consumer) {
        this.consumer = Objects.requireNonNull(consumer);
    }

    @Override
    public void close() throws IOException {
        if(!isClosed) {
            // The flag is set before the callback runs, so repeated close calls never deliver the
            // bytes a second time.
            isClosed = true;
            super.close();
            consumer.accept(toByteArray());
        }
    }
}
