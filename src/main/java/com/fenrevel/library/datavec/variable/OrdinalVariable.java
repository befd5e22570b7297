/*
 * A continuous variable typed ORDINAL whose create keeps subsets ordinal and whose conversions
 * attach different metadata depending on the target type.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.vector.VectorData;

/**
 * An immutable ordinal Variable that can only consist of numerical data.
 */
public final class OrdinalVariable extends ContinuousVariable {

    private static final long serialVersionUID = 7178257311634912210L;

    public OrdinalVariable(VectorData data, VariableMetaData metadata) {
        super(data, metadata);
    }

    @Override
    public VariableType type() {
        return VariableType.ORDINAL;
    }

    @Override
    public ContinuousVariable create(VectorData sample, VariableMetaData metadata) {
        return new OrdinalVariable(sample, metadata);
    }

    @Override
    public ContinuousVariable asContinuousVariable() {
        // Keeps the name and data but replaces the value map with DirectValueMap.INSTANCE.
        return new ContinuousVariable(data, new VariableMetaData(metadata.getName(), DirectValueMap.INSTANCE));
    }

    @Override
    public CategoricalVariable asCategoricalVariable() {
        // Reuses the metadata as it is, unlike ContinuousVariable, which builds a new
        // CategoricalValueMap for this conversion.
        return new CategoricalVariable(data, metadata);
    }

    @Override
    public OrdinalVariable asOrdinalVariable() {
        return this;
    }

    @Override
    public BinaryVariable asBinaryVariable() {
        // Binary conversion throws here whatever the number of values.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
