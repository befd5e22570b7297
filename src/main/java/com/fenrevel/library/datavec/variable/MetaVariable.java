/*
 * A categorical variable typed META that refuses every as* conversion with
 * UnsupportedOperationException, including conversion to categorical even though it extends
 * CategoricalVariable.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.vector.VectorData;

/**
 * An immutable CategoricalVariable that represents meta information. It cannot be converted to any other kind of
 * Variable.
 */
public final class MetaVariable extends CategoricalVariable {

    public MetaVariable(VectorData data, VariableMetaData metadata) {
        super(data, metadata);
    }

    @Override
    public VariableType type() {
        return VariableType.META;
    }

    @Override
    public ContinuousVariable asContinuousVariable() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CategoricalVariable asCategoricalVariable() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public OrdinalVariable asOrdinalVariable() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BinaryVariable asBinaryVariable() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Keeping the MetaVariable class here is what makes getSubset and getComplementarySubset
     * results stay META rather than plain categorical.
     */
    @Override
    public Variable create(VectorData sample, VariableMetaData metadata) {
        return new MetaVariable(sample, metadata);
    }
}
