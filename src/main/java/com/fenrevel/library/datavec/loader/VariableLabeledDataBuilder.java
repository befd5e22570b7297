/*
 * Pairs a dataset builder with an outcome builder so that each input row feeds both, then builds
 * the feature Dataset and the Outcome separately. A static factory picks the sample-based or
 * variable-based dataset builder, while the outcome builder is always chosen from the target's
 * type by one shared helper. Callers add all rows through addSample and then call buildDataset and
 * buildOutcome.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.outcome.Outcome;

import java.util.Objects;

public class VariableLabeledDataBuilder {

  //holds either a SampleDatasetSampleBuilder or a VariableDatasetSampleBuilder,
  //depending on how the dataset is built.
  private final DatasetSampleBuilder trainDataBuilder;

  private final OutcomeBuilder outcomeBuilder;

  /**
   * Private, so instances come only from the two factories; both builders must be non-null and
   * fail fast with NullPointerException.
   */
  private VariableLabeledDataBuilder(DatasetSampleBuilder trainDataBuilder,
          OutcomeBuilder outcomeBuilder) {
    this.trainDataBuilder = Objects.requireNonNull(trainDataBuilder);
    this.outcomeBuilder = Objects.requireNonNull(outcomeBuilder);
  }

  /**
   * The same row index and raw values go to both builders, dataset first, so that features and
   * labels stay aligned sample by sample.
   */
  public void addSample(int sample, String[] values) {
    trainDataBuilder.addSample(sample, values);
    outcomeBuilder.addSample(sample, values);
  }

  public Dataset buildDataset() {
    return trainDataBuilder.build();
  }

  public Outcome buildOutcome() {
    return outcomeBuilder.build();
  }

  public static VariableLabeledDataBuilder sampleBased(DatasetAnnotations annotations,
          TargetInfo target) {
    SampleDatasetSampleBuilder datasetBuilder = SampleDatasetSampleBuilder.newInstance(annotations,
            target);
    OutcomeBuilder outcomeBuilder = outcomeBuilder(target, annotations);
    return new VariableLabeledDataBuilder(datasetBuilder, outcomeBuilder);
  }

  public static VariableLabeledDataBuilder variableBased(DatasetAnnotations annotations,
          TargetInfo target) {
    VariableDatasetSampleBuilder datasetBuilder = VariableDatasetSampleBuilder.newInstance(
            annotations, target);
    OutcomeBuilder outcomeBuilder = outcomeBuilder(target, annotations);
    return new VariableLabeledDataBuilder(datasetBuilder, outcomeBuilder);
  }

  /**
   * Maps the target type to an outcome builder. Categorical and continuous targets use the first
   * target name, and survival targets use the first two names in order. Any other type throws
   * IllegalStateException.
   */
  private static OutcomeBuilder outcomeBuilder(TargetInfo target, DatasetAnnotations annotations) {
    OutcomeBuilder builder;
    switch (target.type) {
      case CATEGORICAL:
        builder = OutcomeBuilder.categorical(target.names()[0], annotations);
        break;
      case CONTINUOUS:
        builder = OutcomeBuilder.continuous(target.names()[0], annotations);
        break;
      case SURVIVAL:
        builder = OutcomeBuilder.survival(target.names()[0], target.names()[1], annotations);
        break;
      default:
        throw new IllegalStateException("Illegal outcome type " + target.type);
    }
    return builder;
  }

}
