/*
 * Holds a dataset's annotations: an ordered list of feature names, a map from name to FeatureMeta
 * that also carries the sample-identifier column, named groups of features, the sample names, and
 * the features whose types were deduced rather than set by hand. Instances built from a CSV, from
 * JSON, or by removal or merge all pass through the JsonCreator constructor, which copies each
 * meta with its position in the feature-name list. Removal and merge return new instances, while
 * addFeatureGrouping, defineVariableType and setName change this one in place. Searches walk
 * feature_names in order and test each name's meta, optionally seeing types through a
 * FeatureTypesSpec of pending changes.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.common.FeatureInfo;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.annotations.VariableType;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.datavec.util.DataArrayUtils;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.util.FeatureTypesSpec;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.jaddatamaker.util.ListCommon;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static com.fenrevel.library.datavec.annotations.FeatureCategory.FEATURE;
import static com.fenrevel.library.datavec.annotations.FeatureCategory.METAFEATURE;
import static com.fenrevel.library.datavec.annotations.FeatureType.CATEGORICAL;
import static com.fenrevel.library.datavec.annotations.FeatureType.ORDINAL;
import static com.fenrevel.library.datavec.annotations.FeatureTypeOrigin.MANUAL;

/**
 * Holds metadata about the features, names, etc. of a dataset.
 */
