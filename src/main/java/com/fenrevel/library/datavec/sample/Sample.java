/*
 * Pairs a vector of variable values with its sample metadata and forwards size, element access,
 * copying and iteration to the vector. Subsetting builds a new SimpleVectorData from chosen
 * indices. The complementary form works out the indices to keep and reuses the same path. Both
 * results share this sample's metadata object. Equality and hashing cover both the metadata and
 * the vector.
 */
package com.fenrevel.library.datavec.sample;

import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.vector.SimpleVectorData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;

public class Sample implements Iterable<Double>, Serializable {

    private static final long serialVersionUID = -6151112013575888551L;
    private final SampleMetaData metadata;
    private final VectorData data;

    public Sample(VectorData data, SampleMetaData metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public String getName() {
        return metadata.getName();
    }

    public SampleMetaData getMetaData() {
        return metadata;
    }

    public int getNumVars() {
        return data.size();
    }

    public double getValueAt(int i) {
        return data.getValueAt(i);
    }

    public double[] getDataCopy() {
        return data.getDataCopy();
    }

    @Override
    public Iterator<Double> iterator() {
        return data.iterator();
    }

    /**
     * Values come out in the order of idx, and repeated indices repeat the value; for example, idx
     * {2, 0, 2} on values [5, 6, 7] gives [7, 5, 7].
     */
    public Sample getVariableSubset(int[] idx) {
        double[] result = new double[idx.length];
        for (int i = 0; i < idx.length; i++) {
            result[i] = getValueAt(idx[i]);
        }
        return new Sample(new SimpleVectorData(result), metadata);
    }

    public Sample getComplementaryVariableSubset(int[] idx) {
        // The insertion-ordered set keeps the range's order, so the kept variables stay in their
        // original relative order. Indices in idx that are not in the set are simply not removed,
        // and duplicates in idx do no harm.
        LinkedHashSet<Integer> s = new LinkedHashSet<>(Indexing.rangeList(0, getNumVars() - 1));
        for (int index : idx) {
            s.remove(index);
        }
        return getVariableSubset(CollectionUtils.toIntArray(s));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Combines both parts, matching equals, which compares metadata and then data.
        hash = 37 * hash + Objects.hashCode(this.metadata);
        hash = 37 * hash + Objects.hashCode(this.data);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sample other = (Sample) obj;
        if (!Objects.equals(this.metadata, other.metadata)) {
            return false;
        }
        return Objects.equals(this.data, other.data);
    }

    @Override
    public String toString() {
        // Arrays.asList renders as a bracketed list, giving text such as Sample[meta, data] built
        // from each part's own toString.
        return this.getClass().getSimpleName() + Arrays.asList(metadata, data);
    }

}
