/*
 * Lists the preprocessing step kinds that PreprocessorParamsInfo refers to through its type
 * property; each constant carries a text value set in its constructor.
 */
package com.fenrevel.library.common.info;

public enum PrepId {
    IDENTITY("IDENTITY"),
    MEAN_IMPUTATION("MEAN_IMPUTATION"),
    MODE_IMPUTATION("MODE_IMPUTATION"),
    NORMALIZER("NORMALIZER"),
    INDICATOR_VARIABLES("INDICATOR_VARIABLES"),
    CONSTANT_REMOVER("CONSTANT_REMOVER"),
    PREPROCESS_CHAIN("PREPROCESS_CHAIN"),
    NESTED_RFUNCTION("NESTED_RFUNCTION"),
    RFUNCTIONS("RFUNCTIONS"),
    CUSTOM_PREP("CUSTOM_PREP"),
    USER_FUNCTION("USER_FUNCTION"),
    PYTHON_PREP("PYTHOS_PREPROCESSOR"),
    MISSFOREST("MISSFOREST"),
    PPCA("PPCA"),
    RPPCA("RPPCA"),
    SOFT("SOFT"),
    SOFTR("SOFTR"),
    IMAGE_PREPROCESSING("IMAGE_PREPROCESSING");

    private final String val;
    private PrepId(String val) {
        this.val = val;
    }
}
