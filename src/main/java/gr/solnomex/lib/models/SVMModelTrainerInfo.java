package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains information about the side data that Probabilistic SVM needs in order to run.
 */
public class SVMModelTrainerInfo extends ModelTrainerInfo {


    /**
     * Probability parameters (Platt scaling) for SVC, slope.
     */
    private final double[] probsA;

    /**
     * Probability parameters (Platt scaling) for SVC, intercept.
     */
    private final double[] probsB;

    /**
     *
     * @param probsA Probability parameters (Platt scaling) for SVC, slope.
     * @param probsB Probability parameters (Platt scaling) for SVC, intercept.
     */
    @JsonCreator
    public SVMModelTrainerInfo(
        @JsonProperty("pA") double[] probsA,
        @JsonProperty("pB") double[] probsB
        ) {
        // The arrays are kept as given, without copying. Each needs one entry per class pair, in
        // the order the SVM models read decision values.
        this.probsA = probsA;
        this.probsB = probsB;
    }

    public double[] getProbsA() {
        // Returns the stored array itself, which addModelInfo shares with the model.
        return this.probsA;
    }

    public double[] getProbsB() {
        return this.probsB;
    }

}
