/*
 * A variable typed CATEGORICAL whose metadata value map turns category names into numeric codes.
 * It is the base of BinaryVariable and MetaVariable, and its create keeps the results of
 * Variable's subset methods categorical. Its conversions reuse the same data vector and differ
 * only in the metadata attached.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.vector.VectorData;

/**
 * An immutable non-numeric, non-ordinal Variable. This can be seen as symbolic data.
 */
public sealed class CategoricalVariable
        extends Variable
        permits BinaryVariable, MetaVariable {

    private static final long serialVersionUID = -6055150207554239025L;

    public CategoricalVariable(VectorData data, VariableMetaData metadata) {
        super(data, metadata);
    }

    @Override
    public VariableType type() {
        return VariableType.CATEGORICAL;
    }

    @Override
    public Variable create(VectorData sample, VariableMetaData metadata) {
        return new CategoricalVariable(sample, metadata);
    }

    public int nameToId(String className) {
        // The mapped value is cast to int, so any fractional part is dropped.
        return (int) metadata.getValueMap().mapValue(className);
    }

    @Override
    public ContinuousVariable asContinuousVariable() {
        return new ContinuousVariable(this.data, new VariableMetaData(this.metadata.getName(), DirectValueMap.INSTANCE));
    }

    @Override
    public CategoricalVariable asCategoricalVariable() {
        return this;
    }

    @Override
    public OrdinalVariable asOrdinalVariable() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BinaryVariable asBinaryVariable() {
        // Converts to binary only when the metadata reports exactly two values, reusing data and
        // metadata unchanged; any other count throws.
        if (metadata.getNumValues() == 2) {
            return new BinaryVariable(data, metadata);
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
