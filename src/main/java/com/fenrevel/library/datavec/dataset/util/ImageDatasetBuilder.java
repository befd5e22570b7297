/*
 * Builds a column dataset from a sample-by-feature double matrix and treats every column as a
 * continuous variable. Each column is picked out of the matrix, wrapped as continuous vector data,
 * and paired with generated metadata that carries the given image name and a name made from a
 * fixed prefix plus the column index.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.math.MatrixUtils;

/**
 * A builder class for creating a dataset from double data where features are always considered as the same type.
 */
public class ImageDatasetBuilder {

    private final static String IMAGE_MAGIC_PREFIX = "__img";

    public static SimpleColumnDataset build(String[] sampleNames, double[][] data, String imageName) {
        // The variable count comes from the first row, so an empty data array throws
        // ArrayIndexOutOfBoundsException here.
        int nvars = data[0].length;
        Variable[] variables = new Variable[nvars];

        for (int i = 0; i < variables.length; i++) {

            variables[i] = VariableType.CONTINUOUS.create(
                    VectorData.continuous(
                            MatrixUtils.pickColumn(data, i)
                    ),
                    VariableMetaData.generatedVariable(generateFeatureName(i),
                            DirectValueMap.INSTANCE,
                            imageName
                    )
            );
        }
        // The meta variable array is empty, so the dataset has no meta variables.
        return new SimpleColumnDataset(variables, sampleNames, new Variable[0]);
    }

    private static String generateFeatureName(int pos) {
        // For example, position 3 yields "__img3".
        return IMAGE_MAGIC_PREFIX+pos;
    }
}
