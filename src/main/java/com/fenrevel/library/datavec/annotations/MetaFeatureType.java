/*
 * Non-feature variable kinds whose toString gives the display name; the representation type stays
 * the interface default, String.
 */
package com.fenrevel.library.datavec.annotations;

public enum MetaFeatureType implements VariableType {

	IDENTIFIER("Identifier"),
	IMAGE("image");

	private final String name;

	MetaFeatureType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
