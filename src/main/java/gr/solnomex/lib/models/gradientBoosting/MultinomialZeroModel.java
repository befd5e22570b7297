/*
 * A constant multinomial baseline: every sample gets the same prediction p, whatever its values.
 * The double-array constructor builds p as a CategoricalPrediction with 0.0 as its first argument
 * over the identity transformer, and the Jackson constructor reads all five base fields back.
 */
package gr.solnomex.lib.models.gradientBoosting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

public class MultinomialZeroModel extends ZeroModel {

    @JsonCreator
    public MultinomialZeroModel(@JsonProperty("downscalefactor") double downscalefactor,
                                @JsonProperty("p") Prediction p,
                                @JsonProperty("transformer") VariableTransformer t,
                                @JsonProperty("coef") double[] coef,
                                @JsonProperty("zeroPreds") double[] zeroPreds) {
        super(t);
        this.p = p;
        this.downscalefactor = downscalefactor;
        this.coef = coef;
        this.zeroPreds = zeroPreds;
    }

    /**
     * Only p is set; coef and zeroPreds remain null and downscalefactor stays at 0.5.
     */
    public MultinomialZeroModel(double[] preds) {
        super(IdentityVariableTransformer.SINGLETON);
        p = new CategoricalPrediction(0.0, preds);
    }

    @Override
    public Prediction predict(Sample sample) {
        // The input is not read, so the result does not depend on the sample.
        return p;
    }

}
