/*
 * A constant regression baseline that returns the same prediction p for every sample. The
 * single-value constructor builds p straight from the given mean over the identity transformer,
 * and the Jackson constructor restores all base fields.
 */
package gr.solnomex.lib.models.gradientBoosting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

public class RegressionZeroModel extends ZeroModel {

    @JsonCreator
    public RegressionZeroModel(@JsonProperty("downscalefactor") double downscalefactor,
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

    public RegressionZeroModel(double mean) {
        super(IdentityVariableTransformer.SINGLETON);
        // Example: a mean of 3.2 makes every prediction 3.2; coef and zeroPreds stay null.
        p = new Prediction(mean);
    }

    @Override
    public Prediction predict(Sample sample) {
        return p;
    }


}
