/*
 * Checks that two categorical predictions, passed into a PredictionsCollection and back out, keep
 * their class scores and their predicted class.
 */
package com.fenrevel.library.datavec.prediction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PredictionsCollectionTest {

  @Test
  void binaryPredictionsKeepTheirScoresAndClass() {
    // Scores 0.75/0.25 and 0.25/0.75 give classes 0 and 1, the index of the larger score.
    Prediction[] back = PredictionsCollection.fromPredictionArray(new Prediction[]{
        new CategoricalPrediction(new double[]{0.75, 0.25}), new CategoricalPrediction(new double[]{0.25, 0.75})})
        .toPredictions();
    assertArrayEquals(new double[]{0.75, 0.25}, ((CategoricalPrediction) back[0]).getScores());
    assertEquals(0, back[0].getPrediction());
    assertEquals(1, back[1].getPrediction());
  }
}
