/*
 * Marks how a CategoricalInfo threshold was obtained. asString returns text identical to the
 * constant name.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

public enum InfoType {
    DEFAULT("DEFAULT"),
    QUANTILE("QUANTILE"),
    METRIC_OPT("METRIC_OPT");

    public String asString() {
        return val;
    }

    private final String val;

    InfoType(String val) {
        this.val = val;
    }


}
