package com.fenrevel.library.jaddatamaker.util;

import java.util.concurrent.atomic.AtomicInteger;

public interface BoundedRandomIntGenerator {
/** Similar to {@link java.util.Random#nextInt(int)}
 *  @param bound the upper bound (exclusive)
 *  @return a random value belonging to [0..bound-1]
 */
int nextInt(int bound);

/**
 * Returns a generator that supplies the given values in order.
 * Throws {@link IllegalStateException} if the next value is not below the requested bound.
 */
static BoundedRandomIntGenerator supplying(int... values) {
    // The shared counter lets the lambda step through values. Asking for more than values.length
    // draws throws ArrayIndexOutOfBoundsException.
    AtomicInteger count = new AtomicInteger(0);
    return bound -> {
        int result = values[count.getAndIncrement()];
        if (bound <= result) {
            throw new IllegalStateException();
        }
        return result;
    };
}
}
