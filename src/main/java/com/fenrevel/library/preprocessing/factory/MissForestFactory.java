/*
 * Configures a Python-backed imputation by passing an algorithm name, a script path and a
 * parameter map to AbstractPythonPreprocessingFactory, whose create does the work. Three
 * constructors fill the map. The Jackson constructor takes the map as given. The other two build
 * it from seven typed settings, either with a caller-chosen algorithm and script or with
 * "missforest" and "/python/python_preprocessor.py".
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.Map;

public class MissForestFactory extends AbstractPythonPreprocessingFactory {

    @JsonCreator
    public MissForestFactory(@JsonProperty("algName") String algName,
            @JsonProperty("pthToScript") String pthToScript,
            @JsonProperty("parameters") Map<String, Object> parameters) {
        super(algName, pthToScript, parameters);
    }

    public MissForestFactory(String algName, String pthToScript, int maxIter, boolean decreasing, int nEstimators,
            int minSamplesSplit, int minSamplesLeaf, int maxDepth, int maxLeafNodes) {
        // Map.of gives an immutable map, so this parameter map cannot be changed after
        // construction; the seven settings are stored under snake_case keys.
        super(algName, pthToScript,
                Map.of("max_iter", maxIter, "decreasing", decreasing, "n_estimators", nEstimators, "min_samples_split",
                        minSamplesSplit, "min_samples_leaf", minSamplesLeaf, "max_depth", maxDepth, "max_leaf_nodes",
                        maxLeafNodes));
    }

    public MissForestFactory(int maxIter, boolean decreasing, int nEstimators,
            int minSamplesSplit, int minSamplesLeaf, int maxDepth, int maxLeafNodes) {
        super("missforest", "/python/python_preprocessor.py",
                Map.of("max_iter", maxIter, "decreasing", decreasing, "n_estimators", nEstimators, "min_samples_split",
                        minSamplesSplit, "min_samples_leaf", minSamplesLeaf, "max_depth", maxDepth, "max_leaf_nodes",
                        maxLeafNodes));
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        return super.create(dataset, outcome);
    }

    @Override
    protected String getName() {
        return "MissForestFactory imputation";
    }

    @Override
    protected PrepId getPrepId() {
        return PrepId.MISSFOREST;
    }

}
