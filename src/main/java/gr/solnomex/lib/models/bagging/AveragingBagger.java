/*
 * Combines several predictions into one by plain averaging, and merges one new prediction into an
 * existing average. Plain predictions average their single values. Survival predictions also carry
 * a hazard table of times and values. Each one's times are merged into a sorted set. A prediction
 * with no entry at a time reuses its value from the nearest earlier time, or 0 before its first
 * time. The values at each time are then averaged. The List and array overloads compute the same
 * result.
 */
package gr.solnomex.lib.models.bagging;

import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Bag the predictions by taking the average number of the predictions
 * 
 */
public class AveragingBagger extends Bagger {

	private static final long serialVersionUID = 3871204848078689128L;

	/**
	 * Every AveragingBagger equals every other one (see equals), so all instances must share one
	 * constant hash.
	 */
	@Override
	public int hashCode() {
		return 53;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		return obj instanceof AveragingBagger;
	}

	@Override
	public Prediction bagPredictions(List<Prediction> p) {
		// Only the first element picks the branch: if it is a SurvivalPrediction, every element is
		// cast to one. An empty list fails here with an index error.
		if(p.get(0) instanceof SurvivalPrediction) {
			// The TreeMap keeps hazard times in ascending order. The array for a time has slot i
			// for prediction i, and -1 marks that prediction as having no value there. A time
			// repeated within one prediction keeps its last value.
			TreeMap<Double,double[]> hazards = new TreeMap<Double,double[]>();
			double sum = 0;
			for(int i=0; i<p.size(); i++) {
				sum +=p.get(i).getPrediction();
				double[][] hf = ((SurvivalPrediction)p.get(i)).getHazard();
				for(int j=0;j<hf[0].length; j++) {
					if(hazards.containsKey(hf[0][j])) {
						hazards.get(hf[0][j])[i] = hf[1][j];
					}else {
						double[] h = new double[p.size()];
						Arrays.fill(h, -1);
						h[i] = hf[1][j];
						hazards.put(hf[0][j], h);
					}									
				}
			}

			double[][] harray = new double[2][hazards.size()];
			Set<Map.Entry<Double, double[]>> entries = hazards.entrySet();
			Iterator<Map.Entry<Double, double[]>> hazardsIterator = entries.iterator();
			int i=0;
			Map.Entry<Double, double[]> previous_h = null;
			// Times are walked in ascending order, so a -1 slot takes the same slot from the
			// previous time. Example with A = {1:0.2, 3:0.5} and B = {2:0.4}: time 1 gives [0.2,
			// 0] and mean 0.1, time 2 gives [0.2, 0.4] and 0.3, time 3 gives [0.5, 0.4] and 0.45.
			while(hazardsIterator.hasNext()) {
				Map.Entry<Double, double[]> current_h = hazardsIterator.next();
				harray[0][i] = current_h.getKey();
				double sum_h=0;
				for(int j=0;j<current_h.getValue().length;j++) {
					double d = current_h.getValue()[j];
					if(d==-1) {
						if(previous_h==null) {
						d=0;
						// The filled value is written back into the map's array, so the next time
						// can carry it forward again. Without this, a second missing time in a row
						// would read -1.
						current_h.getValue()[j]=d;
						} else {
							d = previous_h.getValue()[j];
							current_h.getValue()[j] = d;
						}
					}
					sum_h+=d;
					
				}
				harray[1][i] = sum_h/p.size();
				previous_h = current_h;
				i++;
			}
				
			
			return new SurvivalPrediction(sum/p.size(), harray);
		}
		double sum = 0;
		for(Prediction pred:p) {
			sum +=pred.getPrediction();
		}
		return new Prediction(sum/p.size());
	}

