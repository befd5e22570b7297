/*
 * Maps each feature name to its variable type, and Jackson reads and writes this under the JSON
 * key featureInfo.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.annotations.VariableType;

import java.util.Map;

public record DatasetInfo(@JsonProperty("featureInfo") Map<String, VariableType> featureInfo) {}
