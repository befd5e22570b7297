/*
 * Base prediction holding a single numeric value, extended by the categorical, survival and SVM
 * types. Jackson writes the concrete class into a "type" property; because no names are given, it
 * uses the simple class name, and it builds instances through the annotated constructor.
 * Thresholds and metadata are ignored here.
 */
package com.fenrevel.library.datavec.prediction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(CategoricalPrediction.class),
  @JsonSubTypes.Type(Prediction.class),
  @JsonSubTypes.Type(SurvivalPrediction.class),
  @JsonSubTypes.Type(SVMPrediction.class)
})
public class Prediction implements Comparable<Prediction>, Serializable {

  private static final long serialVersionUID = 6077391938249274568L;
  protected final double prediction;

  @JsonCreator
  public Prediction(@JsonProperty("prediction") double prediction) {
    this.prediction = prediction;
  }

  public double getPrediction() {
    return prediction;
  }

  public double getPrediction(double threshold) {
    return prediction;
  }

  public String getPredictionLabel(double threshold, VariableMetaData meta) {
    return String.valueOf(prediction);
  }

  @Override
  public int compareTo(Prediction p) {
    return Double.compare(prediction, p.prediction);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof Prediction)) {
      return false;
    }

    // Equality is compareTo returning 0, which comes from Double.compare, so NaN equals NaN and
    // 0.0 differs from -0.0.
    return compareTo((Prediction) o) == 0;
  }

  public Prediction inversePrediction() {
    return new Prediction(-prediction);
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Folds the 64-bit pattern into an int. This stays consistent with equals, because
    // Double.compare returns 0 exactly when those bit patterns match.
    hash = 47 * hash + (int) (Double.doubleToLongBits(this.prediction)
            ^ (Double.doubleToLongBits(this.prediction) >>> 32));
    return hash;
  }
}
