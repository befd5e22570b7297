/*
 * Holds a table of string values keyed by sample name, with one value per feature, and offers
 * loading from and writing to CSV, transposing to a column map, and selecting, removing, splitting
 * and merging samples or features. Two header lists fix the order of samples and of features, and
 * every value array follows the feature order. Each public constructor path runs validation, so
 * every derived map must keep the sample set equal to the map keys and every array as long as the
 * feature list. Some operations change this object in place, while others build a new object.
 * Sample splits group or stratify samples by the value of one feature column.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.csv.StandardCsv;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.util.DataArrayUtils;
import com.fenrevel.library.jaddatamaker.transform.FilterRuleTree;
import com.fenrevel.library.jaddatamaker.util.BoundedRandomIntGenerator;
import com.fenrevel.library.jaddatamaker.util.Indexing;
import com.fenrevel.library.jaddatamaker.util.ListCommon;
import com.fenrevel.library.jaddatamaker.util.Permutation;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * Data are stored in hash map such that each sample is an entry, with values of each feature.
 * Thus, accessing data per sample, must be done by accessing the internal map, using {@link RowDataMap#getData()}
 * and any modifications to the map will alter the data.
 *
 */
public final class RowDataMap {
    /**
     * Maps each sample name to its values, where index i holds the value of featureHeaders.get(i).
     */
    private final HashMap<String, String[]> data;
    /**
     * Sample order used for iteration, CSV output and transposition. It must hold the same names
     * as the keys of data.
     */
    private final List<String> sampleHeaders;
    private final List<String> featureHeaders;
    /**
     * Must equal one fixed constant, checked in validateConstruction, and is carried unchanged
     * into every derived map.
     */
    private final String identifier;

    /**
     * Shallow copy: the map and both header lists are new, but the value arrays are the same
     * objects as in cd. Changing an array element in one copy therefore shows in the other, while
     * removing a sample does not. No validation runs here, because cd already passed it.
     */
    public RowDataMap(RowDataMap cd) {
        data = new HashMap<String, String[]>(cd.data);
        sampleHeaders = new ArrayList<String>(cd.sampleHeaders);
        featureHeaders = new ArrayList<String>(cd.featureHeaders);
        identifier = cd.identifier;
    }

    /**
     * Stores the given map and lists by reference, so later changes the caller makes to them also
     * change this object.
     */
    @JsonCreator
    public RowDataMap(HashMap<String, String[]> data, List<String> rowHeaders, List<String> colHeaders, String identifier) {
        validateConstruction(data, rowHeaders, colHeaders, identifier);
        this.data = data;
        this.sampleHeaders = rowHeaders;
        this.featureHeaders = colHeaders;
        this.identifier = identifier;
    }

    /**
     * Rejects any identifier other than the constant, and any header list that contains the
     * identifier. It also requires the map keys to equal the row headers as a set, and every array
     * to be as long as the column headers. The set comparison ignores order and repeats in
     * rowHeaders. If identifier is null, the equals call throws NullPointerException.
     */
    private void validateConstruction(HashMap<String, String[]> data, List<String> rowHeaders, List<String> columnHeaders, String identifier) {
        String expectedIdentifier = "gr.solnomex-1";
        if (!identifier.equals(expectedIdentifier)) {
            throw new IllegalArgumentException("Invalid magic header: " + identifier);
        }
        if (rowHeaders.contains(identifier)) {
            throw new IllegalArgumentException("Invalid row headers: " + rowHeaders);
        }
        if (columnHeaders.contains(identifier)) {
            throw new IllegalArgumentException("Invalid column headers: " + columnHeaders);
        }
        if (!data.keySet().equals(new HashSet<>(rowHeaders))) {
            throw new IllegalArgumentException("Data map/sample names mismatch");
        }
        for (String[] column : data.values())
            if (column.length != columnHeaders.size()) {
                throw new IllegalArgumentException("Data map/feature names mismatch");
            }
    }

    /**
     * Opens the file at the given path and delegates to the DataSource overload.
     */
    public static RowDataMap loadFromCSV(String filepath) throws IOException {
        return RowDataMap.loadFromCSV(DataSource.readingFromPath(Paths.get(filepath)));
    }

