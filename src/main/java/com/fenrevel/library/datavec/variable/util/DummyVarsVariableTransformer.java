/*
 * Replaces each categorical variable with binary indicator variables and passes other variables
 * through unchanged. transform encodes the dataset's variables once, then builds one sample per
 * row that reads row i of the encoded variables and keeps that row's metadata. A categorical
 * variable with k values yields k-1 indicators named name_0 to name_{k-2}. The last code gets no
 * column and shows as every indicator being false.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.vector.BinaryVectorData;
import com.fenrevel.library.datavec.vector.VariableSetVectorData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.ArrayList;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class DummyVarsVariableTransformer extends VariableTransformer {

    static final DummyVarsVariableTransformer SINGLETON = new DummyVarsVariableTransformer();

    private static final long serialVersionUID = 269322859343216421L;

    @JsonCreator
    public DummyVarsVariableTransformer() {
    }

    @Override
    public Sample[] transform(Dataset dataset) {
        // Encoding happens once for all rows, and each Sample then reads its row from these shared
        // encoded variables.
        final Variable[] vars = encodeVariables(dataset.variablesRef());
        final Sample[] result = new Sample[dataset.getNumSamples()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Sample(new VariableSetVectorData(vars, i), dataset.getSample(i).getMetaData());
        }
        return result;
    }

    @Override
    public Variable[] encodeVariables(Variable[] vars) {

        if (vars.length == 0) {
            return new Variable[0];
        }

        ArrayList<Variable> result = new ArrayList<>();
        for (Variable var : vars) {
            if (supportsDummyVars(var)) {
                result.addAll(Arrays.asList(dummyVarsEncode(var)));
            } else {
                result.add(var);
            }
        }

        return result.toArray(Variable[]::new);
    }

    @Override
    public Variable[] encodeVariable(Variable var) {
        if (supportsDummyVars(var)) {
            return dummyVarsEncode(var);
        }
        return new Variable[]{var};
    }

    @Override
    public String toString() {
        return "OneHotVariableTransformer";
    }

    private boolean supportsDummyVars(Variable v) {
        // This pattern switch has no default, so it compiles only because these cases cover every
        // permitted Variable subtype; a new subtype needs a case here.
        return switch (v) {
            case ContinuousVariable ignored -> false;
            case BinaryVariable ignored -> false;
            case CategoricalVariable ignored -> true;
        };
    }

    private BinaryVariable[] dummyVarsEncode(Variable v) {

        // Example: values a, b, c with codes 0 to 2 give nVars 2, and a row with code 2 leaves
        // both indicators false.
        final int nValues = v.getMetaData().getValueMap().getNumValues();
        final int nVars = nValues - 1;

        VectorData data = v.getData();

        BinaryVariable[] dummyVars = new BinaryVariable[nVars];
        boolean[][] dummyVals = new boolean[dummyVars.length][data.size()];
        for (int i = 0; i < data.size(); i++) {
            final double rawval = data.getValueAt(i);
            // NaN marks a missing value, which has no indicator, so the whole encoding is
            // rejected.
            if (Double.isNaN(rawval)) {
                throw new IllegalArgumentException("Missing value at index " + i + " in categorical variable " + v.getMetaData().getName());
            }
            // Codes are rounded and used as row indexes into dummyVals, so each code must lie in
            // 0..nVars.
            int curval = (int) Math.round(rawval);
            if (curval != nVars) {
                dummyVals[curval][i] = true;
            }
        }

        // Every indicator shares BINARY_INT, so its values print as "0" and "1".
        CategoricalValueMap valuemap = CategoricalValueMap.BINARY_INT;

        for (int i = 0; i < dummyVars.length; i++) {
            // Indicators get no parent, so parentOrName() on one returns its new name, such as
            // color_0.
            dummyVars[i] = new BinaryVariable(BinaryVectorData.from(dummyVals[i]), new VariableMetaData(v.getMetaData().getName() + "_" + i, valuemap));
        }

        return dummyVars;
    }
}
