/*
 * Builds a preprocessor that selects a dataset by integer id, fixed when the factory is made and
 * independent of the data passed to create. Equality and hashing use that id alone.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.preprocessing.DatasetSelectPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.Objects;

public class DatasetSelectPreprocessorFactory extends PreprocessorFactory {
    
    private static final int VERSION = 1;
    
    @JsonProperty("datasetId")
    private final int datasetId;
    
    /**
     * Protected; outside callers use the static from method, while Jackson uses this constructor
     * when reading JSON.
     */
    @JsonCreator
    protected DatasetSelectPreprocessorFactory(@JsonProperty("datasetId") int datasetId) {
        this.datasetId = datasetId;
    }
    
    @Override
    public Preprocessor create(Dataset data, Outcome outcome) {
        // data and outcome are ignored; the result depends only on datasetId.
        return DatasetSelectPreprocessor.from(datasetId);
    }
    
    @Override
    public PreprocessorParamsInfo info() {
        return null;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        DatasetSelectPreprocessorFactory that = (DatasetSelectPreprocessorFactory) o;
        return datasetId == that.datasetId;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(datasetId);
    }
    
    @Override
    public String toString() {
        return "DatasetSelectPreprocessorFactory{" + "datasetId=" + datasetId + '}';
    }
    
    @Override
    public int version() {
        return VERSION;
    }
    
    /**
     * Public entry point for building the factory from a dataset id.
     */
    public static DatasetSelectPreprocessorFactory from(int datasetId) {
        return new DatasetSelectPreprocessorFactory(datasetId);
    }
}