    /**
     * The try-with-resources block closes the reader even when reading or validation throws.
     */
    public static RowDataMap loadFromCSV(DataSource src) throws IOException {
        try (CsvReader reader = CsvReader.from(src)) {
            return RowDataMap.loadFromCSV(reader);
        }
    }

    /**
     * Reads the whole CSV. The first cell of the first line becomes the identifier, and the rest
     * of that line becomes the feature names. On every later line, the first cell is the sample
     * name and the remaining cells are its values. If the source has no lines at all, firstLine is
     * null and head() throws NullPointerException. Lines with a different cell count are rejected
     * by the constructor's validation.
     */
    public static RowDataMap loadFromCSV(CsvReader csvReader) throws IOException {
        HashMap<String, String[]> dataMap = new HashMap<>();
        ArrayList<String> rows = new ArrayList<>();

        CsvLine firstLine = csvReader.readLine();
        String identifier = firstLine.head();
        List<String> colHeaders = firstLine.tail();

        // Read until EOF
        CsvLine line;
        // Each sample is appended in file order, so sampleHeaders keeps the order of rows in the
        // file.
        while ((line = csvReader.readLine()) != null) {
            String key = line.head();
            rows.add(key);
            dataMap.put(key, line.tail().toArray(String[]::new));
        }
        return new RowDataMap(dataMap, rows, colHeaders, identifier);
    }


    /**
     * Collects the rows in sampleHeaders order, transposes them using the feature count as the new
     * row count, and keys each resulting column by its feature name. For example, 2 samples by 3
     * features become 3 arrays of 2 values, each in sample order. The header lists are passed on
     * without copying.
     */
    public ColumnDataMap toColumnDataMap() {
        ArrayList<String[]> raw_data = new ArrayList<>(sampleHeaders.stream().map(data::get).toList());
        String[][] col_data = DataArrayUtils.transpose(raw_data.toArray(new String[][]{}), featureHeaders.size());
        HashMap<String, String[]> col_map = DataArrayUtils.array2map(col_data, featureHeaders);
        return new ColumnDataMap(col_map, sampleHeaders, featureHeaders, identifier);
    }

    /**
     * Builds a new map holding only the given samples, in the order given. The value arrays are
     * shared with this map rather than copied. Any unknown ID throws before anything is built.
     */
    public RowDataMap filterIncludeSamples(String[] keepSampleIDs) {
        checkSamplesAreKnown(keepSampleIDs);
        HashMap<String, String[]> newData = new HashMap<>();
        ArrayList<String> newSampleNames = new ArrayList<>();
        for (String id : keepSampleIDs) {
            newData.put(id, data.get(id));
            newSampleNames.add(id);
        }
        return new RowDataMap(newData, newSampleNames, new ArrayList<>(featureHeaders), identifier);
    }

    public void removeSamples(String[] removeSampleIDs) {
        removeSamples(Arrays.asList(removeSampleIDs));
    }

    /**
     * Checks every ID first, so an unknown ID throws before anything is removed. Both the keys and
     * the header list are updated, which keeps the constructor's set invariant.
     */
    public void removeSamples(List<String> removeSampleIDs) {
        checkSamplesAreKnown(removeSampleIDs);
        data.keySet().removeAll(removeSampleIDs);
        sampleHeaders.removeAll(removeSampleIDs);
    }

    /**
     * Removes, in place, every sample for which the rule evaluates to true on its value array. It
     * returns the removed names in sampleHeaders order.
     */
    public List<String> removeSamples(FilterRuleTree rule) {
        List<String> sampleList = sampleHeaders.stream().filter(e -> rule.evaluate(data.get(e))).collect(Collectors.toList());
        removeSamples(sampleList);
        return sampleList;
    }

    /**
     * Inverse of the rule-based removeSamples: samples for which the rule is false are removed,
     * and their names are returned in sampleHeaders order.
     */
    public List<String> retainSamples(FilterRuleTree rule) {
        List<String> sampleList = sampleHeaders.stream().filter(e -> !rule.evaluate(data.get(e))).collect(Collectors.toList());
        removeSamples(sampleList);
        return sampleList;
    }

