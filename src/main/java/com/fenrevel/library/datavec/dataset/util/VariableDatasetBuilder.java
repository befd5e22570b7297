/*
 * Collects variables as rows of string values, one value per sample, and turns them into a numeric
 * SimpleDataset laid out as samples by variables. addVariable appends a copy of each row with its
 * name. Names, types and metadata are keyed by variable name and can be given only to variables
 * already added. check reports unset values and names, while build fills those gaps in place and
 * maps each string through a ValueMap. Variables typed META are returned as separate meta
 * variables instead of matrix columns.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A dataset builder handling a samples-are-columns, variable-are-rows dataset.
 *
 */
public class VariableDatasetBuilder {

    /**
     * Holds one String[] per variable in insertion order, each of length samplenames.length.
     */
    private final List<String[]> data = new ArrayList<>();

    /**
     * Grows by one per addVariable, so index i names data.get(i).
     */
    private final List<String> variablenames = new ArrayList<>();

    /**
     * The length is fixed at construction and is the row width every variable must match; build
     * gives null entries default names.
     */
    private final String[] samplenames;

    /**
     * Variables with no entry here become CONTINUOUS in build.
     */
    private final HashMap<String, VariableType> variabletypes;

    /**
     * Keyed by getName(); an entry supplies the variable's ValueMap in build.
     */
    private final HashMap<String, VariableMetaData> variableMetaDatas;

    public VariableDatasetBuilder(int numsamples) {
        samplenames = new String[numsamples];
        variabletypes = new HashMap<>();
        variableMetaDatas = new HashMap<>();
    }

    /**
     * Add a variable with a specific name
     *
     * @param s
     * @param name
     * @return this builder, in order to enable call-chaining
     * @throws IllegalArgumentException if the length of s is not equal to the number of samples in the final dataset
     */
    public VariableDatasetBuilder addVariable(String[] s, String name) throws IllegalArgumentException {
        // Each row must hold one value per sample, since build reads data.get(i)[j] for every
        // sample j.
        if (s.length != samplenames.length) {
            throw new IllegalArgumentException("Sample sizes do not match (got " + s.length + ", expected " + samplenames.length + ")");
        }
        variablenames.add(name);
        // Storing a copy keeps build's replacement of nulls with "0" out of the caller's array,
        // and keeps later changes by the caller out of the builder.
        data.add(Arrays.copyOf(s, s.length));
        return this;
    }

    /**
     * Add a variable with a default name
     *
     * @param s
     * @return this, in order to enable call-chaining
     * @throws IllegalArgumentException if the length of s is not equal to the number of samples in the final dataset
     */
    public VariableDatasetBuilder addVariable(String[] s) throws IllegalArgumentException {
        // data.size() is the index the new variable will take, so the first one gets
        // defaultVariableName(0).
        return addVariable(s, BuilderUtils.defaultVariableName(data.size()));
    }

    public VariableDatasetBuilder setVariableName(int i, String name) {
        // Only variables already added can be renamed.
        if (i < variablenames.size() && i >= 0) {
            variablenames.set(i, name);
        } else {
            throw new IllegalArgumentException(
                    "Attempting to set name of variable " + i + " (Dataset only contains " + variablenames.size() + " variables)");
        }
        return this;
    }

    public VariableDatasetBuilder setVariableNames(String[] names) {
        for (int i = 0; i < names.length; i++) {
            setVariableName(i, names[i]);
        }
        return this;
    }

    public VariableDatasetBuilder setVariableMetaDatas(VariableMetaData[] varmetas) {
        // Metadata names are matched against the current variable names, so variables must be
        // added and named before this call.
        final HashSet<String> set = new HashSet<>(variablenames);
        for (int i = 0; i < varmetas.length; i++) {
            if (!set.contains(varmetas[i].getName())) {
                throw new IllegalArgumentException(
                        "Attempting to set metadata of variable " + varmetas[i].getName() + " whereas it does not exist.");
            }
            variableMetaDatas.put(varmetas[i].getName(), varmetas[i]);
        }
        return this;
    }

    public VariableDatasetBuilder setSampleName(int i, String name) {
        // Valid indices run from 0 to numsamples - 1.
        if (i < samplenames.length && i >= 0) {
            samplenames[i] = name;
        } else {
            throw new IllegalArgumentException(
                    "Attempting to set name of sample " + i + " (Dataset only contains " + samplenames.length + " samples)");
        }
        return this;
    }

    public VariableDatasetBuilder setSampleNames(String[] names) {
        // A name beyond the sample count throws, after the earlier names have been set.
        for (int i = 0; i < names.length; i++) {
            setSampleName(i, names[i]);
        }
        return this;
    }

    public VariableDatasetBuilder setVariableTypes(String[] v, VariableType type) {
        // Unknown names throw, but types given earlier in the same call stay set.
        final HashSet<String> set = new HashSet<>(variablenames);
        for (int i = 0; i < v.length; i++) {
            if (!set.contains(v[i])) {
                throw new IllegalArgumentException("Attempting to set type of variable " + v[i] + " whereas it does not exist.");
            }
            variabletypes.put(v[i], type);
        }
        return this;
    }

