/*
 * Runs a list of preprocessors as one step, feeding each step's output dataset into the next in
 * list order for preprocess, postprocess and construct, while reverse walks the list from last to
 * first. The engine container and parallelism value go unchanged to every step. The list-only
 * constructor builds this chain's supplementary metadata through the base class merge: the first
 * non-null map becomes this chain's map, and later steps' sets are added to it under matching
 * keys.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.external.CrossLangEngineContainer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreprocessChainPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 7452825589051925718L;

    @JsonProperty("pplist")
    private final LinkedList<Preprocessor> pplist;

    /**
     * Returns the chain's own list rather than a copy, so changes made through it change which
     * steps run.
     */
    public List<Preprocessor> preprocessorList() {
        return pplist;
    }

    /**
     * Constructor with argument that contains preprocessing steps at the form of a list
     *
     * @param pplist list of preprocessing steps
     */
    @JsonCreator
    public PreprocessChainPreprocessor(@JsonProperty("pplist") LinkedList<Preprocessor> pplist,
                                       @JsonProperty("supplementaryMetaData") Map<String, Set<VariableMetaData>> supplementaryMetaData) {
        // Used for JSON loading, so the metadata is taken as stored and the steps' own metadata is
        // not merged again.
        this.pplist = pplist;
        this.supplementaryMetaData = supplementaryMetaData;
    }

    /**
     * Constructor with argument that contains preprocessing steps at the form of a list;
     * the supplementary metadata of all steps are merged
     *
     * @param ppList list of preprocessing steps
     */
    public PreprocessChainPreprocessor(LinkedList<Preprocessor> ppList) {
        pplist = ppList;

        // Steps whose metadata is null are skipped by the setter, and an all-null chain keeps a
        // null map.
        for (Preprocessor pp : ppList) {
            setSupplementaryMetaData(pp.supplementaryMetaData());
        }
    }

    @Override
    public Dataset preprocess(Dataset data) {
        for (Preprocessor pp : pplist) {
            // Order matters: with steps [impute, normalize], normalize sees the imputed dataset,
            // not the original one.
            data = pp.preprocess(data);
        }
        return data;
    }

    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
        for (Preprocessor pp : pplist) {
            data = pp.preprocess(data, engCnt);
        }
        return data;
    }

    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        for (Preprocessor pp : pplist) {
            data = pp.preprocess(data, engCnt, parallelism);
        }
        return data;
    }

    @Override
    public Dataset postprocess(Dataset data) {
        // Runs in the same forward order as preprocess, not in reverse.
        for (Preprocessor pp : pplist) {
            data = pp.postprocess(data);
        }
        return data;
    }

    @Override
    public Dataset postprocess(Dataset data, CrossLangEngineContainer engCnt) {
        for (Preprocessor pp : pplist) {
            data = pp.postprocess(data, engCnt);
        }
        return data;
    }

    @Override
    public Dataset construct(Dataset data) {
        for (Preprocessor pp : pplist) {
            data = pp.construct(data);
        }
        return data;
    }

    @Override
    public Dataset construct(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        for (Preprocessor pp : pplist) {
            data = pp.construct(data, engCnt, parallelism);
        }
        return data;
    }

    @Override
    public double reverse(String variable, double value) throws Exception {
        double reversedValue = value;
        // Undoes the steps last to first: with steps [impute, normalize], normalize's reverse runs
        // first and its result is passed to impute's reverse. Steps that keep the base reverse
        // return the value unchanged.
        for (int i = pplist.size() - 1; i >= 0; i--) {
            reversedValue = pplist.get(i).reverse(variable, reversedValue);
        }
        return reversedValue;
    }
}
