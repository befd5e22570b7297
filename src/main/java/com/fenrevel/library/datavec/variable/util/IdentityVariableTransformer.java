/*
 * Transformer that changes nothing: transform returns dataset.asSamples(), and encodeVariables
 * returns the very array it was given. One shared SINGLETON exists because the constructor is
 * private.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.Variable;

public final class IdentityVariableTransformer extends VariableTransformer {

    public static final IdentityVariableTransformer SINGLETON = new IdentityVariableTransformer();

    private static final long serialVersionUID = -5828563714923390608L;

    private IdentityVariableTransformer() {
    }

    @Override
    public Sample[] transform(Dataset dataset) {
        return dataset.asSamples();
    }

    @Override
    public Variable[] encodeVariables(Variable[] vars) {
        return vars;
    }

    @Override
    public Variable[] encodeVariable(Variable var) {
        // Wraps the single variable so the caller still gets an array, as with the other
        // transformers.
        return new Variable[]{var};
    }
}
