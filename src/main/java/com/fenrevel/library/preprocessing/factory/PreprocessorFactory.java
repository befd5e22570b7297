/*
 * Base type for factories that fit a Preprocessor to a dataset and its outcome. Subclasses supply
 * create, info, version and the identity methods. The base supplies an engine-free default for the
 * three-argument create and chaining helpers that return a PreprocessChainFactory. Jackson reads
 * and writes the listed subtypes polymorphically through a "type" property.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.io.Serializable;
import java.util.List;

/**
 * With Id.NAME and no explicit names, Jackson uses each subtype's unqualified class name as the
 * "type" value. Unknown properties are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(value = {
        @JsonSubTypes.Type(value = ConstantRemoverFactory.class),
        @JsonSubTypes.Type(value = IdentityFactory.class),
        @JsonSubTypes.Type(value = IndicatorVariablesFactory.class),
        @JsonSubTypes.Type(value = MeanImputationFactory.class),
        @JsonSubTypes.Type(value = ModeImputationFactory.class),
        @JsonSubTypes.Type(value = NormalizerFactory.class),
        @JsonSubTypes.Type(value = PreprocessChainFactory.class),
        @JsonSubTypes.Type(value = CustomPreprocessorFactory.class),
        @JsonSubTypes.Type(value = MissForestFactory.class),
        @JsonSubTypes.Type(value = PPCAImpFactory.class),
        @JsonSubTypes.Type(value = SoftImpFactory.class),
        @JsonSubTypes.Type(value = SoftImputePreprocessingFactory.class),
        @JsonSubTypes.Type(value = PPCAPreprocessingFactory.class),
        @JsonSubTypes.Type(value = ImageDataPreprocessingFactory.class),
        @JsonSubTypes.Type(value = UserFunctionPreprocessorFactory.class),
        @JsonSubTypes.Type(value = DatasetSelectPreprocessorFactory.class),
})
public abstract class PreprocessorFactory implements Serializable {
    private static final long serialVersionUID = 3415111007907163414L;

    public abstract Preprocessor create(Dataset data, Outcome outcome);

    // The default ignores the engine container and uses the two-argument form. Factories that need
    // an external engine override this.
    public Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt) {
        return create(data, outcome);
    }

    // Written to JSON as "info" alongside the subtype's own properties.
    @JsonProperty("info")
    public abstract PreprocessorParamsInfo info();

    public PreprocessChainFactory append(PreprocessorFactory preprocessor) {
        // List.of gives an immutable two-element list and throws NullPointerException for a null
        // argument. The chain copies the list before any further append or prepend.
        return new PreprocessChainFactory(List.of(this, preprocessor));
    }

    public PreprocessChainFactory prepend(PreprocessorFactory preprocessor) {
        return new PreprocessChainFactory(List.of(preprocessor, this));
    }

    // Declared abstract, so each concrete factory must define its own equality, hash and text
    // form.
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

    @JsonIgnore
    public String getDescription() {
        return "";
    }

    public abstract int version();
}
