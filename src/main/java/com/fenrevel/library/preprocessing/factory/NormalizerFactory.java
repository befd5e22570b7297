/*
 * Fits standardization statistics for every ContinuousVariable of a dataset: the mean, and the
 * standard deviation around that mean. These go, with the variable names, to a
 * NormalizerPreprocessor. The static normalize helper fits and applies in one step on the same
 * dataset. create never reads the outcome, which is why normalize can pass null. Instances carry
 * no settings, so they all compare equal.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.NormalizerPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NormalizerFactory extends PreprocessorFactory {

    private static final int VERSION = 1;
    private static final long serialVersionUID = 7002704514526144104L;

    public static Dataset normalize(Dataset d) {
        // The statistics come from d itself, so d is standardized against its own mean and spread
        // rather than against values fitted elsewhere.
        return new NormalizerFactory().create(d, null).preprocess(d);
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        // No variables yields the identity transform. Otherwise the arrays below may still be
        // empty if no variable is continuous.
        if (dataset.getNumVars() == 0) return new IdentityPreprocessor();

        List<Double> dataMeans = new ArrayList<>();
        List<Double> dataStds = new ArrayList<>();
        List<String> varNames = new ArrayList<>();

        Iterator<Variable> varIt = dataset.variableIterator();
        while (varIt.hasNext()) {
            Variable var = varIt.next();
            // Unlike MeanImputationFactory, ordinal variables are not excluded here, so any
            // ContinuousVariable instance is included.
            if (var instanceof ContinuousVariable) {
                double dataMn = DescriptiveStatisticsUtils.mean(var);
                // std receives the mean just computed, so both statistics describe the same
                // center.
                double dataStd = DescriptiveStatisticsUtils.std(var, dataMn);
                varNames.add(var.getName());
                dataMeans.add(dataMn);
                dataStds.add(dataStd);
            }
        }

        // means[i], stds[i] and names[i] describe the same variable, in iteration order.
        double[] means = new double[varNames.size()];
        double[] stds = new double[varNames.size()];
        String[] names = new String[varNames.size()];
        for (int i = 0; i < varNames.size(); i++) {
            means[i] = dataMeans.get(i);
            stds[i] = dataStds.get(i);
            names[i] = varNames.get(i);
        }

        return new NormalizerPreprocessor(means, stds, names);
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.NORMALIZER, ConfParams.builder()
                .add("type", "Normalization")
                .build(),
                "Variable Normalization", null, null);
    }

    @Override
    public int hashCode() {
        return "NormalizerFactory".hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NormalizerFactory;
    }

    @Override
    public String toString() {
        return "Standardization";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
