/*
 * Lists the preprocessing task kinds, each paired with its lowercase string value.
 */
package com.fenrevel.library.preprocessing.enums;

public enum TaskType {
	FIT("fit"),
	TRANSFORM("transform");
	private final String val;
	private TaskType(String x) {
		val = x;
	}
	public String value() {
		return val;
	}
}
