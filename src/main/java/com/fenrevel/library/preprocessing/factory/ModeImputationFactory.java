/*
 * For each categorical or ordinal variable, takes the value returned by
 * DescriptiveStatisticsUtils.nanmode and packs the values with the variable names into a
 * ModeImputationPreprocessor. This complements MeanImputationFactory, which skips ordinal
 * variables. The outcome is not read. Any two instances are equal and share a constant hash, since
 * the factory holds no settings.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.ModeImputationPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModeImputationFactory extends PreprocessorFactory {

    private static final int VERSION = 1;
    private static final long serialVersionUID = -7662091902668253895L;

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.MODE_IMPUTATION, ConfParams.builder()
                .add("type", "Mode Imputation")
                .build(),
                "Mode Imputation", null, null);
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        // Zero variables gives the identity transform. If variables exist but all fail the type
        // test, the result is a ModeImputationPreprocessor with empty arrays.
        if (dataset.getNumVars() == 0) return new IdentityPreprocessor();

        List<Double> dataModes = new ArrayList<>();
        List<String> varNames = new ArrayList<>();

        Iterator<Variable> varIt = dataset.variableIterator();
        while (varIt.hasNext()) {
            Variable v = varIt.next();
            // An ordinal variable passes this test even if it is not categorical.
            if (v instanceof CategoricalVariable || v instanceof OrdinalVariable) {
                dataModes.add(DescriptiveStatisticsUtils.nanmode(v));
                varNames.add(v.getName());
            }
        }

        // Parallel arrays: modes[i] is the result for names[i], in dataset iteration order. With
        // categorical a, continuous b and ordinal c, names becomes {"a", "c"}.
        double[] modes = new double[dataModes.size()];
        String[] names = new String[dataModes.size()];
        for (int i = 0; i < dataModes.size(); i++) {
            modes[i] = dataModes.get(i);
            names[i] = varNames.get(i);
        }

        return new ModeImputationPreprocessor(modes, names);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ModeImputationFactory;
    }

    @Override
    public int hashCode() {
        return "ModeImputationFactory".hashCode();
    }

    @Override
    public String toString() {
        return "Mode Imputation";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
