/*
 * Enumerates the feature kinds of a variable, each pairing the display name that toString returns
 * with the Java class its values are represented as, either Double or String.
 */
package com.fenrevel.library.datavec.annotations;

public enum FeatureType implements VariableType {

	CONTINUOUS("Numerical", Double.class),
	CATEGORICAL("Categorical", String.class),
	ORDINAL("Ordinal", String.class),
	EVENT("Event", String.class),
	TIME_TO_EVENT("TimeToEvent", Double.class);

	private final String name;
	private final Class<?> representationType;

	FeatureType(String name, Class<?> representationType) {
		this.name = name;
		this.representationType = representationType;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public Class<?> representationType() {
		return representationType;
	}
}