    /**
     * A sample counts as known only if it is both listed in sampleHeaders and present as a key in
     * data.
     */
    private boolean containsSample(String sampleID) {
        return (sampleHeaders.contains(sampleID) && data.containsKey(sampleID));
    }

    private boolean containsFeature(String name) {
        return (featureHeaders.contains(name));
    }

    private boolean containsSamples(String[] sampleIDs) {
        return Arrays.stream(sampleIDs).allMatch(this::containsSample);
    }

    private boolean containsSamples(List<String> sampleIDs) {
        return sampleIDs.stream().allMatch(this::containsSample);
    }

    private boolean containsFeatures(String[] fea_names) {
        return Arrays.stream(fea_names).allMatch(this::containsFeature);
    }

    private boolean containsFeatures(List<String> fea_names) {
        return fea_names.stream().allMatch(this::containsFeature);
    }

    /**
     * The indices must be looked up before featureHeaders changes, because the later removeAll
     * shifts positions. The kept indices are the full index range minus the removed ones, still
     * ascending. Each array is therefore rebuilt in the same relative order that
     * featureHeaders.removeAll leaves behind.
     */
    public void removeFeatures(List<String> fea_names) {
        checkFeaturesAreKnown(fea_names);
        List<Integer> fea_id_indices = fea_names.stream().map(featureHeaders::indexOf).collect(Collectors.toList());
        ArrayList<Integer> fea_id_indices_to_keep = Indexing.rangeArrayList(0, featureHeaders.size() - 1);
        fea_id_indices_to_keep.removeAll(fea_id_indices);
        data.forEach((k, v) -> {
            String[] newSample = fea_id_indices_to_keep.stream().map(i -> v[i]).<String>toArray(String[]::new);
            data.replace(k, newSample);
        });
        featureHeaders.removeAll(fea_names);
    }

    public void removeFeatures(String[] fea_names) {
        removeFeatures(Arrays.asList(fea_names));
    }

    /**
     * The indices are sorted ascending so that the projected values keep the original column
     * order. This is the same order that featureHeaders.retainAll preserves, whatever order
     * fea_names is given in. For example, with headers a, b, c and the argument c, a, the indices
     * are 0 and 2, and the headers become a, c.
     */
    public void retainFeatures(String[] fea_names) {
        checkFeaturesAreKnown(fea_names);
        List<Integer> fea_ids = Arrays.stream(fea_names).map(featureHeaders::indexOf).sorted(Integer::compareTo).collect(Collectors.toList());
        data.forEach((k, v) -> {
            String[] newSample = StringArrayUtils.project(v, fea_ids);
            data.replace(k, newSample);
        });
        featureHeaders.retainAll(Arrays.asList(fea_names));
    }

    /**
     * The names must be known features and as many as the headers, and values must be as long as
     * the names. The Permutation reorders values from the caller's name order into featureHeaders
     * order before storing them. The sample is added at the end of sampleHeaders.
     */
    public void appendSample(String sample_name, String[] feature_names, String[] values) {
        checkFeaturesAreKnown(feature_names);
        if (feature_names.length != featureHeaders.size() || feature_names.length != values.length) {
            throw new IllegalArgumentException("Feature size mismatch.");
        }
        String[] finalVals = Permutation.toGetFromTo(Arrays.asList(feature_names), featureHeaders).applyTo(values);
        data.put(sample_name, finalVals);
        sampleHeaders.add(sample_name);
    }

    /**
     * Same checks and reordering as appendSample, but the sample name is inserted at the front of
     * sampleHeaders.
     */
    public void prependSample(String sample_name, String[] feature_names, String[] values) {
        checkFeaturesAreKnown(feature_names);
        if (feature_names.length != featureHeaders.size() || feature_names.length != values.length) {
            throw new IllegalArgumentException("Feature size mismatch.");
        }
        String[] finalVals = Permutation.toGetFromTo(Arrays.asList(feature_names), featureHeaders).applyTo(values);
        data.put(sample_name, finalVals);
        sampleHeaders.add(0, sample_name);
    }

