/*
 * Picks one dataset out of a DistanceDataset by a fixed id and passes any other dataset type
 * through unchanged. postprocess does the same thing. The constructor is private, so instances
 * come from the static from factory or from JSON.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.DistanceDataset;

public class DatasetSelectPreprocessor extends Preprocessor {
    @JsonProperty("datasetId")
    private final int datasetId;

    @JsonCreator
    private DatasetSelectPreprocessor(@JsonProperty("datasetId") int datasetId) {
        this.datasetId = datasetId;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        // Pattern matching binds dd only when data is a DistanceDataset. Every other type skips
        // this branch.
        if (data instanceof DistanceDataset dd) {
            return dd.select(datasetId);
        }
        return data;

    }

    @Override
    public Dataset postprocess(Dataset data) {
        return preprocess(data);
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

    public static DatasetSelectPreprocessor from(int datasetId) {
        return new DatasetSelectPreprocessor(datasetId);
    }
}
