/*
 * Three origin labels, each holding a name string equal to its constant.
 */
package com.fenrevel.library.datavec.annotations;

public enum FeatureTypeOrigin {

	DEDUCED("DEDUCED"),
	MANUAL("MANUAL"),
	AUTO("AUTO");

	private final String name;

	FeatureTypeOrigin(String name) {
		this.name = name;
	}
}
