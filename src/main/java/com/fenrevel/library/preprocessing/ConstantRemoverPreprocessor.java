/*
 * Drops a configured list of named variables from a dataset and keeps the remaining variables in
 * their original order. preprocess first narrows the configured names to those the dataset
 * actually holds. removeConstants then rebuilds the dataset without those names. postprocess
 * applies the same removal, while construct returns its input unchanged.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

public class ConstantRemoverPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 8155938709749030461L;
    /**
     * Stored exactly as given and serialized under this JSON key. Names that a particular dataset
     * lacks are ignored at preprocess time rather than causing an error.
     */
    @JsonProperty("remove_variables")
    private final String[] removeVariables;

    @JsonCreator
    public ConstantRemoverPreprocessor(@JsonProperty("remove_variables") String[] removeVariables) {
        this.removeVariables = removeVariables;
    }

    public String[] removeVariabled() {
        return removeVariables;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        // Filtering to names that are present matters because the builder is sized from this set.
        // For 10 variables and the names {a, b, zz}, where zz is absent, the set is {a, b} and the
        // capacity is 10 - 2 = 8. The set also collapses repeated names.
        Set<String> removeVarsSet = Arrays.stream(removeVariables)
                .filter(v -> data.getVariableIndex(v) >= 0).collect(Collectors.toSet());

        return removeConstants(data, removeVarsSet);
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return preprocess(data);
    }

    private static Dataset removeConstants(Dataset data, Set<String> removeVars) {
        // When nothing is to be removed, the input dataset object itself is returned rather than a
        // rebuilt one.
        if (removeVars.size() == 0) {
            return data;
        } else {
            VectorDatasetBuilder builder = VectorDatasetBuilder.withFixedVars(data, data.getNumVars() - removeVars.size());
            Iterator<Variable> varIt = data.variableIterator();
            while (varIt.hasNext()) {
                Variable v = varIt.next();
                if (!removeVars.contains(v.getName())) {
                    builder.addVariable(v);
                }
            }
            return builder.build();
        }
    }


    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

}