    /**
     * Only reports and never changes the builder: one Exception counts null values, null sample
     * names and null variable names.
     */
    public void check() throws Exception {
        int valsnotset = 0;
        int samplesnotset = 0;
        int varsnotset = 0;
        for (int i = 0; i < data.size(); i++) {
            final String[] variable = data.get(i);
            for (int j = 0; j < variable.length; j++) {
                if (data.get(i)[j] == null) {
                    valsnotset++;
                }
            }
        }
        for (int i = 0; i < samplenames.length; i++) {
            if (samplenames[i] == null) {
                samplesnotset++;
            }
        }
        // Only a null name is counted here; missing metadata is not.
        for (int i = 0; i < variablenames.size(); i++) {
            if (variablenames.get(i) == null) {
                varsnotset++;
            }
        }
        if (valsnotset > 0 || varsnotset > 0 || samplesnotset > 0) {
            String msg = valsnotset + " values not set; " + samplesnotset + " sample names not set; " + varsnotset
                    + " variable names not set; ";
            throw new Exception(msg);
        }
    }

    /**
     * Fills gaps in the builder's own fields, then transposes: row i of data becomes either column
     * v of resultdata or, for a META variable, a vector of its own.
     */
    public SimpleDataset build() {

        /*
          Set default values & names, etc., where no values were set
         */
        for (int i = 0; i < data.size(); i++) {
            final String[] variable = data.get(i);
            for (int j = 0; j < variable.length; j++) {
                // Null values become "0" before mapping.
                variable[j] = variable[j] != null
                        ? variable[j]
                        : "0";
            }
        }
        for (int i = 0; i < samplenames.length; i++) {
            samplenames[i] = (samplenames[i] != null)
                    ? samplenames[i]
                    : BuilderUtils.defaultSampleName(i);
        }

        int nummetavars = 0;

        for (int i = 0; i < variablenames.size(); i++) {
            // Default names are set before the type lookup, so unnamed variables are typed under
            // those names.
            variablenames.set(i, (variablenames.get(i) != null)
                    ? variablenames.get(i)
                    : BuilderUtils.defaultVariableName(i));
            if (!variabletypes.containsKey(variablenames.get(i))) {
                variabletypes.put(variablenames.get(i), VariableType.CONTINUOUS);
            }
            if (variabletypes.get(variablenames.get(i)).equals(VariableType.META)) {
                nummetavars++;
            }
        }

        // Rows are samples and columns are non-META variables. With three variables of which the
        // second is META, resultdata has two columns, filled by the first and third.
        double[][] resultdata = new double[samplenames.length][variablenames.size() - nummetavars];
        Sample[] samples = new Sample[samplenames.length];
        for (int i = 0; i < samples.length; i++) {
            final SampleMetaData meta = new SampleMetaData(samplenames[i]);
            // Samples receive resultdata's rows before any column is written.
            samples[i] = new Sample(new SimpleVectorData(resultdata[i]), meta);
        }

        Variable[] variables = new Variable[variablenames.size() - nummetavars];
        Variable[] metaVariables = new Variable[nummetavars];
        // v advances only for non-META variables and mv only for META ones.
        int v = 0;
        int mv = 0;

        for (int i = 0; i < variablenames.size(); i++) {
            final ValueMap map;
            final VariableMetaData meta;
            // Value maps are derived for variables that have no metadata entry. Otherwise the
            // variable takes its map from its own metadata entry, while its type still comes from
            // variabletypes.
            if (!variableMetaDatas.containsKey(variablenames.get(i))) {
                if (variabletypes.get(variablenames.get(i)) == VariableType.CONTINUOUS) {
                    map = DirectValueMap.INSTANCE;
                } else {
                    // Any non-CONTINUOUS type without metadata, META included, gets a
                    // CategoricalValueMap built from this variable's own row.
                    map = new CategoricalValueMap(data.get(i));
                }
                meta = new VariableMetaData(variablenames.get(i), map);
            } else {
                meta = variableMetaDatas.get(variablenames.get(i));
                map = meta.getValueMap();
            }

            if (variabletypes.get(variablenames.get(i)).equals(VariableType.META)) {
                final double[] values = new double[samples.length];
                for (int j = 0; j < samples.length; j++) {
                    // META values go into a separate array and never into resultdata.
                    values[j] = map.mapValue(data.get(i)[j]);
                }
                metaVariables[mv] = variabletypes.get(variablenames.get(i)).create(new SimpleVectorData(values), meta);
                mv++;
            } else {
                for (int j = 0; j < samples.length; j++) {
                    // Writes down column v, so sample j's value lands in resultdata[j][v].
                    resultdata[j][v] = map.mapValue(data.get(i)[j]);
                }
                // The variable reads column v of the shared matrix.
                variables[v] = variabletypes.get(variablenames.get(i)).create(new DatasetVariableVectorData(resultdata, v), meta);
                v++;
            }
        }

        return new SimpleDataset(resultdata, variables, samples, metaVariables);
    }
}
