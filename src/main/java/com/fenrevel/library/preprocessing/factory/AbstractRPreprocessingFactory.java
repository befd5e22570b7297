/*
 * Fits a preprocessor inside an R session and hands the resulting JSON, together with script text
 * for later transformation, to an RPreprocessor. create loads the data, variable names and
 * categorical value lists into the engine, expands categorical columns with fixInpDataScript, runs
 * the subclass fit script, and serializes instance, names and vmaps with jsonlite. All engine
 * calls run while holding the engine's monitor, and the R workspace is wiped before the lock is
 * released, so a shared engine keeps none of this run's objects. Subclasses provide the fit and
 * transform scripts, the id and the name.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.REngine;
import com.fenrevel.library.external.RserveRengine;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.RPreprocessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.script.ScriptException;

public abstract class AbstractRPreprocessingFactory extends PreprocessorFactory {
	private static final int VERSION = 1;

	@JsonProperty("parameters")
	protected final Map<String, Object> parameters;

	@JsonCreator
	public AbstractRPreprocessingFactory(@JsonProperty("parameters") Map<String, Object> parameters){
		this.parameters = parameters;
	}
	
	@JsonIgnore
	protected abstract PrepId getPrepId();
	
	@JsonIgnore
	protected abstract String getName();

	/**
	 * The returned R code must read its input from inputVarName and assign the fitted object to
	 * resultVarName; create passes "dsep" and "res".
	 */
	@JsonIgnore
	protected abstract String getFitScript(String inputVarName, String resultVarName);

	/**
	 * Called with "dsep", "imputationResult", "loaded$instance" and "loaded$names", so the script
	 * works on objects produced by getDeserScript.
	 */
	@JsonIgnore
	protected abstract String getTransformScript(String inputVarName, String resultVarName, String instanceName, String namesName);

	@JsonIgnore
	public static Map<String,String[]> getVmapDict(Variable[] variables){
		ValueMap[] valuemaps = VariableUtils.getValueMaps(variables);
		Map<String,String[]> vmaps = new HashMap<>();
		for(int i=0; i<variables.length; i++) {
			if(variables[i] instanceof CategoricalVariable) {
				vmaps.put(variables[i].getName(), ((CategoricalValueMap)valuemaps[i]).getOriginalValues());
			}
		}
		return vmaps;
	}

	public Preprocessor create(Dataset data, Outcome outcome){
		// Uses a new Rserve engine for each call unless the caller supplies a container.
		return create(data, outcome, new CrossLangEngineContainer(null, new RserveRengine()));
	}
	
	@JsonIgnore
	protected String getDeserScript(String loadedName, String jstringName) {
		return String.format("%s = jsonlite::fromJSON(%s)\n", loadedName, jstringName);
	}

	/**
	 * The generated R code marks columns whose name is a key of vmaps. For each one and each code
	 * 0..k-1 it adds a 0/1 indicator column. All indicators come first, followed by the remaining
	 * columns. Example: a categorical column with three values becomes three indicator columns.
	 * With no categorical columns the data is copied unchanged. "%%" produces a literal % after
	 * String.format.
	 */
	public static String fixInpDataScript(String dataVarName, String retVarName, String nameArrayName, String vmapsName) {
		return String.format("catinds = numeric(0)\nx_data = %s\n\n"
				+ "varnames = %s\nvmaps = %s\n\n"
				+ "for(i in 1:ncol(x_data)) {\n"
				+ "    if(varnames[i] %%in%% names(vmaps)){\n"
				+ "        catinds <- c(catinds, i)\n    }\n}\n\n"
				+ "if(length(catinds) != 0){\n"
				+ "    xdummy = NULL\n"
				+ "    for(i in catinds){\n"
				+ "        for(val in 0:(length(vmaps[[varnames[i]]])-1)){\n"
				+ "            xdummy = cbind(xdummy, as.numeric(x_data[,i]==val))\n"
				+ "        }\n    }\n"
				+ "    %s = cbind(xdummy, x_data[,-catinds, drop = FALSE])\n} else {\n    %s = x_data\n}\n", dataVarName, nameArrayName, vmapsName, retVarName, retVarName);
	}
	
	public com.fenrevel.library.preprocessing.Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt){
		if (data.getNumVars() == 0) {
			return new IdentityPreprocessor();
		}
		// Not transposed, unlike the Python factory; the R scripts index columns as variables.
		double[][] alldata = data.getDataCopy();
		Variable[] variables = data.asVariables();
		String[] names = Arrays.stream(variables).map(Variable::getName).toArray(String[]::new);
		Map<String,String[]> vmaps = getVmapDict(variables);
		REngine eng = engCnt.r();
		String json = null;
		try {
			// The lock stops concurrent fits on a shared engine from interleaving their puts and
			// evals. The inner finally clears the workspace while the lock is still held, whether
			// or not fitting succeeded.
			synchronized (eng) {
				try {
				eng.put("data", alldata);
				// Turns NaN cells into R's NA before any script sees the data.
				eng.eval("data[data==\"NaN\"] = NA");
				eng.put("names", names);
				// vmaps is built one entry at a time through temporary variables, with the key
				// passed as a one-element string array.
				eng.eval("vmaps <- list()");
				for(Map.Entry<String,String[]> map: vmaps.entrySet()) {
					eng.put("tmpArr", map.getValue());
					eng.put("tmpName", new String[]{map.getKey()});
					eng.eval("vmaps[[tmpName]] <- tmpArr");
				}
				eng.eval(fixInpDataScript("data","dsep","names","vmaps"));
				eng.eval(getFitScript("dsep", "res"));
				// Bundles the fitted instance with names and vmaps so the transform side can
				// rebuild the same expansion. digits=20 keeps numeric precision, and auto_unbox
				// writes length-1 vectors as scalars.
				eng.eval("l <- list(instance=res,names=names,vmaps=vmaps)\n"
						+ "res <- jsonlite::toJSON(l,force=TRUE,auto_unbox=TRUE,pretty=FALSE,digits=20)\n");
				json = eng.loadString("res");
				} finally {
				cleanUp(eng);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("null prep fit response");
		}
		// Same parent grouping as the Python factory: self-parented variables add their own
		// metadata, and derived ones add their parent's only if the parent is still present.
		Set<VariableMetaData> supl;
		Map<String, Set<VariableMetaData>> ret = new HashMap<>();
		for(Variable v: variables) {
			String name = v.getMetaData().parentOrName();
			supl = ret.getOrDefault(name, new HashSet<>());
			if(name.equals(v.getName())) {
				supl.add(v.getMetaData());
				ret.put(name,supl);
			}else if((data.getVariableIndex(name))>=0){
				supl.add(data.getVariable(name).getMetaData());
				ret.put(name,supl);
			}
		}
		return new RPreprocessor(json,
				getTransformScript("dsep","imputationResult","loaded$instance", "loaded$names"),
				getDeserScript("loaded", "jstring"),
				ret);
	}

	/**
	 * Removes all global R objects and runs garbage collection. A failure here is only printed, so
	 * it never replaces the fit result or the fit's own exception.
	 */
	private void cleanUp(REngine rEngine) {
		try {
			rEngine.eval("rm(list = ls())");
			rEngine.eval("gc()");
		} catch (ScriptException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public PreprocessorParamsInfo info() {
		ConfParams.Builder builder =  ConfParams.builder().add("type", getName());
		for (Map.Entry<String, Object> e : parameters.entrySet()) {
			builder.add(e.getKey(), e.getValue().toString());
		}
		return new PreprocessorParamsInfo(getPrepId(), builder.build(), getName(), null, null);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AbstractRPreprocessingFactory that = (AbstractRPreprocessingFactory) o;
		// Equality uses the subclass name and parameters; hashCode uses the name only, which stays
		// consistent with this.
		return this.getName().equals(that.getName()) &&
				parameters.equals(that.parameters);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(this.getName());
	}
	
	@Override
	public String toString() {
		// Same format as the Python factory, for example "Name with hyperparameters: k = 3", with
		// the trailing comma removed.
		String ret = getName() + " with hyperparameters:";
		for(String key: parameters.keySet()) {
			ret += " "+key+" = "+parameters.get(key).toString()+",";
		}
		if(ret.endsWith(",")) {
			ret = ret.substring(0, ret.length()-1);
		}
		return ret;
	}
	
	@Override
	public int version() {
		return VERSION;
	}
}
