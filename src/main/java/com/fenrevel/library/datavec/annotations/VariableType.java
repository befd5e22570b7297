/*
 * Common supertype for feature and meta-feature kinds. On writing, Jackson adds a type property,
 * "ft" or "mft", which on reading selects the enum to deserialize into. variableTypeFor maps each
 * display name back to its constant.
 */
package com.fenrevel.library.datavec.annotations;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({
	@JsonSubTypes.Type(value = FeatureType.class, name="ft"),
	@JsonSubTypes.Type(value = MetaFeatureType.class, name="mft") })
public interface VariableType {

	default Class<?> representationType() {
		return String.class;
	}

	// Matching is exact and case-sensitive, so "numerical" throws IllegalArgumentException, and a
	// null type throws NullPointerException from the switch.
	static VariableType variableTypeFor(String type) {
		return switch(type) {
			case "Numerical" -> FeatureType.CONTINUOUS;
			case "Categorical" -> FeatureType.CATEGORICAL;
			case "Ordinal" -> FeatureType.ORDINAL;
			case "Event" -> FeatureType.EVENT;
			case "TimeToEvent" -> FeatureType.TIME_TO_EVENT;
			case "Identifier" -> MetaFeatureType.IDENTIFIER;
			case "image" -> MetaFeatureType.IMAGE;
			default -> throw new IllegalArgumentException("Unsupported variable type: " + type);
		};
	}

}
