package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.external.CrossLangEngineContainer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stored JSON names the concrete class in a "type" property. The names listed here must keep
 * matching stored values, or existing serialized preprocessors can no longer be read. Entries
 * without a name use Jackson's default type name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ConstantRemoverPreprocessor.class,
                name = "ConstantRemoverFactory$ConstantRemoverPreprocessor"),
        @JsonSubTypes.Type(value = IdentityPreprocessor.class),
        @JsonSubTypes.Type(value = MeanImputationPreprocessor.class,
                name = "MeanImputationFactory$MeanImputationPreprocessor"),
        @JsonSubTypes.Type(value = NormalizerPreprocessor.class,
                name = "NormalizerFactory$NormalizerPreprocessor"),
        @JsonSubTypes.Type(value = IndicatorVariablesPreprocessor.class,
                name = "IndicatorVariablesFactory$IndicatorVariablesPreprocessor"),
        @JsonSubTypes.Type(value = PreprocessChainPreprocessor.class,
                name = "PreprocessChainFactory$PreprocessChainPreprocessor"),
        @JsonSubTypes.Type(value = ModeImputationPreprocessor.class,
                name = "ModeImputationFactory$ModeImputationPreprocessor"),
        @JsonSubTypes.Type(value = CustomPreprocessor.class,
                name = "CustomPreprocessorFactory$CustomPreprocessor"),
        @JsonSubTypes.Type(value = PythonPreprocessor.class),
        @JsonSubTypes.Type(value = RPreprocessor.class),
        @JsonSubTypes.Type(value = ImageDataPreprocessor.class),
})
public abstract class Preprocessor implements Serializable {
    private static final long serialVersionUID = 2055550082850356311L;
    @JsonProperty("supplementaryMetaData")
    protected Map<String, Set<VariableMetaData>> supplementaryMetaData;

    /**
     * Train and preprocess the Dataset
     *
     * @param data the dataset to be processed
     * @return the new (processed) dataset
     */
    abstract public Dataset preprocess(Dataset data);

    // The default overloads ignore the engine container and parallelism. They fall through to the
    // shorter form, so a subclass only needs to override the level it uses.
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return preprocess(data);
    }

    // Chains to the two-argument form rather than the one-argument form, so an override of the
    // two-argument version also serves three-argument callers.
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        return preprocess(data, engCnt);
    }

    abstract public Dataset postprocess(Dataset data);

    public Dataset postprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return postprocess(data);
    }

    abstract protected Dataset construct(Dataset data);

    public Dataset construct(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        return construct(data);
    }


    /**
     * Reverses the transformation of the data and returns the value in the original value.
     * Returns the value itself when a reverse transformation is not possible
     *
     * @param feature the feature that (for example if nominal) is needed to be trasformed
     * @param value   the value that requires reverse transformation
     * @return the reverse-transformed value
     */
    public double reverse(String feature, double value) throws Exception {
        // By default a value is returned unchanged.
        return value;
    }

    public Map<String, Set<VariableMetaData>> supplementaryMetaData() {
        return this.supplementaryMetaData;
    }


    /**
     * @param supplementaryMetaData the supplementary Metadata to be set
     */
    @JsonIgnore
    public void setSupplementaryMetaData(Map<String, Set<VariableMetaData>> supplementaryMetaData) {
        // Merges rather than replaces, and a null argument is ignored. The first non-null map is
        // adopted by reference. Later maps add into existing per-key sets, which must therefore be
        // mutable, or insert their own sets by reference.
        if (supplementaryMetaData == null) {
            return;
        }
        if (this.supplementaryMetaData == null) {
            this.supplementaryMetaData = supplementaryMetaData;
        } else {
            for (Map.Entry<String, Set<VariableMetaData>> e : supplementaryMetaData.entrySet()) {
                if (this.supplementaryMetaData.containsKey(e.getKey())) {
                    this.supplementaryMetaData.get(e.getKey()).addAll(e.getValue());
                } else {
                    this.supplementaryMetaData.put(e.getKey(), e.getValue());
                }
            }
        }

    }

    /**
     * @param featureNames the list of features of which we want the corresponding supplementary metadata
     * @return the supplementary metadata or null if they are empty
     */
    public List<VariableMetaData> suplementaryMetas(String[] featureNames) {
        // Returns null both when there is no map and when none of the named features has metadata,
        // so callers never receive an empty list. Metadata shared by several features appears
        // once, in no set order.
        if (supplementaryMetaData == null) {
            return null;
        }
        Set<VariableMetaData> ret = new HashSet<>();
        for (String name : featureNames) {
            Set<VariableMetaData> metaToAdd = supplementaryMetaData.getOrDefault(name,null);
            if(metaToAdd != null){
                ret.addAll(metaToAdd);
            }
        }
        return ret.isEmpty() ? null : ret.stream().toList();
    }


    /**
     * @return a combination of all the supplementary metadata available
     */
    @JsonIgnore
    public List<VariableMetaData> getAllSupplementaryMetas() {
        // Follows the same null rule as suplementaryMetas, and duplicates across features are
        // collapsed.
        if (supplementaryMetaData == null) {
            return null;
        }
        Set<VariableMetaData> ret = new HashSet<>();
        for (Map.Entry<String, Set<VariableMetaData>> e : supplementaryMetaData.entrySet()) {
            ret.addAll(e.getValue());
        }
        return ret.isEmpty() ? null : ret.stream().toList();
    }
}
