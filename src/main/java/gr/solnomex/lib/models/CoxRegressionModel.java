/*
 * Cox proportional-hazards model: a sample's risk is exp of the dot product of its values with
 * coef, and that risk scales a stored baseline hazard to give the prediction. The baseline sits in
 * lambda0 as two rows, times after the first and hazard values, with the first time held apart in
 * time00. migrate turns the older one-row-per-point layout into this one. The residual methods
 * rebuild the full time grid and look up each sample's baseline hazard by its time.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.FastMath;

public class CoxRegressionModel extends LinearModel{

    private static final long serialVersionUID = 2998684847368033290L;

    @JsonProperty("coef")
    private final double[] coef;

    @JsonProperty("lambda0")
    private final double[][] lambda0;

    @JsonProperty("time00")
    private final double time00;

    @JsonCreator
    public CoxRegressionModel(@JsonProperty("time00") final double time00,
                              @JsonProperty("coef") final double[] coef,
                              @JsonProperty("lambda0") final double[][] hazard_rate,
                              @JsonProperty("transformer") final VariableTransformer transformer) {
        super(coef, transformer);
        this.time00 = time00;
        this.coef = coef;
        this.lambda0 = hazard_rate;
    }

    /**
     * Builds the two-row layout from (time, hazard) rows. Example: {{1,0.1},{3,0.2},{5,0.4}} gives
     * time00 1, lambda0[0] {3,5} and lambda0[1] {0.1,0.2,0.4}. An empty input throws
     * NegativeArraySizeException at the first allocation.
     */
    public CoxRegressionModel(@JsonProperty("coef") final double[] coef,
                              @JsonProperty("lambda0") final double[][] hazard_rate,
                              @JsonProperty("transformer") final VariableTransformer transformer) {
        super(coef, transformer);
        this.coef = coef;
        // row 0: times after the first one, row 1: hazard values
        this.lambda0 = new double[2][];
        this.lambda0[0] = new double[hazard_rate.length - 1];
        this.lambda0[1] = new double[hazard_rate.length];
        this.time00 = hazard_rate[0][0];
        for (int i=0; i<hazard_rate.length; i++) {
            this.lambda0[1][i] = hazard_rate[i][1];
        }
        for (int i=1; i<hazard_rate.length; i++) {
            this.lambda0[0][i-1] = hazard_rate[i][0];
        }
    }

    @Override
    public CoxRegressionModel migrate() {
        // Detect if model is old and migrate
        if (lambda0.length == 2){ //already new
            return this;
        }else{ //old we must migrate
            double[][] hazard = new double[2][];
            hazard[0] = new double[lambda0.length - 1];
            hazard[1] = new double[lambda0.length];
            double time00 = lambda0[0][0];
            for (int i=0; i<lambda0.length; i++) {
                hazard[1][i] = lambda0[i][1];
            }
            for (int i=1; i<lambda0.length; i++) {
                hazard[0][i-1] = lambda0[i][0];
            }
            return new CoxRegressionModel(time00,this.coef,hazard,this.transformer);
        }
    }

    /**
     * Linear predictor with no intercept, so coef needs at least as many entries as the sample has
     * variables.
     */
    private double cr_predict(final Sample s) {
        double result = 0.0;
        for (int i = 0; i < s.getNumVars(); i++) {
            result += s.getValueAt(i) * this.coef[i];
        }
        return result;
    }

    @Override
    public Prediction predict(final Sample sample) {
        final int event_no = this.lambda0[1].length - 1; // 0 is for 0 events -- ignoring
        final double risk = FastMath.exp(cr_predict(sample));
        double chf = 0.0;
        final double[][] hazard_ratio = new double[2][];
        hazard_ratio[1] = new double[event_no];
        // The ratio row shares the model's own time array, and both have length event_no, so times
        // and ratios pair up by index.
        hazard_ratio[0] = this.lambda0[0];
        // Each baseline hazard from index 1 on is scaled by the risk. Example: hazards
        // {0.1,0.2,0.4} and risk 2 give ratios {0.4,0.8}, a sum of 1.2 and a returned mean of 0.6.
        for (int i=1; i<this.lambda0[1].length; i++) {
            hazard_ratio[1][i-1] = this.lambda0[1][i] * risk;
            chf += this.lambda0[1][i] * risk;
        }
        // Double.isFinite rejects NaN as well as infinities, and one such entry drops the hazard
        // curve from the result.
        for (int j=0; j<hazard_ratio[1].length; j++){
            // Map infinite values to 9999
            if (!Double.isFinite(hazard_ratio[1][j])){
                 return new SurvivalPrediction(9999.0);
            }
        }

        // With a single stored hazard value event_no is 0, so this divides 0.0 by 0 and yields
        // NaN.
        return new SurvivalPrediction((chf / event_no), hazard_ratio);
    }

    @JsonIgnore
    public double[] getMartingaleResiduals(final Dataset data, final SurvivalOutcome outcome) {
        final Variable time = outcome.getTime();
        final Variable event = outcome.getEvent();

        // Samples pass through the transformer before scoring, unlike in the Variable[] overload.
        final Sample[] samples = transformer.transform(data);
        final int numsamples = data.getNumSamples();

        final double[] lambda0full = new double[this.lambda0[1].length];
        lambda0full[0] = this.time00;
        System.arraycopy(this.lambda0[0], 0, lambda0full, 1, this.lambda0[0].length);
        final double[] lambda0_t = new double[numsamples];
        for (int i=0; i<numsamples; i++) {
            int idx = 0;
            // Takes the hazard at the last grid time not above the sample's time. A time before
            // the grid start clamps to the first hazard, and a time past the end takes the last
            // one. Example: grid {1,3,5} with hazards {0.1,0.2,0.4} gives 0.2 for time 4, 0.1 for
            // time 0.5 and 0.4 for time 7.
            for (int j=0; j<lambda0full.length; j++) {
                if (lambda0full[j] > time.getValueAt(i)) {
                    idx = Math.max(1, j);
                    break;
                }
            }
            if (idx == 0) {
                idx = this.lambda0[1].length;
            }
            lambda0_t[i] = this.lambda0[1][idx-1];
        }

        final double[] resid = new double[numsamples];
        for (int i=0; i<numsamples; i++) {
            final double p = FastMath.exp(cr_predict(samples[i]));
            // Martingale residual: the event value minus baseline hazard times risk. Example:
            // event 1, hazard 0.2 and risk 2 give 0.6.
            resid[i] = event.getValueAt(i) - lambda0_t[i] * p;
        }
        return resid;
    }

    @JsonIgnore
    public double[] getMartingaleResiduals(final Variable[] data, final Variable time, final Variable event) {
        final int numsamples = time.getNumSamples();

        final double[] lambda0full =  new double[this.lambda0[1].length];
        lambda0full[0] = this.time00;
        System.arraycopy(this.lambda0[0], 0, lambda0full, 1, this.lambda0[0].length);
        final double[] lambda0_t = new double[numsamples];
        for (int i=0; i<numsamples; i++) {
            int idx = 0;
            for (int j=0; j<lambda0full.length; j++) {
                if (lambda0full[j] > time.getValueAt(i)) {
                    idx = Math.max(1, j);
                    break;
                }
            }
            if (idx == 0) {
                idx = this.lambda0[1].length;
            }
            lambda0_t[i] = this.lambda0[1][idx-1];
        }

        final double[] resid = new double[numsamples];
        IntStream.range(0, numsamples).forEach( i -> {
            final double[] sdata = Arrays.stream(data).mapToDouble(v -> v.getValueAt(i)).toArray();
            final double p = FastMath.exp(cr_predict(new Sample(new SimpleVectorData(sdata), new SampleMetaData(""))));
            resid[i] = event.getValueAt(i) - lambda0_t[i] * p;
        });
        return resid;
    }

    @JsonIgnore
    public double[] getDevianceResiduals(final Dataset data, final SurvivalOutcome outcome) {
        final double[] resid = getMartingaleResiduals(data, outcome);
        final Variable event = outcome.getEvent();
        for (int i = 0; i<resid.length; i++) {
            final double di = event.getValueAt(i);
            final double ri = resid[i];
            // The deviance residual is sign(r)*sqrt(-2(r + d*log(d - r))), and an r of exactly 0
            // gives 0. Example: d 1 and r 0.5 give sqrt(-2(0.5 + log 0.5)), about 0.621.
            resid[i] = (ri == 0.0 ? 0.0 : Math.signum(ri) * Math.sqrt(-2.0 * (ri + di * Math.log(di-ri))));
        }
        return resid;
    }

    @JsonIgnore
    public double[] getDevianceResiduals(final Variable[] data, final SurvivalOutcome outcome) {
        final double[] resid = getMartingaleResiduals(data, outcome.getTime(), outcome.getEvent());
        final Variable event = outcome.getEvent();
        for (int i = 0; i<resid.length; i++) {
            final double di = event.getValueAt(i);
            final double ri = resid[i];
            resid[i] = (ri == 0.0 ? 0.0 : Math.signum(ri) * Math.sqrt(-2.0 * (ri + di * Math.log(di-ri))));
        }
        return resid;
    }

    @Override
    public String toString() {
        return "Ridge Cox Regression Model";
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and hash cover time00, coef and lambda0 only, with the transformer ignored, and
        // deepEquals compares the hazard rows by content.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CoxRegressionModel that = (CoxRegressionModel) o;
        return time00 == that.time00 &&
                Arrays.equals(coef, that.coef) &&
                Arrays.deepEquals(lambda0, that.lambda0);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(coef);
        result = 31 * result + (int) (Double.doubleToLongBits(this.time00) ^ (Double.doubleToLongBits(this.time00) >>> 32));
        result = 31 * result + Arrays.deepHashCode(lambda0);
        return result;
    }

}
