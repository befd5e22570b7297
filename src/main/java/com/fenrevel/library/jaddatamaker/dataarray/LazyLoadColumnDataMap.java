/*
 * Gives column-wise access to a CSV whose first row names features and whose first column names
 * samples, reading columns from the data source only when they are needed. The factory reads the
 * whole file once. It keeps the headers and the first feature columns, up to 10000 of them,
 * transposed so each feature maps to its per-sample values, and it sizes later cache blocks so
 * that a block holds about CACHED_ELEMENTS values. Both traversals return features in order from a
 * FIFO cache. On a miss they reread the source for a block starting at the current feature, hand
 * out its first entry and cache the rest.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import com.fenrevel.lib.array.utils.IntArrayUtils;
import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class LazyLoadColumnDataMap {

    /**
     * Budget of cached values that sets the features per block once divided by the sample count:
     * 2048 samples give 20971520 / 2048 = 10240 features per block.
     */
    private static final int CACHED_ELEMENTS = 20971520;

    private final DataSource dataSource;
    private final List<String> featureHeaders;
    private final List<String> sampleHeaders;
    private final FeatureDataCache dataCache;
    private final int cacheLineSize;

    /**
     * FIFO cache of feature columns: the list keeps insertion order for eviction and the map gives
     * lookup by header, so both must always change together.
     */
    private static class FeatureDataCache {

        private final List<String> cachedFeatureHeaders;
        private final Map<String, String[]> cachedFeatureData;

        private final int cacheLineSize;

        public FeatureDataCache(List<String> cachedFeatureHeaders, Map<String, String[]> cachedFeatureData, int cacheLineSize) {
            this.cachedFeatureHeaders = Objects.requireNonNull(cachedFeatureHeaders);
            this.cachedFeatureData = Objects.requireNonNull(cachedFeatureData);
            this.cacheLineSize = cacheLineSize;
        }

        public Optional<String[]> find(String feature) {
            return Optional.ofNullable(cachedFeatureData.get(feature));
        }

        /**
         * After adding, evicts the oldest headers while the count is at least cacheLineSize,
         * leaving at most cacheLineSize - 1. The cache built by the factory may start larger, and
         * the first add trims it.
         */
        public void add(String header, String[] values) {
            cachedFeatureHeaders.add(header);
            cachedFeatureData.put(header, values);
            while (cachedFeatureHeaders.size() >= cacheLineSize) {
                String rmFeat = cachedFeatureHeaders.remove(0);
                cachedFeatureData.remove(rmFeat);
            }
        }

        public void addBlock(FeatureBlock block) {
            // Blocks from the traversals have already lost their first entry, so they add at most
            // cacheLineSize - 1 features here.
            if (block.size() > cacheLineSize) {
                throw new IllegalArgumentException("Cannot add block with size larger than the cacheLine " + cacheLineSize);
            }
            for (int i = 0; i < block.size(); i++) {
                add(block.headers.get(i), block.values.get(i));
            }
        }

    }

    private LazyLoadColumnDataMap(DataSource dataSource, List<String> featureHeaders, List<String> sampleHeaders, FeatureDataCache dataCache, int cacheLineSize) {
        this.dataSource = Objects.requireNonNull(dataSource);
        this.featureHeaders = Objects.requireNonNull(featureHeaders);
        this.sampleHeaders = Objects.requireNonNull(sampleHeaders);
        this.dataCache = Objects.requireNonNull(dataCache);
        this.cacheLineSize = cacheLineSize;
    }

    public List<String> featureHeaders() {
        return featureHeaders;
    }

    public List<String> sampleHeaders() {
        return sampleHeaders;
    }

    /**
     * Reopens the source and reads only the given feature columns from every sample row, returning
     * them as one block of feature vectors. IO failures surface as IllegalStateException.
     */
    private FeatureBlock fetchBlockByIndices(final int[] indices) {
        try (CsvReader reader = CsvReader.from(dataSource)) {
            ArrayList<String> cachedFeatureHeaders = new ArrayList<>(indices.length);
            // Consumes the header row so that the loop below starts on sample rows; the value read
            // here is not used.
            CsvLine line = reader.readLine();
            for (int i: indices) {
                cachedFeatureHeaders.add(this.featureHeaders.get(i));
            }
            // One slot per sample, which assumes the source has the same number of data rows as
            // when the map was built.
            String[][] cachedSampleData = new String[sampleHeaders.size()][];
            int cnt = 0;
            while ((line = reader.readByInd(indices)) != null) {
                cachedSampleData[cnt ++] = line.tailArray();
            }
            return new FeatureBlock(cachedFeatureHeaders, transpose(cachedSampleData));
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
    }

    private FeatureBlock fetchBlockByRange(int start, int end) {
        System.out.println("Fetching block " + start + " " + end);
        try (CsvReader reader = CsvReader.from(dataSource)) {
            ArrayList<String> cachedFeatureHeaders = new ArrayList<>(end - start);
            CsvLine line = reader.readLine();
            // Clamps the block to the last feature: with 25000 features, start 24500 and end
            // 25500, only 500 columns are fetched.
            int trimmedEnd = Math.min(end, featureHeaders.size());
            int[] blockIndices = IntArrayUtils.range(start, trimmedEnd);
            for (int i: blockIndices) {
                cachedFeatureHeaders.add(this.featureHeaders.get(i));
            }
            String[][] cachedSampleData = new String[sampleHeaders.size()][];
            int cnt = 0;
            while ((line = reader.readSlice(start, trimmedEnd)) != null) {
                cachedSampleData[cnt ++] = line.tailArray();
            }
            return new FeatureBlock(cachedFeatureHeaders, transpose(cachedSampleData));
        } catch (IOException ioe) {
            throw new IllegalStateException(ioe);
        }
    }

    public Iterable<FeatureData> traverseAll() {
        // Each call to iterator() starts a fresh pass at feature 0, and every pass shares the one
        // cache.
        return () -> new Iterator<FeatureData>() {

            int cnt = 0;
            final int limit = featureHeaders.size();

            @Override
            public boolean hasNext() {
                return cnt != limit;
            }

            @Override
            public FeatureData next() {
                // Past the end this returns null rather than throwing NoSuchElementException.
                if (cnt >= limit) {
                    return null;
                } else {
                    String header = featureHeaders.get(cnt);
                    Optional<String[]> featDataOpt = dataCache.find(header);
                    FeatureData fd;
                    if (featDataOpt.isPresent()) {
                        fd = new FeatureData(header, featDataOpt.get());
                    } else {
                        // On a miss, loads up to cacheLineSize features from this position,
                        // returns the first and caches the rest. Later calls then hit the cache
                        // until that block is used up or evicted.
                        FeatureBlock cachedBlock = fetchBlockByRange(cnt, cnt + cacheLineSize);
                        fd = cachedBlock.removeFirst();
                        dataCache.addBlock(cachedBlock);
                    }
                    cnt ++;
                    return fd;
                }
            }
        };
    }

    public Iterable<FeatureData> traverseByInd(final int[] indices) {
        // Sorted order is checked once, when the Iterable is created, not on each pass.
        if (!IntArrayUtils.isSorted(indices)) {
            throw new IllegalArgumentException("Array is not sorted");
        }
        return () -> new Iterator<FeatureData>() {

            int cnt = 0;
            final int limit = indices.length;

            @Override
            public boolean hasNext() {
                if (cnt == limit) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public FeatureData next() {
                if (cnt >= limit) {
                    return null;
                } else {
                    String header = featureHeaders.get(indices[cnt]);
                    Optional<String[]> featDataOpt = dataCache.find(header);
                    FeatureData fd;
                    if (featDataOpt.isPresent()) {
                        fd = new FeatureData(header, featDataOpt.get());
                    } else {
                        // Fetches the requested indices from the current one onward, up to
                        // cacheLineSize of them, so one read of the source serves several
                        // following calls.
                        FeatureBlock cachedBlock = fetchBlockByIndices(IntArrayUtils.slice(indices, cnt, cnt + cacheLineSize));
                        fd = cachedBlock.removeFirst();
                        dataCache.addBlock(cachedBlock);
                    }
                    cnt ++;
                    return fd;
                }
            }
        };
    }

    public static LazyLoadColumnDataMap from(DataSource source) throws IOException {
        try (CsvReader reader = CsvReader.from(source)) {
            // The first cell of the header row is skipped; the remaining cells are the feature
            // names.
            List<String> featureHeaders = reader.readLine().tail();
            List<String> sampleHeaders = new ArrayList<>();
            int initCacheLineSize = 10000;
            int end = Math.min(initCacheLineSize, featureHeaders.size());
            int[] blockIndices = IntArrayUtils.range(0, end);
            CsvLine line;
            List<String> initCachedFeatureHeaders = new LinkedList<>();
            for (int i: blockIndices) {
                initCachedFeatureHeaders.add(featureHeaders.get(i));
            }
            List<String[]> initCachedSampleData = new ArrayList<>(initCacheLineSize);
            int nSamples = 0;
            // A single pass collects every sample name from the first column, together with values
            // for only the first end features.
            while ((line = reader.readSlice(0, end)) != null) {
                sampleHeaders.add(line.head());
                initCachedSampleData.add(line.tailArray());
                nSamples ++;
            }
            // If the file has no data rows, this division throws ArithmeticException.
            int cacheLineSize = CACHED_ELEMENTS / nSamples;

            // swap rows and columns so we get cache lines containing the different samples for all given features.
            Map<String, String[]> transposedData = transpose(initCachedFeatureHeaders, initCachedSampleData);

            return new LazyLoadColumnDataMap(
                    source,
                    featureHeaders,
                    sampleHeaders,
                    new FeatureDataCache(initCachedFeatureHeaders, transposedData, cacheLineSize),
                    cacheLineSize);
        }
    }

    public static LazyLoadColumnDataMap from(String dataPath) throws IOException {
        // Convenience overload that reads from a file path.
        return from(DataSource.readingFromPath(Path.of(dataPath)));
    }

    /**
     * Turns sample rows into feature columns keyed by header: 3 rows of 2 values give 2 headers,
     * each mapped to a 3-element array. It needs at least one row, and the column count comes from
     * the first row.
     */
    private static Map<String, String[]> transpose(List<String> headers, List<String[]> data) {
        int n = data.size();
        int m = data.get(0).length;
        HashMap<String, String[]> transposedDataMap = new HashMap<>(m);
        for (int i = 0; i < m; i++) {
            String[] vector = new String[n];
            for (int j = 0; j < n; j++) {
                vector[j] = data.get(j)[i];
            }
            transposedDataMap.put(headers.get(i), vector);
        }
        return transposedDataMap;
    }

    /**
     * Same row-to-column swap, returning the columns in order. The result is a mutable ArrayList
     * so that FeatureBlock.removeFirst can take entries from it.
     */
    private static List<String[]> transpose(String[][] data) {
        int n = data.length;
        int m = data[0].length;
        ArrayList<String[]> transposedData = new ArrayList<>(m);
        for (int i = 0; i < m; i ++) {
            String[] vector = new String[n];
            for (int j = 0; j < n; j ++) {
                vector[j] = data[j][i];
            }
            transposedData.add(vector);
        }
        return transposedData;
    }

    /**
     * Parallel lists of feature names and their value arrays, where index i in one list belongs
     * with index i in the other.
     */
    private record FeatureBlock(List<String> headers, List<String[]> values)
    {
        public int size() {
            return headers().size();
        }

        /**
         * Removes from both lists together so they stay aligned; on an empty block the remove
         * throws.
         */
        public FeatureData removeFirst() {
            return new FeatureData(headers.remove(0), values.remove(0));
        }

        public void clear() {
            headers.clear();
            values.clear();
        }

        public static FeatureBlock empty() {
            // Backed by linked lists so removeFirst and clear can modify it.
            return new FeatureBlock(new LinkedList<>(), new LinkedList<>());
        }
    }

}