	@Override
	public Prediction bagPredictions(Prediction[] p) {
		// Same algorithm as the List overload, indexing the array directly.
		if(p[0] instanceof SurvivalPrediction) {
			TreeMap<Double,double[]> hazards = new TreeMap<Double,double[]>();
			double sum = 0;
			for(int i=0; i<p.length; i++) {
				sum +=p[i].getPrediction();
				double[][] hf = ((SurvivalPrediction)p[i]).getHazard();
				for(int j=0;j<hf[0].length; j++) {
					if(hazards.containsKey(hf[0][j])) {
						hazards.get(hf[0][j])[i] = hf[1][j];
					}else {
						double[] h = new double[p.length];
						Arrays.fill(h, -1);
						h[i] = hf[1][j];
						hazards.put(hf[0][j], h);
					}									
				}
			}
			double[][] harray = new double[2][hazards.size()];
			Set<Map.Entry<Double, double[]>> entries = hazards.entrySet();
			Iterator<Map.Entry<Double, double[]>> hazardsIterator = entries.iterator();
			int i=0;
			Map.Entry<Double, double[]> previous_h = null;
			while(hazardsIterator.hasNext()) {
				Map.Entry<Double, double[]> current_h = hazardsIterator.next();
				harray[0][i] = current_h.getKey();
				double sum_h=0;
				for(int j=0;j<current_h.getValue().length;j++) {
					double d = current_h.getValue()[j];
					if(d==-1) {
						if(previous_h==null) {
						d=0;
						current_h.getValue()[j]=d;
						} else {
							d = previous_h.getValue()[j];
							current_h.getValue()[j] = d;
						}
					}
					sum_h+=d;
					
				}
				harray[1][i] = sum_h/p.length;
				previous_h = current_h;
				i++;
			}
			
			
			return new SurvivalPrediction(sum/p.length, harray);
		}
		double sum = 0;
		for(Prediction pred:p) {
			sum +=pred.getPrediction();
		}
		return new Prediction(sum/p.length);
	}
	
	
	/**
	 * Update an existing bagged prediction
	 * @param previous		The previous bagged prediction
	 * @param p				The new prediction
	 * @param nprevious		The number of predictions previously bagged
	 * @return				A new bagged prediction
	 */
	public Prediction updateBaggedPrediction(Prediction previous, Prediction p, int nprevious) {
		
		// This is a weighted mean: the previous bag counts nprevious times and the new prediction
		// once. Example: nprevious = 3, previous 0.2, new 0.6 gives (0.6 + 0.6) / 4 = 0.3. The
		// same weighting applies to each hazard time after the carry-forward fill. The branch is
		// chosen by the new prediction's type, and previous is then cast as well.
		if(p instanceof SurvivalPrediction) {
			TreeMap<Double,double[]> hazards = new TreeMap<Double,double[]>();
			Prediction[] preds = {previous,p};
			for(int i=0; i<preds.length; i++) {
				double[][] hf = ((SurvivalPrediction)preds[i]).getHazard();
				for(int j=0;j<hf[0].length; j++) {
					if(hazards.containsKey(hf[0][j])) {
						hazards.get(hf[0][j])[i] = hf[1][j];
					}else {
						double[] h = new double[preds.length];
						Arrays.fill(h, -1);
						h[i] = hf[1][j];
						hazards.put(hf[0][j], h);
					}									
				}
			}

			double[][] harray = new double[2][hazards.size()];
			Set<Map.Entry<Double, double[]>> entries = hazards.entrySet();
			Iterator<Map.Entry<Double, double[]>> hazardsIterator = entries.iterator();
			int i=0;
			Map.Entry<Double, double[]> previous_h = null;
			while(hazardsIterator.hasNext()) {
				Map.Entry<Double, double[]> current_h = hazardsIterator.next();
				harray[0][i] = current_h.getKey();
				double sum_h=0;
				// Column 0 holds the previous bag's hazard and column 1 the new prediction's. Each
				// is filled from the earlier time when it reads -1.
				double d_previous=current_h.getValue()[0];
				if(d_previous==-1) {
					if(previous_h==null) {
					d_previous=0;
					current_h.getValue()[0]=d_previous;
					} else {
						d_previous = previous_h.getValue()[0];
						current_h.getValue()[0] = d_previous;
					}
				}
				double d=current_h.getValue()[1];
				if(d==-1) {
					if(previous_h==null) {
					d=0;
					current_h.getValue()[1]=d;
					} else {
						d = previous_h.getValue()[1];
						current_h.getValue()[1] = d;
					}
				}
				sum_h+= d_previous*nprevious+d;
					
				
				harray[1][i] = sum_h/(nprevious+1);
				previous_h = current_h;
				i++;
			}
				
			
			return new SurvivalPrediction((previous.getPrediction()*nprevious+p.getPrediction())/(nprevious+1), harray);
		}
		return new Prediction((previous.getPrediction()*nprevious+p.getPrediction())/(nprevious+1));
	}
	
	@Override
	public String toString() {
		return "Average";
	}
	
}
