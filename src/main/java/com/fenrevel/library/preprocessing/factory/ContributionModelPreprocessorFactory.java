/*
 * Wraps the preprocessor produced by another factory in a ContributionModelPreprocessor. A chain
 * factory is unrolled: each link is fitted on the data as already postprocessed by the earlier
 * links, and the fitted links are regrouped into a PreprocessChainPreprocessor. Image data
 * factories are not fitted; their model and layer are copied straight into an
 * ImageDataPreprocessor. info, toString and version delegate to the wrapped factory.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.preprocessing.ContributionModelPreprocessor;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.ImageDataPreprocessor;
import com.fenrevel.library.preprocessing.PreprocessChainPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.LinkedList;

public class ContributionModelPreprocessorFactory extends PreprocessorFactory {
	
	private final PreprocessorFactory fact;
	
	public ContributionModelPreprocessorFactory(PreprocessorFactory fact) {
		this.fact = fact;
	}
	
	/**
	 * Image factories skip create entirely and need no data; every other factory is fitted
	 * normally.
	 */
	private static Preprocessor create(Dataset data, Outcome outcome, PreprocessorFactory pp) {
		if(pp instanceof ImageDataPreprocessingFactory){
			ImageDataPreprocessingFactory f = (ImageDataPreprocessingFactory) pp;
			return new ImageDataPreprocessor(f.getModel(), f.getLayer());
		} else{
			return pp.create(data, outcome);
		}
	}
	
	/**
	 * Same as above, but passes the engine container to the wrapped factory.
	 */
	private static Preprocessor create(Dataset data, Outcome outcome, PreprocessorFactory pp, CrossLangEngineContainer engCnt) {
		if(pp instanceof ImageDataPreprocessingFactory){
			ImageDataPreprocessingFactory f = (ImageDataPreprocessingFactory) pp;
			return new ImageDataPreprocessor(f.getModel(), f.getLayer());
		} else{
			return pp.create(data, outcome, engCnt);
		}
	}
	
	@Override
	public Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt) {
		// An empty dataset returns a bare identity preprocessor, not wrapped in a contribution
		// preprocessor.
		if (data.getNumVars() == 0) {
			return new IdentityPreprocessor();
		}
		Preprocessor pp;
		if(fact instanceof PreprocessChainFactory) {
			PreprocessChainFactory chainFact = (PreprocessChainFactory) fact;
			LinkedList<Preprocessor> pplist = new LinkedList<>();
			for(PreprocessorFactory pf : chainFact.getChain()) {
				Preprocessor curpp = create(data, outcome, pf, engCnt);
				// data is reassigned so each later link is fitted on the output of the earlier
				// ones; reordering the chain changes what every link sees.
				data = curpp.postprocess(data, engCnt);
				pplist.add(curpp);
			}
			pp = new PreprocessChainPreprocessor(pplist);
		}else {
			pp = create(data, outcome, fact, engCnt);
		}
		return new ContributionModelPreprocessor(pp);
	}
	
	@Override
	public Preprocessor create(Dataset data, Outcome outcome) {
		if (data.getNumVars() == 0) {
			return new IdentityPreprocessor();
		}
		Preprocessor pp;
		if(fact instanceof PreprocessChainFactory) {
			PreprocessChainFactory chainFact = (PreprocessChainFactory) fact;
			LinkedList<Preprocessor> pplist = new LinkedList<>();
			for(PreprocessorFactory pf : chainFact.getChain()) {
				Preprocessor curpp = create(data, outcome, pf);
				data = curpp.postprocess(data);
				pplist.add(curpp);
			}
			pp = new PreprocessChainPreprocessor(pplist);
		}else {
			pp = create(data, outcome, fact);
		}
		return new ContributionModelPreprocessor(pp);
	}

	@Override
	public PreprocessorParamsInfo info() {
		return fact.info();
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof ContributionModelPreprocessorFactory) {
			ContributionModelPreprocessorFactory other = (ContributionModelPreprocessorFactory) o;
			return this.fact.equals(other.fact);
		}else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Adding 1 keeps the hash apart from the wrapped factory's own, while staying consistent
		// with equals, which compares only fact.
		return fact.hashCode()+1;
	}

	@Override
	public String toString() {
		return fact.toString();
	}

	@Override
	public int version() {
		return fact.version();
	}

}
