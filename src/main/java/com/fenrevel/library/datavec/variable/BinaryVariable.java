/*
 * A categorical variable typed BINARY that keeps the data and metadata references it is given. As
 * categorical or binary it returns itself; as continuous it builds a new variable without its
 * category map; ordinal conversion throws. Its create keeps subsets binary.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.vector.VectorData;

/**
 * An immutable binary Variable.
 */
public final class BinaryVariable extends CategoricalVariable {

    private static final long serialVersionUID = 3577586369210699924L;

    public BinaryVariable(VectorData data, VariableMetaData metadata) {
        super(data, metadata);
    }

    @Override
    public Variable create(VectorData sample, VariableMetaData metadata) {
        return new BinaryVariable(sample, metadata);
    }

    @Override
    public VariableType type() {
        return VariableType.BINARY;
    }

    @Override
    public ContinuousVariable asContinuousVariable() {
        // Keeps the name and shares the same data vector, but replaces the value map with
        // DirectValueMap.INSTANCE.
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
        return this;
    }
}
