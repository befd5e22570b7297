/*
 * Combines gradient-boosting stage outputs by summing their raw scores rather than averaging them.
 * For categorical predictions, the summed per-class scores become probabilities through a sigmoid,
 * a binary sigmoid or a softmax-like form with a reference class. For other predictions, the sum
 * is returned as is. When a baseline hazard table hr is held, exp(sum) scales it into a survival
 * prediction instead. Incremental updating is not supported.
 */
package gr.solnomex.lib.models.bagging;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.math3.util.FastMath;

/**
 * Bag the predictions for gradient boosting model
 * 
 */
public class GradientBoostingBagger extends Bagger {

	/**
	 * hr has two rows. Row 0 is copied into each survival result unchanged, and row 1 is
	 * multiplied by exp(sum).
	 */
	@JsonProperty("hr")
	private final double[][] hr;
	@JsonProperty("flag")
	private final boolean flag;
	
	@JsonCreator
	public GradientBoostingBagger(@JsonProperty("hr")double[][] hr, @JsonProperty("flag") boolean flag) {
		this.hr = hr;
		this.flag = flag;
	}
	
	/**
	 * Transposes a row-per-entry table into two rows and skips the first input row. Example:
	 * {{h0,h1},{1,0.1},{2,0.3}} becomes {{1,2},{0.1,0.3}}. An input of n rows yields n-1 columns.
	 */
	public GradientBoostingBagger(@JsonProperty("hr")double[][] hr) {
		this.hr = new double[2][hr.length-1];
		for(int i=1;i<hr.length; i++) {
			this.hr[0][i-1] = hr[i][0];
			this.hr[1][i-1] = hr[i][1];
		}
		this.flag = true;
	}
	
	public GradientBoostingBagger() {
		this.hr = null;
		this.flag = true;
	}

	
	/**
	 * Logistic sigmoid: lo = 0 gives 0.5. When exp overflows to infinity, this returns 1 instead
	 * of computing infinity/infinity, which would be NaN.
	 */
	private double getProba(double lo) {
		double xp = FastMath.exp(lo);
		if(Double.isInfinite(xp)) {
			return 1;
		} else {
			return xp/(1+xp);
		}
	}
	private CategoricalPrediction bagCategorical(Prediction[] p) {
		double[] scores = ((CategoricalPrediction)p[0]).getScores();
		
		if(p.length>1) {
			int nclasses;
			if(p[1] instanceof CategoricalPrediction)
				nclasses = ((CategoricalPrediction)p[1]).getScores().length;
			else
				nclasses =1;
			// The second prediction's score length picks the case. An equal length means each
			// class is summed and passed through its own sigmoid. A non-categorical second
			// prediction triggers the binary path. Any other length uses the reference-class form.
			if(nclasses==scores.length) {
				for(int i=1; i<p.length; i++) {
					double[] tmpScores = ((CategoricalPrediction)p[i]).getScores();
					for(int c=0;c<nclasses; c++) {
						scores[c]+=tmpScores[c];
					}
				}
				for(int i=0;i<nclasses; i++) {
					scores[i] = getProba(scores[i]);
				}
			} else if(nclasses==1) {
				// In the binary path, the later predictions' single values are added to class 1's
				// raw score. Class 0 then gets the complement of its sigmoid.
				for(int i=1; i<p.length; i++) {
					scores[1]+=p[i].getPrediction();
				}
				double tmp = getProba(scores[1]);
				scores[0] = 1-tmp;
	 			scores[1] = tmp;
				
			}else {
				// denom starts at 1 for the implicit reference class stored at index nclasses.
				// Example: summed scores [0, ln 2] give exp(-s) = [1, 0.5] and denom 2.5, so the
				// result is [0.4, 0.2, 0.4].
				double denom = 1;
				for(int i=1; i<p.length; i++) {
					double[] tmpScores = ((CategoricalPrediction)p[i]).getScores();
					for(int c=0;c<nclasses; c++) {
						scores[c]+=tmpScores[c];
					}
				}
				for(int c=0;c<nclasses; c++) {
					double tmp = FastMath.exp(-scores[c]);
					scores[c] = tmp;
					denom+=tmp;
				}
				for(int c=0;c<nclasses; c++) {
					scores[c]/=denom;
				}
				scores[nclasses]=1/denom;				
			}
		} else {
			// With one prediction, each score goes through its own sigmoid.
			for(int i=0; i<scores.length;i++) {
				scores[i] = getProba(scores[i]);
			}
		}
		
		return new CategoricalPrediction(DescriptiveStatisticsUtils.scaleProbabilities(scores, false));
	}
	private CategoricalPrediction bagCategorical(List<Prediction> p) {
		double[] scores = ((CategoricalPrediction)p.get(0)).getScores();	
		if(p.size()>1) {
			int nclasses;
			if(p.get(1) instanceof CategoricalPrediction)
				nclasses = ((CategoricalPrediction)p.get(1)).getScores().length;
			else
				nclasses =1;
			if(nclasses==scores.length) {
				for(int i=1; i<p.size(); i++) {
					double[] tmpScores = ((CategoricalPrediction)p.get(i)).getScores();
					for(int c=0;c<nclasses; c++) {
						scores[c]+=tmpScores[c];
					}
				}
				for(int i=0;i<nclasses; i++) {
					scores[i] = getProba(scores[i]);
				}
			} else if(nclasses==1) {
				for(int i=1; i<p.size(); i++) {
					scores[1]+=p.get(i).getPrediction();
				}
				double tmp = getProba(scores[1]);
				scores[0] = 1-tmp;
	 			scores[1] = tmp;
				
			}else {
				double denom = 1;
				for(int i=1; i<p.size(); i++) {
					double[] tmpScores = ((CategoricalPrediction)p.get(i)).getScores();
					for(int c=0;c<nclasses; c++) {
						scores[c]+=tmpScores[c];
					}
				}
				for(int c=0;c<nclasses; c++) {
					double tmp = FastMath.exp(-scores[c]);
					scores[c] = tmp;
					denom+=tmp;
				}
				for(int c=0;c<nclasses; c++) {
					scores[c]/=denom;
				}
				scores[nclasses]=1/denom;				
			}
		} else {
			for(int i=0; i<scores.length;i++) {
				scores[i] = getProba(scores[i]);
			}
		}		
		return new CategoricalPrediction(DescriptiveStatisticsUtils.scaleProbabilities(scores, false));
	}
	@Override
	public Prediction bagPredictions(List<Prediction> p) {
		Prediction first = p.get(0);
		if(first instanceof CategoricalPrediction) {
			return bagCategorical(p);
		} else {
			// Boosting stages are additive, so the raw predictions are summed, not averaged.
			double sum = first.getPrediction();
			for(int i=1; i<p.size(); i++) {
				sum +=p.get(i).getPrediction();
			}		
			if(this.hr!=null) {
				int event_no= this.hr[0].length;
				double chf = 0;
				double[][] hazard_ratio = new double[2][];
				 hazard_ratio[1] = new double[event_no];
								
				// Example: sum = ln 2 with hr[1] = {0.1, 0.3} gives hazards {0.2, 0.6}. chf is
				// then 0.8, and the returned value is 0.8 / 2 = 0.4. An empty hr row gives 0/0,
				// which is NaN.
				sum = FastMath.exp(sum);
				hazard_ratio[0]=this.hr[0];
					for(int i=0;i<hr[0].length; i++) {
						hazard_ratio[1][i]=hr[1][i]*sum;
						chf+=hr[1][i]*sum;				
					}
					// Handle infinite predictions.
					for(int j=0; j<hazard_ratio[1].length; j++) {
						
						// If any scaled hazard is not finite, the result is
						// SurvivalPrediction(9999) with no hazard table.
						if(!Double.isFinite(hazard_ratio[1][j])) {
							return new SurvivalPrediction(9999);	
						}						
					}
				
				
				return new SurvivalPrediction(chf/(event_no),hazard_ratio);			
			} else {
				return new Prediction(sum);
			}
		}
	}

