/*
 * An abstract, sealed column of sample values: a VectorData paired with VariableMetaData.
 * Accessors delegate to the data or the metadata. Each subset method builds new VectorData and
 * passes it, with the same metadata, to the abstract create, so every result keeps the concrete
 * subclass. Equality and hashing combine data and metadata, and equality also requires the exact
 * same class.
 */
package com.fenrevel.library.datavec.variable;

import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.vector.SubsetVectorData;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.datavec.vector.VectorDataSubsetPolicy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * An immutable measurement over a group of samples. Think of it as a column in a typical spreadsheet.
 */
public abstract sealed class Variable implements Iterable<Double>, Serializable permits
        CategoricalVariable,
        ContinuousVariable {

    private static final long serialVersionUID = 655556135972861720L;
    /**
     * Package-private so the subclasses read them directly; they are set once, in the constructor.
     */
    final VectorData data;
    final VariableMetaData metadata;

    public Variable(VectorData data, VariableMetaData metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public abstract VariableType type();

    public double getValueAt(int i) {
        return data.getValueAt(i);
    }

    public VectorData getData() {
        return data;
    }

    public VariableMetaData getMetaData() {
        return metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    public int getNumSamples() {
        return data.size();
    }

    public double[] getDataCopy() {
        return data.getDataCopy();
    }

    public double[] getDataRef() {
        return data.getDataRef();
    }

    /**
     * @return this as a ContinuousVariable (might create a new object!)
     */
    public abstract ContinuousVariable asContinuousVariable();

    /**
     * @return this as a CategoricalVariable (might create a new object!)
     */
    public abstract CategoricalVariable asCategoricalVariable();

    /**
     * @return this as a OrdinalVariable (might create a new object!)
     */
    public abstract OrdinalVariable asOrdinalVariable();

    /**
     * @return this as a BinaryVariable (might create a new object!)
     */
    public abstract BinaryVariable asBinaryVariable();

    @Override
    public Iterator<Double> iterator() {
        return data.iterator();
    }

    /**
     * Indices outside the sample range and duplicates in idx have no effect. The result keeps
     * the samples in ascending order.
     */
    public Variable getComplementarySubset(int[] idx) {
        // The LinkedHashSet keeps the indices from Indexing.rangeList in insertion order and
        // removes in constant time. Set.remove takes an Object, so each int is boxed and removed
        // as a value, not as a position, and a repeated index simply finds nothing the second
        // time.
        final LinkedHashSet<Integer> s
                = new LinkedHashSet<>(Indexing.rangeList(0, getNumSamples() - 1));
        for (int sample : idx) {
            s.remove(sample);
        }
        return getSubset(CollectionUtils.toIntArray(s));
    }

    /**
     * Slicing is left to VectorData.getSubset, and the metadata is reused unchanged.
     */
    public Variable getSubset(int[] indices) {
        return create(data.getSubset(indices), metadata);
    }

    public Variable getSubset(List<Integer> indices) {
        // Unlike the int[] overload, this wraps data in a new SubsetVectorData instead of calling
        // data.getSubset.
        return create(new SubsetVectorData(data, CollectionUtils.toIntArray(indices)), metadata);
    }

    /**
     * The caller's policy decides how the subset VectorData is built from data and indices.
     */
    public Variable getSubset(int[] indices, VectorDataSubsetPolicy subsetPolicy) {
        return create(subsetPolicy.apply(data, indices), metadata);
    }

    public Variable getSubset(int start, int end) {
        return create(this.data.getSubset(start, end), metadata);
    }

    /**
     * Each subclass returns an instance of its own kind, which is how subsets keep BINARY, META or
     * ORDINAL typing.
     */
    public abstract Variable create(VectorData sample, VariableMetaData metadata);

    /**
     * Uses the same two fields as equals, so equal variables get equal hash codes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.data);
        hash = 41 * hash + Objects.hashCode(this.metadata);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes makes, for example, a BinaryVariable unequal to a
        // CategoricalVariable with the same data and metadata.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Variable other = (Variable) obj;
        return Objects.equals(this.data, other.data) && Objects.equals(this.metadata, other.metadata);
    }

    @Override
    public String toString() {
        // Prints the simple class name followed by List formatting, as in Name[metadata, data].
        return getClass().getSimpleName() + Arrays.asList(metadata, data);
    }

    public boolean isConstant() {
        // An empty variable counts as constant, and values are compared with !=, so any NaN makes
        // the variable non-constant.
        if (data.size() == 0) {
            return true;
        }
        final double val = data.getValueAt(0);
        for (int i = 1; i < data.size(); i++) {
            if (val != data.getValueAt(i)) {
                return false;
            }
        }
        return true;
    }
}
