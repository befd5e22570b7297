/*
 * Picks a builder for adding variables to an existing dataset by testing the dataset's runtime
 * type in a fixed order and handing it to that type's own factory. The three entry points differ
 * in how the variable count is set: follow the dataset as it is, fix it to a given number, or let
 * it grow. A distance dataset is unwrapped to its inner dataset only in from. Any type without a
 * branch throws UnsupportedOperationException naming its class.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.DistanceDataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDataset;
import com.fenrevel.library.datavec.dataset.diskdataset.MemoryMappedDiskDatasetVariableBuilder;
import com.fenrevel.library.datavec.dataset.diskdataset.VariableDiskDataset;
import com.fenrevel.library.datavec.variable.Variable;

public abstract class VectorDatasetBuilder {

    public abstract void addVariable(Variable var);

    public abstract Dataset build();

    public static VectorDatasetBuilder from(Dataset d) {
        // The column-dataset test comes first, so a dataset that passes both this test and the
        // SimpleDataset test gets the column builder.
        if (d instanceof SimpleColumnDataset cd) {
            return ColumnVectorDatasetBuilder.from(cd);
        } else if (d instanceof SimpleDataset sd) {
            return SampleVectorDatasetBuilder.from(sd);
        } else if (d instanceof VariableDiskDataset vdd) {
            return ColumnVectorDiskDatasetBuilder.from(vdd);
        } else if (d instanceof DistanceDataset dd) {
            // Recurses on the wrapped dataset, so the returned builder is the one chosen for the
            // inner dataset's type.
            return from(dd.internalDatasetRef());
        } else if (d instanceof MemoryMappedDiskDataset mmdd) {
            return MemoryMappedDiskDatasetVariableBuilder.from(mmdd);
        } else {
            throw new UnsupportedOperationException("Unsupported Dataset implementation " + d.getClass().getName());
        }
    }

    /**
     * nVars is passed on unchecked; a DistanceDataset has no branch here and falls through to the
     * exception.
     */
    public static VectorDatasetBuilder withFixedVars(Dataset d, int nVars) {
        if (d instanceof SimpleColumnDataset cd) {
            return ColumnVectorDatasetBuilder.withFixedLength(cd, nVars);
        } else if (d instanceof SimpleDataset sd) {
            return SampleVectorDatasetBuilder.withFixedLength(sd,nVars);
        } else if (d instanceof VariableDiskDataset vdd) {
            return ColumnVectorDiskDatasetBuilder.withFixedLength(vdd, nVars);
        } else if (d instanceof MemoryMappedDiskDataset mmdd) {
            return MemoryMappedDiskDatasetVariableBuilder.from(mmdd, nVars);
        } else {
            throw new UnsupportedOperationException("Unsupported Dataset implementation " + d.getClass().getName());
        }
    }

    /**
     * Only in-memory column datasets and disk column datasets are accepted here.
     */
    public static VectorDatasetBuilder withDynamicVars(Dataset d) {
        if (d instanceof SimpleColumnDataset cd) {
            return ColumnVectorDatasetBuilder.withDynamicLength(cd);
        } else if (d instanceof SimpleDataset sd) {
            // Sample-row datasets are rejected here, although the other two factories accept them.
            throw new UnsupportedOperationException("Unsupported Dataset implementation " + d.getClass().getName());
        } else if (d instanceof VariableDiskDataset vdd) {
            // Disk column datasets use the same factory as from, since no dynamic-length variant
            // is called for them.
            return ColumnVectorDiskDatasetBuilder.from(vdd);
        } else {
            throw new UnsupportedOperationException("Unsupported Dataset implementation " + d.getClass().getName());
        }
    }

}
