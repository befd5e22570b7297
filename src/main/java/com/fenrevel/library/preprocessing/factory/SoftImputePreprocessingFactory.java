/*
 * Describes R-backed soft imputation as two script snippets for AbstractRPreprocessingFactory. The
 * fit script calls softImpute::softImpute, and the transform script fills missing entries with
 * softImpute::complete. Rank and lambda are read from the inherited parameters map.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;

import java.util.Map;

public class SoftImputePreprocessingFactory extends AbstractRPreprocessingFactory {

    @JsonCreator
    public SoftImputePreprocessingFactory(@JsonProperty("parameters") Map<String, Object> parameters) {
        super(parameters);
    }

    public SoftImputePreprocessingFactory(int rank, double lambda) {
        super(Map.of("rank", rank, "lambda", lambda));
    }

    @Override
    protected String getFitScript(String dataVarName, String retVarName) {
        // For data "x", result "fit", rank 2 and lambda 0.5 this yields set.seed(1) followed by
        // fit = softImpute::softImpute(x, rank=2, lambda=0.5, type='svd'). The seed fixes R's
        // random stream, so refitting the same data repeats the result.
        return String.format("set.seed(1)\n" +
                "%s = softImpute::softImpute(%s, rank=%s, lambda=%s, type='svd')\n", retVarName, dataVarName, parameters.get("rank"), parameters.get("lambda"));
    }

    @Override
    protected String getTransformScript(String dataVarName, String retVarName, String instVarName, String nameArrayName) {
        // Completes the data with the fitted object named by instVarName, reseeding first just as
        // the fit script does.
        return String.format("set.seed(1)\n\n" +
                "%s = softImpute::complete(%s, %s)\n", retVarName, dataVarName, instVarName);
    }

    @Override
    public PreprocessorParamsInfo info() {
        // The reported name "Soft Imputation" differs from getName's "SoftImpute".
        return new PreprocessorParamsInfo(
                PrepId.SOFTR,
                ConfParams.builder().add("type", "Soft Imputation").build(),
                "Soft Imputation",
                null, null);
    }

    @Override
    protected String getName() {
        return "SoftImpute";
    }

    @Override
    protected PrepId getPrepId() {
        return PrepId.SOFTR;
    }

}