    /**
     * Splits the sample names into two lists through ListCommon, then builds each part with
     * subsample. Both parts share value arrays with this map.
     */
    public ImmutablePair<RowDataMap, RowDataMap> randomSplitSamples(double split_percentage_first, BoundedRandomIntGenerator prng) {
        ImmutablePair<List<String>, List<String>> split = ListCommon.randomSampleIndices(sampleHeaders, split_percentage_first, prng);
        return new ImmutablePair<>(subsample(split.left), subsample(split.right));
    }

    /**
     * Splits samples into 2 {@link RowDataMap}s, keeping samples with the same value at {@code groupFeatureIndex}
     * together, while aiming for the first part to hold {@code split_percentage_first} of the samples.
     */
    public ImmutablePair<RowDataMap, RowDataMap> groupedSplitSamples(final int groupFeatureIndex,
                                                                     final double split_percentage_first, BoundedRandomIntGenerator re) {
        // Each group is keyed by a distinct value in the column and lists its samples in
        // sampleHeaders order. The groups are ordered by size, largest first, and then handed to
        // ListCommon.shuffleGroupsInPlace together with the random generator.
        Map<String, List<String>> groups = this.groupBy(groupFeatureIndex);
        ArrayList<String> groupNames = new ArrayList<>(groups.keySet());
        groupNames.sort(Comparator.comparingInt(g -> groups.get(g).size()).reversed());
        ListCommon.shuffleGroupsInPlace(groupNames, (name) -> groups.get(name).size(), re);

        ArrayList<String> split1 = new ArrayList<>(), split2 = new ArrayList<>();
        // Target size of the first part. For example, 10 samples at 0.7 give round(7.0) = 7 places
        // in the first part and 3 in the second. Either count can become negative once a group
        // overfills its part.
        int spaceLeftInSplit1 = (int) Math.round(split_percentage_first * sampleHeaders.size());
        int spaceLeftInSplit2 = sampleHeaders.size() - spaceLeftInSplit1;
        for (String groupName : groupNames) {
            List<String> group = groups.get(groupName);
            int groupSize = group.size();
            // Each weight is the room left in a part after adding this group. For example, with 7
            // and 3 places left and a group of 4, the weights are 3 and -1, so the group goes to
            // the first part. With 3 places left in each and a group of 3, both weights are 0 and
            // a coin flip decides.
            int weight1 = spaceLeftInSplit1 - groupSize;
            int weight2 = spaceLeftInSplit2 - groupSize;
            boolean putInFirst = chooseFirst(weight1, weight2, re);
            if (putInFirst) {
                split1.addAll(group);
                spaceLeftInSplit1 -= groupSize;
            } else {
                split2.addAll(group);
                spaceLeftInSplit2 -= groupSize;
            }
        }
        return new ImmutablePair<>(subsample(split1), subsample(split2));
    }

    /**
     * Picks one of two categories at random, in proportion to the given {@code weights}. A category with a negative
     * weight is never picked when the other weight is non-negative; if both are negative, the one that overflows less
     * is favoured. If both are zero, the pick is uniform.
     */
    private boolean chooseFirst(int weight1, int weight2, BoundedRandomIntGenerator prng) {
        // When both weights are negative, the overflows are swapped into positive weights. Weights
        // -2 and -5 become a call with 5 and 2, so the first part, which overflows by less, gets
        // the larger share.
        if (weight1 < 0 && weight2 < 0) {
            return chooseFirst(-weight2, -weight1, prng);
        } else if (weight1 < 0) {
            return false;
        } else if (weight2 < 0) {
            return true;
        } else if (weight1 == 0 && weight2 == 0) {
            return prng.nextInt(2) == 0;
        } else {
            // With weights 3 and 1, the draw is nextInt(4) < 3, which picks the first part for
            // three of the four possible values.
            return prng.nextInt(weight1 + weight2) < weight1;
        }
    }


    /**
     * Keeps only the first of the two lists returned by ListCommon.randomSampleIndices.
     */
    public RowDataMap randomSubsample(double split_percentage_first, BoundedRandomIntGenerator prng) {
        ImmutablePair<List<String>, List<String>> split = ListCommon.randomSampleIndices(sampleHeaders, split_percentage_first, prng);
        return subsample(split.left);
    }

    private Map<String, List<String>> stratifyBy(int stratifier) {
        return groupBy(stratifier);
    }

