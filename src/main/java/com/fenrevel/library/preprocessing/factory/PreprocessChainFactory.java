/*
 * Composes preprocessor factories into an ordered chain and fits them one after another. create
 * runs each factory on the dataset as already transformed by the preprocessors fitted before it.
 * It then wraps the fitted preprocessors, in order, in a PreprocessChainPreprocessor. append and
 * prepend leave the receiver untouched: they copy the list and return a new chain. equals,
 * hashCode, toString, version and info are all computed from the elements in order.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.PreprocessChainPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class PreprocessChainFactory extends PreprocessorFactory {

    private static final long serialVersionUID = -2876328146032510806L;

    @JsonProperty("chain")
    private final List<PreprocessorFactory> chain;

    @JsonCreator
    public PreprocessChainFactory(@JsonProperty("chain") List<PreprocessorFactory> chain) {
        this.chain = chain;
    }

    @Override
    public PreprocessChainFactory append(PreprocessorFactory preprocessor) {
        // Copying into a LinkedList leaves this chain unchanged. It also allows adding when the
        // stored list is immutable, as the two-element List.of from the base append is.
        LinkedList<PreprocessorFactory> newChain = new LinkedList<>(chain);
        newChain.add(preprocessor);
        return new PreprocessChainFactory(newChain);
    }

    @Override
    public PreprocessChainFactory prepend(PreprocessorFactory preprocessor) {
        LinkedList<PreprocessorFactory> newChain = new LinkedList<>(chain);
        newChain.add(0, preprocessor);
        return new PreprocessChainFactory(newChain);
    }

    @JsonIgnore
    public List<PreprocessorFactory> getChain() {
        // Returns the stored list itself, so a caller that changes it changes this chain.
        return chain;
    }

    @Override
    public Preprocessor create(Dataset data, Outcome outcome) {
        // A dataset with no variables short-circuits to an identity preprocessor without asking
        // any factory in the chain.
        if (data.getNumVars() == 0) return new IdentityPreprocessor();
        LinkedList<Preprocessor> pplist = new LinkedList<>();
        for (PreprocessorFactory pf : chain) {
            Preprocessor curpp = pf.create(data, outcome);
            // Rebinding data makes each later factory fit on the output of the earlier ones. For a
            // chain [A, B], B is created from the data after A's preprocessor has run.
            data = curpp.preprocess(data);
            pplist.add(curpp);
        }
        // An empty chain on a dataset with variables yields a chain preprocessor with no steps.
        return new PreprocessChainPreprocessor(pplist);
    }

    @Override
    public Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt) {
        if (data.getNumVars() == 0) return new IdentityPreprocessor();
        LinkedList<Preprocessor> pplist = new LinkedList<>();
        for (PreprocessorFactory pf : chain) {
            Preprocessor curpp = pf.create(data, outcome, engCnt);
            // Same fitting loop, but the engine container is passed to both fitting and
            // preprocessing, so links that need an external engine can use it.
            data = curpp.preprocess(data, engCnt);
            pplist.add(curpp);
        }
        return new PreprocessChainPreprocessor(pplist);
    }

    @Override
    public PreprocessorParamsInfo info() {
        // The link infos appear twice: under "links" in the parameters and as the last argument.
        // The name is this chain's toString.
        return new PreprocessorParamsInfo(
                PrepId.PREPROCESS_CHAIN,
                ConfParams.builder().add("type", "Chain").add("links", chain.stream().map(PreprocessorFactory::info).collect(Collectors.toList())).add("name", this.toString()).build(),
                null,
                null,
                chain.stream().map(PreprocessorFactory::info).collect(Collectors.toList()));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof PreprocessChainFactory ppcf) {
            return this.chain.equals(ppcf.chain);
        } else {
            // A chain of exactly one factory counts as equal to that factory itself. Any other
            // length compared with a non-chain object is unequal.
            if (this.chain.size() != 1) return false;
            return this.chain.iterator().next().equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Position-weighted sum, so order matters: for [a, b] the hash is 1*a.hashCode() +
        // 2*b.hashCode(). A one-element chain hashes exactly like its element, in line with
        // equals, and an empty chain hashes to 0.
        int hash = 0;
        Iterator<PreprocessorFactory> chainit = chain.iterator();
        int i = 0;
        while (chainit.hasNext()) {
            i = i + 1;
            hash = hash + i * chainit.next().hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (PreprocessorFactory p : chain) {
            // The separator is skipped after the last element, giving "A, B" for two factories and
            // "" for an empty chain.
            sb.append(p.toString()).append(i == this.chain.size() - 1 ? "" : ", ");
            i++;
        }
        return sb.toString();
    }

    @Override
    public int version() {
        // Highest version among the elements; an empty chain reports 0.
        int max = 0;
        for(PreprocessorFactory pf : chain) {
            max = pf.version()>max ? pf.version() : max;
        }
        return max;
    }
}
