/*
 * Classifies by handing each sample to a NaiveBayes instance. The nested attributes give a
 * per-feature log-likelihood: the discrete one looks up a probability by category index, and the
 * continuous one evaluates a normal log-density.
 */
package gr.solnomex.lib.models;

import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import gr.solnomex.lib.models.naivebayes.NaiveBayes;

import java.io.Serializable;

public class NaiveBayesModel extends Model {

  private static final long serialVersionUID = -8073137055077543240L;
  private final NaiveBayes nb;

  public NaiveBayesModel(NaiveBayes nb, VariableTransformer transformer) {
    super(transformer);
    this.nb = nb;
  }

  @Override
  protected Prediction predict(Sample sample) {
    return nb.predict(sample);
  }

  public static abstract class Attribute implements Serializable {
    private static final long serialVersionUID = 8513232923635221535L;

    public abstract double eval(double x);
  }

  public static class DiscreteAttribute extends Attribute {
    private static final long serialVersionUID = 5834113451058392276L;

    private final double[] thetas;

    public DiscreteAttribute(double[] thetas) {
      this.thetas = thetas;
    }

    @Override
    public double eval(double x) {
      // x is truncated to an index, so 2.0 reads thetas[2], and a zero theta gives negative
      // infinity.
      return Math.log(thetas[(int) x]);
    }

  }

  public static class ContinuousAttribute extends Attribute {
    private static final long serialVersionUID = -7721355543745173317L;

    private final double m;
    private double s;
    private static final double LOGSQRT2PI = Math.log(Math.sqrt(2 * Math.PI));

    public ContinuousAttribute(double m, double s) {
      this.m = m;
      this.s = s;
    }

    public double getM() {
      return m;
    }

    public double getS() {
      return s;
    }

    public void setS(double s) {
      this.s = s;
    }

    @Override
    public double eval(double x) {
      // s acts as the variance here: -log(sqrt s) - log(sqrt 2π) - (x-m)²/(2s); at x = m with s =
      // 1 this comes to about -0.919.
      return -Math.log(Math.sqrt(s)) - LOGSQRT2PI + -Math.pow(x - m, 2) / (2 * s);
    }
  }

  public static Attribute makeDiscreteAttribute(double[] thetas) {
    return new DiscreteAttribute(thetas);
  }

  /**
   * The second argument is stored as s, which eval uses as a variance.
   */
  public static Attribute makeContinuousAttribute(double mean, double std) {
    return new ContinuousAttribute(mean, std);
  }

  @Override
  public String toString() {
    return "Naive Bayes Model";
  }
}
