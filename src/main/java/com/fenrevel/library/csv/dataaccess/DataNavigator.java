/*
 * Pairs a location with a way to open it for reading and writing, backed by the file system, a
 * class loader's resources or an in-memory map. Each factory returns an anonymous implementation
 * whose relocated method builds a new navigator of the same kind. That is how the default resolve
 * and resolveSibling move between locations while keeping the same backing store.
 */
package com.fenrevel.library.csv.dataaccess;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public interface DataNavigator {
    static DataNavigator locatedAt(Path path) {
        return new DataNavigator() {
            @Override
            public Path location() {
                return path;
            }

            @Override
            public DataNavigator relocated(Path path) {
                return DataNavigator.locatedAt(path);
            }

            @Override
            public DataSource source() {
                return DataSource.readingFromPath(path);
            }

            @Override
            public DataSink sink() {
                return DataSink.writingToPath(path);
            }
        };
    }

    /**
     * Resource navigators can only be read, and sink throws. The Path becomes the resource name
     * through toString.
     */
    static DataNavigator onClasspath(final ClassLoader classLoader, final Path resource) {
        return new DataNavigator() {
            @Override
            public Path location() {
                return resource;
            }

            @Override
            public DataNavigator relocated(Path path) {
                return DataNavigator.onClasspath(classLoader, path);
            }

            @Override
            public DataSource source() {
                return DataSource.readingFromResource(classLoader, resource.toString());
            }

            @Override
            public DataSink sink() {
                throw new UnsupportedOperationException("Classpath resources are not writable");
            }
        };
    }

    static DataNavigator inMemory() {
        return inMemory(Paths.get(""), new HashMap<>());
    }

    /**
     * Every navigator relocated from this one shares the same map, so content written through one
     * path's sink is visible to a sibling's source.
     */
    static DataNavigator inMemory(final Path path, final Map<Path, String> content) {
        Objects.requireNonNull(path);
        Objects.requireNonNull(content);
        return new DataNavigator() {
            @Override
            public Path location() {
                return path;
            }

            @Override
            public DataNavigator relocated(Path path) {
                return DataNavigator.inMemory(path, content);
            }

            @Override
            public DataSource source() {
                // The map must already hold a value for this path, because readingString encodes
                // it here rather than when a stream is opened.
                return DataSource.readingString(content.get(path));
            }

            @Override
            public DataSink sink() {
                return DataSink.writingString(s -> content.put(path, s));
            }
        };
    }

    Path location();

    DataNavigator relocated(Path path);

    /**
     * resolve appends the name below the current location: data resolved with a.csv gives
     * data/a.csv, while resolveSibling gives a.csv beside data.
     */
    default DataNavigator resolve(String name) {
        return relocated(location().resolve(name));
    }

    default DataNavigator resolveSibling(String name) {
        return relocated(location().resolveSibling(name));
    }

    DataSource source();

    DataSink sink();
}
