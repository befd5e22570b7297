/*
 * Holds the variable and outcome metadata arrays of a dataset as one serializable value that
 * Jackson can rebuild through the annotated constructor.
 */
package com.fenrevel.library.datavec.dataset;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.Serializable;

public class DatasetMetadata implements Serializable {

	private static final long serialVersionUID = 1214149666452472018L;

	private final VariableMetaData[] variableMetaDatas;
	private final VariableMetaData[] outcomeMetaDatas;

	/**
	 * Jackson passes the JSON properties "variableMetaDatas" and "outcomeMetaDatas" here; the
	 * arrays are stored by reference, so the getters return these same array instances.
	 */
	@JsonCreator
	public DatasetMetadata(@JsonProperty("variableMetaDatas") VariableMetaData[] variableMetaDatas,
						   @JsonProperty("outcomeMetaDatas")  VariableMetaData[] outcomeMetaDatas) {
		this.variableMetaDatas = variableMetaDatas;
		this.outcomeMetaDatas = outcomeMetaDatas;
	}

	public VariableMetaData[] getOutcomeMetaDatas() {
		return outcomeMetaDatas;
	}

	public VariableMetaData[] getVariableMetaDatas() {
		return variableMetaDatas;
	}
}
