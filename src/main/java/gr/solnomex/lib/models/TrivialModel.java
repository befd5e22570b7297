/*
 * Returns one fixed Prediction for every sample, computed once from the training outcome. That
 * prediction is the class frequency distribution for categorical data, the mean for continuous
 * data, or a fixed SurvivalPrediction for survival data. trivialSVM builds the same kind of
 * constant model, but with an all-zero SVMPrediction for categorical outcomes. The private Jackson
 * constructor restores the stored prediction directly.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SVMPrediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import java.util.stream.IntStream;

/**
 * TrivialModel is used to output an average regression result or the distribution of a categorical variable.
 */

public class TrivialModel extends Model {

	private static final long serialVersionUID = -3533064941881911502L;

	@JsonProperty("p")
	private final Prediction p;

	@JsonCreator
	private TrivialModel(@JsonProperty("transformer") VariableTransformer transformer, @JsonProperty("p") Prediction p) {
		super(transformer);
		this.p = p;
	}

	public TrivialModel(Outcome o) {
		super(IdentityVariableTransformer.SINGLETON);
		Outcome outcome = o;
        switch (outcome) {
            case CategoricalOutcome categoricalOutcome -> {
                p = new CategoricalPrediction(DescriptiveStatisticsUtils.probabilityMassFunction
                        (categoricalOutcome.getData()));
            }
            case ContinuousOutcome continuousOutcome ->
                    p = new Prediction(DescriptiveStatisticsUtils.mean(continuousOutcome.getData()));
            case SurvivalOutcome survival -> p = new SurvivalPrediction(9999.0);
            // A null outcome or any other outcome type fails here instead of leaving p unset.
            case null, default -> throw new IllegalStateException("Invalid outcome type");
        }
    }

	public static TrivialModel trivialSVM(Outcome o) {
		// A null o throws NullPointerException, since this switch has no null case.
		return switch (o) {
			// One zero score per class pair: 3 classes give 3*2/2 = 3 zeros.
			case CategoricalOutcome co ->
					new TrivialModel(IdentityVariableTransformer.SINGLETON, new SVMPrediction(new double[co.nClasses() * (co.nClasses() - 1) / 2]));
			case ContinuousOutcome continuousOutcome -> new TrivialModel(IdentityVariableTransformer.SINGLETON, new Prediction(DescriptiveStatisticsUtils.mean
					(continuousOutcome.getData())));
			case SurvivalOutcome survival -> new TrivialModel(IdentityVariableTransformer.SINGLETON, new SurvivalPrediction(9999.0));
			default -> throw new IncompatibleClassChangeError();
		};
	}


	public Prediction[] predict(int pred_size)
	{
		// Returns the same p instance pred_size times; a size of 0 or less gives an empty array.
		return IntStream.range(0, pred_size).mapToObj(i -> p).toArray(Prediction[]::new);
	}


	@Override
	public Prediction predict(Sample sample) {
		// The sample is ignored, and every call returns the same instance.
		return p;
	}

	@Override
	public String toString() {
		return "Trivial Model";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		TrivialModel that = (TrivialModel) o;
		return that.p.equals(this.p);
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which agrees with equals for any p.
		return 0;
	}
}
