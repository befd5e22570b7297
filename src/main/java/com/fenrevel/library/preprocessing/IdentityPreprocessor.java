/*
 * No-op Preprocessor whose every hook returns the very Dataset it is given, uncopied, so later
 * changes to the result also change the input.
 */
package com.fenrevel.library.preprocessing;

import com.fenrevel.library.datavec.dataset.Dataset;

/**
 * Returns the data unchanged.
 */
public class IdentityPreprocessor extends Preprocessor {

    private static final long serialVersionUID = -4218843046524612097L;

    public IdentityPreprocessor() {
    }

    @Override
    public Dataset preprocess(Dataset data) {
        return data;
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return data;
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }
}
