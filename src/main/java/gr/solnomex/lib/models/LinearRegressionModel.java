/*
 * Linear regression model: predict adds an optional intercept to the dot product of the sample
 * with coef, and the residual methods subtract these predictions from the observed continuous
 * outcome. coef also goes to LinearModel, so getCoefficients returns it as one row, with the
 * intercept included when constant is set.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class LinearRegressionModel extends LinearModel implements Serializable  {


    private static final long serialVersionUID = 4506749885210949269L;

    @JsonProperty("constant")
    private final boolean constant;

    @JsonProperty("coef")
    private final double[] coef;

    @JsonCreator
    public LinearRegressionModel(@JsonProperty("transformer") VariableTransformer transformer,
                                 @JsonProperty("constant") final boolean constant,
                                 @JsonProperty("coef") final double[] coef) {
        super(coef,transformer);
        this.constant = constant;
        this.coef = coef;
    }

    @Override
    public Prediction predict(final Sample s) {
        // With constant set, coef[0] is the intercept and the weights start at index 1, so coef
        // needs one entry more than the sample has variables. Example: coef {1,2,3} and sample
        // {4,5} give 1 + 8 + 15 = 24.
        final int offset = constant ? 1 : 0;
        double pred = constant ? coef[0] : 0.0;
        for (int i = 0; i < s.getNumVars(); i++) {
            pred += s.getValueAt(i) * coef[i + offset];
        }
        return new Prediction(pred);
    }

    @Override
    public String toString() {
        return "Ridge Linear Regression Model";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LinearRegressionModel that = (LinearRegressionModel) o;
        return constant == that.constant &&
                Arrays.equals(coef, that.coef);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(constant);
        result = 31 * result + Arrays.hashCode(coef);
        return result;
    }

    public double[] getRawResiduals(final Dataset data, final Outcome outcome) {
        // Throws ClassCastException unless the outcome is a ContinuousOutcome.
        final ContinuousOutcome cout = (ContinuousOutcome) outcome;
        final Variable var = cout.getData();
        // Samples pass through the transformer before scoring, while the Variable[] overload uses
        // raw columns.
        final Sample[] samples = transformer.transform(data);

        final double[] residuals = new double[cout.getNumSamples()];
        for (int i=0; i<data.getNumSamples(); i++) {
            final double pred = predict(samples[i]).getPrediction();
            // Residual is the observed value minus the prediction, so an observed 10 with a
            // prediction of 24 gives -14.
            residuals[i] = var.getValueAt(i) - pred;
        }
        return residuals;
    }

    @JsonIgnore
	public double[] getRawResiduals(final Variable[] data, final Outcome outcome) {
        final ContinuousOutcome cout = (ContinuousOutcome) outcome;
        final Variable var = cout.getData();
        final double[] residuals = new double[cout.getNumSamples()];
        for (int i=0; i<outcome.getNumSamples(); i++) {
            // Sample i is built from the i-th value of each column in data, in array order, with
            // empty metadata and no transformer.
            final double[] sampleData = new double[data.length];
            for (int j=0; j<data.length; j++) {
                sampleData[j] = data[j].getValueAt(i);
            }
            final double pred = predict(new Sample(new SimpleVectorData(sampleData), new SampleMetaData(""))).getPrediction();
            residuals[i] = var.getValueAt(i) - pred;
        }
        return residuals;
    }


}
