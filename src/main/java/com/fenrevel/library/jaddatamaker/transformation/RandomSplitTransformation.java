/*
 * Splits one dataset's samples in two at random and returns the two parts as two results, left
 * then right. The configured features choose how it splits: stratified by one feature, grouped by
 * one feature, or plain. The supplied generator drives every random choice.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;
import com.fenrevel.library.jaddatamaker.util.BoundedRandomIntGenerator;

import org.apache.commons.lang3.tuple.ImmutablePair;

public final class RandomSplitTransformation extends DataTransformation {
private final String stratifyingFeature;
private final String groupingFeature;
private final double percentage;
private final BoundedRandomIntGenerator rng;

public RandomSplitTransformation(final String stratifyingFeature, final String groupingFeature, final double percentage,
                                 final BoundedRandomIntGenerator rng) {
    this.stratifyingFeature = stratifyingFeature;
    this.groupingFeature = groupingFeature;
    this.percentage = percentage;
    this.rng = rng;
}

@Override
public TransformationResult[] apply(final AnnotatedDataArray[] datasets)
        throws InvalidInputException {
    // Only the first dataset is used; any further ones are ignored.
    final AnnotatedDataArray input = datasets[0];
    // The conflict is checked here, not in the constructor, so a transformation with both features
    // set is built without error and fails on each apply.
    if (stratifyingFeature != null && groupingFeature != null) {
        throw new InvalidInputException("Cannot do both stratification and grouping");
    }
    ImmutablePair<AnnotatedDataArray, AnnotatedDataArray> pair;
    if (stratifyingFeature != null) {
        pair = input.stratifiedRandomSplitSamples(stratifyingFeature, percentage, rng);
    } else if (groupingFeature != null) {
        pair = input.groupedRandomSplitSamples(groupingFeature, percentage, rng);
    } else {
        pair = input.randomSplitSamples(percentage, rng);
    }
    return new TransformationResult[]{new TransformationResult(pair.left), new TransformationResult(pair.right)};
}
}
