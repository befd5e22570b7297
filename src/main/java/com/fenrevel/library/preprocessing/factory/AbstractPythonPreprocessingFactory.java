/*
 * Fits a preprocessor by sending the dataset to an external Python script and wrapping the bytes
 * it returns. create transposes the data, collects variable names and the category lists of
 * categorical variables, and serializes them with the algorithm name and parameters as a JSON
 * "PREP_FIT" command run by a process engine. The response is bundled with the algorithm name,
 * parameters, script path and a map that groups variable metadata under parent names into a
 * PythonPreprocessor. Subclasses supply the id and display name used by info and toString.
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
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.ExternalCommand;
import com.fenrevel.library.external.ProcessPythonEngine;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.PythonPreprocessor;
import com.fenrevel.library.preprocessing.enums.TaskType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class AbstractPythonPreprocessingFactory extends PreprocessorFactory {
	/**
	 * Reported by version(); the class adds no other versioning logic.
	 */
	private static final int VERSION = 1;

	@JsonProperty("algName")
	protected final String algName;

	@JsonProperty("pthToScript")
	private final String pthToScript;
	@JsonProperty("parameters")
	protected final Map<String, Object> parameters;

	@JsonCreator
	public AbstractPythonPreprocessingFactory(@JsonProperty("algName") String algName,
			@JsonProperty("pthToScript") String pthToScript,
			@JsonProperty("parameters") Map<String, Object> parameters){
		this.algName = algName;
		this.pthToScript = pthToScript;
		this.parameters = parameters;
	}
	protected abstract PrepId getPrepId();
	protected abstract String getName();

	/**
	 * Payload sent to the script, with JSON keys taken from the annotations; task_type is always
	 * the FIT value "fit".
	 */
	private static class PythonPreprocessorTrainArgs extends ExternalCommand {

		@JsonProperty("alg_name")
		private final String alg_name;

		@JsonProperty("parameters")
		private final Map<String, Object> parameters;

		@JsonProperty("dataset")
		private final double[][] dataset;

		@JsonProperty("task_type")
		private final String type;

		@JsonProperty("names")
		private final String[] names;

		@JsonProperty("vmaps")
		private final Map<String, String[]> vmaps;

		public PythonPreprocessorTrainArgs(String alg_name, Map<String, Object> parameters, double[][] dataset,
										   String[] names, Map<String, String[]> vmaps) {
			super("PREP_FIT");
			this.alg_name = alg_name;
			this.parameters = parameters;
			this.dataset = dataset;
			this.type = TaskType.FIT.value();
			this.names = names;
			this.vmaps = vmaps;
		}
	}

	@JsonIgnore
	private Map<String,String[]> getVmapDict(Variable[] variables){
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
		// With no variables there is nothing to fit, so the script is never started.
		if (data.getNumVars() == 0) {
			return new IdentityPreprocessor();
		}
		// Uses the transposed copy, unlike the R factory, which passes getDataCopy unchanged.
		double[][] alldata = data.getTransposedDataCopy();
		Variable[] variables = data.asVariables();
		String[] names = Arrays.stream(variables).map(Variable::getName).toArray(String[]::new);
		ProcessPythonEngine python = new ProcessPythonEngine();
		try {
			byte[] resp = python.evalAsBytes(pthToScript, Json.writeAsStringOrThrow(new PythonPreprocessorTrainArgs(algName, parameters, alldata, names, getVmapDict(variables))), 1);
			// A null response is turned into an exception here, which the catch below rewraps with
			// the same message.
			if(resp == null) {
				throw new IllegalStateException("Null prep fit response");
			}
			Set<VariableMetaData> supl;
			// Groups metadata by parent name. A variable that is its own parent adds its own
			// metadata. A derived variable adds its parent's metadata only while the parent is
			// still in the dataset, and is otherwise dropped. Example: "age" plain and "color_red"
			// derived from a present "color" give keys "age" and "color".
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
			return new PythonPreprocessor(algName, resp, parameters, pthToScript, ret);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Null prep fit response");
		}
	}

	@Override
	public PreprocessorParamsInfo info() {
		// Emits "type" first and then every parameter as a string; each parameter value must be
		// non-null because toString is called on it.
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
		AbstractPythonPreprocessingFactory that = (AbstractPythonPreprocessingFactory) o;
		return algName.equals(that.algName) &&
				parameters.equals(that.parameters);
	}
	
	@Override
	public int hashCode() {
		// Hashes on algName alone, which stays consistent with equals since equal factories share
		// algName.
		return Objects.hash(algName);
	}

	@Override
	public String toString() {
		// Example: parameters {k=3} give "Name with hyperparameters: k = 3"; the trailing comma is
		// cut, and an empty map leaves just "Name with hyperparameters:". Entry order follows the
		// map's iteration order.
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
