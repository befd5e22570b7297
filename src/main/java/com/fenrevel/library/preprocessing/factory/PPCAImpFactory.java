/*
 * Configures a Python-backed PPCA imputation by passing an algorithm name, a script path and a
 * parameter map to AbstractPythonPreprocessingFactory. The convenience constructor stores only the
 * number of components, under "nPcs". The Jackson constructor accepts any map.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.Map;

public class PPCAImpFactory extends AbstractPythonPreprocessingFactory {

    @JsonCreator
    public PPCAImpFactory(@JsonProperty("algName") String algName,
            @JsonProperty("pthToScript") String pthToScript,
            @JsonProperty("parameters") Map<String, Object> parameters) {
        super(algName, pthToScript, parameters);
    }

    public PPCAImpFactory(String algName, String pthToScript, int nPcs) {
        // Map.of yields an immutable single-entry map.
        super(algName, pthToScript, Map.of("nPcs", nPcs));
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        return super.create(dataset, outcome);
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.PPCA, ConfParams.builder()
                .add("type", this.getName())
                .build(),
                this.getName(), null, null);
    }

    @Override
    protected String getName() {
        return "PPCA Imputation";
    }

    @Override
    protected PrepId getPrepId() {
        return PrepId.PPCA;
    }

}
