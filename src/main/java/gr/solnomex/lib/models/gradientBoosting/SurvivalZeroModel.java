/*
 * A survival baseline that either returns a fixed prediction p or, when p is null, computes a
 * linear score: log(downscalefactor) plus the sum of each sample value times its coefficient. The
 * single-value constructor stores the log of its argument. The coefficient constructor leaves p
 * null and fills zeroPreds with the score of each given sample.
 */
package gr.solnomex.lib.models.gradientBoosting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import org.apache.commons.math3.util.FastMath;

public class SurvivalZeroModel extends ZeroModel {

    @JsonCreator
    public SurvivalZeroModel(@JsonProperty("downscalefactor") double downscalefactor,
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

    public SurvivalZeroModel(double pred) {
        super(IdentityVariableTransformer.SINGLETON);
        // pred must be positive to give a finite value: 1 gives 0, 0 gives negative infinity, and
        // a negative value gives NaN.
        this.p = new Prediction(FastMath.log(pred));
    }

    public SurvivalZeroModel(double[] coef, Sample[] samples, VariableTransformer maps) {
        super(maps);
        this.p = null; // no fixed prediction: predict() falls back to the coefficients
        this.coef = coef;
        zeroPreds = new double[samples.length];
        // coef is assigned before this loop because cr_predict reads it, and downscalefactor still
        // has its base default of 0.5 here; zeroPreds has one score per sample, in order.
        for (int i = 0; i < samples.length; ++i) zeroPreds[i] = cr_predict(samples[i]);
    }

    private double cr_predict(Sample s) {
        // Example: downscalefactor 0.5, coef {2, 1} and values {1, 3} give log 0.5 ≈ -0.693, plus
        // 2, plus 3, which is about 4.307. coef needs at least getNumVars() entries, or indexing
        // fails.
        double result = FastMath.log(downscalefactor);
        for (int i = 0; i < s.getNumVars(); ++i) result += s.getValueAt(i) * coef[i];
        return result;
    }

    @Override
    public Prediction predict(Sample sample) {
        if (this.p == null) { // compute the prediction from the coefficients
            return new Prediction(cr_predict(sample));
        } else {
            return this.p;
        }
    }

}