    /**
     * A LinkedHashMap keeps the groups in the order their values first appear in sampleHeaders.
     * That makes iteration in the stratified methods follow sample order.
     */
    private Map<String, List<String>> groupBy(int groupFeatureIndex) {
        LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
        for (String sample : sampleHeaders) {
            String value = data.get(sample)[groupFeatureIndex];
            groups.computeIfAbsent(value, x -> new ArrayList<>()).add(sample);
        }
        return groups;
    }

    /**
     * Splits each stratum separately with the same fraction, so each part holds roughly the same
     * share of every value in the stratifier column. Both parts are built in stratum order.
     */
    ImmutablePair<RowDataMap, RowDataMap> stratifiedSplitSamples(int stratifier, double split_percentage_first, BoundedRandomIntGenerator prng) {
        Map<String, List<String>> layers = stratifyBy(stratifier);
        ArrayList<String> split1 = new ArrayList<>(), split2 = new ArrayList<>();
        for (List<String> layer : layers.values()) {
            ImmutablePair<List<String>, List<String>> split = ListCommon.randomSampleIndices(layer, split_percentage_first, prng);
            split1.addAll(split.left);
            split2.addAll(split.right);
        }
        return new ImmutablePair<>(subsample(split1), subsample(split2));
    }

    /**
     * Like stratifiedSplitSamples, but keeps only the first part of each stratum.
     */
    RowDataMap stratifiedSubSample(int stratifier, double split_percentage_first, BoundedRandomIntGenerator prng) {
        Map<String, List<String>> layers = stratifyBy(stratifier);
        ArrayList<String> split1 = new ArrayList<>();
        for (List<String> layer : layers.values()) {
            ImmutablePair<List<String>, List<String>> split = ListCommon.randomSampleIndices(layer, split_percentage_first, prng);
            split1.addAll(split.left);
        }
        return subsample(split1);
    }

    /**
     * The given list becomes the child's sampleHeaders as is, and the value arrays are shared with
     * this map. Changing an element in a child array changes it here too.
     */
    private RowDataMap subsample(List<String> sampleNames) {
        HashMap<String, String[]> map = new HashMap<>(sampleNames.size());
        for (String sample : sampleNames) {
            map.put(sample, data.get(sample));
        }
        // The child gets its own copy of this object's featureHeaders list.
        return new RowDataMap(map, sampleNames, new ArrayList<>(featureHeaders), identifier);
    }

    /**
     * The first part takes the named features in the order given, and the second takes the
     * remaining features in their original order. For example, with headers a, b, c, d and fea_ids
     * c, a, the first part gets indices 2 and 0 (headers c, a), and the second gets 1 and 3
     * (headers b, d). Both parts keep every sample.
     */
    public ImmutablePair<RowDataMap, RowDataMap> splitFeatures(String[] fea_ids) {
        List<Integer> split1_ind = Arrays.stream(fea_ids).map(featureHeaders::indexOf).collect(Collectors.toList());
        ArrayList<Integer> split2_ind = Indexing.rangeArrayList(0, featureHeaders.size() - 1);
        split2_ind.removeAll(split1_ind);

        HashMap<String, String[]> hash1 = new HashMap<>();
        HashMap<String, String[]> hash2 = new HashMap<>();

        data.forEach((s, v) -> {
            String[] a1 = split1_ind.stream().map(i -> v[(int) i]).<String>toArray(String[]::new);
            String[] a2 = split2_ind.stream().map(i -> v[(int) i]).<String>toArray(String[]::new);
            hash1.put(s, a1);
            hash2.put(s, a2);
        });

        List<String> split1_col_headers = split1_ind.stream().map(featureHeaders::get).collect(Collectors.toList());
        List<String> split2_col_headers = split2_ind.stream().map(featureHeaders::get).collect(Collectors.toList());
        // Each part gets its own copy of this object's sampleHeaders list.
        RowDataMap cd1 = new RowDataMap(hash1, new ArrayList<>(sampleHeaders), split1_col_headers, identifier);
        RowDataMap cd2 = new RowDataMap(hash2, new ArrayList<>(sampleHeaders), split2_col_headers, identifier);
        return new ImmutablePair<>(cd1, cd2);
    }

