/*
 * Converts between a variable's stored numeric values and their string labels, in both directions.
 * Jackson reads and writes the concrete subtype through a "type" property. The array helpers apply
 * the single-value conversion element by element. Shared instances come from the static accessors.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(CategoricalValueMap.class), @JsonSubTypes.Type(DirectValueMap.class)})
public abstract sealed class ValueMap implements Serializable permits CategoricalValueMap, DirectValueMap {

	private static final long serialVersionUID = -8550117946356584930L;

	public static DirectValueMap direct() {
		return DirectValueMap.INSTANCE;
	}

	public static CategoricalValueMap binaryDouble() {
		return CategoricalValueMap.BINARY_DOUBLE;
	}

	public static CategoricalValueMap binaryInt() {
		return CategoricalValueMap.BINARY_INT;
	}

	public abstract String mapValue(double value);

	public abstract double mapValue(String value);

	// The output keeps the length and order of the input, so an empty array gives an empty array.
	public String[] mapValues(double[] values) {
		String[] mappedvalues = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			mappedvalues[i] = mapValue(values[i]);
		}
		return mappedvalues;
	}

	public double[] mapValues(String[] values) {
		double[] mappedvalues = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			mappedvalues[i] = mapValue(values[i]);
		}
		return mappedvalues;
	}


	@JsonIgnore
	public abstract int getNumValues();

}
