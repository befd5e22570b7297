/*
 * Fills missing values in listed continuous variables with a stored per-variable mean. preprocess
 * and postprocess both impute, while construct returns its input unchanged. For a
 * MemoryMappedDiskDataset the variable's data is wrapped in ImputedVectorData. Otherwise,
 * replaceNans builds a new array that becomes a continuous vector.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDataset;
import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.vector.ImputedVectorData;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.datavec.vector.VectorDataUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeanImputationPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 20325470093162997L;
    /**
     * Parallel to continuousVariables, so datameans[i] is the mean for continuousVariables[i].
     * Both arrays must have the same order, and means needs an entry for every index used.
     */
    @JsonProperty("datameans")
    private final double[] datameans;
    @JsonProperty("continuousVariables")
    private final String[] continuousVariables;

    @JsonCreator
    public MeanImputationPreprocessor(@JsonProperty("datameans") double[] datameans, @JsonProperty("continuousVariables") String[] continuousVariables) {
        this.datameans = datameans;
        this.continuousVariables = continuousVariables;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        return meanImpute(data, continuousVariables, datameans);
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return meanImpute(data, continuousVariables, datameans);
    }

    private Dataset meanImpute(Dataset d, String[] varNames, double[] means) {
        // An empty name list returns the input dataset object without rebuilding it.
        if (varNames.length == 0) {
            return d;
        } else {
            // Maps each name to its position. If a name repeats, the later position wins.
            Map<String, Integer> varNamesIndexes = new HashMap<>();
            for (int i = 0; i < varNames.length; i++) {
                varNamesIndexes.put(varNames[i], i);
            }
            VectorDatasetBuilder builder = VectorDatasetBuilder.from(d);
            Iterator<Variable> varIt = d.variableIterator();
            while (varIt.hasNext()) {
                Variable v = varIt.next();
                // Unlisted variables get -1 and are added unchanged.
                int index = varNamesIndexes.getOrDefault(v.getName(), -1);
                // Listed variables with no missing values are added as the same object, without
                // any replacement.
                if (index >= 0 && v.getData().hasMissingValues()) {
                    double replacement = means[index];
                    // v.create keeps the variable's metadata and swaps in the imputed data. For
                    // example, mean 2.5 applied to [1, NaN, 4] gives [1, 2.5, 4].
                    builder.addVariable(v.create(createVectorData(d, v, replacement), v.getMetaData()));
                } else {
                    builder.addVariable(v);
                }
            }
            return builder.build();
        }
    }

    private static VectorData createVectorData(Dataset original, Variable v, double mean) {
        // For disk-backed datasets, the original vector and the mean are wrapped together instead
        // of being turned into a new array through replaceNans.
        if (original instanceof MemoryMappedDiskDataset) {
            return new ImputedVectorData(v.getData(), mean);
        } else {
            double[] imputed = VectorDataUtils.replaceNans(v.getData(), mean);
            return VectorData.continuous(imputed);
        }
    }


    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

}
