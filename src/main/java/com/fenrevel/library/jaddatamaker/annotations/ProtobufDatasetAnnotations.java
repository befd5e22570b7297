/*
 * Exposes dataset annotations (ordered feature names, ordered sample names and per-feature
 * metadata with type, origin, index and statistics) on top of a single protobuf message held in a
 * field. Read methods query that message directly or convert its entries through
 * ProtobufDatasetAnnotationsTranslator. The heavier searches convert the whole message to a
 * DataAnnotations and delegate to it. defineVariableTypeMut is the one method that changes this
 * instance, by rebuilding the message and swapping the field. The remove, retain and merge methods
 * leave this instance as it is and build new ones through newInstance, renumbering feature indexes
 * so they match positions in the new name list.
 */
package com.fenrevel.library.jaddatamaker.annotations;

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
import com.fenrevel.library.jaddatamaker.annotations.proto.DatasetAnnotationsProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureStatsProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureTypeProto;
import com.fenrevel.library.jaddatamaker.util.ListCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class ProtobufDatasetAnnotations implements DatasetAnnotations {

    /**
     * Written into every message built by from and newInstance; messages passed to the constructor
     * keep whatever version they carry.
     */
    private static final int VERSION = 2;
    /**
     * Identifier and image columns count as meta features; isMetaFeature and metaFeatures test
     * membership in this set.
     */
    private static final EnumSet<FeatureTypeProto> META_FEATURE_TYPES = EnumSet.of(FeatureTypeProto.IDENTIFIER,
                                                                                   FeatureTypeProto.IMAGE);
    /**
     * Types that isRegularFeature accepts as ordinary modelling features.
     */
    private static final EnumSet<FeatureTypeProto> REGULAR_FEATURE_TYPES = EnumSet.of(
            FeatureTypeProto.CATEGORICAL,
            FeatureTypeProto.CONTINUOUS,
            FeatureTypeProto.EVENT,
            FeatureTypeProto.TIME_TO_EVENT);

    /**
     * Not final, because defineVariableTypeMut replaces it with a rebuilt message; all other
     * methods only read it.
     */
    private DatasetAnnotationsProto proto;

    public ProtobufDatasetAnnotations(DatasetAnnotationsProto proto) {
        this.proto = Objects.requireNonNull(proto);
    }

    public DatasetAnnotationsProto proto() {
        return proto;
    }

    /**
     * Converts the map-based DataAnnotations form by copying both name lists in order and
     * translating every metadata entry.
     */
    public static ProtobufDatasetAnnotations from(DataAnnotations annotations) {
        DatasetAnnotationsProto proto = DatasetAnnotationsProto.newBuilder()
                .setVersion(VERSION)
                .addAllFeatureNames(annotations.featureNames())
                .addAllSampleNames(annotations.sampleNames())
                .putAllFeatureMeta(ProtobufDatasetAnnotationsTranslator.featureMetaMapToProto(annotations.featureMeta()))
                .build();

        return new ProtobufDatasetAnnotations(proto);
    }

    /**
     * The names and the map are stored exactly as given; nothing checks that every feature name
     * has a metadata key or that the stored indexes match list positions.
     */
    public static ProtobufDatasetAnnotations newInstance(List<String> samples,
                                                         List<String> features,
                                                         Map<String, FeatureMetaProto> map) {

        DatasetAnnotationsProto proto = DatasetAnnotationsProto.newBuilder()
                .setVersion(VERSION)
                .addAllFeatureNames(features)
                .addAllSampleNames(samples)
                .putAllFeatureMeta(map)
                .build();

        return new ProtobufDatasetAnnotations(proto);
    }

    @Override
    public DatasetAnnotations clone() {
        // Builds a new wrapper around a new message with the same names and metadata, so a later
        // defineVariableTypeMut on either instance leaves the other one unchanged.
        return newInstance(sampleNames(), featureNames(), proto.getFeatureMetaMap());
    }

    @Override
    public List<String> featureNames() {
        return proto.getFeatureNamesList();
    }

    @Override
    public List<String> sampleNames() {
        return proto.getSampleNamesList();
    }

    @Override
    public String[] sampleNamesArray() {
        return proto.getSampleNamesList().toArray(new String[0]);
    }

    @Override
    public boolean containsFeature(String feature) {
        // Tests the metadata map's keys, not the feature name list.
        return proto.containsFeatureMeta(feature);
    }

    @Override
    public List<String> categoricalFeatures() {
        // Keeps the order of featureNames; a listed name without a metadata entry makes
        // getFeatureMetaOrThrow throw.
        return proto.getFeatureNamesList().stream()
                .filter(this::isCategoricalFeature)
                .collect(Collectors.toList());
    }

    @Override public List<String> metaFeatures() {
        return proto.getFeatureNamesList()
                .stream()
                .filter(this::isMetaFeature)
                .collect(Collectors.toList());
    }

    @Override
    public FeatureMeta getFeatureMeta(int featureIndex) {
        // An index outside the feature list throws from the message's list accessor.
        return getFeatureMeta(proto.getFeatureNames(featureIndex));
    }

    @Override
    public FeatureMeta getFeatureMeta(String featureName) {
        // An unknown name passes null on to the translator instead of throwing here.
        return ProtobufDatasetAnnotationsTranslator.protoToFeatureMeta(proto.getFeatureMetaOrDefault(featureName,
                                                                                                     null));
    }

    @Override
    public String featureName(int featureIndex) {
        return proto.getFeatureNames(featureIndex);
    }

    @Override
    public int indexOf(String feature) {
        // Returns -1 for an unknown name, which callers such as defineVariableTypeMut pass on as
        // the index.
        return proto.getFeatureNamesList().indexOf(feature);
    }

    @Override
    public String sampleName(int sampleIndex) {
        return proto.getSampleNames(sampleIndex);
    }

    @Override
    public boolean isMetaFeature(String feature) {
        // Throws for a feature without metadata instead of returning false.
        return META_FEATURE_TYPES.contains(proto.getFeatureMetaOrThrow(feature).getType());
    }

    private boolean isCategoricalFeature(String feature) {
        return proto.getFeatureMetaOrThrow(feature).getType() == FeatureTypeProto.CATEGORICAL;
    }

    @Override public boolean isRegularFeature(String feature) {
        return REGULAR_FEATURE_TYPES.contains(proto.getFeatureMetaOrThrow(feature).getType());
    }

    @Override public boolean isBinary(String feature) {
        FeatureMeta meta = getFeatureMeta(feature);
        // Meta features are never binary, even though their metadata was already fetched above.
        if (isMetaFeature(feature)) {
            return false;
        }
        // Only categorical features can be binary, and the answer comes from their stored
        // statistics.
        if (meta.getType() instanceof FeatureType ft && ft == FeatureType.CATEGORICAL) {
            return meta.getStatistics().isBinary();
        }
        return false;
    }

    @Override
    public boolean hasMissing() {
        // True as soon as any feature's statistics record at least one missing value; features
        // missing from featureNames but present in the map still count.
        return proto.getFeatureMetaMap().values().stream().anyMatch(meta -> hasMissing(meta.getStats()));
    }

    private boolean hasMissing(FeatureStatsProto stats) {
        // Numerical statistics are checked before categorical ones; a stats message holding
        // neither counts as no missing values.
        if (stats.hasNumerical()) {
            return stats.getNumerical().getMissing() > 0;
        }

        if (stats.hasCategorical()) {
            return stats.getCategorical().getMissing() > 0;
        }

        return false;
    }

    @Override
    public boolean hasCategorical(String target) {
        // Skips the target by name, so with target y categorical and x continuous the result is
        // false, while adding a categorical z makes it true.
        return proto.getFeatureMetaMap()
                .values().stream()
                .anyMatch(meta -> !meta.getName().equals(target) && meta.getType() == FeatureTypeProto.CATEGORICAL);
    }

    @Override
    public int nsamples() {
        return proto.getSampleNamesCount();
    }

    @Override
    public int nfeatures() {
        return proto.getFeatureNamesCount();
    }

    @Override public VariableType variableTypeOf(String variable) {
        FeatureMetaProto meta = proto.getFeatureMetaOrThrow(variable);
        // Combines the translated declared type with the translated statistics, so the stats can
        // affect the returned variable type.
        return DataAnnotations.variableTypeOf(ProtobufDatasetAnnotationsTranslator.protoToVariableType(meta.getType()),
                                              ProtobufDatasetAnnotationsTranslator.protoToDataStats(meta.getStats()));

    }

    @Override public DataStats statisticsOf(String variable) {
        return ProtobufDatasetAnnotationsTranslator.protoToDataStats(proto.getFeatureMetaOrThrow(variable).getStats());
    }

    @Override public DataStats statisticsOf(int featureIndex) {
        return statisticsOf(proto.getFeatureNames(featureIndex));
    }

    @Override public boolean containsImages() {
        return proto.getFeatureMetaMap()
                .values()
                .stream()
                .anyMatch(v -> v.getType() == FeatureTypeProto.IMAGE);
    }

    @Override
    public Map<com.fenrevel.library.datavec.annotations.VariableType, Integer> featureTypeCount() {
        // All six known types start at zero, so types with no features still appear in the result
        // with count 0.
        Map<com.fenrevel.library.datavec.annotations.VariableType, Integer> map = new HashMap<>();
        map.put(FeatureType.CATEGORICAL, 0);
        map.put(FeatureType.CONTINUOUS, 0);
        map.put(FeatureType.TIME_TO_EVENT, 0);
        map.put(FeatureType.EVENT, 0);
        map.put(MetaFeatureType.IDENTIFIER, 0);
        map.put(MetaFeatureType.IMAGE, 0);

        for (FeatureMetaProto featureMeta : proto.getFeatureMetaMap().values()) {
            com.fenrevel.library.datavec.annotations.VariableType fType =
                    ProtobufDatasetAnnotationsTranslator.protoToVariableType(featureMeta.getType());
            // Each metadata entry adds one to its type, so two categorical features and one
            // identifier give CATEGORICAL=2 and IDENTIFIER=1.
            map.put(fType, map.get(fType) + 1);
        }

        return map;
    }

    @Override public List<String> searchByType(com.fenrevel.library.datavec.annotations.VariableType searchVt) {
        List<String> result = new ArrayList<>();
        // The result follows the metadata map's iteration order, not the order of featureNames.
        for (FeatureMetaProto featureMeta : proto.getFeatureMetaMap().values()) {
            com.fenrevel.library.datavec.annotations.VariableType vType =
                    ProtobufDatasetAnnotationsTranslator.protoToVariableType(featureMeta.getType());
            if (searchVt.equals(vType)) {
                result.add(featureMeta.getName());
            }
        }
        return result;
    }

    @Override
    public void defineVariableTypeMut(String feature,
                                      com.fenrevel.library.datavec.annotations.VariableType type,
                                      String[] data) throws InvalidInputException {
        // Event values are checked before any metadata is built, so bad input leaves the
        // annotations unchanged.
        if (type == FeatureType.EVENT) {
            DatasetAnnotations.checkEventValues(data);
        }
        // For an unknown feature this is -1, but the entry is then dropped by the
        // containsFeatureMeta check below.
        int index = indexOf(feature);
        FeatureMeta newMeta;
        if (type instanceof FeatureType) {
            // Statistics are recomputed from the supplied column values for the new type.
            DataStats newStats = DataArrayUtils.computeStatistics((FeatureType) type, data);
            newMeta = new FeatureMeta(feature, FeatureCategory.FEATURE, type, newStats, FeatureTypeOrigin.MANUAL,
                                      index);
        } else if (type instanceof MetaFeatureType) {
            // Any meta type is recorded as IDENTIFIER, with no statistics.
            newMeta = new FeatureMeta(feature, FeatureCategory.METAFEATURE, MetaFeatureType.IDENTIFIER, null,
                                      FeatureTypeOrigin.MANUAL, index);
        } else {
            throw new InvalidInputException("Unsupported variable type " + type);
        }
        // Only a key that already exists is replaced, so an unknown feature gains no entry.
        if (proto.containsFeatureMeta(feature)) {
            // Protobuf messages are immutable, so the entry is replaced by building a new message;
            // a message returned earlier by proto() keeps the old entry.
            proto = proto.toBuilder()
                    .putFeatureMeta(feature, ProtobufDatasetAnnotationsTranslator.featureMetaToProto(newMeta)).build();
        }
    }

    @Override public List<String> search(String nameQuery,
                                         com.fenrevel.library.datavec.annotations.VariableType type,
                                         FeatureTypeOrigin origin,
                                         FeatureTypesSpec typeChanges,
                                         int offset,
                                         int limit) {
        // The whole message is converted on every call, so the cost grows with the number of
        // features even when the limit is small.
        return ProtobufDatasetAnnotationsTranslator.protoToDataAnnotations(proto)
                .search(nameQuery, type, origin, typeChanges, offset, limit);
    }

    @Override
    public List<String> search(String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                               FeatureTypeOrigin origin, FeatureTypesSpec typeChanges) {
        return ProtobufDatasetAnnotationsTranslator.protoToDataAnnotations(proto)
                .search(nameQuery, type, origin, typeChanges);
    }

    @Override
    public FeatureTypesSpec indexedSearch(String nameQuery, com.fenrevel.library.datavec.annotations.VariableType type,
                                          FeatureTypeOrigin origin, FeatureTypesSpec typeChanges, int offset,
                                          int limit) {
        return ProtobufDatasetAnnotationsTranslator.protoToDataAnnotations(proto)
                .indexedSearch(nameQuery, type, origin, typeChanges, offset, limit);
    }

    public List<String> searchByOrigin(FeatureTypeOrigin searchOrigin) {
        List<String> result = new ArrayList<>();
        // Like searchByType, the result follows the metadata map's iteration order.
        for (FeatureMetaProto featureMeta : proto.getFeatureMetaMap().values()) {
            FeatureTypeOrigin origin =
                    ProtobufDatasetAnnotationsTranslator.protoToFeatureTypeOrigin(featureMeta.getOrigin());
            if (searchOrigin.equals(origin)) {
                result.add(featureMeta.getName());
            }
        }
        return result;
    }

    @Override
    public List<String> search(String subName, FeatureType ft, FeatureTypeOrigin origin) {
        // A feature is kept only when its name, origin and type all match; a null or empty subName
        // matches every name.
        List<String> result = new ArrayList<>();
        for (FeatureMetaProto featureMeta : proto.getFeatureMetaMap().values()) {
            FeatureMeta meta = ProtobufDatasetAnnotationsTranslator.protoToFeatureMeta(featureMeta);
            if (containsIgnoreCase(meta.getName(), subName)
                    && meta.getOrigin().equals(origin)
                    && meta.getType().equals(ft)) {
                result.add(featureMeta.getName());
            }
        }
        return result;
    }

    private boolean containsIgnoreCase(String name, String query) {
        // Case is ignored on both sides, so the name "Age_Years" matches the query "age".
        return query == null || query.isEmpty() || name.toLowerCase().contains(query.toLowerCase());
    }

    @Override public List<FeatureInfo> deducedInfo() {
        // Collects the features whose type was deduced and not set manually, and maps each one to
        // a FeatureInfo.
        return searchByOrigin(FeatureTypeOrigin.DEDUCED).stream()
                .map(this::toFeatureInfo)
                .toList();
    }

    @Override public DatasetAnnotations retainFeatures(String[] features) {
        // Computes the names that are not in the given array and removes them, so the result keeps
        // the current feature order, not the order of the argument.
        String[] delFeatures = StringArrayUtils.diff(featureNames().toArray(String[]::new), features);
        return removeFeatures(delFeatures);
    }

    @Override public DatasetAnnotations removeFeatures(String[] features) {
        // Names that are not features here are ignored; duplicates in the argument have no further
        // effect.
        Set<String> removeSet = new HashSet<>(Arrays.asList(features));
        List<String> newFeatNames = new ArrayList<>();
        HashMap<String, FeatureMetaProto> newMeta = new HashMap<>();
        // Counts only the features that are kept, so removing b from a, b, c gives a index 0 and c
        // index 1.
        int indexCnt = 0;
        for (String f : featureNames()) {
            if (!removeSet.contains(f)) {
                newFeatNames.add(f);
                FeatureMetaProto featureMeta = FeatureMetaProto
                        .newBuilder(proto.getFeatureMetaOrThrow(f))
                        .setIndex(indexCnt)
                        .build();
                newMeta.put(f, featureMeta);
                indexCnt++;
            }
        }

        // Sample names are carried over unchanged.
        return newInstance(sampleNames(), newFeatNames, newMeta);
    }

    @Override public DatasetAnnotations mergeFeatures(DatasetAnnotations other) throws InvalidInputException {
        Set<String> featuresThis = new HashSet<>(proto.getFeatureNamesList());
        Set<String> featuresOther = new HashSet<>(other.featureNames());

        // Features with the same name would overwrite each other's metadata in the merged map, so
        // any overlap is rejected.
        if (!Collections.disjoint(featuresThis, featuresOther)) {
            throw new InvalidInputException("Cannot merge: overlapping feature names");
        }

        // Keeps only samples present in both datasets, in this dataset's order, so [s1, s2, s3]
        // with [s3, s1] gives [s1, s3].
        LinkedHashSet<String> mergedSampleNames = new LinkedHashSet<>(proto.getSampleNamesList());
        mergedSampleNames.retainAll(other.sampleNames());

        // Starts from this dataset's metadata unchanged; with three features here, the other
        // dataset's feature at index 1 is stored with index 4.
        Map<String, FeatureMetaProto> mergedFeatureMetadata = new HashMap<>(proto.getFeatureMetaMap());
        // Other's metadata is re-indexed to its position after this dataset's features.
        other.featureNames().forEach(featureNameOther -> mergedFeatureMetadata.put(featureNameOther,
                                                                                  ProtobufDatasetAnnotationsTranslator.featureMetaToProto(
                                                                                          new FeatureMeta(other.getFeatureMeta(
                                                                                                  featureNameOther),
                                                                                                  nfeatures() + other.indexOf(featureNameOther)))));

        // This dataset's features come first, then the other dataset's features in their own
        // order, matching the indexes assigned above.
        ArrayList<String> mergedFeatureNames = new ArrayList<>(featureNames());
        mergedFeatureNames.addAll(other.featureNames());

        return newInstance(new ArrayList<>(mergedSampleNames), mergedFeatureNames, mergedFeatureMetadata);
    }

    @Override
    public DatasetAnnotations mergeSamples(DatasetAnnotations other, Map<String, String[]> columns) {
        // Only features present in both datasets are kept, in this dataset's order.
        LinkedHashSet<String> commonFeatureNames = new LinkedHashSet<>(featureNames());
        commonFeatureNames.retainAll(other.featureNames());

        List<String> mergedSampleNames = ListCommon.merge(sampleNames(), other.sampleNames());

        // Metadata is not copied from either side but recomputed from the merged column values in
        // columns, one lookup per common feature.
        LinkedHashMap<String, FeatureMetaProto> mergedFeatureMetadata = new LinkedHashMap<>(commonFeatureNames.size());
        for (final String feature : commonFeatureNames) {
            // The map's size before the put is the feature's position in the merged names.
            mergedFeatureMetadata.put(feature,
                                      ProtobufDatasetAnnotationsTranslator.featureMetaToProto(new FeatureMeta(FeatureMeta.fromValues(
                                              feature,
                                              columns.get(
                                                      feature)), mergedFeatureMetadata.size())));
        }

        ArrayList<String> mergedFeatureNames = new ArrayList<>(commonFeatureNames);

        // Copies the merged sample names into a new list before building the message.
        return newInstance(new ArrayList<>(mergedSampleNames), mergedFeatureNames, mergedFeatureMetadata);
    }
}
