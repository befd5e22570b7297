/*
 * Combines any number of datasets into one by folding mergeFeatures from left to right, then wraps
 * the result in a single TransformationResult.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;

public final class MergeFeaturesTransformation extends DataTransformation {
private final String merge_name;

public MergeFeaturesTransformation(final String name) {
    this.merge_name = name;

}

@Override
public TransformationResult[] apply(final AnnotatedDataArray[] datasets)
        throws InvalidInputException {
    // An empty array fails here with ArrayIndexOutOfBoundsException; a single dataset is returned
    // unchanged as the only result.
    AnnotatedDataArray curr = datasets[0];
    for (int i = 1; i < datasets.length; i++) {
        curr = curr.mergeFeatures(datasets[i]);
    }
    return new TransformationResult[] { new TransformationResult(curr) };
}
}
