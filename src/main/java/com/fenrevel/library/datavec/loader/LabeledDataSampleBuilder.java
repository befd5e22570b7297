/*
 * Feeds each parsed row to two builders at once: one collects the feature columns into a Dataset
 * and the other collects the target column or columns into an Outcome. The three static factories
 * differ only in which DatasetSampleBuilder they create. The outcome side is always chosen by
 * outcomeBuilder from the target type. Callers add every sample and then call buildDataset and
 * buildOutcome. The outcome builders and the in-memory dataset builders reject a build whose
 * sample count does not match the annotations.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDatasetSampleBuilder;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.outcome.Outcome;

import java.io.IOException;
import java.util.Objects;

public class LabeledDataSampleBuilder {

    private final DatasetSampleBuilder trainDataBuilder;
    private final OutcomeBuilder outcomeBuilder;

    private LabeledDataSampleBuilder(DatasetSampleBuilder trainDataBuilder, OutcomeBuilder outcomeBuilder) {
        this.trainDataBuilder = Objects.requireNonNull(trainDataBuilder);
        this.outcomeBuilder = Objects.requireNonNull(outcomeBuilder);
    }

    /**
     * The same raw row goes to both builders, and each picks its own cells by feature index, so
     * the array must hold every feature column in annotation order.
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

    public static LabeledDataSampleBuilder sampleBased(DatasetAnnotations annotations, TargetInfo target) {
        DatasetSampleBuilder datasetBuilder = SampleDatasetSampleBuilder.newInstance(annotations, target);
        OutcomeBuilder outcomeBuilder = outcomeBuilder(target, annotations);

        return new LabeledDataSampleBuilder(datasetBuilder, outcomeBuilder);
    }

    public static LabeledDataSampleBuilder variableBased(DatasetAnnotations annotations, TargetInfo target) {
        DatasetSampleBuilder datasetBuilder = VariableDatasetSampleBuilder.newInstance(annotations, target);
        OutcomeBuilder outcomeBuilder = outcomeBuilder(target, annotations);

        return new LabeledDataSampleBuilder(datasetBuilder, outcomeBuilder);
    }

    public static LabeledDataSampleBuilder diskDataset(DatasetAnnotations annotations, TargetInfo target) throws IOException {
        DatasetSampleBuilder datasetBuilder = MemoryMappedDiskDatasetSampleBuilder.from(annotations, target);
        OutcomeBuilder outcomeBuilder = outcomeBuilder(target, annotations);
        return new LabeledDataSampleBuilder(datasetBuilder, outcomeBuilder);
    }

    /**
     * Target names are positional. The first name is the outcome variable. For SURVIVAL the first
     * is the time-to-event column and the second the event column, e.g. names {"time", "dead"}.
     * Any other type fails at once with IllegalStateException.
     */
    private static OutcomeBuilder outcomeBuilder(TargetInfo target, DatasetAnnotations annotations) {
        final OutcomeBuilder builder;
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
