/*
 * Ignores the dataset and outcome it is given and returns a new IdentityPreprocessor, describing
 * itself through info() and a fixed version number.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

public class IdentityFactory extends PreprocessorFactory {

    private static final long serialVersionUID = -7855748004060826788L;
    private static final int VERSION = 1;

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        return new IdentityPreprocessor();
    }

    @Override
    public PreprocessorParamsInfo info() {
        // The "name" entry reuses toString(), so both the name and toString() read
        // "IdentityFactory".
        return new PreprocessorParamsInfo(PrepId.IDENTITY, ConfParams.builder()
                .add("name", toString())
                .add("type", "Identity Transformation")
                .build(),
                "Identity Transformation", null, null);
    }

    @Override
    public int hashCode() {
        return "IdentityFactory".hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IdentityFactory;
    }

    @Override
    public String toString() {
        return "IdentityFactory";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
