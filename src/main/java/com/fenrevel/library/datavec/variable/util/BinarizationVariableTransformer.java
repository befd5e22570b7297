/*
 * Deprecated transformer that keeps no state of its own and hands each of its three calls to the
 * transformer returned by dummyVars(). Its results are therefore exactly that transformer's
 * results.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.Variable;

@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public final class BinarizationVariableTransformer extends VariableTransformer {

    private static final long serialVersionUID = 269322859343216421L;

    /**
     * No-argument creator so Jackson can rebuild it, with unknown JSON properties skipped.
     */
    @JsonCreator
    public BinarizationVariableTransformer() {
    }

    @Override
    public Sample[] transform(Dataset dataset) {
        return dummyVars().transform(dataset);
    }

    @Override
    public Variable[] encodeVariables(Variable[] vars) {
        return dummyVars().encodeVariables(vars);
    }

    @Override
    public Variable[] encodeVariable(Variable var) {
        return dummyVars().encodeVariable(var);
    }
}
