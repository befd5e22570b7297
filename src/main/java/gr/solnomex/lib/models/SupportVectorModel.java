/*
 * Holds a trained libsvm model together with the class count or outcome range it needs, so it can
 * predict and be written to JSON without keeping the training outcome. predict picks
 * classification or regression from svm_type. Classification uses libsvm's probability output when
 * the model was trained with it; otherwise it uses raw pairwise decision values, which
 * predictProbablity turns into class probabilities once addModelInfo has stored Platt parameters.
 * Regression outputs are rescaled into the stored min and max.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SVMPrediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.libsvm.util.svm;
import com.fenrevel.library.libsvm.util.svm_model;

/**
 * Implementation of probabilistic SVM
 */
public class SupportVectorModel extends Model {

	private static final long serialVersionUID = 2160256353877106884L;

	/**
	 * <p>
	 * A completed Model that includes support vectors and is may be used for predictions
	 * </p>
	 */

	@JsonProperty("m")
	private final svm_model m;

	/**
	 * Number of classes
	 */

	@JsonProperty("nclasses")
	private final int nclasses;

	/**
	 * Minimum value of dataset
	 */

	@JsonProperty("min")
	private final double min;

	/**
	 * Maximum value of dataset
	 */
	@JsonProperty("max")
	private final double max;

	/**
	 * Per-pair sigmoid slope and intercept, set by addModelInfo or restored from JSON; when either
	 * is null the decision-value path returns the raw SVMPrediction.
	 */
	@JsonProperty("probsA")
	private double[] probsA = null;

	@JsonProperty("probsB")
	private double[] probsB = null;

	/**
	 * Used by Jackson to rebuild a model from its JSON properties, taking every field as stored,
	 * including nclasses -1 for regression.
	 */
	@JsonCreator
	private SupportVectorModel(
		@JsonProperty("transformer") VariableTransformer transformer,
		@JsonProperty("m") svm_model m,
		@JsonProperty("nclasses") int classes,
		@JsonProperty("min") double min,
		@JsonProperty("max") double max,
		@JsonProperty("probsA") double[] probsA,
		@JsonProperty("probsB") double[] probsB
		) {
		super(transformer);

		this.m = m;
		this.nclasses = classes;
		this.min = min;
		this.max = max;
		this.probsA = probsA;
		this.probsB = probsB;
	}

	public SupportVectorModel( svm_model m, Outcome o, VariableTransformer transformer) {
		super(transformer);

		this.m = m;

		if(o instanceof CategoricalOutcome) {
			this.min=0;
			this.max=0;
			this.nclasses = ((CategoricalOutcome) o).nClasses();
		}
		else {
			// -1 marks a regression model; only the probability branch of classification reads
			// nclasses.
			this.nclasses = -1;
			this.min= DescriptiveStatisticsUtils.min(((ContinuousOutcome) o).getData().getDataCopy());
			this.max= DescriptiveStatisticsUtils.max(((ContinuousOutcome) o).getData().getDataCopy());
		}
	}

	@Override
	public Prediction predict(Sample sample) {

		double[] x=sample.getDataCopy();
		switch (m.param.svm_type) {
			case 0: // C_SVC
			case 1: // NU_SVC
			{
				if(m.param.probability==1) {
					double[] predprobs= new double[m.nr_class];
					new svm().svm_predict_probability(m,x,predprobs);
					// Sized from the stored class count rather than m.nr_class, so classes the
					// model never saw keep probability 0: with nclasses 4 and labels {0,1,3},
					// probs[2] stays 0.
					double[] probs= new double[nclasses];
					//SvmModel does not output probabilities in sorted manner, this expands the table.
					for (int i = 0; i < predprobs.length; i++) {
						probs[m.label[i]] = predprobs[i];
					}
					double svmpred =new svm().svm_predict(m,x);
					CategoricalPrediction result = new CategoricalPrediction(probs);
					double probpred=result.getPrediction();

					if(probpred!=svmpred) {
						double[] probs_scaled=new double[nclasses];
						for(int i=0;i<nclasses;i++) {
							probs_scaled[i]=(1-probs[i])/(nclasses-1);
						}
						return new CategoricalPrediction(probs_scaled);
					} else return result;

				} else {
					if(m.nr_class==2) {
						// A binary model yields one decision value, so predictProbablity runs its
						// pair loop once, with k = 0.
						double[] values = new double[1];
						double prediction=new svm().svm_predict_values(this.m, x, values);
						if(probsA != null && probsB != null) {
							return predictProbablity(new SVMPrediction(prediction, values));
						}
						return new SVMPrediction(prediction, values);
					} else {
						double[] values= new double[m.nr_class*(m.nr_class-1)/2];
						double prediction=new svm().svm_predict_values(this.m, x, values);
						if(probsA != null && probsB != null) {
							return predictProbablity(new SVMPrediction(prediction, values));
						}
						return new SVMPrediction(prediction, values);
					}
				}
			}
			case 3: // EPSILON_SVR
			case 4: // NU_SVR
				// Inverse of the [-1, 1] scaling: with min 2 and max 6, a libsvm output of 0.5
				// gives 1.5/2*4+2 = 5.
				return new Prediction(((new svm().svm_predict(this.m, x)+1)/2 * (this.max-this.min)+this.min));
			default:
				assert(false);
		}
		throw new RuntimeException("Invalid SVM Model Parameter");
	}

	public Prediction predictProbablity(SVMPrediction prediction) {

		double[] dec_values = prediction.getScores();

		double[][] pairwise_prob=new double[m.nr_class][m.nr_class];
		double min_prob=1e-7;
		int k=0;
		for(int i=0;i<m.nr_class;i++)
			for(int j=i+1;j<m.nr_class;j++)
			{
				// The sigmoid output is clamped to [1e-7, 1-1e-7], and the mirrored cell gets the
				// complement, so each pair's two entries sum to 1.
				pairwise_prob[i][j]=Math.min(Math.max(new svm().sigmoid_predict(dec_values[k],probsA[k],probsB[k]),min_prob),1-min_prob);
				pairwise_prob[j][i]=1-pairwise_prob[i][j];
				k++;
			}
		double[] prob_estimates = new double[m.nr_class];
		new svm().multiclass_probability(m.nr_class,pairwise_prob,prob_estimates);

		//find label with max probability
		int prob_max_idx = 0;
		// Strict > keeps the lowest index on ties; the returned prediction carries both that index
		// and the full estimate vector.
		for(int i = 1; i < m.nr_class; i++)
			if(prob_estimates[i] > prob_estimates[prob_max_idx])
				prob_max_idx = i;

		return new CategoricalPrediction(prob_max_idx, prob_estimates);
	}

	@Override
	public void addModelInfo(ModelTrainerInfo mti) {
		if (mti == null) {
			return;
		}
		// Replaces both parameter arrays together; input that is not an SVMModelTrainerInfo throws
		// ClassCastException.
		probsA = ((SVMModelTrainerInfo)mti).getProbsA();
		probsB = ((SVMModelTrainerInfo)mti).getProbsB();
	}

	@Override
	public String toString() {
		return "Support Vector Machine Model";
	}

}
