/*
 * Supplies R source text for a PPCA step to AbstractRPreprocessingFactory. One script fits a
 * pcaMethods model, one projects data through a fitted model, and one rebuilds a fitted model from
 * JSON. Each script is a format string filled with variable names chosen by the caller, so the
 * caller decides where inputs are read and results stored. Only "nPcs" is read from the inherited
 * parameters map.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;

import java.util.Map;

public class PPCAPreprocessingFactory extends AbstractRPreprocessingFactory {

    @JsonCreator
    public PPCAPreprocessingFactory(@JsonProperty("parameters") Map<String, Object> parameters) {
        super(parameters);
    }

    public PPCAPreprocessingFactory(int nPcs) {
        super(Map.of("nPcs", nPcs));
    }

    @Override
    protected String getFitScript(String dataVarName, String retVarName) {
        // The seed is set to 1 both by set.seed and inside the pca call, and centering and scaling
        // are turned off. With nPcs 3, retVarName "fit" and dataVarName "X", the second line
        // starts fit <- pcaMethods::pca(X,method="ppca",nPcs=3.
        return String.format(
                "set.seed(1)\n %s <- pcaMethods::pca(%s,method=\"ppca\",nPcs=%s,seed=1,center=FALSE,scale=NULL,completeObs=FALSE)\n",
                retVarName, dataVarName, parameters.get("nPcs"));
    }

    @Override
    protected String getTransformScript(String dataVarName, String retVarName, String instVarName,
            String nameArrayName) {
        // Assigns the $x element of predict(instance, data) to retVarName.
        return String.format("library(pcaMethods)\nset.seed(1)\n\n%s = predict(%s, %s)$x\n", retVarName, instVarName,
                dataVarName);
    }

    @Override
    protected String getDeserScript(String loadedName, String jstringName) {
        // Parses the JSON held in jstringName and rebuilds a pcaRes object by copying each slot
        // from loaded$instance. It then replaces loaded$instance with that object and stores the
        // whole list in loadedName. The argument order matches the fromJSON call first and the
        // final assignment second.
        return String.format(
                "library(pcaMethods)\nloaded = jsonlite::fromJSON(%s)\n\nres = new(\"pcaRes\")\nres@scores = loaded$instance$scores\nres@loadings = loaded$instance$loadings\nres@R2cum = loaded$instance$R2cum\nres@method = loaded$instance$method\nres@missing = loaded$instance$missing\nres@nPcs = loaded$instance$nPcs\nres@nObs = loaded$instance$nObs\nres@nVar = loaded$instance$nVar\nres@sDev = loaded$instance$sDev\nres@center = loaded$instance$center\nres@centered <- loaded$instance$centered\nres@scale <- loaded$instance$scale\nres@scaled <- loaded$instance$scaled\nres@R2 <- loaded$instance$R2\n\nloaded$instance = res\n%s = loaded\n",
                jstringName, loadedName);
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.RPPCA, ConfParams.builder()
                .add("type", "PPCA Imputation")
                .build(),
                "PPCA Imputation", null, null);
    }

    @Override
    protected String getName() {
        return "RPPCA";
    }

    @Override
    protected PrepId getPrepId() {
        return PrepId.RPPCA;
    }

}
