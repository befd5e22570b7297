/*
 * Combines categorical predictions by averaging their class scores, which is soft voting. The
 * winner is the class with the highest mean score. An update merges one new prediction into the
 * means by a weighted average.
 */
package gr.solnomex.lib.models.bagging;

import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;

import java.util.List;

/**
 * Bag the predictions by calculating the average of the probabilities of the predictions that vote for a specific class
 * 
 */
public class ProbabilityBagger extends Bagger {

	private static final long serialVersionUID = 779016135061747667L;

	@Override
	public int hashCode() {
		return 3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		return obj instanceof ProbabilityBagger;
	}
	
	@Override
	public Prediction bagPredictions(List<Prediction> p) {
		double[] probs = new double[((CategoricalPrediction)p.get(0)).numClasses()];
		
		for(Prediction pred: p) {
			CategoricalPrediction curpred = (CategoricalPrediction) pred;
			for(int i=0; i<probs.length; i++) {
				probs[i]+=curpred.getScore(i);
			}
		}
			
		int c=0;
		for(int i=0; i<probs.length; i++) {
			probs[i]/=p.size();
			// The strict comparison sends ties to the lowest class index. The class count comes
			// from the first prediction only.
			if(probs[i]>probs[c]) {
				c=i;
			}
			
		}
		return new CategoricalPrediction(c,probs);
	}
	
	@Override
	public Prediction bagPredictions(Prediction[] p) {
		double[] probs = new double[((CategoricalPrediction)p[0]).numClasses()];
		
		for(Prediction pred: p) {
			CategoricalPrediction curpred = (CategoricalPrediction) pred;
			for(int i=0; i<probs.length; i++) {
				probs[i]+=curpred.getScore(i);
			}
		}
			
		int c=0;
		for(int i=0; i<probs.length; i++) {
			probs[i]/=p.length;
			if(probs[i]>probs[c]) {
				c=i;
			}
			
		}
		return new CategoricalPrediction(c,probs);
	}
	
	@Override
	public Prediction updateBaggedPrediction(Prediction previousPrediction, Prediction newPrediction, int nprevious) {
		CategoricalPrediction previous = (CategoricalPrediction) previousPrediction;
		CategoricalPrediction p = (CategoricalPrediction) newPrediction;
		double[] probs = new double[previous.numClasses()];		
		for(int i=0; i<probs.length; i++) {
			// The previous bag weighs nprevious and the new prediction 1. Example: nprevious = 1,
			// scores 0.8 and 0.4 give (0.8 + 0.4) / 2 = 0.6. No class index is chosen here, unlike
			// bagPredictions.
			probs[i] = (previous.getScore(i) * nprevious + p.getScore(i))/(nprevious+1);			
		}
		return new CategoricalPrediction(probs);
	}

	@Override
	public String toString() {
		return "Probability";
	}
	
}
