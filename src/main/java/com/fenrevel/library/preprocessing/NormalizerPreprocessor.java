/*
 * Rescales listed variables using a stored mean and standard deviation for each one, and can map a
 * single value back. Unlike the imputers, every listed variable present is transformed whether or
 * not it has missing values, and the result is turned into a continuous variable. For a
 * MemoryMappedDiskDataset the data is wrapped in NormalizedVectorData. Otherwise, normalizeVector
 * builds a new array. preprocess and postprocess both normalize, while construct returns its input
 * unchanged.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDataset;
import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.util.DataProcessing;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.vector.NormalizedVectorData;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.datavec.vector.VectorDataUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class NormalizerPreprocessor extends Preprocessor {

    private static final long serialVersionUID = -4406809349443682223L;
    /**
     * datameans, datastds and continuousVariables are parallel arrays read at the same index. For
     * example, variable j uses datameans[j] and datastds[j].
     */
    @JsonProperty("datameans")
    private final double[] datameans;
    @JsonProperty("datastds")
    private final double[] datastds;
    @JsonProperty("continuousVariables")
    private final String[] continuousVariables;

    @JsonCreator
    public NormalizerPreprocessor(@JsonProperty("datameans") double[] datameans,
                                  @JsonProperty("datastds") double[] datastds,
                                  @JsonProperty("continuousVariables") String[] continuousVariables) {
        this.datameans = datameans;
        this.datastds = datastds;
        this.continuousVariables = continuousVariables;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        return normalize(data, datameans, datastds, continuousVariables);
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return normalize(data, datameans, datastds, continuousVariables);
    }


    private Dataset normalize(Dataset d, double[] means, double[] stds, String[] variables) {
        // An empty variable list returns the input dataset object unchanged.
        if (variables.length == 0) {
            return d;
        } else {
            // Maps each name to its array position. A repeated name keeps its last position.
            Map<String, Integer> varNamesIndexes = new HashMap<>();
            for (int i = 0; i < variables.length; i++) {
                varNamesIndexes.put(variables[i], i);
            }
            VectorDatasetBuilder builder = VectorDatasetBuilder.from(d);
            Iterator<Variable> varIt = d.variableIterator();
            while (varIt.hasNext()) {
                Variable v = varIt.next();
                int index = varNamesIndexes.getOrDefault(v.getName(), -1);
                // Variables not in the list are added unchanged.
                if (index < 0) {
                    builder.addVariable(v);
                } else {
                    double mean = means[index];
                    double std = stds[index];
                    // asContinuousVariable makes the rebuilt variable continuous, whatever type it
                    // had before.
                    builder.addVariable(v.create(createVectorData(d, v, mean, std), v.getMetaData()).asContinuousVariable());
                }
            }
            return builder.build();
        }
    }

    private VectorData createVectorData(Dataset original, Variable v, double mean, double std) {
        if (original instanceof MemoryMappedDiskDataset) {
            // For disk-backed datasets, the original vector, mean and standard deviation are
            // wrapped together rather than being turned into a new array through normalizeVector.
            return new NormalizedVectorData(v.getData(), mean, std);
        } else {
            double[] normalized = VectorDataUtils.normalizeVector(v.getData(), mean, std);
            // The original vector is passed alongside the normalized values when building the
            // continuous data.
            return VectorData.continuous(normalized, v.getData());
        }
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

    @Override
    public double reverse(String variable, double value) throws Exception {
        // indexOf returns the first matching position, or -1 when the name is not listed.
        int idx = ArrayUtils.indexOf(continuousVariables, variable);
        if (idx < 0) {
            // Values of unlisted variables come back as given, which matches normalize leaving
            // those variables untouched.
            return value;
        }
        // The mean and standard deviation at the same index that normalize used are passed to
        // denormalize.
        return DataProcessing.denormalize(value, datameans[idx], datastds[idx]);
    }
}
