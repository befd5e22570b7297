/*
 * Combines categorical predictions by counting one vote per prediction for its predicted class.
 * The winner is the class with the most votes, and the scores are the vote fractions. An update
 * merges one new prediction into those fractions by a weighted mean.
 */
package gr.solnomex.lib.models.bagging;

import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;

import java.util.List;

/**
 * Bag the predictions using the majority method, that is, the predictions vote for a specific class and class that wins is considered the bagged prediction
 * 
 */
public class MajorityBagger extends Bagger {

	
	private static final long serialVersionUID = 6749631507634244278L;

	@Override
	public int hashCode() {
		return 73;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		return obj instanceof MajorityBagger;
	}
	
	@Override
	public Prediction bagPredictions(List<Prediction> p) {
		// The class count comes from the first prediction alone. A later predicted class index at
		// or beyond it fails with an array index error.
		double[] classes = new double[((CategoricalPrediction)p.get(0)).numClasses()];
		double[] probs = new double[((CategoricalPrediction)p.get(0)).numClasses()];
		
		for(Prediction pred: p) {
			CategoricalPrediction curpred = (CategoricalPrediction) pred;
			classes[(int)curpred.getPrediction()]++;
		}
		
			
		int c=0;
		for(int i=0; i<classes.length; i++) {
			probs[i] = classes[i]/p.size();
			// The comparison is strict, so ties go to the lowest class index. Example: votes [2,
			// 2, 1] over 5 predictions give scores [0.4, 0.4, 0.2] and class 0.
			if(classes[i]>classes[c]) {
				c=i;
			}
			
		}
		return new CategoricalPrediction(c, probs);
	}

	
	@Override
	public Prediction bagPredictions(Prediction[] p) {
		double[] classes = new double[((CategoricalPrediction)p[0]).numClasses()];
		double[] probs = new double[((CategoricalPrediction)p[0]).numClasses()];
		
		for(Prediction pred: p) {
			CategoricalPrediction curpred = (CategoricalPrediction) pred;
			classes[(int)curpred.getPrediction()]++;
		}
		
			
		int c=0;
		for(int i=0; i<classes.length; i++) {
			probs[i] = classes[i]/p.length;
			if(classes[i]>classes[c]) {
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
			// Averages scores, not votes, weighting the previous bag nprevious times. Example:
			// nprevious = 4, previous [0.5, 0.5], new [0, 1] gives [0.4, 0.6] and class 1.
			probs[i] = (previous.getScore(i) * nprevious + p.getScore(i))/(nprevious+1);
			
		}
		int c=0;
		for(int i=0; i<probs.length; i++) {
			if(probs[i]>probs[c]) {
				c=i;
			}			
		}
		return new CategoricalPrediction(c,probs);
	}

	
	@Override
	public String toString() {
		return "Majority";
	}

}
