/*
 * Collects samples as rows of string values, one value per variable, and turns them into a numeric
 * SimpleDataset. addSample appends a copy of each row along with a sample name. The setters attach
 * variable names, types and metadata, all keyed by variable name, and accept only names already
 * present, so names must be set first. check reports gaps without changing anything, while build
 * fills those gaps in place and maps every string through a ValueMap. Variables typed META stay
 * out of the numeric matrix and are returned as separate meta variables.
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
 * A dataset builder handling a variable-are-columns, samples-are-rows dataset.
 *
 */
public class SampleDatasetBuilder {

    /**
     * Holds one String[] per sample in insertion order, each of length variablenames.length; build
     * overwrites any null entry with "0".
     */
    private final List<String[]> data = new ArrayList<>();

    /**
     * The length is fixed at numvars and is the row width every added sample must match. Entries
     * stay null until named, and build replaces nulls with default names.
     */
    private final String[] variablenames;

    /**
     * Grows by one per addSample, so index i names the row data.get(i).
     */
    private final List<String> samplenames;

    /**
     * Types are keyed by variable name; a variable with no entry becomes CONTINUOUS during build.
     */
    private final HashMap<String, VariableType> variabletypes;

    /**
     * Keyed by parentOrName(); a variable with an entry takes its ValueMap from it instead of
     * having one derived.
     */
    private final HashMap<String, VariableMetaData> variableMetaDatas;

    public SampleDatasetBuilder(int numvars) {
        variablenames = new String[numvars];
        samplenames = new ArrayList<>();
        variabletypes = new HashMap<>();
        variableMetaDatas = new HashMap<>();
    }

    /**
     * Add a sample with a specific name
     *
     * @param s
     * @param name
     * @return this, in order to enable call-chaining
     * @throws IllegalArgumentException if the length of s is not equal to the number of variables in the final dataset
     */
    public SampleDatasetBuilder addSample(String[] s, String name) throws IllegalArgumentException {
        // Every row needs exactly one value per variable, since build reads data.get(j)[i] for
        // each variable index i.
        if (s.length != variablenames.length) {
            throw new IllegalArgumentException("Variable sizes do not match (got " + s.length + ", expected " + variablenames.length + ")");
        }
        samplenames.add(name);
        // Storing a copy keeps later changes to the caller's array, and build's filling of nulls,
        // from passing between the builder and the caller.
        data.add(Arrays.copyOf(s, s.length));
        return this;
    }

    /**
     * Add a sample with a default name
     *
     * @param s
     * @return this, in order to enable call-chaining
     * @throws IllegalArgumentException if the length of s is not equal to the number of variables in the final dataset
     */
    public SampleDatasetBuilder addSample(String[] s) throws IllegalArgumentException {
        // data.size() before the add is the index the new sample will take, so the third sample
        // added gets defaultSampleName(2).
        return addSample(s, BuilderUtils.defaultSampleName(data.size()));
    }

    public SampleDatasetBuilder setVariableName(int i, String name) {
        // Valid indices run from 0 to numvars - 1; anything else throws instead of growing the
        // array.
        if (i < variablenames.length && i >= 0) {
            variablenames[i] = name;
        } else {
            throw new IllegalArgumentException(
                    "Attempting to set name of variable " + i + " (Dataset only contains " + variablenames.length
                            + " variables)");
        }
        return this;
    }

    public SampleDatasetBuilder setVariableNames(String[] names) {
        // A shorter names array leaves the later names untouched. A longer one throws once i
        // reaches numvars, after the earlier names have already been set.
        for (int i = 0; i < names.length; i++) {
            setVariableName(i, names[i]);
        }
        return this;
    }

    public SampleDatasetBuilder setVariableMetaDatas(VariableMetaData[] varmetas) {
        // Membership is checked against the names present at call time, so default names assigned
        // later in build are not in this set yet.
        final HashSet<String> set = new HashSet<>(Arrays.asList(variablenames));
        for (int i = 0; i < varmetas.length; i++) {
            if (!set.contains(varmetas[i].parentOrName())) {
                throw new IllegalArgumentException(
                        "Attempting to set metadata of variable " + varmetas[i].parentOrName() + " whereas it does not exist.");
            }
            // A later entry with the same parentOrName replaces an earlier one.
            variableMetaDatas.put(varmetas[i].parentOrName(), varmetas[i]);
        }
        return this;
    }

    public SampleDatasetBuilder setSampleName(int i, String name) {
        // Only samples already added can be renamed, since samplenames grows only through
        // addSample.
        if (i < samplenames.size() && i >= 0) {
            samplenames.set(i, name);
        } else {
            throw new IllegalArgumentException(
                    "Attempting to set name of sample " + i + " (Dataset only contains " + samplenames.size() + " samples)");
        }
        return this;
    }

    public SampleDatasetBuilder setSampleNames(String[] names) {
        for (int i = 0; i < names.length; i++) {
            setSampleName(i, names[i]);
        }
        return this;
    }

    public SampleDatasetBuilder setVariableTypes(String[] v, VariableType type) {
        // Unknown names throw, but types set earlier in the same loop stay set when a later name
        // fails.
        final HashSet<String> set = new HashSet<>(Arrays.asList(variablenames));
        for (int i = 0; i < v.length; i++) {
            if (!set.contains(v[i])) {
                throw new IllegalArgumentException("Attempting to set type of variable " + v[i] + " whereas it does not exist.");
            }
            // Calling again for a name overwrites its type.
            variabletypes.put(v[i], type);
        }
        return this;
    }

