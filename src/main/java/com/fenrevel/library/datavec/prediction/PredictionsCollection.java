/*
 * Converts prediction arrays to and from compact per-kind records for JSON, with the record kind
 * stored in a "type" property. fromPredictionArray picks the record from the first prediction's
 * class and score count, and each record's toPredictions rebuilds prediction objects from the
 * stored numbers. Only the numbers a record keeps survive the round trip; for example, class
 * indices are recomputed from scores.
 */
package com.fenrevel.library.datavec.prediction;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
  @JsonSubTypes.Type(value = PredictionsCollection.Binary.class, name = "binary"),
  @JsonSubTypes.Type(value = PredictionsCollection.Multiclass.class, name = "multiclass"),
  @JsonSubTypes.Type(value = PredictionsCollection.SVM.class, name = "svm"),
  @JsonSubTypes.Type(value = PredictionsCollection.Numerical.class, name = "numerical"),
  @JsonSubTypes.Type(value = PredictionsCollection.Survival.class, name = "survival")
})
public interface PredictionsCollection {

  Prediction[] toPredictions();

  // Inspects only the first element, so the array must be non-empty and of one kind; a mixed array
  // fails with ClassCastException in the chosen record. SVMPrediction is tested before
  // CategoricalPrediction because it is a subclass and would otherwise be taken as categorical.
  public static PredictionsCollection fromPredictionArray(Prediction[] predictions) {
    Prediction pred0 = predictions[0];
    if (pred0 instanceof SVMPrediction) {
      return SVM.fromPredictionArray(predictions);
    } else if (pred0 instanceof CategoricalPrediction categorical) {
      if (categorical.getScores().length == 2) {
        return Binary.fromPredictionArray(predictions);
      }
      return Multiclass.fromPredictionArray(predictions);
    } else if (pred0 instanceof SurvivalPrediction) {
      return Survival.fromPredictionArray(predictions);
    }
    return Numerical.fromPredictionArray(predictions);
  }

  record Binary(@JsonProperty("probabilities") double[] probabilities) implements PredictionsCollection {

    @Override
    public Prediction[] toPredictions() {
      Prediction[] predictions = new Prediction[probabilities.length];
      for (int i = 0; i < predictions.length; i++) {
        // Rebuilds each pair as {p, 1 - p}: a stored 0.3 gives {0.3, 0.7}, which predicts class 1.
        // The second score is restored only when the original pair summed to one.
        predictions[i] = new CategoricalPrediction(new double[]{probabilities[i], 1 - probabilities[i]});
      }
      return predictions;
    }

    public static Binary fromPredictionArray(Prediction[] predictions) {
      double[] doublePreds = new double[predictions.length];
      for (int i = 0; i < doublePreds.length; i++) {
        // Keeps just the first score. getScores returns a copy, so the record does not share the
        // prediction's array.
        doublePreds[i] = ((CategoricalPrediction)predictions[i]).getScores()[0];
      }
      return new Binary(doublePreds);
    }
  }

  record Multiclass(@JsonProperty("scores") double[][] scores) implements PredictionsCollection {

    @Override
    public Prediction[] toPredictions() {
      Prediction[] predictions = new Prediction[scores.length];
      for (int i = 0; i < predictions.length; i++) {
        // The single-argument constructor recomputes the class as the argmax of the stored scores.
        predictions[i] = new CategoricalPrediction(scores[i]);
      }
      return predictions;
    }

    public static Multiclass fromPredictionArray(Prediction[] predictions) {
      double[][] doublePreds = new double[predictions.length][];
      for (int i = 0; i < doublePreds.length; i++) {
        doublePreds[i] = ((CategoricalPrediction)predictions[i]).getScores();
      }
      return new Multiclass(doublePreds);
    }
  }

  record SVM(@JsonProperty("scores") double[][] scores) implements PredictionsCollection {

    @Override
    public Prediction[] toPredictions() {
      Prediction[] predictions = new Prediction[scores.length];
      for (int i = 0; i < predictions.length; i++) {
        predictions[i] = new SVMPrediction(scores[i]);
      }
      return predictions;
    }

    public static SVM fromPredictionArray(Prediction[] predictions) {
      double[][] doublePreds = new double[predictions.length][];
      for (int i = 0; i < doublePreds.length; i++) {
        // SVM predictions are read through the CategoricalPrediction cast, but SVMPrediction
        // overrides getScores, which returns a copy of its own scores.
        doublePreds[i] = ((CategoricalPrediction)predictions[i]).getScores();
      }
      return new SVM(doublePreds);
    }
  }

  record Numerical(@JsonProperty("predictions") double[] predictions) implements PredictionsCollection {

    @Override
    public Prediction[] toPredictions() {
      Prediction[] preds = new Prediction[predictions.length];
      for (int i = 0; i < preds.length; i++) {
        preds[i] = new Prediction(predictions[i]);
      }
      return preds;
    }

    public static Numerical fromPredictionArray(Prediction[] predictions) {
      double[] values = new double[predictions.length];
      for (int i = 0; i < values.length; i++) {
        // Only the plain value is kept; the rebuilt object is always a base Prediction.
        values[i] = predictions[i].getPrediction();
      }
      return new Numerical(values);
    }
  }

  record Survival(@JsonProperty("predictions") double[] predictions, @JsonProperty("hazards") double[][][] hazards) implements PredictionsCollection {

    @Override
    public Prediction[] toPredictions() {
      // Sized from hazards, so predictions must have at least as many entries.
      Prediction[] preds = new Prediction[hazards.length];
      for (int i = 0; i < preds.length; i++) {
        preds[i] = new SurvivalPrediction(predictions[i], hazards[i]);
      }
      return preds;
    }

    public static Survival fromPredictionArray(Prediction[] predictions) {
      double[] doublePreds = new double[predictions.length];
      double[][][] hazards = new double[predictions.length][][];
      for (int i = 0; i < doublePreds.length; i++) {
        doublePreds[i] = predictions[i].getPrediction();
        // Stores the array returned by getHazard next to the plain value for each sample.
        hazards[i] = ((SurvivalPrediction)predictions[i]).getHazard();
      }
      return new Survival(doublePreds, hazards);
    }
  }
}
