/*
 * For each continuous variable that is not ordinal, takes the value returned by
 * DescriptiveStatisticsUtils.nanmean and packs those values with the variable names into a
 * MeanImputationPreprocessor. The outcome argument is not read. Equality ignores state, so any two
 * instances are equal and share one hash.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.MeanImputationPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeanImputationFactory extends PreprocessorFactory {

    private static final int VERSION = 1;
    private static final long serialVersionUID = 7532729242464553943L;

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        // A dataset without variables yields the identity transform. A dataset whose variables are
        // all filtered out yields a MeanImputationPreprocessor with empty arrays instead.
        if (dataset.getNumVars() == 0) return new IdentityPreprocessor();

        List<Double> dataMeans = new ArrayList<>();
        List<String> varNames = new ArrayList<>();

        Iterator<Variable> varIt = dataset.variableIterator();
        while (varIt.hasNext()) {
            Variable v = varIt.next();
            // Ordinal variables are skipped even when they are also ContinuousVariable instances;
            // ModeImputationFactory takes OrdinalVariable instead.
            if (v instanceof ContinuousVariable && !(v instanceof OrdinalVariable)) {
                dataMeans.add(DescriptiveStatisticsUtils.nanmean(v));
                varNames.add(v.getName());
            }
        }

        // The lists are copied into parallel arrays, so means[i] belongs to names[i]. For
        // variables x (continuous), y (categorical) and z (continuous), the arrays hold the
        // nanmean results of x and z and the names {"x", "z"}.
        double[] means = new double[dataMeans.size()];
        String[] names = new String[dataMeans.size()];
        for (int i = 0; i < dataMeans.size(); i++) {
            means[i] = dataMeans.get(i);
            names[i] = varNames.get(i);
        }

        return new MeanImputationPreprocessor(means, names);
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.MEAN_IMPUTATION, ConfParams.builder()
                .add("type", "Mean Imputation")
                .build(),
                "Mean Imputation", null, null);
    }

    @Override
    public int hashCode() {
        return "MeanImputationFactory".hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MeanImputationFactory;
    }

    @Override
    public String toString() {
        return "Mean Imputation";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
