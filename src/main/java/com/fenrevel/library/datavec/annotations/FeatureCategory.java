/*
 * Separates regular model features from meta features such as identifiers and images.
 */
package com.fenrevel.library.datavec.annotations;

public enum FeatureCategory {
    FEATURE,
    METAFEATURE;
}
