package com.fenrevel.library.jaddatamaker.dataarray;

import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotations;
import com.fenrevel.library.jaddatamaker.transform.FilterRuleTree;
import com.fenrevel.library.jaddatamaker.util.BoundedRandomIntGenerator;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * A class holding a DataArray and its annotations.
 */
public final class AnnotatedDataArray {
    private final DatasetAnnotations annotations;
    private final RowDataMap data;

    public AnnotatedDataArray(DatasetAnnotations annotations, RowDataMap data) {
        this.annotations = annotations;
        this.data = data;
    }

    /**
     * Reads a csv file from the given data source.
     * The data can be read using any DataSource implementation.
     * The provided provider is used to provide the annotations of the dataset.
     *
     * @param dataSource the data source
     * @param annotationsProvider the provider for the annotations
     * @return a Dataset with the given annotations and data
     * @throws IOException if the data source cannot be read
     */
    public static AnnotatedDataArray loadFromDataSource(DataSource dataSource, DatasetAnnotations.Provider annotationsProvider) throws IOException {
        RowDataMap data = RowDataMap.loadFromCSV(dataSource);
        DatasetAnnotations annotations = annotationsProvider.provide();
        return new AnnotatedDataArray(annotations, data);
    }

    /**
     * Merges the features of two DataArray.
     * If this function returns without an exception the result DataSet will contain the merged annotations and merged DataArray.
     *
     * @param other the other DataSet to merge
     * @return a DataSet with annotations and DataArray containing the features of both datasets
     * @throws InvalidInputException if the merged dataset is invalid
     */
    public AnnotatedDataArray mergeFeatures(AnnotatedDataArray other) throws InvalidInputException {
        // Annotations are merged first, so an invalid feature merge throws before any data merge
        // happens.
        DatasetAnnotations mergedAnnotations = this.annotations.mergeFeatures(other.annotations);
        RowDataMap mergedData = this.data.mergeFeatures(other.data);
        return new AnnotatedDataArray(mergedAnnotations, mergedData);
    }

    /**
     * Merges the samples of two DataSets.
     *
     * If this function returns without an exception the result DataSet will contain the merged annotations and merged DataArray.
     * @param other the other DataSet to merge
     * @return a DataSet with annotations and DataArray containing the samples of both datasets
     * @throws InvalidInputException if the merged data is invalid
     */
    public AnnotatedDataArray mergeSamples(AnnotatedDataArray other) throws InvalidInputException {
        // Data is merged before annotations because the annotation merge needs each feature's
        // values across all merged samples. An IllegalArgumentException from either step is
        // rethrown as InvalidInputException.
        try {
            RowDataMap mergedData = this.data.mergeSamples(other.data);
            HashMap<String, String[]> allSamplesByFeature = mergedData.toColumnDataMap().data();
            DatasetAnnotations mergedAnnotations = this.annotations.mergeSamples(other.annotations, allSamplesByFeature);
            return new AnnotatedDataArray(mergedAnnotations, mergedData);
        } catch (IllegalArgumentException e) {
            throw new InvalidInputException(e.getMessage());
        }
    }

    /**
     * Removes the features with the given names form a DataSet.
     *
     * @param features the names of the features to remove
     * @return the filtered DataSet
     */
    public AnnotatedDataArray filterFeatures(String[] features) {
        // Annotations are filtered directly rather than regenerated, so existing statistics are
        // kept. The removal is applied to a new RowDataMap built from this one, not to this.data.
        DatasetAnnotations filteredAnnotations = this.annotations.removeFeatures(features);
        RowDataMap filteredData = new RowDataMap(this.data);
        filteredData.removeFeatures(features);
        return new AnnotatedDataArray(filteredAnnotations, filteredData);
    }

    /**
     * Retains the features with the given names form a DataSet.
     *
     * @param features the names of the features to retain
     * @return the filtered DataSet
     */
    public AnnotatedDataArray retainFeatures(String[] features) {
        DatasetAnnotations filteredAnnotations = this.annotations.retainFeatures(features);
        RowDataMap filteredData = new RowDataMap(this.data);
        filteredData.retainFeatures(features);
        return new AnnotatedDataArray(filteredAnnotations, filteredData);
    }

    /**
     * Removes the samples with the given ids form a DataSet.
     *
     * @param samples the ids of the samples to remove
     * @return the filtered DataSet
     */
    public AnnotatedDataArray filterSamplesById(String[] samples) {
        // After samples change, annotations are regenerated so statistics cover only the remaining
        // samples. Category, type and origin of features known to this.annotations are kept.
        RowDataMap filteredData = new RowDataMap(this.data);
        filteredData.removeSamples(samples);
        DataAnnotations filteredAnnotations = filteredData.toColumnDataMap().generateAnnotations(this.annotations);
        return new AnnotatedDataArray(filteredAnnotations, filteredData);
    }


    /**
     * Keeps the samples with the given ids from a DataSet.
     *
     * @param samples the ids of the samples to include
     * @return the filtered DataSet
     */
    public AnnotatedDataArray filterIncludeSamples(String[] samples) {
        // As with sample removal, annotations are rebuilt from the retained samples only.
        RowDataMap filteredData = new RowDataMap(this.data).filterIncludeSamples(samples);
        DataAnnotations filteredAnnotations = filteredData.toColumnDataMap().generateAnnotations(this.annotations);
        return new AnnotatedDataArray(filteredAnnotations, filteredData);
    }

