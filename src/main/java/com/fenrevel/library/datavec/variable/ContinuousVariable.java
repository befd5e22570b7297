/*
 * A numeric variable typed CONTINUOUS and the base of OrdinalVariable. Converting to categorical,
 * ordinal or binary builds a fresh CategoricalValueMap from the data and the current value map,
 * and pairs it with the same data and name. As continuous it returns itself.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.vector.VectorData;

/**
 * An immutable Variable that can only consist of numerical data.
 */
public sealed class ContinuousVariable extends Variable permits OrdinalVariable {

    /**
     * Shared by every instance built with the one-argument constructor, so all of them carry the
     * name dummy_continuous. Because equals compares metadata too, any two such variables are
     * equal whenever their data vectors are equal.
     */
    private static final VariableMetaData DUMMYCONTINUOUSMETADATA
            = new VariableMetaData("dummy_continuous", DirectValueMap.INSTANCE);
    private static final long serialVersionUID = 6512018191534016177L;

    public ContinuousVariable(VectorData data) {
        super(data, DUMMYCONTINUOUSMETADATA);
    }

    public ContinuousVariable(VectorData data, VariableMetaData metadata) {
        super(data, metadata);
    }

    @Override
    public VariableType type() {
        return VariableType.CONTINUOUS;
    }

    /**
     * Returns ContinuousVariable, so subsets taken through Variable keep this class, or
     * OrdinalVariable where that subclass overrides create.
     */
    @Override
    public ContinuousVariable create(VectorData sample, VariableMetaData metadata) {
        return new ContinuousVariable(sample, metadata);
    }

    @Override
    public ContinuousVariable asContinuousVariable() {
        return this;
    }

    @Override
    public CategoricalVariable asCategoricalVariable() {
        final ValueMap map = new CategoricalValueMap(data, metadata.getValueMap());
        return new CategoricalVariable(data, new VariableMetaData(metadata.getName(), map));
    }

    @Override
    public OrdinalVariable asOrdinalVariable() {
        final ValueMap map = new CategoricalValueMap(data, metadata.getValueMap());
        return new OrdinalVariable(data, new VariableMetaData(metadata.getName(), map));
    }

    @Override
    public BinaryVariable asBinaryVariable() {
        final ValueMap map = new CategoricalValueMap(data, metadata.getValueMap());
        return new BinaryVariable(data, new VariableMetaData(metadata.getName(), map));
    }
}
