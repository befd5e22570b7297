/*
 * Holds one output dataset of a transformation in a public final field.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;

public final class TransformationResult {
public final AnnotatedDataArray dataset;

public TransformationResult(final AnnotatedDataArray d) {
    this.dataset = d;
}
}