    /**
     * Keeps only samples present in both maps, in this map's order. The features are this map's
     * features followed by those of cdd. Validation requires each merged array to be as long as
     * that combined list.
     */
    public RowDataMap mergeFeatures(RowDataMap cdd) {
        HashMap<String, String[]> newData = new HashMap<>();

        ArrayList<String> newRows = new ArrayList<>(sampleHeaders);
        newRows.retainAll(cdd.sampleHeaders);

        ArrayList<String> fea_list = new ArrayList<>(featureHeaders);
        fea_list.addAll(cdd.featureHeaders);
        for (String s : newRows) {
            newData.put(s, StringArrayUtils.mergeArrays(data.get(s), cdd.data.get(s)));
        }
        return new RowDataMap(newData, newRows, fea_list, identifier);
    }

    /**
     * Keeps only features present in both maps, in this map's order. For example, this map with a,
     * b, c and the other with c, a, d merge to a, c. Each sample's values are reordered to that
     * list. This map's samples come first, then the other's, and a sample name present in both
     * throws.
     */
    public RowDataMap mergeSamples(RowDataMap other) {
        LinkedHashSet<String> commonFeatureNames = new LinkedHashSet<>(this.featureHeaders);
        commonFeatureNames.retainAll(other.featureHeaders);
        //Needs merged names for a consistent order of features in the merged map
        ArrayList<String> mergedFeatureNames = new ArrayList<>(commonFeatureNames);

        Permutation thisPermutation = Permutation.toGetFromTo(this.featureHeaders, mergedFeatureNames);
        Permutation otherPermutation = Permutation.toGetFromTo(other.featureHeaders, mergedFeatureNames);

        LinkedHashMap<String, String[]> newData = new LinkedHashMap<>(this.sampleHeaders.size() + other.sampleHeaders.size());
        for (String sample : this.sampleHeaders) {
            newData.put(sample, thisPermutation.applyTo(this.data.get(sample)));
        }
        for (String sample : other.sampleHeaders) {
            if (newData.put(sample, otherPermutation.applyTo(other.data.get(sample))) != null) {
                throw new IllegalArgumentException("Overlapping samples, merge failed: " + sample);
            }
        }

        ArrayList<String> mergedRows = new ArrayList<>(this.sampleHeaders.size() + other.sampleHeaders.size());
        mergedRows.addAll(this.sampleHeaders);
        mergedRows.addAll(other.sampleHeaders);

        return new RowDataMap(newData, mergedRows, mergedFeatureNames, this.identifier);
    }

    public void write2CSV(String output) throws IOException {
        write2CSV(DataSink.writingToPath(Paths.get(output)));
    }

    /**
     * Writes the feature headers as the header row, then one row per sample in sampleHeaders
     * order. Closing the writer in try-with-resources happens even if a write throws.
     */
    public void write2CSV(DataSink dst) throws IOException {
        try (CsvWriter writer = StandardCsv.newWriter(dst)) {
            writer.writeHeader(featureHeaders);
            for (String row : sampleHeaders) {
                writer.writeSample(row, data.get(row));
            }
        }
    }

    public HashMap<String, String[]> getData() {
        return data;
    }

    /**
     * Returns the live list. Changing it changes this map's sample order and can break the rule
     * that it matches the data keys.
     */
    public List<String> getSampleHeaders() {
        return sampleHeaders;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the live list, so changes to it alter how value positions map to feature names.
     */
    public List<String> getFeatureHeaders() { return featureHeaders; }

    private void checkSamplesAreKnown(String[] sampleIDs) {
        checkSamplesAreKnown(Arrays.asList(sampleIDs));
    }

    private void checkSamplesAreKnown(List<String> sampleIDs) {
        if (!containsSamples(sampleIDs)) throw new IllegalArgumentException("Unknown samples");
    }

    private void checkFeaturesAreKnown(String[] feature_names) {
        checkFeaturesAreKnown(Arrays.asList(feature_names));
    }
    /**
     * Throws if any name is missing from featureHeaders. An empty list passes, because allMatch is
     * true for an empty stream.
     */
    private void checkFeaturesAreKnown(List<String> feature_names) {
        if (!containsFeatures(feature_names)) throw new IllegalArgumentException("Unknown features");
    }
}
