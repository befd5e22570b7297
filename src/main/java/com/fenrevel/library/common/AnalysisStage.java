/*
 * Enumerates the stages of an analysis, each mapped by toString to a display label.
 */
package com.fenrevel.library.common;

public enum AnalysisStage {

    LOADINGDATASET, AISTAGE, ANALYZINGDATA, FITTINGFINALMODELS, CREATINGPLOTS, FINISHED;


    @Override
    public String toString() {
        String analysisStage = null;
        // The switch covers all six constants, so the null initial value is never returned.
        switch (this) {
            case LOADINGDATASET -> analysisStage = "Data loading";
            case AISTAGE -> analysisStage = "AHPS phase";
            case ANALYZINGDATA -> analysisStage = "Configuration Evaluator";
            case FITTINGFINALMODELS ->
                    analysisStage = "Performance Estimator & Final Model Generator";
            case CREATINGPLOTS -> analysisStage = "Creating graphics";
            case FINISHED -> analysisStage = "Analysis Finished";
        }
        return analysisStage;
    }

}
