package com.fenrevel.library.common.util;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.LongAdder;

/**
 * Utility class for measuring execution time of code blocks.
 * The implementation is thread-safe.
 */
public final class Performance {

    /**
     * Every instance ever created, keyed by name and guarded by locking this map. Entries are
     * never removed, so a name stays taken for the life of the JVM.
     */
    private static final Map<String, Performance> INSTANCES = new HashMap<>();

    /**
     * Obtain a performance stopwatch instance by a string name.
     * Only one instance can exist for the given name, across the entire system.
     */
    public static Performance named(String name) {
        // Check and insert under one lock so two threads cannot register the same name.
        synchronized (INSTANCES) {
            if (INSTANCES.containsKey(name))
                throw new IllegalArgumentException("Duplicate name: " + name);

            var p = new Performance(name);
            INSTANCES.put(name, p);
            return p;
        }
    }

    /**
     * Two classes with the same simple name in different packages collide, and the second call
     * throws.
     */
    public static Performance of(Class<?> clazz) {
        return named(clazz.getSimpleName());
    }

    public static Performance of(Class<?> clazz, String name) {
        return named(clazz.getSimpleName() + "." + name);
    }

    /**
     * Reset the execution times of all stopwatches.
     */
    public static void resetAll() {
        synchronized (INSTANCES) {
            for (var p : INSTANCES.values())
                p.reset();
        }
    }

    /**
     * Obtain the names and execution times of all non-zero stopwatches.
     */
    public static Map<String, Duration> allNonZeroDurations() {
        synchronized (INSTANCES) {
            var result = new HashMap<String, Duration>();
            for (var entry : INSTANCES.entrySet()) {
                var duration = entry.getValue().duration();
                if (!duration.isZero())
                    result.put(entry.getKey(), duration);
            }
            return result;
        }
    }

    private final String name;
    /**
     * LongAdder lets many threads add at once; a sum read during concurrent adds may miss ones
     * still in progress.
     */
    private final LongAdder total = new LongAdder();

    private Performance(String name) {
        this.name = Objects.requireNonNull(name);
    }

    public String name() {
        return name;
    }

    public void reset() {
        total.reset();
    }

    /**
     * The total is in nanoseconds.
     */
    public Duration duration() {
        return Duration.ofNanos(total.sum());
    }

    /**
     * Start the stopwatch and return a Stopwatch instance.
     * Invoking {@link Stopwatch#stop()} will stop it and increment the execution time.
     * Stopwatches can be used in try-with-resources.
     */
    public Stopwatch start() {
        return new Stopwatch();
    }

    /**
     * A stopwatch instance. Can be used in try-with-resources.
     */
    public final class Stopwatch implements AutoCloseable {

        /**
         * The time is captured when start() creates the Stopwatch.
         */
        private final long start = System.nanoTime();
        private boolean reported;

        Stopwatch() {}

        /**
         * Stop the run Stopwatch
         */
        public void stop() {
            // The flag makes stop() idempotent, so close() after an explicit stop() does not count
            // twice. It is a plain field, so a single Stopwatch should not be stopped from two
            // threads at once.
            if (!reported) {
                reported = true;
                report(System.nanoTime() - start);
            }
        }

        @Override
        public void close() {
            stop();
        }
    }

    void report(long duration) {
        total.add(duration);
    }
}
