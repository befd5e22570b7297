/*
 * Wraps another preprocessor and forwards every call to it. Both preprocess overloads forward to
 * the wrapped object's postprocess, so data takes the postprocessing path in either direction. The
 * construct overloads go straight to the wrapped object's construct methods, passing the engine
 * container and parallelism along.
 */
package com.fenrevel.library.preprocessing;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.external.CrossLangEngineContainer;

public class ContributionModelPreprocessor extends Preprocessor {
    private final Preprocessor pp;

    public ContributionModelPreprocessor(Preprocessor pp) {
        this.pp = pp;
    }

    @Override
    public Dataset preprocess(Dataset data) {
        // Because this calls postprocess, a wrapped step whose preprocess differs from its
        // postprocess has that preprocess bypassed here.
        return pp.postprocess(data);
    }

    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return pp.postprocess(data, engCnt);
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return pp.postprocess(data);
    }

    @Override
    public Dataset postprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return pp.postprocess(data, engCnt);
    }

    @Override
    protected Dataset construct(Dataset data) {
        return pp.construct(data);
    }

    @Override
    public Dataset construct(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        return pp.construct(data, engCnt, parallelism);
    }
}
