/*
 * Base class for the baseline models, holding their shared state: a fixed prediction p,
 * coefficients coef, per-sample scores zeroPreds and downscalefactor. Subclasses set these fields
 * in their constructors and implement predict. Jackson picks the subclass from a "type" property
 * and reads the fields by their annotated names.
 */
package gr.solnomex.lib.models.gradientBoosting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import gr.solnomex.lib.models.Model;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(LogisticZeroModel.class),
        @JsonSubTypes.Type(MultinomialZeroModel.class),
        @JsonSubTypes.Type(RegressionZeroModel.class),
        @JsonSubTypes.Type(SurvivalZeroModel.class)
}
)
public abstract class ZeroModel extends Model {

    private static final long serialVersionUID = -3533009828881911502L;

    @JsonProperty("downscalefactor")
    protected double downscalefactor = 0.5;
    @JsonProperty("p")
    protected Prediction p;
    @JsonProperty("coef")
    protected double[] coef;
    @JsonProperty("zeroPreds")
    protected double[] zeroPreds; //This is the array of 0 predictions.

    public ZeroModel(VariableTransformer transformer) {
        super(transformer);
    }

    // Both accessors are ignored by Jackson, so the JSON carries only the annotated fields; they
    // return the stored objects themselves, not copies.
    @JsonIgnore
    public Prediction getPrediction() {
        return this.p;
    }

    @JsonIgnore
    public double[] getZeroPreds() {
        return this.zeroPreds;
    };

    @Override
    public abstract Prediction predict(Sample sample);
}
