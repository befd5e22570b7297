/*
 * Scans a dataset for variables that contain missing values and builds an
 * IndicatorVariablesPreprocessor from them. Each such variable's name is paired with the name and
 * metadata of a new indicator column. The indicator name comes from generateIndicatorName, which
 * is public and static and can be called without an instance. A dataset with no variables gets an
 * IdentityPreprocessor instead.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.util.DataProcessing;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.IndicatorVariablesPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndicatorVariablesFactory extends PreprocessorFactory {

    private static final int VERSION = 1;
    private static final long serialVersionUID = 7002704514526144104L;

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.INDICATOR_VARIABLES, ConfParams.builder()
                .add("type", "Indicator Variables")
                .build(),
                "Indicator Variables", null, null);
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        // With no variables nothing can have missing values, so the identity transform is returned
        // directly.
        if (dataset.getNumVars() == 0) return new IdentityPreprocessor();

        // varNames keeps parent variables in scan order, while varMeta is keyed by indicator name.
        // A repeated parent name therefore leaves two list entries but only one map entry.
        List<String> varNames = new ArrayList<>();
        Map<String, Set<VariableMetaData>> varMeta = new HashMap<>();

        Iterator<Variable> varIt = dataset.variableIterator();
        while (varIt.hasNext()) {
            Variable v = varIt.next();
            if (DataProcessing.hasMissingValues(v)) {
                varNames.add(v.getName());
                // The parent's metadata is wrapped in a mutable HashSet. Set.of rejects null, so
                // getMetaData must return a non-null value.
                varMeta.put(generateIndicatorName(v.getName()), new HashSet<>(Set.of(v.getMetaData())));
            }
        }

        return new IndicatorVariablesPreprocessor(varNames, varMeta);
    }

    /**
     * For a parent named "age" this returns "age_Indicator".
     */
    public static String generateIndicatorName(String parent) {
        return parent + "_Indicator";
    }

    @Override
    public int hashCode() {
        return "IndicatorVariablesFactory".hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IndicatorVariablesFactory;
    }

    @Override
    public String toString() {
        return "IndicatorVariablesFactory";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
