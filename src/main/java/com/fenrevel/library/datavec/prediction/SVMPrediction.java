/*
 * Categorical prediction over per-classifier scores, with the chosen index computed as the highest
 * score by the parent constructors. It keeps its own reference to the same scores array, which its
 * accessors and hash read. Ordering comes from the parent's comparison.
 */
package com.fenrevel.library.datavec.prediction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class SVMPrediction extends CategoricalPrediction {

  private static final long serialVersionUID = 84165228153214518L;
  /**
   * Shadows the parent field; both fields point to the array passed to the constructor.
   */
  protected final double[] scores;

  @JsonCreator
  public SVMPrediction(@JsonProperty("prediction") double prediction,
          @JsonProperty("scores") double[] scores) {
    super(prediction, scores);
    this.scores = scores;
  }

  public SVMPrediction(double[] scores) {
    super(scores);
    this.scores = scores;
  }

  public int numClassifiers() {
    return scores.length;
  }

  @Override
  public double[] getScores() {
    return Arrays.copyOf(scores, scores.length);
  }

  @Override
  public double getScore(int i) {
    return scores[i];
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
    // Requires the same runtime class, so an SVM prediction never equals a plain categorical one
    // with equal scores.
    final CategoricalPrediction other = (CategoricalPrediction) obj;
    return compareTo(other) == 0;
  }

}