    /**
     * Removes the samples that do not match a given rule from a DataSet.
     */
    public AnnotatedDataArray filterSamplesByValue(FilterRuleTree rule) {
        RowDataMap filteredData = new RowDataMap(this.data);
        filteredData.retainSamples(rule);
        // An empty result is rejected here, before any annotations are generated from zero
        // samples.
        if (filteredData.getSampleHeaders().size() == 0) {
            throw new IllegalStateException("No samples matched the given rule");
        }
        DataAnnotations filteredAnnotations = filteredData.toColumnDataMap().generateAnnotations(this.annotations);
        return new AnnotatedDataArray(filteredAnnotations, filteredData);
    }

    /**
     * Randomly splits datasets samples based on a given percentage.
     * The returned pair contains two datasets with all features but possibly different subsets of samples
     * @param percentage the amount of joint samples to return in the left dataset
     * @param rng a random int generator with an [from, until) range
     * @return a pair of datasets
     */
    public ImmutablePair<AnnotatedDataArray, AnnotatedDataArray> randomSplitSamples(double percentage, BoundedRandomIntGenerator rng) {
        // Both halves get annotations regenerated from their own samples, so each carries its own
        // statistics.
        ImmutablePair<RowDataMap, RowDataMap> pair = this.data.randomSplitSamples(percentage, rng);
        return datasetPairFromDataPair(pair);
    }

    /**
     * Randomly subsamples a dataset.
     * @param percentage the amount of samples to return in the result dataset
     * @param rng a random int generator with an [from, until) range
     * @return the subsampled dataset
     */
    public AnnotatedDataArray randomSubSample(double percentage, BoundedRandomIntGenerator rng) {
        return datasetFromData(this.data.randomSubsample(percentage, rng));
    }

    /**
     * Randomly splits a dataset samples based on a given percentage taking into account a stratifying feature.
     * The returned pair contains two datasets with all features but possibly different subsets of samples.
     * Each sub-dataset maintains the distribution of the stratifying feature involved.
     * @param stratifyingFeature the feature name by which to stratify
     * @param percentage the amount of joint samples to return in the left dataset
     * @param rng a random int generator with an [from, until) range
     * @return a pair of datasets
     */
    public ImmutablePair<AnnotatedDataArray, AnnotatedDataArray> stratifiedRandomSplitSamples(String stratifyingFeature, double percentage, BoundedRandomIntGenerator rng) {
        // The index comes from the annotations, so their feature order must match the column order
        // in the row data.
        int stratifier = indexOfFeature(stratifyingFeature);
        ImmutablePair<RowDataMap, RowDataMap> pair = this.data.stratifiedSplitSamples(stratifier, percentage, rng);
        return datasetPairFromDataPair(pair);
    }

    /**
     * Randomly splits a dataset samples based on a given percentage taking into account a grouping feature.
     * The returned pair contains two datasets with all features but possibly different subsets of samples.
     * The sub-datasets have no common group of samples based on the grouping variable.
     * @param groupingFeature the feature name by which to group
     * @param percentage the amount of joint samples to return in the left dataset
     * @param rng a random int generator with an [from, until) range
     * @return a pair of datasets
     */
    public ImmutablePair<AnnotatedDataArray, AnnotatedDataArray> groupedRandomSplitSamples(String groupingFeature, double percentage, BoundedRandomIntGenerator rng) {
        // Unknown grouping feature names throw here, before any split is attempted.
        int grouper = indexOfFeature(groupingFeature);
        ImmutablePair<RowDataMap, RowDataMap> pair = this.data.groupedSplitSamples(grouper, percentage, rng);
        return datasetPairFromDataPair(pair);
    }

    /**
     * Randomly subsamples a dataset taking into account a stratifying feature.
     * @param stratifyingFeature the feature name by which to stratify
     * @param percentage the amount of samples to return in the result dataset
     * @param rng a random int generator with an [from, until) range
     * @return the subsampled dataset
     */
    public AnnotatedDataArray stratifiedSubsample(String stratifyingFeature, double percentage, BoundedRandomIntGenerator rng) {
        int stratifier = indexOfFeature(stratifyingFeature);
        return datasetFromData(this.data.stratifiedSubSample(stratifier, percentage, rng));
    }

    /**
     * Throws IllegalArgumentException for an unknown name instead of passing a negative index on.
     */
    private int indexOfFeature(String feature) {
        int result = this.annotations.indexOf(feature);
        if (result < 0) {
            throw new IllegalArgumentException("Unknown feature: " + feature);
        }
        return result;
    }

    private ImmutablePair<AnnotatedDataArray, AnnotatedDataArray> datasetPairFromDataPair(ImmutablePair<RowDataMap, RowDataMap> dataPair) {
        return new ImmutablePair<>(datasetFromData(dataPair.left), datasetFromData(dataPair.right));
    }

    /**
     * Statistics are recomputed from the given data, while metadata of known features comes from
     * this dataset's annotations.
     */
    private AnnotatedDataArray datasetFromData(RowDataMap data) {
        return new AnnotatedDataArray(data.toColumnDataMap().generateAnnotations(this.annotations), data);
    }

    /**
     * @return the annotations of the dataset
     */
    public DatasetAnnotations getAnnot() {
        return this.annotations;
    }

    /**
     * @return the data of the dataset
     */
    public RowDataMap getData() {
        return data;
    }

    /**
     * @return the number of annotated samples
     */
    public int getNsamples() {
        // Read from the annotations rather than counted in the row data.
        return this.annotations.nsamples();
    }

    /**
     * @return the number of annotated features
     */
    public int getNfeatures() {
        return this.annotations.nfeatures();
    }

}
