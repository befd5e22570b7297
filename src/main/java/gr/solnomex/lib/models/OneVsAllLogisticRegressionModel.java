/*
 * Scores a sample with one independent logistic model per class, using one coefficient row per
 * class, and passes the per-class values to scaleProbabilities to form the prediction.
 * getRawResiduals uses the raw per-class values without scaling: it subtracts them from each
 * sample's one-hot label and lays the results out class by class, processing samples in parallel.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.math3.util.FastMath;

public class OneVsAllLogisticRegressionModel extends LinearModel implements Serializable {

  private static final long serialVersionUID = 3412345765487632978L;
  private final int nclasses;
  private final boolean constant;

  //coefs[i][0] is the constant when a constant is used
  @JsonCreator
  public OneVsAllLogisticRegressionModel(VariableTransformer transformer, double[][] coefs, boolean constant) {
    super(coefs, transformer);
    // The class count is the number of coefficient rows; with a constant, each row is one longer
    // than the number of variables.
    this.nclasses = this.coefs.length;
    this.constant = constant;
  }

  @Override
  public Prediction predict(Sample s) {
    return new CategoricalPrediction(DescriptiveStatisticsUtils.scaleProbabilities(predictRawProbs(s), false));
  }

  private double[] predictRawProbs(Sample s) {
    double[] probs = new double[nclasses];
    // Weights start after the intercept when one is present, so variable n uses column n + offset.
    int offset = constant ? 1 : 0;
    final int nvars = s.getNumVars();

    Indexing.rangeList(0, nclasses - 1).forEach(c -> {
      probs[c] = constant ? coefs[c][0] : 0;
      for (int n = 0; n < nvars; n++) {
        probs[c] += s.getValueAt(n) * coefs[c][n + offset];
      }
      // Maps the score s to 1/(1 + e^s), so s = 0 gives 0.5 and large positive scores approach 0.
      probs[c] = 1 / (1 + FastMath.exp(probs[c]));
    });
    return probs;
  }

  @Override
  public String toString() {
    return "Ridge Logistic Regression OneVsAll Model";
  }

  /**
   * Equality and hashCode go by the class count, the intercept flag and the deep coefficient
   * contents, ignoring the transformer.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    OneVsAllLogisticRegressionModel that = (OneVsAllLogisticRegressionModel) o;
    return nclasses == that.nclasses && constant == that.constant &&
            Arrays.deepEquals(coefs, that.coefs);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(nclasses, constant);
    result = 31 * result + Arrays.deepHashCode(coefs);
    return result;
  }


  public double[] getRawResiduals(Dataset data, Outcome outcome) {
    Sample[] samples = transformer.transform(data);
    Variable var = ((CategoricalOutcome) outcome).getData();
    double[] residuals;
    // One slot per sample and class at c*N + i, so all residuals for class 0 come first.
    residuals = new double[var.getNumSamples() * nclasses];
    Indexing.rangeList(0, data.getNumSamples()-1).parallelStream().forEach(i -> {
      // Uses the raw per-class values rather than the scaled ones that predict returns.
      double[] preds = predictRawProbs(samples[i]);
      for (int c = 0; c < nclasses; c++) {
        final int curindex = c * samples.length + i;
        // The double label is truncated to a class index; for example, label 1 with value 0.8 at
        // class 1 gives 0.2 there and the negated value at every other class.
        if ((int) var.getValueAt(i) == c) {
          residuals[curindex] = 1. - preds[c];
        } else {
          residuals[curindex] = -preds[c];
        }
      }
    });
    return residuals;
  }

  @JsonIgnore
  public double[] getRawResiduals(Variable[] data, Outcome outcome) {
    Variable var = ((CategoricalOutcome) outcome).getData();
    double[] residuals;
    residuals = new double[var.getNumSamples() * nclasses];
    Indexing.rangeList(0, outcome.getNumSamples()-1).parallelStream().forEach(i -> {
      double[] sdata = Arrays.stream(data).mapToDouble(v -> v.getValueAt(i)).toArray();
      double[] preds = predictRawProbs(new Sample(new SimpleVectorData(sdata), new SampleMetaData("")));
      //iterate over all categories for this sample
      for (int c = 0; c < nclasses; c++) {
        final int curindex = c * outcome.getNumSamples() + i;
        if ((int) var.getValueAt(i) == c) {
          residuals[curindex] = 1. - preds[c];
        } else {
          residuals[curindex] = -preds[c];
        }
      }
    });
    return residuals;
  }
}
