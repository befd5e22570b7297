/*
 * Joins two datasets over the same number of samples into one in-memory column dataset. The
 * variables and meta variables of the first come before those of the second, and the first
 * dataset's sample names are kept.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.stream.Stream;

public class DatasetOps {

  public static SimpleColumnDataset mergeVertical(Dataset sd1, Dataset sd2) {

    // Only the counts are compared; the sample names of sd2 are never checked and are dropped.
    if (sd1.getNumSamples() != sd2.getNumSamples()) {
      throw new IllegalArgumentException("Invalid input");
    }

    Variable[] concatVariables = Stream.of(sd1.variablesRef(), sd2.variablesRef())
        .flatMap(Stream::of)
        .toArray(Variable[]::new);

    Variable[] concatMetaVariables = Stream.of(sd1.metaVariablesRef(), sd2.metaVariablesRef())
        .flatMap(Stream::of)
        .toArray(Variable[]::new);

    return new SimpleColumnDataset(concatVariables, sd1.getSampleNames(), concatMetaVariables);
  }
}
