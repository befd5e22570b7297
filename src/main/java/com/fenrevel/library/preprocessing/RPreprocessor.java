/*
 * Applies a previously fitted R preprocessing model to a dataset by running R scripts in a shared
 * R engine session. The serialized model, a script that deserializes it and a transform script all
 * come from JSON. preprocess feeds the data in, aligns its columns to the fitted variable order
 * and runs the transform. It then collapses one-hot categorical output back to level codes and
 * reads the matrix back transposed, so buildDataset can rebuild a Dataset that keeps the input's
 * variable types and metadata. Postprocessing runs the same transform, and construct returns the
 * data unchanged.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.REngine;
import com.fenrevel.library.external.RserveRengine;
import com.fenrevel.library.preprocessing.factory.AbstractRPreprocessingFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

public class RPreprocessor extends Preprocessor {

	/**
	 * Serialized fitted R object, handed to R as the global `jstring` before deserScript runs.
	 */
	@JsonProperty("instance")
	private final String instance;
	@JsonProperty("transformScript")
	private final String transformScript;
	/**
	 * R code that must turn `jstring` into a `loaded` object exposing `names`, `vmaps` and
	 * `instance`, because every later script reads those.
	 */
	@JsonProperty("deserScript")
	private final String deserScript;

    @JsonCreator
    public RPreprocessor(
            @JsonProperty("instance") String instance,
            @JsonProperty("transformScript") String transformScript,
            @JsonProperty("deserScript") String deserScript,
            @JsonProperty("supplementaryMetaData") Map<String, Set<VariableMetaData>> supplementaryMetaData) {
        this.instance = instance;
        this.transformScript = transformScript;
        this.deserScript = deserScript;
        this.supplementaryMetaData = supplementaryMetaData;
    }

    /**
     * Rows of res are variables and columns are samples, so res needs at least one row and row i
     * must match input variable i. A ContinuousVariable stays continuous; any other variable
     * becomes categorical with more than two values and binary otherwise.
     */
    protected Dataset buildDataset(double[][] res, Dataset data) {
        DoubleDatasetBuilder builder = new DoubleDatasetBuilder(res[0].length, res.length);
        for (int i = 0; i < res.length; i++) {
        	builder.setVariable(i, res[i]);
			VariableMetaData vmeta = data.getVariable(i).getMetaData();
			builder.setVariableType(i, data.getVariable(i) instanceof ContinuousVariable ? VariableType.CONTINUOUS : (vmeta.getNumValues() > 2 ? VariableType.CATEGORICAL : VariableType.BINARY));
			builder.setVariableMetaData(i, vmeta);
        }
		builder.setMetaVariables(data.getMetaVariables());
        return builder.setSampleMetaDatas(data.getSampleMetaData()).build();
    }

	/**
	 * Builds R code that turns the transform output back into one column per variable in
	 * `varnames` order. In that output all categorical one-hot blocks come first, followed by the
	 * continuous columns. The code reads `catinds`, the categorical indices, which must already
	 * exist in the session. In each row, the highest-scoring column of a block gives the level,
	 * counted from zero. Example: variables with 3 and 2 levels give dummylength 5, and a first
	 * block of (0.1, 0.7, 0.2) yields level 1. `%%in%%` is escaped for String.format and reaches R
	 * as `%in%`.
	 */
	private String fixRetDataScript(String impDataVarName, String retVarName, String nameArrayName, String vmapsVarName) {
    	return String.format("if(length(catinds) == 0) {\n" +
				"    %s = %s\n" +
				"} else {\n" +
				"    dummylength = 0\n" +
				"    varnames = %s\n" +
				"    vmaps = %s\n" +
				"    for(i in catinds){\n" +
				"        dummylength = dummylength + length(vmaps[[varnames[i]]])\n" +
				"    }\n" +
				"    imputed = %s\n" +
				"    imputedcat = imputed[,1:dummylength, drop = FALSE]\n" +
				"    imputed = imputed[,-(1:dummylength), drop = FALSE]\n" +
				"\n" +
				"    iter=1\n" +
				"    catToOrig = NULL\n" +
				"    for(i in catinds){\n" +
				"      curRange = iter:(iter+length(vmaps[[varnames[i]]])-1)\n" +
				"      curcol = NULL\n" +
				"      for(j in 1:dim(imputedcat)[1]){\n" +
				"        curcol = rbind(curcol,which(imputedcat[j,curRange] == max(imputedcat[j,curRange]), arr.ind = TRUE))\n" +
				"      }\n" +
				"      catToOrig = cbind(catToOrig, curcol-1)\n" +
				"      iter = iter+length(curRange)\n" +
				"    }\n" +
				"\n" +
				"    retArr = matrix(,nrow=dim(imputed)[1], ncol=length(varnames))\n" +
				"    catiter = 1\n" +
				"    contiter = 1\n" +
				"    for(i in 1:ncol(retArr)){\n" +
				"      if(i %%in%% catinds){\n" +
				"        retArr[,i] = catToOrig[,catiter]\n" +
				"        catiter = catiter+1\n" +
				"      } else {\n" +
				"        retArr[,i] = imputed[,contiter]\n" +
				"        contiter = contiter+1\n" +
				"      }\n" +
				"    }\n" +
				"\n" +
				"    %s = retArr\n" +
				"}\n", retVarName, impDataVarName, nameArrayName, vmapsVarName, impDataVarName, retVarName);
	}

	@Override
	public Dataset preprocess(Dataset data) {
		// Uses a fresh container backed by an Rserve engine when the caller supplies none.
		return preprocess(data, new CrossLangEngineContainer(null, new RserveRengine()));
	}

	@JsonIgnore
	public double[] getExplainedVariance(boolean isppca, REngine eng) {
		double[] res = null;
		try {
			// The lock serializes use of the engine, because the scripts share global names such
			// as `jstring` and `loaded`.
			synchronized (eng) {
				eng.put("jstring", this.instance);
				eng.eval(this.deserScript);
				if(isppca) {
					eng.eval("vals <- loaded$instance@R2");
				} else {
					eng.eval("vals <- loaded$instance$d");
				}
				res = eng.loadVector("vals");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("null prep fit response");
		}
		double sum = 0;
		for(double re: res) sum += re;
		for(int i = 0; i < res.length; i++) res[i] = res[i] / sum;
		return res;
	}
	
	@Override
	public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
		Variable[] variables = data.asVariables();
        String[] names = Arrays.stream(variables).map(Variable::getName).toArray(String[]::new);
        REngine eng = engCnt.r();
        double[][] res = null;
        try {
			synchronized (eng) {
				try {
                eng.put("jstring", this.instance);
                eng.eval(this.deserScript);
                eng.put("data", data.getDataCopy());
                // Turns "NaN" entries into R's NA so the scripts treat them as missing.
                eng.eval("data[data==\"NaN\"] = NA");
                eng.put("input_names", names);
                // Selects and orders columns as the model was fitted, whatever the input order.
                eng.eval("data = data[, match(loaded$names, input_names), drop = FALSE]");
                eng.eval(AbstractRPreprocessingFactory.fixInpDataScript("data", "dsep", "loaded$names", "loaded$vmaps"));
                // The transform must leave its output in `imputationResult`, which the next script
                // reads.
                eng.eval(this.transformScript);
                eng.eval(fixRetDataScript("imputationResult", "finalResult", "loaded$names", "loaded$vmaps"));
                // Put back in the input's order and transposed, so that row i of res is input
                // variable i.
                res = eng.loadMatrix("t(finalResult[, match(input_names, loaded$names), drop = FALSE])");
				} finally {
				// Runs even when a script fails, so the next caller sees none of this call's
				// variables; cleanUp swallows its own errors so they cannot hide the original one.
				cleanUp(eng);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("null prep fit response");
        }

        return buildDataset(res, data);
	}

	private void cleanUp(REngine rEngine) {
		try {
			rEngine.eval("rm(list = ls())");
			rEngine.eval("gc()");
		} catch (ScriptException e) {
			// nothing to do
			e.printStackTrace();
		}
	}

	@Override
	public Dataset postprocess(Dataset data) {
		return postprocess(data, new CrossLangEngineContainer(null, new RserveRengine()));
	}

	@Override
	public Dataset postprocess(Dataset data, CrossLangEngineContainer engCnt) {
		// Postprocessing applies the same fitted transform as preprocessing.
		return preprocess(data, engCnt);
	}

	@Override
	public Dataset construct(Dataset data) {
		return data;
	}

}
