/*
 * Holds the annotations of a tabular dataset: an ordered list of feature names, a list of sample
 * names, and a map from each feature name to a FeatureMeta with its type, statistics, origin and
 * position. The feature name list fixes the order of every query and search. The meta map answers
 * per-feature lookups. The constructor rebuilds each meta with its position in the name list, so
 * index() and indexOf agree with that list. Lookups funnel through queryFeature or the paged
 * search loops, which walk the names in order and test each meta. Methods ending in Mut change
 * this instance in place, while removing, retaining and merging return new instances.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.common.FeatureInfo;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.annotations.FeatureCategory;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.util.DataArrayUtils;
import com.fenrevel.library.datavec.util.FeatureTypesSpec;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.jaddatamaker.dataarray.ColumnDataMap;
import com.fenrevel.library.jaddatamaker.util.ListCommon;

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
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DataAnnotations implements DatasetAnnotations {

    /**
     * Written only by the three-argument constructor; the Jackson creator keeps whatever version
     * the JSON holds.
     */
    private static final int VERSION = 1;

    @JsonProperty(value = "version")
    private final int version;

    @JsonProperty(value = "featureNames")
    private final List<String> featureNames;

    @JsonProperty("sampleNames")
    private final List<String> sampleNames;

    @JsonProperty("featureMeta")
    private final Map<String, FeatureMeta> featureMeta;

    @JsonCreator
    public DataAnnotations(@JsonProperty("version") int version,
                           @JsonProperty("featureNames") List<String> featureNames,
                           @JsonProperty("sampleNames") List<String> sampleNames,
                           @JsonProperty("featureMeta") Map<String, FeatureMeta> featureMeta) {
        this.version = version;
        this.featureNames = featureNames;
        this.sampleNames = sampleNames;
        // Every meta is replaced by a copy carrying its position in featureNames, so metas built
        // elsewhere get indices consistent with this list.
        this.featureMeta = index(featureMeta, featureNames);
    }


    public DataAnnotations(List<String> featureNames, List<String> sampleNames, Map<String, FeatureMeta> featureMeta) {
        this(VERSION, featureNames, sampleNames, featureMeta);
    }

    /**
     * Appends in place and stores the meta as given, without re-indexing. For indexOf to stay
     * consistent, the meta's index must equal the list size before the add. The name list must be
     * mutable for the add to succeed.
     */
    public void addFeatureMut(String featureName, FeatureMeta meta) throws InvalidInputException {
        if(featureMeta.containsKey(featureName)) {
            throw new InvalidInputException("Feature already contained in dataset");
        }
        this.featureNames.add(featureName);
        this.featureMeta.put(featureName, meta);
    }

    /**
     * Delegates to copyOf, so the copy has its own name lists and meta map and can be mutated
     * without touching this instance.
     */
    public DatasetAnnotations clone() {
        return DataAnnotations.copyOf(this);
    }

    @Override
    public boolean isMetaFeature(String feature) {
        // An unknown name makes get return null, so this and the other per-name lookups below
        // throw NullPointerException rather than returning false.
        return this.featureMeta.get(feature).getType() instanceof MetaFeatureType;
    }

    @Override
    public boolean isRegularFeature(String feature) {
        return this.featureMeta.get(feature).getType() instanceof FeatureType;
    }

    @Override
    public boolean isBinary(String feature) {
        FeatureMeta meta = featureMeta.get(feature);
        // Only a CATEGORICAL regular feature can be binary here, and the answer comes from its
        // statistics; EVENT and all other types return false.
        if(meta.getType() instanceof FeatureType ft) {
            if(ft == FeatureType.CATEGORICAL) {
                return meta.getStatistics().isBinary();
            }
        }
        return false;
    }

    @Override
    public VariableType variableTypeOf(String feature) {
        FeatureMeta meta = featureMeta.get(feature);
        return variableTypeOf(meta.getType(), meta.getStatistics());
    }

    /**
     * Maps a stored type plus its statistics to the dataset VariableType. For example, a
     * CATEGORICAL feature whose distinct values are classified BINARY_INT or BINARY_DOUBLE yields
     * BINARY, and other distinct-value kinds yield CATEGORICAL. Statistics are read only in the
     * CATEGORICAL case, so stats may be null for every other type.
     */
    public static VariableType variableTypeOf(com.fenrevel.library.datavec.annotations.VariableType vType, DataStats stats) {
        if(vType instanceof FeatureType ft) {
            return switch (ft) {
                case CONTINUOUS, TIME_TO_EVENT -> VariableType.CONTINUOUS;
                case EVENT -> VariableType.BINARY;
                case ORDINAL -> VariableType.CATEGORICAL;
                case CATEGORICAL -> {
                    // The statistics of a CATEGORICAL feature must be convertible with
                    // asCategorical, since this is called without a check.
                    String[] distinct = stats.asCategorical().getDistinct();
                    yield switch (StringArrayUtils.categoricalValueType(distinct)) {
                        case BINARY_DOUBLE, BINARY_INT -> VariableType.BINARY;
                        default -> VariableType.CATEGORICAL;
                    };
                }
            };

        }
        else if(vType instanceof MetaFeatureType) {
            return VariableType.META;
        }
        // A null type or any other VariableType implementation ends here.
        throw new IllegalStateException("Illegal feature type " + vType);
    }

    @Override
    public DataStats statisticsOf(String feature) {
        return featureMeta.get(feature).getStatistics();
    }

    @Override
    public DataStats statisticsOf(int featureIndex) {
        // The index is a position in featureNames, so it is translated to the name before the meta
        // lookup.
        return statisticsOf(this.featureNames.get(featureIndex));
    }

    @Override
    public boolean containsImages() {
        // True when at least one feature's meta type is IMAGE; the scan does not stop at the first
        // match.
        return queryFeature(fm -> fm.getType() == MetaFeatureType.IMAGE).size() > 0;
    }


    @Override
    public String featureName(int index) {
        return featureNames.get(index);
    }

    @Override
    public String sampleName(int index) {
        return sampleNames.get(index);
    }

    public String[] featureNamesArray() {
        // Builds a fresh array on each call, so edits to it do not reach the annotations.
        return featureNames.toArray(String[]::new);
    }

    @Override
    public String[] sampleNamesArray() {
        return sampleNames.toArray(String[]::new);
    }

    @Override
    public boolean containsFeature(String name) {
        return featureMeta.containsKey(name);
    }

    @Override
    public List<String> categoricalFeatures() {
        return searchByType(FeatureType.CATEGORICAL);
    }

    public List<String> ordinalFeatures() {
        return searchByType(FeatureType.ORDINAL);
    }

    @Override
    public List<String> metaFeatures() {
        return queryFeature(fm -> fm.getType() instanceof MetaFeatureType);
    }

    public List<String> features() {
        return queryFeature(fm -> fm.getType() instanceof FeatureType);
    }

    @Override
    public Map<com.fenrevel.library.datavec.annotations.VariableType, Integer> featureTypeCount() {
        // Six types are seeded with zero so callers see their keys even when unused. Any other
        // type, such as ORDINAL, appears only if some feature has it. For example, two CONTINUOUS
        // features and one IDENTIFIER give CONTINUOUS=2, IDENTIFIER=1 and 0 for the other four.
        Map<com.fenrevel.library.datavec.annotations.VariableType, Integer> map = new HashMap<>();
        map.put(FeatureType.CATEGORICAL, 0);
        map.put(FeatureType.CONTINUOUS, 0);
        map.put(FeatureType.TIME_TO_EVENT, 0);
        map.put(FeatureType.EVENT, 0);
        map.put(MetaFeatureType.IDENTIFIER, 0);
        map.put(MetaFeatureType.IMAGE, 0);
        for(FeatureMeta featureMeta : this.featureMeta.values()) {
            com.fenrevel.library.datavec.annotations.VariableType fType = featureMeta.getType();
            map.put(fType, map.getOrDefault(fType, 0) + 1);
        }
        return map;
    }

    @Override
    public List<String> searchByType(com.fenrevel.library.datavec.annotations.VariableType vt) {
        return queryFeature(meta -> meta.getType().equals(vt));
    }

    public List<String> searchByName(String name) {
        // Case-insensitive substring match on the meta name, capped only by Integer.MAX_VALUE; a
        // null or empty name returns every feature.
        return queryFeature(meta -> containsIgnoreCase(meta.getName(), name), Integer.MAX_VALUE);
    }

    public List<String> searchByName(String name, int limit) {
        return queryFeature(meta -> containsIgnoreCase(meta.getName(), name), limit);
    }

    /**
     * Pages through hits exactly like the six-argument search, but returns hit indices grouped by
     * the type each hit would have after typeChanges. For example, with offset 2 and limit 3, hits
     * 1 and 2 are skipped, hits 3 to 5 are kept, and the loop breaks at hit 5 because 3 <= 5 - 2.
     */
    public FeatureTypesSpec indexedSearch(String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                                          FeatureTypeOrigin origin, FeatureTypesSpec typeChanges,
                                          int offset, int limit) {
        // An offset equal to the feature count cannot leave a hit. A larger offset is not caught
        // here, but the loop then skips every hit and returns an empty spec.
        if(limit == 0 || offset == featureNames.size()) {
            return FeatureTypesSpec.empty();
        }
        LinkedHashMap<com.fenrevel.library.datavec.annotations.VariableType, Set<Integer> > candidates = new LinkedHashMap<>();
        int hitCount = 0;
        for(String name : featureNames) {
            FeatureMeta meta = featureMeta.get(name);
            if(isSearchHit(meta, nameQuery, type, origin, typeChanges)) {
                hitCount++;
                if(hitCount <= offset) {
                    continue;
                }
                // A null typeChanges, or no change for this index, keeps the stored type as the
                // grouping key.
                com.fenrevel.library.datavec.annotations.VariableType changedType =
                        typeChanges == null ? null : typeChanges.newTypeFor(meta.index());
                // LinkedHashSet keeps each type's indices in scan order.
                candidates.computeIfAbsent(changedType == null ? meta.getType() : changedType, x -> new LinkedHashSet<>()).add(meta.index());
                if (limit <= hitCount - offset) {
                    break;
                }
            }
        }
        // The spec groups hit indices by their type after typeChanges, in scan order within each type.
        return new FeatureTypesSpec(Map.copyOf(candidates));
    }

    @Override
    public List<String> search(String subName, FeatureType ft, FeatureTypeOrigin origin) {
        // Unlike the other searches, ft and origin are compared with equals, so a null ft or
        // origin matches nothing; only the name query treats null as a wildcard.
        return queryFeature(meta -> containsIgnoreCase(meta.getName(), subName) && meta.getType().equals(ft) && meta.getOrigin().equals(origin));
    }




    @Override
    public List<String> search(String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                               FeatureTypeOrigin origin, FeatureTypesSpec typeChanges,
                               int offset, int limit) {
        ArrayList<String> candidates = new ArrayList<>();
        // Same early exit as indexedSearch; an offset past the feature count falls through to an
        // empty result.
        if(limit == 0 || offset == featureNames.size()) {
            return candidates;
        }
        int hitCount = 0;
        for(String name : featureNames) {
            if(isSearchHit(featureMeta.get(name), nameQuery, type, origin, typeChanges)) {
                hitCount++;
                if(hitCount <= offset) {
                    // The first offset hits are counted but dropped, so offset is measured in
                    // hits, not in feature positions.
                    continue;
                }
                candidates.add(name);
                // Stops once limit hits have been kept. With the Integer.MAX_VALUE limit used by
                // the four-argument overload, the scan runs to the end.
                if (limit <= hitCount - offset) {
                    break;
                }
            }
        }
        return candidates;
    }

    // A pending type change overrides the stored type and counts as a manual origin.
    private boolean isSearchHit(FeatureMeta m, String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                                FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        if(!containsIgnoreCase(m.getName(), nameQuery)) {
            return false;
        }
        // A name-only search returns before typeChanges is read, so typeChanges may be null in
        // that case.
        if(type == null && origin == null) {
            return true;
        }
        com.fenrevel.library.datavec.annotations.VariableType changedType = typeChanges.newTypeFor(m.index());
        var assumedType = changedType == null ? m.getType() : changedType;
        var assumedOrigin = changedType == null ? m.getOrigin() : FeatureTypeOrigin.MANUAL;
        // For example, a feature stored as CONTINUOUS/DEDUCED with a pending change to CATEGORICAL
        // matches type CATEGORICAL with origin MANUAL, but not CONTINUOUS or DEDUCED.
        boolean fuzzyEq = (type == null || assumedType.equals(type)) &&
                (origin == null || assumedOrigin == origin);
        return fuzzyEq;
    }

    @Override
    public List<String> search(String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                               FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        return search(nameQuery, type, origin, typeChanges, 0, Integer.MAX_VALUE);

    }

    private boolean containsIgnoreCase(String name, String query) {

        // A null or empty query matches every name; both sides are lowercased with the default
        // locale before the substring test.
        return query == null || query.isEmpty() || name.toLowerCase().contains(query.toLowerCase());
    }

    public List<FeatureInfo> viewInfoByType(FeatureType fvt) {
        // Results follow featureNames order.
        return searchByType(fvt).stream().map(this::toFeatureInfo).collect(Collectors.toList());
    }

    @Override
    public List<FeatureInfo> deducedInfo() {
        // Selects features whose type was deduced rather than set manually, in featureNames order.
        return queryFeature(fm -> fm.getOrigin() == FeatureTypeOrigin.DEDUCED).stream().map(this::toFeatureInfo).collect(Collectors.toList());
    }

    @Override
    public FeatureMeta getFeatureMeta(String feature) {
        return featureMeta.get(feature);
    }

    @Override
    public FeatureMeta getFeatureMeta(int index) {
        return featureMeta.get(featureNames.get(index));
    }

    public void defineVariableTypeMut(int index, com.fenrevel.library.datavec.annotations.VariableType type, ColumnDataMap data) throws InvalidInputException {
        defineVariableTypeMut(this.featureNames.get(index), type, data);
    }

    public void defineVariableTypeMut(String feature, com.fenrevel.library.datavec.annotations.VariableType type, ColumnDataMap dataMap) throws InvalidInputException {
        defineVariableTypeMut(feature, type, dataMap.getColumn(feature));
    }

    /**
     * Replaces the feature's meta with a MANUAL one at the same index. EVENT values are checked
     * first, so invalid event data throws before anything changes. Regular types get statistics
     * recomputed from the data. replace leaves the map untouched when the feature is absent.
     */
    public void defineVariableTypeMut(String feature, com.fenrevel.library.datavec.annotations.VariableType type, String[] data) throws InvalidInputException {
        if(type == FeatureType.EVENT) {
            DatasetAnnotations.checkEventValues(data);
        }
        int index = indexOf(feature);
        FeatureMeta newMeta;
        if(type instanceof FeatureType) {
            DataStats new_stats = DataArrayUtils.computeStatistics((FeatureType) type, data);
            newMeta = new FeatureMeta(feature, FeatureCategory.FEATURE, type, new_stats, FeatureTypeOrigin.MANUAL, index);
        } else if(type instanceof MetaFeatureType) {
            // Any meta type passed in, IMAGE included, is stored as IDENTIFIER without statistics.
            newMeta = new FeatureMeta(feature, FeatureCategory.METAFEATURE, MetaFeatureType.IDENTIFIER,
                    null, FeatureTypeOrigin.MANUAL, index);
        } else {
            throw new InvalidInputException("Unsupported variable type " + type);
        }
        this.featureMeta.replace(feature, newMeta);
    }

    /**
     * Features and types are paired by position, so types needs at least as many entries as
     * features. Pairs applied before a failing one stay applied.
     */
    public void defineVariableTypeMut(String[] features, com.fenrevel.library.datavec.annotations.VariableType[] types, ColumnDataMap data) throws Exception {
        for(int i = 0; i < features.length; i++) {
            defineVariableTypeMut(features[i], types[i], data);
        }
    }


    // Re-creates each meta with its position in the feature name list, or -1 if it is not listed.
    private static Map<String, FeatureMeta> index(Map<String, FeatureMeta> map, List<String> names) {
        // The lookup uses the meta's own name, but the result stays under the original map key. If
        // a name is listed twice, its later position wins, because put overwrites. For example,
        // names [a, b] with metas a, b and c give 0, 1 and -1.
        final int n = names.size();
        LinkedHashMap<String, Integer> nameIndex = new LinkedHashMap<>(n);
        for(int i = 0; i < n; i++) {
            nameIndex.put(names.get(i), i);
        }
        // Returns a mutable HashMap, which the Mut methods rely on for put and replace.
        HashMap<String, FeatureMeta> result = new HashMap<>(n);
        for(Map.Entry<String, FeatureMeta> entry : map.entrySet()) {
            FeatureMeta meta = entry.getValue();
            Integer index = nameIndex.get(meta.getName());
            result.put(entry.getKey(), new FeatureMeta(meta, index == null ? -1 : index));
        }
        return result;
    }

    @Override
    public int indexOf(String name) {
        // Unknown names give -1; known names give the position assigned when the annotations were
        // built.
        FeatureMeta metadata = featureMeta.get(name);
        if(metadata == null) {
            return -1;
        }
        return metadata.index();
    }


    public List<String> queryFeature(Predicate<FeatureMeta> query) {
        return queryFeature(query, Integer.MAX_VALUE);
    }

    /**
     * The limit is checked before each test, so a limit of zero or less returns an empty list.
     * Hits keep featureNames order.
     */
    public List<String> queryFeature(Predicate<FeatureMeta> query, int limit) {
        ArrayList<String> candidates  = new ArrayList<>();
        for(String name : featureNames) {
            if(limit <= candidates.size()) {
                break;
            }
            if(query.test(featureMeta.get(name))) {
                candidates.add(name);
            }
        }
        return candidates;
    }

    @Override
    public DataAnnotations retainFeatures(String[] features) {
        // Delegates to removeFeatures with the names StringArrayUtils.diff computes from the
        // current names and the ones to keep.
        String[] delFeatures = StringArrayUtils.diff(featureNames.toArray(String[]::new), features);
        return removeFeatures(delFeatures);
    }

    public DataAnnotations removeSamples(String[] samples) {
        // Copies the sample list so this instance is unchanged; removeAll drops every occurrence
        // of each given name and ignores unknown ones. The feature name list is passed on uncopied
        // and is shared with the new instance.
        ArrayList<String> newSampleNames = new ArrayList<>(this.sampleNames);
        newSampleNames.removeAll(Arrays.asList(samples));
        return new DataAnnotations(featureNames, newSampleNames, Map.copyOf(featureMeta));
    }

    @Override
    public DataAnnotations removeFeatures(String[] features) {
        // Survivors keep their original order, and the constructor re-indexes them to close gaps.
        // For example, removing b from [a, b, c] gives a=0 and c=1. The sample list is shared with
        // the result.
        HashSet<String> removeSet = new HashSet<>(Arrays.asList(features));
        ArrayList<String> newFeatNames = new ArrayList<>();
        HashMap<String, FeatureMeta> newMeta = new HashMap<>();
        for(String f : featureNames) {
            if(!removeSet.contains(f)) {
                newFeatNames.add(f);
                newMeta.put(f, featureMeta.get(f));
            }
        }
        return new DataAnnotations(newFeatNames, this.sampleNames, newMeta);
    }

    @Override
    public DatasetAnnotations mergeFeatures(DatasetAnnotations other) throws InvalidInputException {
        // Joins two annotations side by side, so feature names must not overlap. Only samples
        // present in both are kept, in this instance's order. The other's features are appended
        // after this one's and re-indexed: with this [a, b] and other [c], c gets index 2.
        Set<String> featuresThis = new HashSet<>(this.featureNames);
        Set<String> featuresOther = new HashSet<>(other.featureNames());
        if(! Collections.disjoint(featuresThis, featuresOther)) {
            throw new InvalidInputException("Cannot merge: overlapping feature names");
        }
        LinkedHashSet<String> mergedSampleNames = new LinkedHashSet<>(this.sampleNames);
        mergedSampleNames.retainAll(other.sampleNames());

        HashMap<String, FeatureMeta> mergedFeatureMetadata = new HashMap<>(this.featureMeta);
        other.featureNames().forEach(featureNameOther ->
                mergedFeatureMetadata.put(featureNameOther, other.getFeatureMeta(featureNameOther)));

        ArrayList<String> mergedFeatureNames = new ArrayList<>(this.featureNames);
        mergedFeatureNames.addAll(other.featureNames());
        return new DataAnnotations(mergedFeatureNames, new ArrayList(mergedSampleNames), mergedFeatureMetadata);
    }

    @Override
    public DatasetAnnotations mergeSamples(DatasetAnnotations other, Map<String, String[]> columns) {
        // Keeps only features present in both, in this instance's order. Their metas are rebuilt
        // from the supplied columns rather than reused, so types and statistics reflect the merged
        // values.
        LinkedHashSet<String> commonFeatureNames = new LinkedHashSet<>(this.featureNames);
        commonFeatureNames.retainAll(other.featureNames());

        List<String> mergedSampleNames = ListCommon.merge(sampleNames, other.sampleNames());
        LinkedHashMap<String, FeatureMeta> mergedFeatureMetadata = new LinkedHashMap<>(commonFeatureNames.size());
        for(String feature : commonFeatureNames) {
            mergedFeatureMetadata.put(feature,
                    FeatureMeta.fromValues(feature, columns.get(feature)));
        }
        ArrayList<String> mergedFeatureNames = new ArrayList<>(commonFeatureNames);

        return new DataAnnotations(mergedFeatureNames, mergedSampleNames, mergedFeatureMetadata);

    }

    /**
     * Walks the map values, so the order follows the HashMap rather than featureNames, unlike
     * deducedInfo.
     */
    public List<String> deducedFeatures() {
        return featureMeta.values().stream().filter(feat -> feat instanceof FeatureMeta).
                filter(fm -> fm.getOrigin() == FeatureTypeOrigin.DEDUCED).
                map(f -> f.getName()).collect(Collectors.toList());
    }

    @Override
    public int nsamples() {
        return sampleNames.size();
    }

    @Override
    public int nfeatures() {
        return featureNames.size();
    }

    @Override
    public List<String> featureNames() {
        // Returns the live list, so changes made through it alter this instance.
        return featureNames;
    }

    @Override
    public List<String> sampleNames() {
        return sampleNames;
    }

    /**
     * Also live: the same map the Mut methods change.
     */
    public Map<String, FeatureMeta> featureMeta() {
        return featureMeta;
    }

    public int version() {
        return version;
    }

    /**
     * Copies the lists and the map, and the constructor then re-indexes the metas. The copy gets
     * the current VERSION, not the source's version field.
     */
    public static DataAnnotations copyOf(DataAnnotations annotations) {
        return new DataAnnotations(new ArrayList(annotations.featureNames),
                new ArrayList(annotations.sampleNames),
                new HashMap<>(annotations.featureMeta)
        );
    }

    @Override
    public boolean hasMissing() {
        // Metas without statistics, such as meta features set manually, are skipped.
        for(FeatureMeta meta : featureMeta.values()) {
            if(meta.getStatistics() != null && meta.getStatistics().hasMissingValues()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasCategorical(String target) {
        // True when any regular CATEGORICAL feature other than target exists; a null target
        // excludes nothing.
        for(FeatureMeta meta : featureMeta.values()) {
            if(meta.getType() == FeatureType.CATEGORICAL && meta.getCategory() == FeatureCategory.FEATURE &&
                    ! meta.getName().equals(target)) {
                return true;
            }
        }
        return false;
    }

    public String toJsonString() throws JsonProcessingException {
        return Json.writeAsString(this);
    }

    @Override
    public boolean equals(Object o) {
        // version takes no part in equality or the hash code.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataAnnotations that = (DataAnnotations) o;
        return Objects.equals(featureNames, that.featureNames) && Objects.equals(sampleNames, that.sampleNames) && Objects.equals(featureMeta, that.featureMeta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(featureNames, sampleNames, featureMeta);
    }


}
