/*
 * Base for transformations that map annotated datasets to an array of results; the final
 * single-dataset overload wraps its argument in a one-element array and delegates.
 */
package com.fenrevel.library.jaddatamaker.transformation;

import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.jaddatamaker.dataarray.AnnotatedDataArray;

abstract class DataTransformation {

public abstract TransformationResult[] apply(AnnotatedDataArray[] datasets) throws InvalidInputException;

public final TransformationResult[] apply(AnnotatedDataArray data) throws InvalidInputException {
    return apply(new AnnotatedDataArray[] { data });
}
}