    /**
     * Counts every kind of gap and throws one Exception that reports them all, leaving the builder
     * unchanged; build does not call this.
     */
    public void check() throws Exception {
        int valsnotset = 0;
        int samplesnotset = 0;
        int varsnotset = 0;
        for (int i = 0; i < data.size(); i++) {
            final String[] sample = data.get(i);
            for (int j = 0; j < sample.length; j++) {
                if (sample[j] == null) {
                    valsnotset++;
                }
            }
        }
        for (int i = 0; i < samplenames.size(); i++) {
            if (samplenames.get(i) == null) {
                samplesnotset++;
            }
        }
        for (int i = 0; i < variablenames.length; i++) {
            // A variable is counted when its name is null or when no metadata entry exists for its
            // name, so a named variable without metadata is counted too.
            if (variablenames[i] == null || variableMetaDatas.get(variablenames[i]) == null) {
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
     * Fills gaps in the builder's own fields, so calling this changes the builder. It then gives
     * each non-META variable a column of resultdata and each META variable its own vector.
     */
    public SimpleDataset build() {

        /*
          Set default values & names, etc., where no values were set
         */
        for (int i = 0; i < data.size(); i++) {
            final String[] sample = data.get(i);
            for (int j = 0; j < sample.length; j++) {
                // Missing values become the string "0" before mapping, so the ValueMap sees them
                // as that value.
                sample[j] = sample[j] != null
                        ? sample[j]
                        : "0";
            }
        }
        for (int i = 0; i < samplenames.size(); i++) {
            samplenames.set(i, (samplenames.get(i) != null)
                    ? samplenames.get(i)
                    : BuilderUtils.defaultSampleName(i));
        }

        int nummetavars = 0;

        for (int i = 0; i < variablenames.length; i++) {
            // Defaults are assigned before the type lookup, so an unnamed variable is typed under
            // its default name.
            variablenames[i] = (variablenames[i] != null)
                    ? variablenames[i]
                    : BuilderUtils.defaultVariableName(i);
            if (!variabletypes.containsKey(variablenames[i])) {
                // Any variable never passed to setVariableTypes ends up CONTINUOUS.
                variabletypes.put(variablenames[i], VariableType.CONTINUOUS);
            }
            if (variabletypes.get(variablenames[i]).equals(VariableType.META)) {
                nummetavars++;
            }
        }

        // The width excludes META variables. With variables a (META), b and c, nummetavars is 1
        // and resultdata is samples × 2: b fills column 0, c fills column 1, and a goes to
        // metaVariables[0].
        double[][] resultdata = new double[samplenames.size()][variablenames.length - nummetavars];
        Sample[] samples = new Sample[samplenames.size()];
        for (int i = 0; i < samples.length; i++) {
            final SampleMetaData meta = new SampleMetaData(samplenames.get(i));
            // Samples are handed the row arrays of resultdata before the loop below fills in the
            // columns.
            samples[i] = new Sample(new SimpleVectorData(resultdata[i]), meta);
        }

        Variable[] variables = new Variable[variablenames.length - nummetavars];
        Variable[] metaVariables = new Variable[nummetavars];
        // v is the next numeric column and mv the next meta slot. Each advances only for its own
        // kind, so the variable index i and the column v differ once a META variable has been
        // passed.
        int v = 0;
        int mv = 0;

        for (int i = 0; i < variablenames.length; i++) {
            final ValueMap map;
            final VariableMetaData meta;
            // Value maps are derived for any variable without a metadata entry. A variable with an
            // entry takes its map from that entry, while its type still comes from variabletypes.
            if (!variableMetaDatas.containsKey(variablenames[i])) {
                if (variabletypes.get(variablenames[i]) == VariableType.CONTINUOUS) {
                    map = DirectValueMap.INSTANCE;
                } else {
                    // Every non-CONTINUOUS type without metadata, META included, gets a
                    // CategoricalValueMap built from column i across all rows.
                    map = new CategoricalValueMap(i, data);
                }
                meta = new VariableMetaData(variablenames[i], map);
            } else {
                meta = variableMetaDatas.get(variablenames[i]);
                map = meta.getValueMap();
            }
            if (variabletypes.get(variablenames[i]).equals(VariableType.META)) {
                final double[] values = new double[samples.length];
                for (int j = 0; j < samples.length; j++) {
                    // META values are mapped into their own array and never written into
                    // resultdata.
                    values[j] = map.mapValue(data.get(j)[i]);
                }
                metaVariables[mv] = variabletypes.get(variablenames[i]).create(new SimpleVectorData(values), meta);
                mv++;
            } else {
                for (int j = 0; j < samples.length; j++) {
                    resultdata[j][v] = map.mapValue(data.get(j)[i]);
                }
                // Each variable wraps column v of the shared resultdata instead of a separate
                // array.
                variables[v] = variabletypes.get(variablenames[i]).create(new DatasetVariableVectorData(resultdata, v), meta);
                v++;
            }
        }

        return new SimpleDataset(resultdata, variables, samples, metaVariables);
    }
}
