/*
 * Random subclass whose long and int draws, bounded or not, come from a two-word shift-rotate-xor
 * state.
 */
package com.fenrevel.library.jaddatamaker.util;

import java.util.Random;

public class FastRandom extends Random {
/**
 * Initialisers run after super(seed), so equal seeds give equal starting states.
 */
private long s0 = super.nextLong();
private long s1 = super.nextLong();

public FastRandom(long seed) {
    super(seed);
}


@Override
public long nextLong() {
    final long result = s0 + s1;
    final long prevs0 = s0;
    final long prevs1 = s1 ^ s0;
    s0 = ((Long.rotateLeft(prevs0, 55) ^ prevs1) ^ (prevs1 << 14));
    s1 = Long.rotateLeft(prevs1, 36);
    return result;
}

@Override
public int nextInt() {
    return (int) nextLong();
}

@Override
public long nextLong(long n) {
    if (n <= 0)
        throw new IllegalArgumentException("illegal bound " + n +
                                                   " (must be positive)");
    return (nextLong() >>> 1) % n;
}

@Override
public int nextInt(int n) {
    if (n <= 0)
        throw new IllegalArgumentException("illegal bound " + n +
                                                   " (must be positive)");
    // The unsigned shift clears the sign bit, so the remainder lies in [0, n-1].
    return (nextInt() >>> 1) % n;
}
}
