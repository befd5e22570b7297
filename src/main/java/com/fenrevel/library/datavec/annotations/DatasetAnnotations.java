/*
 * Describes the per-feature and per-sample metadata of a tabular dataset: names, variable types,
 * statistics, and search, subset and merge operations. Implementations supply the abstract
 * lookups. The default methods derive counts and views from featureNames and getFeatureMeta alone,
 * and read category data from CategoricalStats, where distinct values and their sample counts
 * share an index. previewVariableTypeChange builds the metadata a type change would produce
 * without storing it.
 */
package com.fenrevel.library.datavec.annotations;

import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.common.FeatureInfo;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.datavec.stats.CategoricalStats;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.util.DataArrayUtils;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.util.FeatureTypesSpec;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

public interface DatasetAnnotations {

    DatasetAnnotations clone();

    List<String> featureNames();

    List<String> sampleNames();

    String[] sampleNamesArray();

    List<String> categoricalFeatures();

    List<String> metaFeatures();

    /**
     * Returns features of the given type
     *
     * @param type the type to search
     * @return the names of the features found
     */
    List<String> searchByType(VariableType type);

    String featureName(int featureIndex);

    int indexOf(String feature);

    String sampleName(int sampleIndex);

    boolean containsFeature(String feature);

    boolean isMetaFeature(String feature);

    boolean isRegularFeature(String feature);

    boolean isBinary(String feature);

    int nsamples();

    int nfeatures();

    com.fenrevel.library.datavec.dataset.util.VariableType variableTypeOf(String feature);

    DataStats statisticsOf(String feature);


    DataStats statisticsOf(int feature);

    FeatureMeta getFeatureMeta(int feature);

    FeatureMeta getFeatureMeta(String feature);

    boolean containsImages();

    boolean hasMissing();

    boolean hasCategorical(String feature);

    List<FeatureInfo> deducedInfo();

    DatasetAnnotations removeFeatures(String[] featuresToDrop);

    Map<VariableType, Integer> featureTypeCount();

    /**
     * @param nameQuery the name query in regex format
     * @param type its type to match
     * @param origin the feature origin
     * @return the features' names for which the search criteria are matched
     */
    List<String> search(final String nameQuery, final FeatureType type, final FeatureTypeOrigin origin);

    /**
     * @param nameQuery            the name query in regex format
     * @param type                 its type to match
     * @param origin               the feature origin
     * @param existingChanges      the changes already registered
     * @return the features' names for which the search criteria are matched
     */
    List<String> search(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec
            existingChanges, int start, int end);

    List<String> search(String nameQuery, VariableType type, FeatureTypeOrigin origin, FeatureTypesSpec
            existingChanges);

    /**
     * @param nameQuery           the name query in regex format
     * @param type                 the type to match
     * @param origin               the feature origin
     * @param existingChanges      the changes already registered
     */
    FeatureTypesSpec indexedSearch(
            final String nameQuery, final VariableType type, final FeatureTypeOrigin origin, final FeatureTypesSpec existingChanges, final int start, final int end);

    DatasetAnnotations retainFeatures(String[] toRetain);

    void defineVariableTypeMut(String variable, VariableType newType, String[] values) throws
            InvalidInputException;

    DatasetAnnotations mergeFeatures(final DatasetAnnotations other) throws
            InvalidInputException;

    DatasetAnnotations mergeSamples(final DatasetAnnotations other,
                                    final Map<String, String[]> rootSampleNamesMapping);

    /**
     * Searches the whole feature list by passing 0 and Integer.MAX_VALUE as the range bounds.
     */
    default FeatureTypesSpec indexedSearch(
            final String nameQuery, final VariableType type, final FeatureTypeOrigin origin, final FeatureTypesSpec existingChanges) {
        return indexedSearch(nameQuery, type, origin, existingChanges, 0, Integer.MAX_VALUE);
    }

    /**
     * Counts the samples whose value is the event, taken as the distinct values 1 or 1.0; both
     * spellings are summed.
     */
    default int countEventInstances(String feature) {
        final FeatureMeta metadata = getFeatureMeta(feature);
        if (metadata.getStatistics() instanceof CategoricalStats stats) {
            final String[] distinct = stats.getDistinct();
            final int[] counts = stats.getScounts();
            int total = 0;
            // For example, distinct values 0, 1 and 1.0 with counts 5, 3 and 2 give indices 1 and
            // 2 and a total of 5. A feature with neither value yields 0.
            List<Integer> eventIndices = StringArrayUtils.findIndices(distinct, Set.of("1", "1.0"));
            for (int index : eventIndices) {
                total += counts[index];
            }
            return total;
        } else {
            // Non-categorical features, including those whose statistics are null, throw here
            // instead of returning 0.
            throw new IllegalArgumentException("Feature is not categorical: " + feature);
        }
    }

    /**
     * Sums the distinct categories of the categorical features only, so two categorical features
     * with 3 and 4 categories give 7. Continuous and meta features add nothing.
     */
    default int totalCategories() {
        int total = 0;
        for (String featureName : featureNames()) {
            final FeatureMeta meta = getFeatureMeta(featureName);
            if (meta.getStatistics() instanceof CategoricalStats stats) {
                total += stats.getDistinct().length;
            }
        }
        return total;
    }

