/*
 * Holds per-class scores and a chosen class index. The index is either supplied, as in JSON
 * creation, or computed as the highest-scoring index. Threshold variants apply only to two-class
 * scores and otherwise fall back to the stored index. Ordering and equality compare the score at
 * each side's chosen class, not the full score vector.
 */
package com.fenrevel.library.datavec.prediction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.util.Arrays;

/**
 * Chooses the most probable value. If more than two predictions exist, returns the argmax.
 */
public class CategoricalPrediction extends Prediction {

  private static final long serialVersionUID = 7192700215713849660L;
  protected final double[] scores;

  @JsonCreator
  public CategoricalPrediction(@JsonProperty("prediction") double prediction,
          @JsonProperty("scores") double[] scores) {
    super(prediction);
    this.scores = scores;
  }

  public CategoricalPrediction(double[] scores) {
    super(getPrediction(scores));
    this.scores = scores;
  }

  /**
   * Argmax with ties kept at the lowest index: {0.2, 0.5, 0.5} gives 1, and an empty array gives
   * 0.
   */
  private static int getPrediction(double[] scores) {
    int value = 0;
    for (int i = 1; i < scores.length; i++) {
      if (scores[i] > scores[value]) {
        value = i;
      }
    }
    return value;
  }

  /**
   * Do prediction with a threshold.
   */
  @Override
  public double getPrediction(double threshold) {
    if (numClasses() == 2) {
      // The binary case thresholds the second-class score. Scores {0.3, 0.7} give 1 at threshold
      // 0.5 and 0 at threshold 0.8.
      return scores[1] >= threshold ? 1 : 0;
    }
    return prediction;
  }

  @Override
  public String getPredictionLabel(double threshold, VariableMetaData meta) {
    return meta.getValueMap().mapValue(getPrediction(threshold));
  }

  /**
   * Do prediction with a threshold for given class
   */
  public double getPrediction(double threshold, int curclass) {
    if (numClasses() == 2) {
      // Returns curclass if its score reaches the threshold, otherwise -Double.MAX_VALUE. Unlike
      // getClassPrediction, this test applies only when there are two classes.
      return scores[curclass] >= threshold ? curclass : -Double.MAX_VALUE;
    }
    return prediction;
  }

  /**
   * Do prediction with a threshold for given class
   */
  public double getClassPrediction(double threshold, int curclass) {
    return scores[curclass] >= threshold ? curclass : -Double.MAX_VALUE;
  }

  public int numClasses() {
    return scores.length;
  }

  public double getScore(int i) {
    return scores[i];
  }

  public double[] getScores() {
    return Arrays.copyOf(scores, scores.length);
  }

  @Override
  public int compareTo(Prediction p) {
    if (p instanceof CategoricalPrediction) {
      // Compares each side's score at its own predicted class, so {0.2, 0.8} and {0.8, 0.2}
      // compare equal. Other prediction types fall back to the base value comparison.
      return Double.compare(scores[(int) prediction], ((CategoricalPrediction) p).scores[(int) p.prediction]);
    }
    return super.compareTo(p);
  }

  @Override
  public Prediction inversePrediction() {
    // Negating all scores turns argmax into argmin: {0.2, 0.8} becomes {-0.2, -0.8}, which
    // predicts class 0.
    double[] invscores = new double[scores.length];
    for (int i = 0; i < scores.length; i++) {
      invscores[i] = -scores[i];
    }
    return new CategoricalPrediction(invscores);
  }

  @Override
  public int hashCode() {
    int hash = 3;
    hash = 71 * hash + Double.hashCode(scores[(int) prediction]);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final CategoricalPrediction other = (CategoricalPrediction) obj;
    return compareTo(other) == 0;
  }
}
