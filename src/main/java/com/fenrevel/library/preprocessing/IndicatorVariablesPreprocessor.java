/*
 * For each configured variable present in the dataset, adds a binary indicator that flags the
 * samples holding NaN. Each indicator is placed directly after its source variable. preprocess and
 * construct both filter the configured names against the dataset and then insert the indicators,
 * while postprocess returns its input unchanged. The supplementaryMetaData argument is assigned to
 * a field inherited from Preprocessor.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.vector.BinaryVectorData;
import com.fenrevel.library.datavec.vector.VectorDataUtils;
import com.fenrevel.library.preprocessing.factory.IndicatorVariablesFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class IndicatorVariablesPreprocessor extends Preprocessor {

    private static final long serialVersionUID = -4406809349443682223L;
    /**
     * This list may name variables absent from a given dataset; such names are skipped.
     */
    @JsonProperty("varsWithMissing")
    private final List<String> varsWithMissing;

    @JsonCreator
    public IndicatorVariablesPreprocessor(@JsonProperty("varsWithMissing") List<String> varsWithMissing,
                                          @JsonProperty("supplementaryMetaData") Map<String, Set<VariableMetaData>> supplementaryMetaData) {
        this.varsWithMissing = varsWithMissing;
        this.supplementaryMetaData = supplementaryMetaData;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        return addMissingIndicators(data, filterMissing(varsWithMissing, data));
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return data;
    }

    private Set<String> filterMissing(List<String> varsWithMissing, Dataset data) {
        // Collecting into a set removes duplicates, so a name repeated in the list still gets only
        // one indicator.
        return varsWithMissing.stream()
                .filter(v -> data.getVariableIndex(v) >= 0)
                .collect(Collectors.toSet());
    }

    // Adds a binary missing-value indicator right after each selected variable.
    private static Dataset addMissingIndicators(Dataset d, Set<String> varsToIndicate) {
        // With no variables to indicate, the input dataset object is returned as is.
        if (varsToIndicate.isEmpty()) {
            return d;
        }
        // Capacity is the original count plus one per indicator. For example, 5 variables with 2
        // indicated gives 7.
        VectorDatasetBuilder builder = VectorDatasetBuilder.withFixedVars(d, d.getNumVars() + varsToIndicate.size());
        Iterator<Variable> varIt = d.variableIterator();
        while (varIt.hasNext()) {
            Variable v = varIt.next();
            String name = v.getName();
            builder.addVariable(v);
            if (varsToIndicate.contains(v.getName())) {
                // nanPositions marks each NaN sample as true. Those flags become a binary variable
                // whose metadata takes its name from IndicatorVariablesFactory, uses an integer
                // binary value map and records the source name.
                boolean[] dat = VectorDataUtils.nanPositions(v.getData());
                builder.addVariable(new BinaryVariable(BinaryVectorData.from(dat),
                        VariableMetaData.generatedVariable(IndicatorVariablesFactory.generateIndicatorName(name),
                                ValueMap.binaryInt(), name)));
            }
        }
        return builder.build();
    }

    @Override
    public Dataset construct(Dataset data) {
        // construct performs exactly the same work as preprocess.
        Set<String> indicatorsVarsSet = filterMissing(varsWithMissing, data);
        return addMissingIndicators(data, indicatorsVarsSet);
    }
}
