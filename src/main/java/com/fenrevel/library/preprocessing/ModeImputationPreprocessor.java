/*
 * Fills missing values in listed categorical variables with a stored per-variable mode. preprocess
 * and postprocess both impute, while construct returns its input unchanged. For a
 * MemoryMappedDiskDataset the data is wrapped in ImputedVectorData. Otherwise, replaceNans builds
 * a new array that is stored as categorical data.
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

public class ModeImputationPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 1168649820496394004L;
    /**
     * Parallel to categoricalVariables, so datamodes[i] is the fill value for
     * categoricalVariables[i]. The two arrays must line up in order.
     */
    @JsonProperty("datamodes")
    private final double[] datamodes;
    @JsonProperty("categoricalVariables")
    private final String[] categoricalVariables;

    @JsonCreator
    public ModeImputationPreprocessor(@JsonProperty("datamodes") double[] datamodes, @JsonProperty("categoricalVariables") String[] categoricalVariables) {
        this.datamodes = datamodes;
        this.categoricalVariables = categoricalVariables;
    }


    @Override
    public Dataset preprocess(Dataset data) {
        return modeImpute(data, categoricalVariables, datamodes);
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return modeImpute(data, categoricalVariables, datamodes);
    }

    private static Dataset modeImpute(Dataset d, String[] varnames, double[] datamodes) {
        // An empty name list returns the input dataset object without rebuilding it.
        if (varnames.length == 0) {
            return d;
        } else {
            // Maps each name to its position in the arrays. For a repeated name, the last position
            // is kept.
            Map<String, Integer> varNamesIndexes = new HashMap<>();
            for (int i = 0; i < varnames.length; i++) {
                varNamesIndexes.put(varnames[i], i);
            }
            VectorDatasetBuilder builder = VectorDatasetBuilder.from(d);
            Iterator<Variable> varIt = d.variableIterator();
            while (varIt.hasNext()) {
                Variable v = varIt.next();
                // Names not in the map yield -1, which sends the variable down the unchanged
                // branch.
                int index = varNamesIndexes.getOrDefault(v.getName(), -1);
                // Imputation happens only for listed variables that actually contain missing
                // values. Others are added as the same object.
                if (index >= 0 && v.getData().hasMissingValues()) {
                    double replacement = datamodes[index];
                    // The metadata is reused and only the data is replaced. For example, mode 3
                    // applied to [3, NaN, 1] gives [3, 3, 1].
                    builder.addVariable(v.create(createVectorData(d, v, replacement), v.getMetaData()));
                } else {
                    builder.addVariable(v);
                }
            }
            return builder.build();
        }
    }


    private static VectorData createVectorData(Dataset original, Variable v, double mode) {
        // Disk-backed datasets get the original vector wrapped with the mode instead of a newly
        // built array.
        if (original instanceof MemoryMappedDiskDataset) {
            return new ImputedVectorData(v.getData(), mode);
        } else {
            double[] imputed = VectorDataUtils.replaceNans(v.getData(), mode);
            // Uses categorical storage here, unlike the mean imputer, which builds continuous
            // storage.
            return VectorData.categorical(imputed);
        }
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

}
