package com.fenrevel.library.jaddatamaker.dataarray;

/**
 * Helper class to store feature's meta info separately from its values
 */
public record FeatureData(String header, String[] values) {}