	@Override
	public Prediction bagPredictions(Prediction[] p) {
		Prediction first = p[0];
		if(first instanceof CategoricalPrediction) {
			return bagCategorical(p);
		} else {
			double sum = first.getPrediction();
			for(int i=1; i<p.length; i++) {
				sum +=p[i].getPrediction();
			}		
			if(this.hr!=null) {
				int event_no= this.hr[0].length;
				double chf = 0;
				double[][] hazard_ratio = new double[2][];
				 hazard_ratio[1] = new double[event_no];
								
				sum = FastMath.exp(sum);
				hazard_ratio[0]=this.hr[0];				
					for(int i=0;i<hr[0].length; i++) {
						hazard_ratio[1][i]=hr[1][i]*sum;
						chf+=hr[1][i]*sum;				
					}
					// Handle infinite predictions.
					for(int j=0; j<hazard_ratio[1].length; j++) {
						
						if(!Double.isFinite(hazard_ratio[1][j])) {
							return new SurvivalPrediction(9999);	
						}						
					}
						
								
			return new SurvivalPrediction(chf/(event_no),hazard_ratio);
			} else {
				return new Prediction(sum);
			}
		}

	}

	@Override
	public Prediction updateBaggedPrediction(Prediction previous, Prediction p, int nprevious) {
		// Always throws, so callers must rebag the full set of predictions instead.
		throw new UnsupportedOperationException("UpdateBaggedPrediction is not supported for this kind of bagger");
	}

	@Override
	public String toString() {
		return "Gradient Boosting Bagger";
	}
	
	/**
	 * Mixes the contents of hr (deep hash) and flag, matching equals.
	 */
	@Override
	public int hashCode() {
		int hash = 11;
		hash = 31*hash+(hr==null?0:Arrays.deepHashCode(hr));
		return 31*hash+Objects.hashCode(flag);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof GradientBoostingBagger))
			return false;
		GradientBoostingBagger other = (GradientBoostingBagger) obj;
		return flag == other.flag && Arrays.deepEquals(hr, other.hr);
		
	}

}
