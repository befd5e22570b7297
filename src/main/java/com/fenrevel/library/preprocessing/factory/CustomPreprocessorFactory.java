/*
 * Holds a parameter string and a storage path. create ignores the dataset and outcome and returns
 * a CustomPreprocessor built from that path. Equality, hashing and text use only the parameter
 * string, so two factories with different paths compare equal.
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
import com.fenrevel.library.preprocessing.CustomPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

public class CustomPreprocessorFactory extends PreprocessorFactory {
	private static final long serialVersionUID = 7002704514526144104L;
	
	@JsonProperty("params")
	private final String parameters;

	@JsonProperty("pthToStorage")
	private String pthToStorage;

	@JsonCreator
	public CustomPreprocessorFactory(@JsonProperty("params") String parameters,@JsonProperty("pthToStorage") String pth_to_storage) {
		this.parameters = parameters;
		this.pthToStorage = pth_to_storage;
	}

	public CustomPreprocessorFactory(@JsonProperty("params") String parameters) {
		this.parameters = parameters;
		this.pthToStorage = null;
	}

	@JsonIgnore
	public String getParameters(){
		return parameters;
	}

	@JsonIgnore
	public void setPth_to_storage(String pth_to_storage) {
		this.pthToStorage = pth_to_storage;
	}
	
	@Override
	public Preprocessor create(Dataset data, Outcome outcome) {
		// Passes the path as it stands, which is null if it was never set.
		return new CustomPreprocessor(pthToStorage);
	}

	@Override
	public PreprocessorParamsInfo info(){
		// Carries the raw params string and the toString text under "name", next to the fixed type
		// label.
		return new PreprocessorParamsInfo(PrepId.CUSTOM_PREP, ConfParams.builder().add("type","Custom Preprocessing").add("params",parameters).add("name",toString()).build(),"Custom Preprocessing",null,null);
	}

	@Override
	public int hashCode() {
		// Depends only on parameters, matching equals.
		return 31 * parameters.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomPreprocessorFactory prep && prep.parameters.equals(parameters);
	}

	@Override
	public String toString() {
		return "Custom Preprocessor with params: " + parameters;
	}

	@Override
	public int version() {
		// Always throws, so callers must not ask this factory for a version.
		throw new IllegalArgumentException("Cannot infer version for Custom Preprocessor");
	}
	
}
