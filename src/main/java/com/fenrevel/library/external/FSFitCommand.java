/*
 * Command of type "FS" carrying a dataset, an outcome and fitting options; Jackson serializes each
 * field under its JsonProperty name, and the arrays are kept as passed, not copied.
 */
package com.fenrevel.library.external;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FSFitCommand extends ExternalCommand {
    @JsonProperty("algName")
    protected final String algName;

    @JsonProperty("dataset")
    protected final double[][] dataset;

    @JsonProperty("outcome")
    protected final double[] outcome;

    @JsonProperty("yType")
    protected final String yType;

    @JsonProperty("discreteVars")
    protected final int[] discreteVars;

    @JsonProperty("maxVars")
    protected final int maxVars;

    public FSFitCommand(String algName, double[][] dataset, double[] outcome, String yType, int[] discreteVars, int maxVars) {
        // Every instance reports "FS" through getCommandType, whatever the algorithm name.
        super("FS");
        this.algName = algName;
        this.dataset = dataset;
        this.outcome = outcome;
        this.yType = yType;
        this.discreteVars = discreteVars;
        this.maxVars = maxVars;
    }
}
