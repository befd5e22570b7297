/*
 * Folds mergeSamples over the datasets from left to right, so [a, b, c] becomes
 * a.mergeSamples(b).mergeSamples(c), returned as one result.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;

public final class MergeSamplesTransformation extends DataTransformation {


@Override
public TransformationResult[] apply(final AnnotatedDataArray[] datasets)
        throws InvalidInputException {
    // Needs at least one dataset; with exactly one, it is passed through.
    AnnotatedDataArray curr = datasets[0];
    for (int i = 1; i < datasets.length; i++) {
        curr = curr.mergeSamples(datasets[i]);
    }
    return new TransformationResult[] { new TransformationResult(curr) };
}
}
