/*
 * Turns a sample's feature vector into a Prediction through a trained libsvm model, choosing
 * classification or regression by the model's svm_type. Classification uses libsvm's own
 * probability output when the model has it. Otherwise it returns pairwise decision values, which
 * predictProbablity turns into class probabilities once addModelInfo has stored Platt parameters.
 * Regression output is rescaled to the training outcome's range, which the constructor fixes.
 * migrate builds a SupportVectorModel from the same model, outcome and transformer.
 */
package gr.solnomex.lib.models;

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

@Deprecated
public class SVMModel extends Model {
    private static final long serialVersionUID = 2160256353877106884L;
    private final svm_model m;
    private final Outcome o;
    /**
     * Training outcome range, used only to rescale regression output; both are 0 for a categorical
     * outcome.
     */
    private final double min;
    private final double max;
    /**
     * Null until addModelInfo runs; both must be non-null for decision values to be turned into
     * probabilities.
     */
    private double[] probsA = null;
    private double[] probsB = null;

    public SVMModel( svm_model m, Outcome o, VariableTransformer transformer) {
        super(transformer);
        this.m=m;

        this.o=o;

        if(o instanceof CategoricalOutcome) {
            this.min=0;
            this.max=0;
        }
        else {
            // Any outcome that is not categorical is cast to ContinuousOutcome, so another outcome
            // type throws ClassCastException here.
            this.min= DescriptiveStatisticsUtils.min(((ContinuousOutcome) o).getData().getDataCopy());
            this.max= DescriptiveStatisticsUtils.max(((ContinuousOutcome) o).getData().getDataCopy());
        }
    }

	@Override
	public SupportVectorModel migrate() {
		// probsA and probsB set here are carried over, so the Platt path stays as it was.
		SupportVectorModel migrated = new SupportVectorModel(this.m, this.o, this.transformer);
		migrated.addModelInfo(new SVMModelTrainerInfo(this.probsA, this.probsB));
		return migrated;
	}

    @Override
    public Prediction predict(Sample sample) {

        double[] x=sample.getDataCopy();
        switch (m.param.svm_type) {
            case 0: // C_SVC
            case 1: // NU_SVC
            {
                if(m.param.probability==1) {
                    CategoricalOutcome co = (CategoricalOutcome) o;
                    double[] predprobs= new double[m.nr_class];
                    new svm().svm_predict_probability(m,x,predprobs);
                    int numvalues=co.getData().getMetaData().getNumValues();
                    double[] probs= new double[numvalues];
                    //SvmModel does not output probabilities in sorted manner, this expands the table.
                    for (int i = 0; i < predprobs.length; i++) {
                      // Position i of predprobs belongs to class m.label[i]: labels {2,0,1} with
                      // predprobs {0.5,0.3,0.2} give probs {0.3,0.2,0.5}; labels must lie in
                      // 0..numvalues-1.
                      probs[m.label[i]] = predprobs[i];
                    }
                    double svmpred =new svm().svm_predict(m,x);
                    CategoricalPrediction result = new CategoricalPrediction(probs);
                    double probpred=result.getPrediction();

                    if(probpred!=svmpred) {
                        double[] probs_scaled=new double[numvalues];
                        for(int i=0;i<numvalues;i++) {
                            probs_scaled[i]=(1-probs[i])/(numvalues-1);
                        }
                        return new CategoricalPrediction(probs_scaled);
                    } else return result;

                } else {
                    if(m.nr_class==2) {
                        double[] values = new double[1];
                        double prediction=new svm().svm_predict_values(this.m, x, values);
						if(probsA != null && probsB != null) {
							return predictProbablity(new SVMPrediction(prediction, values));
						}
						return new SVMPrediction(prediction, values);
                    } else {
                        // One decision value per class pair: 4 classes give 4*3/2 = 6 values.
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
                // Maps libsvm's [-1, 1] output back to the training range: with min 10 and max 30,
                // an output of 0 gives (0+1)/2*20+10 = 20.
                return new Prediction(((new svm().svm_predict(this.m, x)+1)/2 * (this.max-this.min)+this.min));
            default:
                assert(false);
        }
        // Reached for any svm_type other than 0, 1, 3 or 4 when assertions are disabled.
        throw new RuntimeException("Invalid SVM Model Parameter");
    }

    /**
     * Decision value k is the score for the k-th class pair, in the order (0,1), (0,2), ...,
     * (1,2), ..., so probsA and probsB need nr_class*(nr_class-1)/2 entries.
     * multiclass_probability then combines the pairwise table.
     */
    public Prediction predictProbablity(SVMPrediction prediction) {

        double[] dec_values = prediction.getScores();

		double[][] pairwise_prob=new double[m.nr_class][m.nr_class];
		double min_prob=1e-7;
		int k=0;
		for(int i=0;i<m.nr_class;i++)
			for(int j=i+1;j<m.nr_class;j++)
			{
				pairwise_prob[i][j]=Math.min(Math.max(new svm().sigmoid_predict(dec_values[k],probsA[k],probsB[k]),min_prob),1-min_prob);
				pairwise_prob[j][i]=1-pairwise_prob[i][j];
				k++;
			}
		double[] prob_estimates = new double[m.nr_class];
		new svm().multiclass_probability(m.nr_class,pairwise_prob,prob_estimates);

		//find label with max probability
		int prob_max_idx = 0;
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
		// A null argument is ignored above and keeps the earlier parameters; any other
		// ModelTrainerInfo subclass makes this cast throw ClassCastException.
		probsA = ((SVMModelTrainerInfo)mti).getProbsA();
		probsB = ((SVMModelTrainerInfo)mti).getProbsB();
	}

	@Override
	public String toString() {
		return "Support Vector Machine Model";
	}
}
