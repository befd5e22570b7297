/*
 * Chooses which Variable subclass backs each kind of variable, with one constant per kind. Each
 * constant offers two factories: one wraps an existing VectorData, and the other first builds one
 * from a raw double array through VectorData.from, passing a type tag and the tryCompress flag.
 * The dataset builders use the VectorData form to bind variables to a column of a shared matrix.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.MetaVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.VectorData;

public enum VariableType {
    CONTINUOUS {
        @Override
        public Variable create(VectorData data, VariableMetaData metadata) {
            return new ContinuousVariable(data, metadata);
        }

        @Override
        public Variable create(double[] data, VariableMetaData metadata, boolean tryCompress) {
            // The constant itself is passed to VectorData.from as the type tag.
            return new ContinuousVariable(VectorData.from(CONTINUOUS, data, tryCompress), metadata);
        }
    },
    CATEGORICAL {
        @Override
        public Variable create(VectorData data, VariableMetaData metadata) {
            return new CategoricalVariable(data, metadata);
        }

        @Override
        public Variable create(double[] data, VariableMetaData metadata, boolean tryCompress) {
            return new CategoricalVariable(VectorData.from(CATEGORICAL, data, tryCompress), metadata);
        }
    },
    ORDINAL {
        @Override
        public Variable create(VectorData data, VariableMetaData metadata) {
            return new OrdinalVariable(data, metadata);
        }

        @Override
        public Variable create(double[] data, VariableMetaData metadata, boolean tryCompress) {
            // ORDINAL builds its vector with the CONTINUOUS tag instead of its own, so its storage
            // is chosen as for continuous data.
            return new OrdinalVariable(VectorData.from(CONTINUOUS, data, tryCompress), metadata);
        }
    },
    BINARY {
        @Override
        public Variable create(VectorData data, VariableMetaData metadata) {
            return new BinaryVariable(data, metadata);
        }

        @Override
        public Variable create(double[] data, VariableMetaData metadata, boolean tryCompress) {
            return new BinaryVariable(VectorData.from(BINARY, data, tryCompress), metadata);
        }
    },
    /**
     * Both string-based dataset builders keep variables of this type out of the numeric matrix and
     * return them as meta variables.
     */
    META {
        @Override
        public Variable create(VectorData data, VariableMetaData metadata) {
            return new MetaVariable(data, metadata);
        }

        @Override
        public Variable create(double[] data, VariableMetaData metadata, boolean tryCompress) {
            return new MetaVariable(VectorData.from(META, data, tryCompress), metadata);
        }
    };

    /**
     * Wraps data as given, with no conversion, in the variable class for this constant.
     */
    public abstract Variable create(VectorData data, VariableMetaData metadata);

    /**
     * Builds a VectorData from data with VectorData.from, then wraps it; tryCompress is passed
     * through unchanged.
     */
    public abstract Variable create(double[] data, VariableMetaData metadata, boolean tryCompress);
}
