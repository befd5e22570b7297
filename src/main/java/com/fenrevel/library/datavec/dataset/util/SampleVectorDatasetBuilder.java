/*
 * Builds a dataset by filling a preallocated samples-by-variables matrix one variable at a time,
 * reusing the sample names and meta variables of an existing Dataset. withFixedLength and from
 * differ only in the column count. Each addVariable call writes the next column, and build wraps
 * the rows as samples.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.MatrixUtils;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

/**
 * Helper class for building a dataset from individual variables
 */
public class SampleVectorDatasetBuilder {

    public static class Fixed extends VectorDatasetBuilder {

        private final double[][] data;
        private final Variable[] variablesPlaceHolder;
        private final String[] sampleNames;
        private final Variable[] metaVariables;
        /**
         * The next column to fill, which is also the number of variables added so far.
         */
        private int cnt;

        public Fixed(double[][] data, Variable[] variablesPlaceHolder, String[] sampleNames, Variable[] metaVariables) {
            this.data = data;
            this.variablesPlaceHolder = variablesPlaceHolder;
            this.sampleNames = sampleNames;
            this.metaVariables = metaVariables;
            cnt = 0;
        }

        public void addVariable(Variable var) {
            // Copies the variable's values into column cnt, then re-creates a variable of the same
            // kind over that column so it reads from the shared matrix.
            MatrixUtils.setColumn(data, cnt, var.getData());
            variablesPlaceHolder[cnt] = var.create(new DatasetVariableVectorData(data, cnt), var.getMetaData());
            cnt++;
        }

        public Dataset build() {
            // Slots in variablesPlaceHolder never filled by addVariable stay null in the result.
            final Sample[] samples = new Sample[data.length];
            for (int i = 0; i < samples.length; i++) {
                final SampleMetaData meta = new SampleMetaData(sampleNames[i]);
                samples[i] = new Sample(new SimpleVectorData(data[i]), meta);
            }
            return new SimpleDataset(data, variablesPlaceHolder, samples, metaVariables);
        }

    }

    /**
     * nVars may differ from d's variable count; the sample count and names still come from d.
     */
    public static VectorDatasetBuilder withFixedLength(Dataset d, int nVars) {
        return new Fixed(MatrixUtils.newDoubleMatrix(d.getNumSamples(), nVars), new Variable[nVars], d.getSampleNames(),
                d.getMetaVariables());
    }

    public static VectorDatasetBuilder from(Dataset d) {
        return new Fixed(MatrixUtils.newDoubleMatrix(d.getNumSamples(), d.getNumVars()), new Variable[d.getNumVars()], d.getSampleNames(),
                d.getMetaVariables());
    }


}