@Deprecated
@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class DataAnnotationsOld {

    /**
     * The only field that is not final; setName can change it after construction.
     */
    private String name;
    private final List<String> feature_names;
    /**
     * Keyed by name. It can hold a key that is absent from feature_names, as loadFromCSV does for
     * the sample identifier, and that meta then carries index -1.
     */
    private final HashMap<String, FeatureMeta> feature_meta;
    private final HashMap<String, List<String>> feature_grouping;
    private final List<String> sample_names;
    /**
     * Stored as given rather than derived, so each factory and operation below passes the matching
     * list size itself.
     */
    private final int nsamples;
    private final int nfeatures;
    /**
     * Names whose meta origin was DEDUCED when built; defineVariableType removes a name once its
     * type is set by hand.
     */
    private final ArrayList<String> deduced;
    /**
     * May be null, for example when read from JSON without this property; getSampleIdentifier then
     * falls back to a search of the meta keys.
     */
    private final String sample_identifier;

    /**
     * @param sfm           mapping from feature names to meta
     */
    @JsonCreator
    public DataAnnotationsOld(
            @JsonProperty("name") String name,
            @JsonProperty("feature_metas") HashMap<String, FeatureMeta> sfm,
            @JsonProperty("feature_names") List<String> names,
            @JsonProperty("feature_grouping") HashMap<String, List<String>> feature_grouping,
            @JsonProperty("sample_names") List<String> sample_names,
            @JsonProperty("nsamples") int nsamples,
            @JsonProperty("nfeatures") int nfeatures,
            @JsonProperty("deduced") ArrayList<String> deduced,
            @JsonProperty("sample_identifier") String sample_identifier
    ) {
        // Metas are re-indexed against names here rather than trusted, so a caller may pass metas
        // with stale indices after reordering or removing names.
        this.name = name;
        // Both sfm and names must be non-null, because index reads names.size() and iterates sfm.
        this.feature_meta = index(sfm, names);
        this.feature_names = names;
        this.feature_grouping = feature_grouping;
        this.sample_names = sample_names;
        this.nsamples = nsamples;
        this.nfeatures = nfeatures;
        this.deduced = deduced;
        this.sample_identifier = sample_identifier;
    }

    /**
     * Save copy, index metas
     */
    private static HashMap<String, FeatureMeta> index(HashMap<String, FeatureMeta> map, List<String> names) {
        // Both the output map and the name index are sized to the feature count, since at most one
        // meta per feature name is expected.
        int n = names.size();

        // Create feature index
        final var nameIndex = new LinkedHashMap<String, Integer>(n);
        // If a name occurs twice the later position wins, because put overwrites the earlier
        // entry.
        for (int i = 0; i < n; i++) {
            nameIndex.put(names.get(i), i);
        }

        final var result = new HashMap<String, FeatureMeta>(n);
        for (var entry : map.entrySet()) { // Create indexed new instances
            final var meta = entry.getValue();
            // The lookup uses the meta's own name, not the map key; a meta whose name is not a
            // feature, such as the sample identifier, gets -1. Example: with names [a, b], meta b
            // gets 1 and the identifier gets -1.
            final var index = nameIndex.get(meta.getName());
            result.put(entry.getKey(), new FeatureMeta(meta, index == null ? -1 : index));
        }
        return result;
    }

    /**
     * The collections are copied one level deep, so structural changes to the copy do not reach
     * the original, but the FeatureMeta objects and grouping lists are shared. Metas keep their
     * indices because index is not rerun.
     */
    public DataAnnotationsOld(final DataAnnotationsOld origin_anns) {
        name = origin_anns.name;
        feature_names = List.copyOf(origin_anns.feature_names);
        feature_meta = new HashMap<>(origin_anns.feature_meta);
        feature_grouping = new HashMap<>(origin_anns.feature_grouping);
        sample_names = new ArrayList<>(origin_anns.sample_names);
        nfeatures = origin_anns.nfeatures;
        nsamples = origin_anns.nsamples;
        deduced = new ArrayList<>(origin_anns.deduced);
        // Read through the getter, so a null identifier becomes the fallback key found in the
        // metas and is stored as a fixed value in the copy.
        sample_identifier = origin_anns.getSampleIdentifier();
    }

    public FeatureInfo[] viewSubset(int from, int to) {
        // Only the upper bound is clamped. Example: with 10 features, (8, 20) yields features 8
        // and 9, while a negative from, or a from above the clamped end, throws
        // IndexOutOfBoundsException.
        final int end = Math.min(to, feature_names.size());
        Objects.checkFromToIndex(from, end, feature_names.size());

        return IntStream.range(from, end)
                .mapToObj(this::toFeatureInfo)
                .toArray(FeatureInfo[]::new);
    }

    /**
     * Indices must lie in range of feature_names and must not be -1, or get throws; duplicates
     * produce repeated entries.
     */
    public FeatureInfo[] viewSubset(int[] ind) {
        return Arrays.stream(ind)
                .mapToObj(this::toFeatureInfo)
                .toArray(FeatureInfo[]::new);
    }

    public FeatureInfo[] viewSubset(List<String> subfeats) {
        return subfeats.stream()
                .map(this::toFeatureInfo)
                .toArray(FeatureInfo[]::new);
    }

    /**
     * Order follows feature_names, because searchByType walks that list.
     */
    public List<FeatureInfo> viewInfoByType(FeatureType fvt) {
        return searchByType(fvt).stream()
                .map(this::toFeatureInfo)
                .collect(Collectors.toList());
    }

    private FeatureInfo toFeatureInfo(final int index) {
        // The name at this position must have a meta entry, or the null result fails on
        // toFeatureInfo.
        return feature_meta.get(feature_names.get(index)).toFeatureInfo();
    }

    private FeatureInfo toFeatureInfo(final String name) {
        return feature_meta.get(name).toFeatureInfo();
    }

    /*---------------------------------
     |
     |       FACTORY
     |
     *--------------------------------*/
    public static DataAnnotationsOld loadFromCSV(
            final String inputFile, final String dataset_name, final String delimiter
    ) throws Exception {

        // The reader is closed by try-with-resources even when parsing fails.
        try (final CsvReader reader = CsvReader.from(DataSource.readingFromPath(Paths.get(inputFile)), delimiter)) {
            return loadFromCSV(reader, dataset_name);
        }
    }

    public static DataAnnotationsOld loadFromCSV(final CsvReader reader, final String dataset_name) throws Exception {
        // ColumnDataMap splits the CSV into feature headers, sample names, the identifier column
        // name and each column's string values keyed by feature name.
        final ColumnDataMap data = ColumnDataMap.loadFromCSV(reader);

        final List<String> headers = data.featureHeaders();
        final List<String> sample_names = data.sampleHeaders();
        final HashMap<String, String[]> vals = data.data();

        final HashMap<String, FeatureMeta> metas = new HashMap<>();

        final var sample_id = data.identifier();
        // The identifier is not among the feature headers, so the constructor gives its meta index
        // -1 and feature-only searches never see it.
        metas.put(sample_id, new FeatureMeta(sample_id, METAFEATURE, CATEGORICAL));
        final ArrayList<String> deduced = new ArrayList<>();
        vals.forEach((k, v) -> {
            // FeatureMeta.fromValues infers each column's type and statistics from its strings; a
            // DEDUCED origin is recorded so the user can confirm the type later.
            final var new_meta = FeatureMeta.fromValues(k, v);
            if (new_meta.getOrigin() == FeatureTypeOrigin.DEDUCED) {
                deduced.add(k);
            }
            metas.put(k, new_meta);
        });

        final int nsamples = sample_names.size();
        final int nvars = headers.size();


        // Validation runs after the metas are built, so an invalid file still pays for type
        // inference before it is rejected.
        checkNames(sample_names, "Sample");
        checkNames(headers, "Feature");
        // Grouping starts empty; groups are added later through addFeatureGrouping.
        return new DataAnnotationsOld(dataset_name, metas, headers, new HashMap<>(), sample_names, nsamples, nvars, deduced, sample_id);
    }

    private static void checkNames(final List<String> names, final String type) throws Exception {
        final var set = new HashSet<String>();
        for (final var name : names) {
            // A blank name is rejected with a plain Exception, while a repeated name raises
            // InvalidInputException; the first offending name in list order decides which is
            // thrown.
            if (name.isBlank() || name.isEmpty()) {
                throw new Exception("data contains null " + type + " names");
            }

            if (!set.add(name)) {
                throw new InvalidInputException(type + " name: " + name + " is contained twice");
            }
        }
    }

    /**
     * @param name feature name
     * @return -1 if not present, index otherwise
     */
    public int indexOf(String name) {
        // The sample identifier is found here and returns -1 too, since its meta index is -1.
        FeatureMeta metadata = feature_meta.get(name);
        return metadata == null ? -1 : metadata.index();
    }

    /**
     * @param names feature names
     * @return array with indices of feature names. -1 for names not present in annotations.
     */
    public int[] indexOf(List<String> names) {
        // Result positions match the input list, with -1 wherever a name has no meta.
        int[] ind = new int[names.size()];
        for (int i = 0; i < ind.length; i++) {
            ind[i] = indexOf(names.get(i));
        }
        return ind;
    }

    /**
     * Returns the live list, so changes by the caller alter this instance.
     */
    public ArrayList<String> getDeduced() {
        return deduced;
    }

    public List<FeatureInfo> deducedInfo() {
        // Each deduced name must still have a meta entry, which removeFeatures keeps true by
        // filtering both.
        return deduced.stream().map(this::toFeatureInfo).collect(Collectors.toList());
    }

    /*---------------------------------
     |
     |       METHODS
     |
     *--------------------------------*/

    public DataAnnotationsOld removeSamples(String[] samples) {
        // A LinkedHashSet keeps sample order but also collapses duplicate sample names; names not
        // present are ignored.
        final var filteredSampleNames = new LinkedHashSet<>(sample_names);
        filteredSampleNames.removeAll(Arrays.asList(samples));
        // Shares the FeatureMeta objects with this instance; the constructor re-copies them with
        // the same indices, since feature_names is unchanged.
        return new DataAnnotationsOld(name, new HashMap<>(feature_meta), List.copyOf(feature_names), new HashMap<>(feature_grouping), new ArrayList<>(filteredSampleNames), filteredSampleNames.size(), nfeatures, new ArrayList<>(deduced), getSampleIdentifier());
    }

    public DataAnnotationsOld removeFeatures(String[] features) {
        // Names that are not features are ignored silently.
        final var toRemove = new HashSet<>(Arrays.asList(features));

        final var sampleId = getSampleIdentifier();
        // The identifier is guarded because the metas, searches and merges of this class rely on
        // it being present.
        if (toRemove.contains(sampleId)) {
            throw new IllegalArgumentException("Cannot remove sample identifier");
        }

        final var filteredFeatureMetadata = new LinkedHashMap<String, FeatureMeta>();
        for (var entry : feature_meta.entrySet()) {
            final String feature = entry.getKey();
            if (!toRemove.contains(feature)) {
                filteredFeatureMetadata.put(feature, entry.getValue());
            }
        }

        // Filtered in the original order; the constructor then gives the survivors compact
        // indices. Example: removing b from [a, b, c] moves c from index 2 to 1.
        final var filteredFeatureNames = new ArrayList<String>();
        for (String feature : feature_names) {
            if (!toRemove.contains(feature)) {
                filteredFeatureNames.add(feature);
            }
        }

        final var filteredFeatureGrouping = new HashMap<String, List<String>>();
        for (var entry : feature_grouping.entrySet()) {
            final var filteredGroup = new ArrayList<>(entry.getValue());
            filteredGroup.removeAll(toRemove);
            // A group whose members were all removed is dropped rather than kept empty.
            if (!filteredGroup.isEmpty()) {
                filteredFeatureGrouping.put(entry.getKey(), filteredGroup);
            }
        }

        final var filteredDeduced = new ArrayList<>(deduced);
        filteredDeduced.removeAll(toRemove);

        // The sample names are unchanged, so nsamples carries over while nfeatures is recounted.
        return new DataAnnotationsOld(name, filteredFeatureMetadata, filteredFeatureNames, filteredFeatureGrouping, new ArrayList<>(sample_names), nsamples, filteredFeatureNames.size(), filteredDeduced, sampleId);
    }

    public DataAnnotationsOld retainFeatures(String[] features) {
        // The difference of the current names and the kept names is passed on as the removal list,
        // so the sample-identifier check of removeFeatures applies here too.
        final String[] del_features = StringArrayUtils.diff(feature_names.toArray(String[]::new), features);
        return removeFeatures(del_features);
    }

    /**
     * Checks occurrence for a given string in the feature name ignoring
     * the case of both the string and the text.
     * E.g. {@code containsIgnoreCase("My Value", "value") -> true}
     *      {@code containsIgnoreCase("", "") -> true}
     *      {@code containsIgnoreCase("Another one", null) -> true}
     * @param name the text to query
     * @param query the string to search
     * @return true if the query is contained in the name or the query string is null or empty
     */
    private boolean containsIgnoreCase(final String name, final String query) {
        // The query is lower-cased on every call, once for each feature tested in a search.
        return query == null || query.isEmpty() || name.toLowerCase().contains(query.toLowerCase());
    }

    private boolean isSearchHit(FeatureMeta meta, String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        // The name test comes first, so a name miss never consults typeChanges.
        if (!containsIgnoreCase(meta.getName(), nameQuery)) return false;
        // With no type or origin filter, typeChanges is never read, which is why searchByName
        // works with any spec.
        if (type == null && origin == null) return true;

        // A pending change overrides the stored type and counts as MANUAL. Example: a DEDUCED
        // ordinal feature with a pending change to categorical matches type CATEGORICAL with
        // origin MANUAL, but no longer matches ORDINAL.
        VariableType changedType = typeChanges.newTypeFor(meta.index());
        VariableType assumedType = changedType == null ? meta.getType() : changedType;
        FeatureTypeOrigin assumedOrigin = changedType == null ? meta.getOrigin() : FeatureTypeOrigin.MANUAL;

        return (type == null || assumedType.equals(type))
                && (origin == null || assumedOrigin == origin);
    }

    /**
     * Searches the annotations for the list of features matching the predicate.
     * @param query predicate on {@link FeatureMeta} tested against the metadata of each feature
     * @return List of all feature names for which the predicate is true
     */
    public List<String> queryFeature(final Predicate<FeatureMeta> query) {
        return queryFeature(query, Integer.MAX_VALUE);
    }

    /**
     * Searches the annotations for the list of features matching the predicate.
     * @param query predicate on {@link FeatureMeta} tested against the metadata of each feature
     * @param limit maximum number of feature names returned
     * @return List of feature names for which the predicate is true, at most {@code limit}
     */
    public List<String> queryFeature(final Predicate<FeatureMeta> query, final int limit) {
        final var candidates = new ArrayList<String>();
        // Only names in feature_names are tested, so metas without a feature position, such as the
        // identifier, never match.
        for (final var name : feature_names) {
            // The limit is checked before the next test, so a limit of zero or less returns an
            // empty list without testing anything.
            if (limit <= candidates.size()) break;
            if (!query.test(feature_meta.get(name))) continue;
            candidates.add(name);
        }
        return candidates;
    }

    /**
     * Searches the annotations for features matching the provided arguments.
     * If the arguments for the types are null, they are excluded from the search.
     * Else the name query and the arguments must all hold.
     *
     * @param nameQuery query string for matching the name of the feature
     * @param type variable type of the feature
     * @param origin variable origin
     * @return List of all feature names matching the name query if the type
     * arguments are null,
     * else a list of all feature names matching name query and all non null type arguments
     */
    public List<String> search(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec typeChanges, int offset, int limit) {
        final var candidates = new ArrayList<String>();
        // An offset equal to the feature count is the one out-of-range offset caught here; larger
        // offsets simply find no hits past their skip count.
        if ((limit == 0) || offset == feature_names.size()) return candidates;
        int hitCount = 0;
        for (var name : feature_names) {
            var meta = feature_meta.get(name);
            if (!isSearchHit(meta, nameQuery, type, origin, typeChanges)) continue;
            hitCount += 1;
            // The first offset hits are counted but skipped. Example: offset 2 and limit 3 return
            // hits 3, 4 and 5, then stop.
            if (hitCount <= offset) continue;
            candidates.add(name);
            if (limit <= hitCount - offset) break;
        }
        return candidates;
    }

    public FeatureTypesSpec indexedSearch(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec typeChanges, int offset, int limit) {
        // Same paging rules as search, but hits are returned as feature indices grouped by type
        // instead of names.
        if ((limit == 0) || offset == feature_names.size()) return FeatureTypesSpec.empty();
        LinkedHashMap<VariableType, Set<Integer>> candidates = new LinkedHashMap<>();
        int hitCount = 0;
        for (var name : feature_names) {
            var meta = feature_meta.get(name);
            if (!isSearchHit(meta, nameQuery, type, origin, typeChanges)) continue;
            hitCount += 1;
            if (hitCount <= offset) continue;
            // Hits are bucketed by the type after typeChanges, the one isSearchHit matches on.
            VariableType changedType = typeChanges == null ? null : typeChanges.newTypeFor(meta.index());
            candidates.computeIfAbsent(changedType == null ? meta.getType() : changedType, x -> new LinkedHashSet<>()).add(meta.index());
            if (limit <= hitCount - offset) break;
        }
        // Map.copyOf yields an unmodifiable map whose iteration order is unspecified, so the order
        // of type buckets is not kept; order within each set is.
        return new FeatureTypesSpec(Map.copyOf(candidates));
    }

    public List<String> search(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        // Offset 0 and limit Integer.MAX_VALUE make this return every hit.
        return search(nameQuery, type, origin, typeChanges, 0, Integer.MAX_VALUE);
    }

    public List<String> search(String nameQuery, VariableType type, FeatureTypeOrigin origin) {
        return search(nameQuery, type, origin, FeatureTypesSpec.empty(), 0, Integer.MAX_VALUE);
    }

    public FeatureTypesSpec indexedSearch(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        return indexedSearch(nameQuery, type, origin, typeChanges, 0, Integer.MAX_VALUE);
    }

    public List<String> searchByName(String nameQuery) {
        return search(nameQuery, null, null, FeatureTypesSpec.empty(), 0, Integer.MAX_VALUE);
    }

    public List<String> searchByName(String nameQuery, int limit) {
        return search(nameQuery, null, null, FeatureTypesSpec.empty(), 0, limit);
    }

    public List<String> searchByNameType(String nameQuery, FeatureType ft) {
        return search(nameQuery, ft, null, FeatureTypesSpec.empty(), 0, Integer.MAX_VALUE);
    }

    public List<String> searchByNameType(String nameQuery, FeatureType ft, int limit) {
        return search(nameQuery, ft, null, FeatureTypesSpec.empty(), 0, limit);
    }

    public List<String> searchByNameTypeOrigin(String nameQuery, VariableType ft, FeatureTypeOrigin origin) {
        return search(nameQuery, ft, origin, FeatureTypesSpec.empty(), 0, Integer.MAX_VALUE);
    }

    public List<String> searchByNameTypeOrigin(String nameQuery, VariableType ft, FeatureTypeOrigin origin, int limit) {
        return search(nameQuery, ft, origin, FeatureTypesSpec.empty(), 0, limit);
    }

    public List<String> searchByType(VariableType ft) {
        // The empty query matches every name, so only the type filter applies.
        return search("", ft, null, FeatureTypesSpec.empty(), 0, Integer.MAX_VALUE);
    }

    public List<String> searchByType(VariableType ft, int limit) {
        return search("", ft, null, FeatureTypesSpec.empty(), 0, limit);
    }

    public List<String> features() {
        // Filtered by category, with names in feature_names order.
        return queryFeature(m -> m.getCategory() == FEATURE);
    }

    public List<String> metaFeatures() {
        return queryFeature(m -> m.getCategory() == METAFEATURE);
    }

    public List<String> categoricalFeatures() {
        return searchByType(CATEGORICAL);
    }

    public List<String> ordinalFeatures() { return searchByType(ORDINAL); }

    public DataAnnotationsOld mergeFeatures(DataAnnotationsOld other, String new_name) {
        // Hash sets are used only for the overlap check and the membership test below; list order
        // comes from feature_names.
        final var featuresThis = new HashSet<>(feature_names);
        final var featuresOther = new HashSet<>(other.feature_names);

        // Feature names must be disjoint, so no meta of this instance is overwritten below.
        if (!Collections.disjoint(featuresThis, featuresOther)) {
            throw new IllegalArgumentException("Cannot merge: overlapping feature names");
        }

        // Sample names of merged object should be the intersection
        final var mergedSampleNames = new LinkedHashSet<>(sample_names);
        // Keeps this instance's sample order, dropping samples absent from other.
        mergedSampleNames.retainAll(other.sample_names);

        // Merge feature metadata
        final var mergedFeatureMetadata = new HashMap<>(feature_meta);
        for (var entry : other.feature_meta.entrySet()) {
            // Only metas for other's real features are copied, so other's identifier meta is
            // skipped and this instance's identifier is kept.
            if (!featuresOther.contains(entry.getKey())) continue;
            mergedFeatureMetadata.put(entry.getKey(), entry.getValue());

        }

        // Merge feature groups
        final var mergedFeatureGrouping = new HashMap<String, List<String>>();
        for (final var entry : feature_grouping.entrySet()) {
            mergedFeatureGrouping.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        for (final var entry : other.feature_grouping.entrySet()) {
            // Groups with the same key are concatenated, this instance's members first.
            mergedFeatureGrouping.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).addAll(entry.getValue());
        }

        // return merged DataAnnotations object
        final var mergedDeduced = new ArrayList<>(deduced);
        mergedDeduced.addAll(other.deduced);
        // The constructor re-indexes every meta against the list that ListCommon.merge returns, so
        // other's features receive new positions.
        return new DataAnnotationsOld(new_name, mergedFeatureMetadata, ListCommon.merge(feature_names, other.feature_names), mergedFeatureGrouping, new ArrayList<>(mergedSampleNames), mergedSampleNames.size(), feature_names.size() + other.feature_names.size(), mergedDeduced, getSampleIdentifier());
    }

    public DataAnnotationsOld mergeSamples(DataAnnotationsOld other, String newName, Map<String, String[]> columns) {
        // Common features keep this instance's order.
        final var commonFeatureNames = new LinkedHashSet<>(feature_names);

        // Check that feature groups are compatible
        commonFeatureNames.retainAll(other.feature_names);
        // Each side's groups are cut down to the common features and sorted, so the comparison
        // ignores member order and groups left empty.
        final var thisMergedFeatureGrouping = sampleMergedFeatureGrouping(commonFeatureNames);
        final var otherMergedFeatureGrouping = other.sampleMergedFeatureGrouping(commonFeatureNames);

        // Any difference in group keys or members fails the merge before anything else is built.
        if (!thisMergedFeatureGrouping.equals(otherMergedFeatureGrouping)) {
            throw new IllegalArgumentException("Disagreement on feature grouping. Merge failed.");
        }

        // Sample names of merged object should be the union
        final var mergedSampleNames = ListCommon.merge(sample_names, other.sample_names);

        // Deduced features: union of both, restricted to the common features
        final var allDeduced = new HashSet<String>();
        allDeduced.addAll(deduced);
        allDeduced.addAll(other.deduced);
        // Only deduced features that survive the merge stay listed; a HashSet is used, so the
        // order of the merged list is unspecified.
        allDeduced.retainAll(commonFeatureNames);
        final var mergedDeduced = new ArrayList<>(allDeduced);

        // Create feature meta. Infer type based on values
        final var mergedFeatureMetadata = new LinkedHashMap<String, FeatureMeta>(commonFeatureNames.size());
        for (final String feature : commonFeatureNames) {
            // Types are re-inferred from the merged column values rather than carried over, so
            // columns must hold an entry for every common feature; a missing one passes null to
            // fromValues.
            mergedFeatureMetadata.put(feature, FeatureMeta.fromValues(feature, columns.get(feature)));
        }

        // 1) lookup sample identifier; 2) add its metadata to the map 3) use it for set as featureId
        final var sampleIdentifier = getSampleIdentifier();
        // The identifier is not among the common feature names, so its meta is copied from this
        // instance and gets index -1 from the constructor.
        mergedFeatureMetadata.put(sampleIdentifier, feature_meta.get(sampleIdentifier));

        final var mergedFeatureNames = new ArrayList<>(commonFeatureNames);
        return new DataAnnotationsOld(newName,
                mergedFeatureMetadata,
                mergedFeatureNames,
                thisMergedFeatureGrouping,
                mergedSampleNames,
                mergedSampleNames.size(),
                mergedFeatureNames.size(),
                mergedDeduced,
                sampleIdentifier);
    }

    /**
     * Removes non-common features and features with no resulting grouping
     */
    private HashMap<String, List<String>> sampleMergedFeatureGrouping(final Set<String> commonFeatureNames) {
        final var result = new HashMap<String, List<String>>();
        for (final var entry : feature_grouping.entrySet()) {
            // A TreeSet both sorts and removes duplicates, which makes equal groups compare equal
            // in mergeSamples whatever their member order.
            final var newGroup = new TreeSet<>(entry.getValue());
            newGroup.retainAll(commonFeatureNames);
            if (!newGroup.isEmpty()) {
                result.put(entry.getKey(), new ArrayList<>(newGroup));
            }
        }
        return result;
    }

    public boolean containsFeature(String name) {
        // True for the sample identifier as well, since its meta is a key even though it is not in
        // feature_names.
        return feature_meta.containsKey(name);
    }

    public void addFeatureGrouping(String group, List<String> features) {
        // Changes this instance in place and stores the caller's list itself, so later changes to
        // that list show up in the grouping.
        if (feature_grouping.containsKey(group)) throw new RuntimeException("Group " + group + " exists.");
        for (String f : features) {
            // Members are checked against the metas, so the sample identifier passes this test;
            // the group is added only after every member passes.
            if (!feature_meta.containsKey(f)) throw new RuntimeException("Feature " + f + " does not exist.");
        }
        feature_grouping.put(group, features);
    }

    public boolean hasMissing() {
        for (FeatureMeta meta : feature_meta.values()) {
            // Metas without statistics, such as identifiers set by defineVariableType, are treated
            // as having no missing values.
            if (meta.getStatistics() != null && meta.getStatistics().hasMissingValues()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategorical(String target) {
        for (FeatureMeta meta : feature_meta.values()) {
            // Metafeatures and the target itself are skipped, so the result says whether any
            // categorical predictor remains besides the target.
            if (meta.getType() == CATEGORICAL && meta.getCategory() == FEATURE && !meta.getName().equals(target)) {
                return true;
            }
        }
        return false;
    }

    public String getSampleIdentifier() {
        if (sample_identifier == null) {
            var features = new HashSet<>(feature_names);
            // The fallback is a meta key that is not a feature. HashMap order is unspecified, so
            // if several such keys exist, which one is returned is not fixed; with none it returns
            // null.
            return feature_meta.keySet().stream().filter(k -> !features.contains(k)).findFirst().orElse(null);
        }
        return sample_identifier;
    }

    /*---------------------------------
     |
     |       GETTERS
     |
     *--------------------------------*/
    public List<String> getFeatureNames() {
        // Returns the stored list itself; whether it can be modified depends on what the
        // constructor received.
        return feature_names;
    }

    public String[] featureNamesArray() {
        return feature_names.toArray(String[]::new);
    }

    public List<String> getSampleNames() {
        return sample_names;
    }

    public FeatureMeta getFeatureMeta(String feature) {
        return feature_meta.get(feature);
    }

    @JsonIgnore
    public FeatureMeta getFeatureMeta(int index) {
        // The index is a position in feature_names, not a meta's stored index; both agree because
        // the constructor sets one from the other. Marked JsonIgnore so it is not taken as a
        // property getter.
        return feature_meta.get(feature_names.get(index));
    }

    /**
     * Together with the getters above and below, snake-case naming makes this emit feature_metas,
     * the name the JsonCreator constructor reads back.
     */
    public HashMap<String, FeatureMeta> getFeatureMetas() {
        return feature_meta;
    }

    public HashMap<String, List<String>> getFeatureGrouping() {
        return feature_grouping;
    }

    public String getName() {
        return name;
    }

    public int getNsamples() {
        return nsamples;
    }

    public int getNfeatures() {
        return nfeatures;
    }

    /*---------------------------------
     |
     |       SETTERS
     |
     *--------------------------------*/

    public void defineVariableTypes(String[] features, VariableType[] types, ColumnDataMap data) throws Exception {
        // The arrays are parallel, so types must be at least as long as features; a failure stops
        // the loop with earlier changes already applied.
        for (int i = 0; i < features.length; i++) {
            defineVariableType(features[i], types[i], data);
        }
    }

    public FeatureMeta previewVariableTypeChange(String feature, VariableType type, ColumnDataMap data) throws Exception {
        // EVENT columns must be binary, checked before any statistics are computed.
        if (type == FeatureType.EVENT) {
            checkEventValues(data.getColumn(feature));
        }
        // Builds the same meta that defineVariableType would store, without changing this
        // instance, so the caller can inspect it first.
        final int index = indexOf(feature);
        final FeatureMeta new_meta;
        if (type instanceof FeatureType) {
            final var new_stats = DataArrayUtils.computeStatistics((FeatureType) type, data.getColumn(feature));
            new_meta = new FeatureMeta(feature, FEATURE, type, new_stats, MANUAL, index);
        } else if (type instanceof MetaFeatureType) {
            // Any MetaFeatureType is stored as IDENTIFIER with no statistics.
            new_meta = new FeatureMeta(feature, METAFEATURE, MetaFeatureType.IDENTIFIER, null, MANUAL, index);
        } else {
            throw new IllegalArgumentException("Unsupported variable type " + type);
        }
        return new_meta;
    }

    public void defineVariableType(int index, VariableType type, ColumnDataMap data) throws Exception {
        // Resolves the position through feature_names, so an index outside it throws before any
        // work is done.
        defineVariableType(feature_names.get(index), type, data);
    }

    public void defineVariableType(String feature, VariableType type, ColumnDataMap data) throws Exception {
        if (type == FeatureType.EVENT) {
            checkEventValues(data.getColumn(feature));
        }
        // An unknown feature yields -1 here, and replace below then leaves the map unchanged.
        final int index = indexOf(feature);
        final FeatureMeta new_meta;
        if (type instanceof FeatureType) {
            // Statistics are recomputed from the column for the new type, so data must hold this
            // feature's column.
            final var new_stats = DataArrayUtils.computeStatistics((FeatureType) type, data.getColumn(feature));
            new_meta = new FeatureMeta(feature, FEATURE, type, new_stats, MANUAL, index);
        } else if (type instanceof MetaFeatureType) {
            new_meta = new FeatureMeta(feature, METAFEATURE, MetaFeatureType.IDENTIFIER, null, MANUAL, index);
        } else {
            throw new IllegalArgumentException("Unsupported variable type " + type);
        }
        // Updated deduced metas
        deduced.remove(feature);
        feature_meta.replace(feature, new_meta);
    }

    private void checkEventValues(String[] data) throws Exception {
        // The exception message gives the encoding DescriptiveStatisticsUtils.isBinary is expected
        // to accept.
        if (!DescriptiveStatisticsUtils.isBinary(data)) {
            throw new Exception("Event must be encoded as 1 and non-event as 0");
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /*---------------------------------
     |
     |       SERIALIZATION METHODS
     |
     *--------------------------------*/
    public static DataAnnotationsOld fromJson(String jsonString) throws IOException {
        // Deserialization uses the JsonCreator constructor, so metas are re-indexed on every load
        // and unknown properties are ignored.
        return Json.read(jsonString, DataAnnotationsOld.class);
    }

    public static DataAnnotationsOld fromJsonFile(String source) throws IOException {
        try {
            return Json.read(new File(source), DataAnnotationsOld.class);
        } catch (JsonProcessingException jpe) {
            // Only JSON syntax and mapping errors are rewrapped with a user-facing message; other
            // I/O errors such as a missing file pass through unchanged.
            throw new IOException("Invalid Annotation Format, please re-upload your dataset", jpe);
        }
    }

    public String toJsonString() throws JsonProcessingException {
        return Json.writeAsString(this);
    }

    public void writeToFileJson(String dest) throws IOException {
        Json.write(new File(dest), this);
    }

    public void writeToFileJson(DataSink dst) throws IOException {
        // The writer is closed by try-with-resources once the JSON is written.
        try (final var writer = dst.newBufferedWriter()) {
            Json.write(writer, this);
        }
    }

    /*----------------------------------
     |
     |        OVERRIDES
     |
     *---------------------------------*/
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof DataAnnotationsOld) {
            DataAnnotationsOld other = (DataAnnotationsOld) o;
            // sample_identifier takes no part in equality, so two instances that differ only in it
            // are equal.
            return Objects.equals(name, other.name) &&
                    Objects.equals(feature_meta, other.feature_meta) &&
                    feature_names.equals(other.feature_names) &&
                    Objects.equals(feature_grouping, other.feature_grouping) &&
                    Objects.equals(sample_names, other.sample_names) &&
                    nsamples == other.nsamples && nfeatures == other.nfeatures && Objects.equals(deduced, other.deduced);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal instances hash equally.
        return Objects.hash(name, feature_meta, feature_names, feature_grouping, sample_names, nsamples, nfeatures, deduced);
    }

    @Override
    public String toString() {
        // Prints the class name followed by name, feature count and sample count in list form, for
        // example DataAnnotationsOld[iris, 4, 150].
        return (getClass().getSimpleName() + List.of(name, nfeatures, nsamples));
    }
}
