/*
 * Configures the Python-backed soft imputation preprocessor. It passes an algorithm name, a script
 * path and a parameter map to AbstractPythonPreprocessingFactory, which does the fitting. Its own
 * code only picks defaults and reports identity: the name "Soft Imputation" and PrepId.SOFT.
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

public class SoftImpFactory extends AbstractPythonPreprocessingFactory {

    @JsonCreator
    public SoftImpFactory(@JsonProperty("algName") String algName,
                          @JsonProperty("pthToScript") String pthToScript,
                          @JsonProperty("parameters") Map<String, Object> parameters) {
        super(algName, pthToScript, parameters);
    }

    /**
     * Map.of builds an immutable map with the keys nPcs and lambda, boxing the int and double as
     * Integer and Double.
     */
    public SoftImpFactory(String algName, String pthToScript, int nPcs, double lambda) {
        super(algName, pthToScript, Map.of("nPcs", nPcs, "lambda", lambda));
    }

    /**
     * Fixed algorithm name "softimpute" and the bundled script path; only the two numeric
     * parameters vary.
     */
    public SoftImpFactory(int nPcs, double lambda) {
        super("softimpute",
                "/python/python_preprocessor.py",
                Map.of("nPcs", nPcs, "lambda", lambda));
    }

    @Override
    public Preprocessor create(Dataset data, Outcome outcome) {
        return super.create(data, outcome);
    }

    @Override
    public PreprocessorParamsInfo info() {
        // Uses getName for both the type entry and the display name, so the two always match.
        return new PreprocessorParamsInfo(
                PrepId.SOFT,
                ConfParams.builder().add("type", this.getName()).build(),
                this.getName(),
                null, null);
    }

    @Override
    protected String getName() {
        return "Soft Imputation";
    }

    @Override
    protected PrepId getPrepId() {
        return PrepId.SOFT;
    }
}
