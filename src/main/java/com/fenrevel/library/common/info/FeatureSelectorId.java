/*
 * Lists the feature selector kinds that FeatureSelectorParamsInfo refers to by id; each constant
 * carries a text value set in its constructor.
 */
package com.fenrevel.library.common.info;

public enum FeatureSelectorId {
    SES("SES"),
    FULL("FULL"),
    EMPTY("EMPTY"),
    MAJORITY("MAJORITY"),
    LASSO("LASSO"),
    RFE("RFE"),
    RFF("RFF"),
    CHAIN("CHAIN"),
    EPILOGI("EPILOGI"),
    HSICLASSOMRMR("HSICLASSOMRMR"),
    CUSTOM_FS("CUSTOM_FS");

    private final String val;
    private FeatureSelectorId(String val) {
        this.val = val;
    }
}
