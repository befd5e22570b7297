/*
 * Scores a sample with a multinomial logistic model that has one linear score per modelled class
 * plus one extra class whose score is fixed at zero, and turns these scores into probabilities.
 * Coefficients live in one flat array with one block per class, and the intercept comes first in
 * each block when constant is set. getRawResiduals runs predict over every sample and returns the
 * one-hot label minus the predicted probability, laid out class by class.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.FastMath;

public class LogisticRegressionModel extends LinearModel implements Serializable {

  private static final long serialVersionUID = 3400356284259298978L;

  /**
   * Flat coefficients stored class by class: class c's block starts at c*(nvars+1) with an
   * intercept first, or at c*nvars when there is no intercept.
   */
  @JsonProperty("coef")
  private final double[] coef;

  @JsonProperty("nclasses")
  private final int nclasses;

  @JsonProperty("constant")
  private final boolean constant;

  @JsonCreator
  public LogisticRegressionModel(@JsonProperty("transformer") VariableTransformer transformer,
                                 @JsonProperty("coef") double[] coef,
                                 @JsonProperty("nclasses") int nclasses,
                                 @JsonProperty("constant") boolean constant) {
    super(coef, transformer);

    this.coef = coef;
    this.nclasses = nclasses;
    this.constant = constant;
  }

  @Override
  public Prediction predict(Sample s) {

    // wx holds one linear score per modelled class, and curp has one more slot for the class whose
    // score is implicitly zero.
    double[] wx = new double[nclasses];
    double[] curp = new double[nclasses + 1];
    int nvars = s.getNumVars();
    if (constant) {
      for (int c = 0; c < wx.length; c++) {
        // Example with nvars = 2 and a constant: class 1 reads coef[3] as its intercept and
        // coef[4], coef[5] as its weights.
        wx[c] = coef[c * (nvars + 1)]; // starting with the constant
        for (int n = 0; n < nvars; n++) {
          wx[c] += s.getValueAt(n) * coef[c * (nvars + 1) + (n + 1)];
        }
      }
    } else {
      for (int c = 0; c < wx.length; c++) {
        wx[c] = 0;
        for (int n = 0; n < nvars; n++) {
          wx[c] += s.getValueAt(n) * coef[c * nvars + (n)];
        }
      }
    }

    // Each probability is exp(score - logSumExp), computed in log space so that large scores do
    // not overflow exp.
    double logsum = DescriptiveStatisticsUtils.logSumExp(wx);

    for (int c = 0; c < wx.length; c++) {
      curp[c] = FastMath.exp(wx[c] - logsum);
    }
    // The extra class has score zero, so its term is exp(0 - logsum).
    curp[nclasses] = FastMath.exp(-logsum);

    return new CategoricalPrediction(DescriptiveStatisticsUtils.scaleProbabilities(curp, false));
  }

  @Override
  @JsonIgnore
  public double[][] getCoefficients() {
    // Row width comes from dividing the flat array, so it includes the intercept column when
    // constant is set; for example, 6 coefficients over 2 classes give rows of 3.
    int nvars = coef.length / nclasses;
    double[][] result = new double[nclasses][nvars];
    for (int c = 0; c < result.length; c++) {
      for (int n = 0; n < result[c].length; n++) {
        result[c][n] = coef[c * nvars + n];
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "Ridge Logistic Regression Model";
  }

  /**
   * Equality and hashCode compare the class count, the intercept flag and the coefficients, but
   * not the transformer.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LogisticRegressionModel that = (LogisticRegressionModel) o;
    return nclasses == that.nclasses && constant == that.constant &&
            Arrays.equals(coef, that.coef);
  }

  @Override
  public int hashCode() {
    int result = Objects.hash(nclasses, constant);
    result = 31 * result + Arrays.hashCode(coef);
    return result;
  }

  public double[] getRawResiduals(Dataset data, Outcome outcome) {
    // Samples pass through the model's transformer first, and the outcome must be categorical or
    // the cast below throws.
    Sample[] samples = transformer.transform(data);
    Variable var = ((CategoricalOutcome) outcome).getData();
    double[] residuals;
    // Multiclass residuals go to index c*N + i for sample i and class c, and each parallel task
    // writes only the slots for its own i, so no two tasks touch the same slot.
    if (nclasses > 1) {
      residuals = new double[var.getNumSamples() * nclasses];
      IntStream.range(0, data.getNumSamples()).parallel().forEach(i -> {
        double[] preds = ((CategoricalPrediction) predict(samples[i])).getScores();
        for (int c = 0; c < nclasses; c++) {
          // The double label is truncated to a class index; for example, label 2 with preds[2] =
          // 0.6 gives 0.4 at class 2 and -preds[c] at every other class.
          if ((int) var.getValueAt(i) == c) {
            residuals[c * data.getNumSamples() + i] = 1. - preds[c];
          } else {
            residuals[c * data.getNumSamples() + i] = -preds[c];
          }
        }
      });
    } else {
      residuals = new double[var.getNumSamples()];
      for (int i = 0; i < data.getNumSamples(); i++) {
        // With one modelled class, the residual is the label minus the score at index 1, which is
        // the implicit-zero class; for example, label 1 with score 0.7 gives 0.3.
        residuals[i] = var.getValueAt(i) - ((CategoricalPrediction) predict(samples[i])).getScore(1);
      }
    }
    return residuals;
  }

  @JsonIgnore
  public double[] getRawResiduals(Variable[] data, Outcome outcome) {
    Variable var = ((CategoricalOutcome) outcome).getData();
    double[] residuals;
    if (nclasses > 1) {
      residuals = new double[var.getNumSamples() * nclasses];
      IntStream.range(0, outcome.getNumSamples()).parallel().forEach(i -> {
        double[] sdata = Arrays.stream(data).mapToDouble(v -> v.getValueAt(i)).toArray();
        double[] preds = ((CategoricalPrediction) predict(new Sample(new SimpleVectorData(sdata), new SampleMetaData("")))).getScores();
        for (int c = 0; c < nclasses; c++) {
          if ((int) var.getValueAt(i) == c) {
            residuals[c * outcome.getNumSamples() + i] = 1. - preds[c];
          } else {
            residuals[c * outcome.getNumSamples() + i] = -preds[c];
          }
        }
      });
    } else {
      residuals = new double[var.getNumSamples()];
      for (int i = 0; i < outcome.getNumSamples(); i++) {
        // The lambda below needs an effectively final copy of the loop counter.
        int sampleIndex = i;
        double[] sdata = Arrays.stream(data).mapToDouble(v -> v.getValueAt(sampleIndex)).toArray();
        residuals[i] = var.getValueAt(i) - ((CategoricalPrediction) predict(new Sample(new SimpleVectorData(sdata), new SampleMetaData("")))).getScore(1);
      }
    }
    return residuals;
  }
}
