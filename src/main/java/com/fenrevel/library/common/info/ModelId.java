/*
 * Lists the model kinds, each with a flag marking it interpretable. Of the fourteen constants,
 * five are flagged true: logistic regression, linear regression, decision tree, COX and trivial.
 */
package com.fenrevel.library.common.info;

public enum ModelId {
    LOGISTIC_REGRESSION("LOGISTIC_REGRESSION", true),
    LINEAR_REGRESSION("LINEAR_REGRESSION", true),
    NAIVE_BAYES("NAIVE_BAYES", false),
    GRADIENT_BOOSTING("GRADIENT_BOOSTING", false),
    DECISION_TREE("DECISION_TREE", true),
    COX("COX", true),
    SVM("SVM", false),
    RANDOM_FOREST("RANDOM_FOREST", false),
    BAGGER("BAGGER", false),
    TRIVIAL("TRIVIAL", true),
    CUSTOM_MODEL("CUSTOM_MODEL", false),
    MLP("MLP", false),
    SKLEARN("SKLEARN", false),
    SURVSVM("SURVSVM", false);

    private final String val;
    private final boolean interpretable;

    private ModelId(String val, boolean interpretable) {
        this.val = val;
        this.interpretable = interpretable;
    }

    /**
     * ModelTrainParamsInfo stores its own interpretable field, so that field and this flag can
     * differ unless a caller copies one into the other.
     */
    public boolean isInterpretable() {
        return this.interpretable;
    }
}
