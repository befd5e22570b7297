package gr.solnomex.lib.models.bagging;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.Prediction;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson stores the concrete class name under "type" and reads it back to pick the subclass. A
 * subclass missing from the list below cannot be deserialized this way.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        property = "type")
@JsonSubTypes({@JsonSubTypes.Type(AveragingBagger.class), @JsonSubTypes.Type(GradientBoostingBagger.class), @JsonSubTypes.Type(MajorityBagger.class), @JsonSubTypes.Type(ProbabilityBagger.class)})
public abstract class Bagger implements Serializable {

	private static final long serialVersionUID = -5347651559968625544L;

	/**
	 * Bag the predictions
	 * @param p 	The predictions
	 * @return 		A single bagged prediction
	 */
	public abstract Prediction bagPredictions(List<Prediction> p);

	/**
	 * Bag the predictions
	 * @param p 	The predictions
	 * @return 		A single bagged prediction
	 */
	public abstract Prediction bagPredictions(Prediction[] p);

	
	/**
	 * Update an existing bagged prediction
	 * @param previous		The previous bagged prediction
	 * @param p				The new prediction
	 * @param nprevious		The number of predictions previously bagged
	 * @return				A new bagged prediction
	 */
	public abstract Prediction updateBaggedPrediction(Prediction previous, Prediction p, int nprevious);

	
	// Forces every subclass to supply its own label.
	@Override
	public abstract String toString();
	
	/**
	 * Get the appropriate bagger given an output type
	 * @param outcome		The output type
	 * @return				The appropriate model bagger for that output type
	 */
	public static Bagger getBagger(Outcome outcome) {
		// Continuous and survival outcomes both use averaging. Any other type, including null,
		// throws IllegalArgumentException.
		if(outcome instanceof CategoricalOutcome) {
			return new ProbabilityBagger();
		}
		else if(outcome instanceof ContinuousOutcome) {
			return new AveragingBagger();
		}
		else if (outcome instanceof SurvivalOutcome ) {
			return new AveragingBagger();
		}
		else {
			throw new IllegalArgumentException("Outcome type not supported");
		}
	}

}