    default int nclasses(String feature) {
        final FeatureMeta metadata = getFeatureMeta(feature);
        if (metadata.getStatistics() instanceof CategoricalStats stats) {
            return stats.getDistinct().length;
        } else {
            throw new IllegalArgumentException("Feature is not categorical: " + feature);
        }
    }


    /**
     * Returns the smallest per-category sample count, which is the size of the feature's rarest
     * category.
     */
    default int minSampleCountPerClass(String feature) {
        final FeatureMeta metadata = getFeatureMeta(feature);
        if (metadata.getStatistics() instanceof CategoricalStats stats) {
            return DescriptiveStatisticsUtils.min(stats.getScounts());
        } else {
            throw new IllegalArgumentException("Feature is not categorical: " + feature);
        }
    }

    /**
     * Starts from 0, so a dataset without categorical features reports 0.
     */
    default int maxCategoryCount() {
        int max = 0;
        for (String featureName : featureNames()) {
            final FeatureMeta meta = getFeatureMeta(featureName);
            if (meta.getStatistics() instanceof CategoricalStats stats) {
                max = Math.max(max, stats.getDistinct().length);
            }
        }
        return max;
    }

    /**
     * The result follows the order of the given names, and each name must be resolvable by
     * getFeatureMeta.
     */
    default FeatureInfo[] viewSubset(List<String> subfeats) {
        return subfeats.stream()
                       .map(this::toFeatureInfo)
                       .toArray(FeatureInfo[]::new);
    }

    default FeatureInfo[] viewSubset(int from, int to) throws InvalidInputException {
        // The upper bound is clamped to the feature count. With 10 features, a request for 8 to 20
        // returns features 8 and 9. Only a negative from, or a from past the clamped end, fails.
        int end = Math.min(to, featureNames().size());
        try {
            // Objects.checkFromToIndex serves only as validation, and its exception is translated
            // into the library's checked InvalidInputException.
            Objects.checkFromToIndex(from, end, featureNames().size());
        } catch (IndexOutOfBoundsException exception) {
            throw new InvalidInputException("Index out of bounds");
        }
        return IntStream.range(from, end)
                        .mapToObj(this::toFeatureInfo)
                        .toArray(FeatureInfo[]::new);
    }

    default FeatureInfo[] viewSubset(int[] ind) {
        return Arrays.stream(ind)
                     .mapToObj(this::toFeatureInfo)
                     .toArray(FeatureInfo[]::new);
    }

    /**
     * The position is mapped to a name through featureNames, so it follows that list's order.
     */
    default FeatureInfo toFeatureInfo(int ind) {
        return getFeatureMeta(featureNames().get(ind)).toFeatureInfo();
    }

    default FeatureInfo toFeatureInfo(String featureName) {
        return getFeatureMeta(featureName).toFeatureInfo();
    }

    /**
     * Builds a new FeatureMeta marked MANUAL at the feature's current index and returns it without
     * storing it anywhere.
     */
    default FeatureMeta previewVariableTypeChange(String feature, VariableType type, String[] data) throws InvalidInputException {
        // Event data is validated first, so invalid values fail before any statistics are
        // computed.
        if (type == FeatureType.EVENT) {
            checkEventValues(data);
        }

        final int index = indexOf(feature);
        final FeatureMeta newMeta;
        if (type instanceof FeatureType) {
            // Regular types get fresh statistics computed from the supplied data.
            final DataStats new_stats = DataArrayUtils.computeStatistics((FeatureType) type, data);
            newMeta = new FeatureMeta(feature, FeatureCategory.FEATURE, type, new_stats, FeatureTypeOrigin.MANUAL, index);
        } else if (type instanceof MetaFeatureType) {
            // Any meta type becomes IDENTIFIER with no statistics, whichever meta type was
            // requested.
            newMeta = new FeatureMeta(feature, FeatureCategory.METAFEATURE, MetaFeatureType.IDENTIFIER, null, FeatureTypeOrigin.MANUAL, index);
        } else {
            throw new InvalidInputException("Unsupported variable type " + type);
        }

        return newMeta;
    }

    interface Provider {
        DatasetAnnotations provide();
    }

    /**
     * Resolves each name with the single-name indexOf and keeps the list's order in the result
     * array.
     */
    default int[] indexOf(List<String> names) {
        final int[] ind = new int[names.size()];
        for (int i = 0; i < ind.length; i++) {
            ind[i] = indexOf(names.get(i));
        }
        return ind;
    }

    /**
     * Missing values are tested before binarity, so data with both problems reports the missing
     * values.
     */
    static void checkEventValues(String[] data) throws InvalidInputException {
        if (DescriptiveStatisticsUtils.countMissingValues(data) > 0) {
            throw new InvalidInputException("Event cannot have missing values");
        } else if (!DescriptiveStatisticsUtils.isBinary(data)) {
            throw new InvalidInputException("Event must be encoded as 1 and non-event as 0");
        }
    }
}
