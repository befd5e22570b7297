/*
 * Reads delimited text tables into labelled datasets. In the first row the cells after the leading
 * one are variable names, and each later row has a sample name in its first cell followed by its
 * values. Column roles (binary, categorical, ordinal, meta) arrive as names or as column indices;
 * the index forms read the header to turn indices into names and then call the name-based loaders.
 * When a TargetInfo is given, its columns are taken out as an Outcome and dropped from the
 * features, in memory or with a disk-backed dataset. The annotation-driven loaders leave row
 * handling to LabeledDataSampleBuilder, and writeDataToFile writes a dataset back one row per
 * sample.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.csv.StandardCsv;
import com.fenrevel.library.csv.dataaccess.DataNavigator;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.LabeledData;
import com.fenrevel.library.datavec.dataset.diskdataset.DiskDataset;
import com.fenrevel.library.datavec.dataset.diskdataset.SampleDiskDataset;
import com.fenrevel.library.datavec.dataset.util.OutcomeType;
import com.fenrevel.library.datavec.dataset.util.SampleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.datavec.vector.VectorData;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DatasetLoader {

    /**
     * Shared zero-length role list, passed wherever a role has no columns.
     */
    public static final String[] EMPTY = new String[0];

    private DatasetLoader() {
    }

    /**
     * Opens the path as a DataSource and defers to the list-based overload below.
     */
    public static LabeledData readDataset(String dataPath, TargetInfo targetInfo,
                                          List<String> cat_vars, List<String> meta_vars) throws IOException {

        return readDataset(DataSource.readingFromPath(Paths.get(dataPath)), targetInfo, cat_vars, meta_vars);
    }

    /**
     * Resolves the path through DataNavigator and reads with annotations into a sample-based
     * dataset.
     */
    public static LabeledData readDatasetSampleStore(String dataPath, TargetInfo targetInfo, DatasetAnnotations annotations) throws IOException {

        return readDatasetSampleStore(DataNavigator.locatedAt(Path.of(dataPath)).source(), targetInfo, annotations);
    }

    public static LabeledData readDatasetSampleStore(DataSource source, TargetInfo target, DatasetAnnotations annotations) throws IOException {
        var res = readDataSampleBasedWithAnnotations(source, annotations, target);
        return new LabeledData(res.data(), res.outcome());
    }

    public static LabeledData readDatasetVariableOrder(DataSource dataSource, TargetInfo target, DatasetAnnotations annotations) throws IOException {
        LabeledData r = readDataVariableBasedWithAnnotations(dataSource, annotations, target);
        return new LabeledData(r.data(), r.outcome());
    }

    /**
     * Loads features and outcome from two separate tables. The feature table is read with a null
     * target and no binary or ordinal columns. Its sample names, in row order, then drive the
     * outcome read, so outcome rows end up in feature order.
     */
    public static LabeledData readSplitDataset(DataSource baseSource, DataSource targetDataSource,
                                               TargetInfo target,
                                               List<String> categoricalFeats,
                                               List<String> metaFeats) throws IOException {
        Dataset d = DatasetLoader.readDataFromFile(baseSource, null, EMPTY,
                categoricalFeats.toArray(String[]::new), EMPTY,
                metaFeats.toArray(String[]::new)).data();
        // Sample names in dataset order; readOutcomeVariable reorders the outcome rows to this
        // order.
        String[] sampleNames = new String[d.getNumSamples()];
        for (int i = 0; i < d.getNumSamples(); i++) {
            sampleNames[i] = d.getSampleName(i);
        }
        Outcome o = DatasetLoader.readOutcomeVariable(targetDataSource, sampleNames, target.names(), target.type);
        return new LabeledData(d, o);
    }

    /**
     * Same flow as readSplitDataset, but the features go into a disk dataset placed by the
     * navigator's location; the outcome is still read into memory.
     */
    public static LabeledData readDiskSplitDataset(DataNavigator baseDataNavigator, DataNavigator targetDataNavigator,
                                               TargetInfo target,
                                               List<String> categoricalFeats,
                                               List<String> metaFeats) throws IOException {
        Dataset d = DatasetLoader.readDataFromFileToDiskDataset(baseDataNavigator, null, EMPTY,
                categoricalFeats.toArray(String[]::new), EMPTY,
                metaFeats.toArray(String[]::new)).data();
        String[] sampleNames = new String[d.getNumSamples()];
        for (int i = 0; i < d.getNumSamples(); i++) {
            sampleNames[i] = d.getSampleName(i);
        }
        Outcome o = DatasetLoader.readOutcomeVariable(targetDataNavigator.source(), sampleNames, target.names(), target.type);
        return new LabeledData(d, o);
    }


    public static LabeledData readDiskDataset(DataNavigator navigator, TargetInfo targetInfo,
                                              List<String> cat_vars, List<String> meta_vars) throws IOException {
        Collection<String> cat_vars_copy;
        // A categorical target must be loaded as a categorical column so that the cast in
        // getOutcomeVariable succeeds. The LinkedHashSet keeps the caller's order, drops a
        // duplicate if the target is already listed, and leaves the caller's list unchanged.
        if (targetInfo.type == OutcomeType.CATEGORICAL) {
            cat_vars_copy = new LinkedHashSet<>(cat_vars);
            if (!cat_vars_copy.contains(targetInfo.name(0)))
                cat_vars_copy.add(targetInfo.name(0));
        } else {
            // Other target types reuse the caller's list as is.
            cat_vars_copy = cat_vars;
        }

        String[] binaryVariables;
        // For survival, name(1) is the event column and is forced binary so it can be cast to
        // BinaryVariable later.
        if (targetInfo.type == OutcomeType.SURVIVAL) {
            binaryVariables = new String[]{targetInfo.name(1)};
        } else {
            binaryVariables = EMPTY;
        }
        return readDataFromFileToDiskDataset(navigator, targetInfo, binaryVariables, cat_vars_copy.toArray(String[]::new), EMPTY, meta_vars.toArray(String[]::new));
    }

    /**
     * In-memory counterpart of readDiskDataset, with the same role set-up for the target columns.
     */
    public static LabeledData readDataset(DataSource source, TargetInfo targetInfo,
                                          List<String> categoricalVariables, List<String> metaVariables) throws IOException {

        Collection<String> cat_vars;
        if (targetInfo.type == OutcomeType.CATEGORICAL) {
            cat_vars = new LinkedHashSet<>(categoricalVariables);
            if (!cat_vars.contains(targetInfo.name(0)))
                cat_vars.add(targetInfo.name(0));
        } else {
            cat_vars = categoricalVariables;
        }
        String[] binaryVariables;
        if (targetInfo.type == OutcomeType.SURVIVAL) {
            binaryVariables = new String[]{targetInfo.name(1)};//event variable for survival analysis
        } else {
            binaryVariables = EMPTY;
        }

        return DatasetLoader.readDataFromFile(source, targetInfo, binaryVariables, cat_vars.toArray(String[]::new),
                EMPTY, metaVariables.toArray(String[]::new));
    }

    /**
     * Index-based variant that builds the path from a directory and a file name.
     */
    public static LabeledData readDataFromFile(String path, String filename, TargetInfo target, int[] binary,
                                                int[] categorical, int[] ordinal, int[] metaVariables) throws IOException {
        return readDataFromFile(DataNavigator.locatedAt(Paths.get(path, filename)), target, binary, categorical,
                ordinal, metaVariables);
    }

    /**
     * Role indices count positions among the header names after the leading cell. For a header
     * id,age,sex,y the names are age,sex,y, so index 1 means sex. The header is read once for this
     * mapping, and the source is opened again for the full read.
     */
    public static LabeledData readDataFromFile(DataNavigator navigator, TargetInfo target, int[] binary,
                                                int[] categorical, int[] ordinal, int[] metaVariables) throws IOException {

        String[] variableNames = readVariableNames(navigator.source());

        String[] binaryProjected = StringArrayUtils.project(variableNames, binary);
        String[] categoricalProjected = StringArrayUtils.project(variableNames, categorical);
        String[] ordinalProjected = StringArrayUtils.project(variableNames, ordinal);
        String[] metaProjected = StringArrayUtils.project(variableNames, metaVariables);

        return readDataFromFile(navigator.source(), target, binaryProjected, categoricalProjected,
                ordinalProjected, metaProjected);
    }

    /**
     * Same index mapping as above, but the DataSource is opened twice directly: once here for the
     * header and once in the name-based readDataFromFile.
     */
    public static LabeledData readDataFromFile(DataSource source, TargetInfo target, int[] binary,
                                                int[] categorical, int[] ordinal, int[] metaVariables) throws IOException {


        String[] variableNames = readVariableNames(source);

        String[] binaryProjected = StringArrayUtils.project(variableNames, binary);
        String[] categoricalProjected = StringArrayUtils.project(variableNames, categorical);
        String[] ordinalProjected = StringArrayUtils.project(variableNames, ordinal);
        String[] metaProjected = StringArrayUtils.project(variableNames, metaVariables);


        return readDataFromFile(source, target, binaryProjected, categoricalProjected,
                ordinalProjected, metaProjected);
    }


    /**
     * Reads only the header row and closes the reader at once, so each caller reopens the source
     * to read data.
     */
    private static String[] readVariableNames(DataSource src) throws IOException {
        try (CsvReader reader = CsvReader.from(src)) {
            return reader.readLine().tailArray();
        }
    }

    /**
     * Name-based variant that builds the path from a directory and a file name.
     */
    public static LabeledData readDataFromFile(String path, String filename, TargetInfo target, String[] binary,
                                               String[] categorical, String[] ordinal, String[] metaVariables) throws IOException {

        return readDataFromFile(DataNavigator.locatedAt(Paths.get(path, filename)).source(), target, binary, categorical,
                ordinal, metaVariables);
    }

    /**
     * Builds a disk dataset from the source's parent directory and file name. If a target is
     * given, it then splits the target columns off as an Outcome; a null target returns the whole
     * table as features with a null outcome.
     */
    public static LabeledData readDataFromFileToDiskDataset(DataNavigator navigator, TargetInfo target, String[] binary,
                                                            String[] categorical, String[] ordinal, String[] metaVariables) throws IOException {

        Dataset d = readDataSampleRowsToDiskDataset(navigator.source(),
                navigator.location().toFile().getParent(),
                navigator.location().toFile().getName(),
                binary, categorical, ordinal, metaVariables);
        if (target == null) {
            return new LabeledData(d, null);
        } else {
            Outcome outcome;
            // Survival needs two columns, names[0] for time-to-event and names[1] for the event; a
            // missing one is reported by name as an IOException.
            if (target.type == OutcomeType.SURVIVAL) {
                String[] names = target.names();
                int[] idx = d.getVariableIndices(names);
                if (idx[0] < 0) {
                    throw new IOException("Error: Dataset does not contain time-to-event variable " +
                            names[0]);
                } else if (idx[1] < 0) {
                    throw new IOException("Error: Dataset does not contain event variable " +
                            names[1]);
                }
                outcome = getOutcomeVariable(d, names, target.type);
                // This must come after getOutcomeVariable, which reads the target columns from d
                // before they are removed.
                d = d.getComplementaryVariableSubset(idx);
            } else {
                // All non-survival types use only the first target name.
                int index = d.getVariableIndex(target.name(0));
                if (index < 0) {
                    throw new IOException("Error: Dataset does not contain 'name' of " + target.name(0));
                }
                outcome = getOutcomeVariable(d, target.names(), target.type);
                d = d.getComplementaryVariableSubset(new int[]{index});
            }
            return new LabeledData(d, outcome);

        }
    }

    public static LabeledData readDataFromFile(DataSource source, TargetInfo target, String[] binary,
                                               String[] categorical, String[] ordinal, String[] metaVariables) throws IOException {

        // Loads the whole table in memory with the given roles; the target split below mirrors the
        // disk variant.
        Dataset d = readDataSampleRows(source, binary, categorical, ordinal, metaVariables);

        if (target == null) {
            return new LabeledData(d, null);
        } else {
            Outcome outcome;
            if (target.type == OutcomeType.SURVIVAL) {
                String[] names = target.names();
                int[] idx = d.getVariableIndices(names);
                if (idx[0] < 0) {
                    throw new IOException("Error: Dataset does not contain time-to-event variable " +
                            names[0]);
                } else if (idx[1] < 0) {
                    throw new IOException("Error: Dataset does not contain event variable " +
                            names[1]);
                }
                outcome = getOutcomeVariable(d, names, target.type);
                // Both survival columns are removed from the features only after the outcome has
                // been built from them.
                d = d.getComplementaryVariableSubset(idx);
            } else {
                int index = d.getVariableIndex(target.name(0));
                if (index < 0) {
                    throw new IOException("Error: Dataset does not contain 'name' of " + target.name(0));
                }
                outcome = getOutcomeVariable(d, target.names(), target.type);
                // A single target column is dropped from the features once the outcome has been
                // taken.
                d = d.getComplementaryVariableSubset(new int[]{index});
            }
            return new LabeledData(d, outcome);
        }
    }

    /**
     * Reads the outcome table in memory with every column untyped. It checks that its sample names
     * match the feature samples exactly, reorders its rows into sampleNames order, and then builds
     * the outcome from raw column data.
     */
    private static Outcome readOutcomeVariable(DataSource src, String[] sampleNames,
                                               String[] targetNames, OutcomeType type) throws IOException {
        HashSet<String> set1 = new HashSet<>(Arrays.asList(sampleNames));
        Dataset d = readDataSampleRows(src, EMPTY, EMPTY, EMPTY, EMPTY);
        // The count check and the set check together reject missing or extra samples; for example,
        // features a,b,c against outcome rows a,b,d pass the count check but fail the set check.
        if (d.getNumSamples() != sampleNames.length) {
            throw new IOException("Error: outcome and dataset samples do not match");
        } else {
            int sampleCount = d.getNumSamples();
            HashSet<String> set2 = new HashSet<>(sampleCount);
            for (int i = 0; i < sampleCount; i++) {
                set2.add(d.getSampleName(i));
            }
            if (!set1.equals(set2)) {
                throw new IOException("Error: outcome and dataset samples do not match");
            }
        }
        // Maps each feature sample to its outcome row. Outcome rows c,a,b with sampleNames a,b,c
        // give indices 1,2,0, so the subset lists a,b,c.
        int[] idx = d.getSampleIndices(sampleNames);
        d = d.getSampleSubset(idx);
        switch (type) {
            // Columns were loaded untyped, so categorical and ordinal targets are rebuilt from a
            // copy of the raw values instead of being cast.
            case ORDINAL, CATEGORICAL -> {
                Variable var = d.getVariable(targetNames[0]);
                VectorData data = var.getData();
                CategoricalVariable newVar =
                        VariableUtils.createCategoricalVariable(data.getDataCopy(), var.getName());
                return new CategoricalOutcome(newVar);
            }
            case CONTINUOUS -> {
                Variable var = d.getVariable(targetNames[0]);
                VectorData data = var.getData();
                VariableMetaData metadata = var.getMetaData();
                // A continuous outcome keeps the column's data and value map under the same name.
                ContinuousVariable newVar = new ContinuousVariable(data,
                        new VariableMetaData(var.getName(), metadata.getValueMap()));
                return new ContinuousOutcome(newVar);
            }
            case SURVIVAL -> {
                Variable time = d.getVariable(targetNames[0]);
                Variable event = d.getVariable(targetNames[1]);
                // The time column keeps its data as continuous; the event column is rebuilt as
                // binary from a copy of its values.
                ContinuousVariable newTime = new ContinuousVariable(time.getData(),
                        new VariableMetaData(time.getName(), time.getMetaData().getValueMap()));
                BinaryVariable newEvent =
                        VariableUtils.createBinaryVariable(event.getDataCopy(), event.getName());
                return new SurvivalOutcome(newEvent, newTime);
            }
            default -> throw new IllegalArgumentException("Unsupported outcome type: " + type);
        }
    }

    /**
     * Builds the outcome from columns already typed during loading. An ordinal target is converted
     * with asCategoricalVariable, and every other type is cast. A failed cast, such as a
     * continuous target whose column was loaded as categorical, becomes an
     * IllegalArgumentException naming the expected type. For survival, name[1] is the event and
     * name[0] the time.
     */
    private static Outcome getOutcomeVariable(Dataset d, String[] name, OutcomeType type) {
        try {
            Outcome outcome;
            switch (type) {
                case ORDINAL -> outcome = new CategoricalOutcome(d.getVariable(name[0]).asCategoricalVariable());
                case CATEGORICAL -> outcome = new CategoricalOutcome((CategoricalVariable) d.getVariable(name[0]));
                case CONTINUOUS -> outcome = new ContinuousOutcome((ContinuousVariable) d.getVariable(name[0]));
                case SURVIVAL -> outcome = new SurvivalOutcome((BinaryVariable) d.getVariable(name[1]),
                        (ContinuousVariable) d.getVariable(name[0]));
                default -> throw new AssertionError("Unsupported outcome type " + type);
            }
            return outcome;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException("The target variable is not declared as " + type.name());
        }
    }

        private static Dataset readDataSampleRows(DataSource src, String[] binary,
                                                  String[] categorical,
                                                  String[] ordinal, String[] metaVariables) throws IOException {

        // Reads the header names first, then adds each row as its values plus the sample name from
        // the leading cell.
        try (CsvReader reader = CsvReader.from(src)) {
            String[] variableNames = reader.readLine().tailArray();
            SampleDatasetBuilder builder = new SampleDatasetBuilder(variableNames.length).setVariableNames(variableNames);

            // Role types are declared on the builder before any row is added.
            setVariableTypes(builder, binary, categorical, ordinal, metaVariables);
            CsvLine line;
            while ((line = reader.readLine()) != null) {
                builder.addSample(line.tailArray(), line.head());
            }
            return builder.build();
        }
    }

    /**
     * Column roles come from the annotations, so the header row is read and discarded. Rows are
     * numbered from 0 and passed with their values only; the sample-name cell is not passed on.
     */
    private static LabeledData readDataSampleBasedWithAnnotations(DataSource src, DatasetAnnotations annotations, TargetInfo target) throws IOException {

        try (CsvReader reader = CsvReader.from(src)) {
            LabeledDataSampleBuilder builder = LabeledDataSampleBuilder.sampleBased(annotations, target);
            reader.readLine();
            int lineCnt = 0;
            CsvLine line;
            while ((line = reader.readLine()) != null) {
                builder.addSample(lineCnt++, line.tailArray());
            }
            return new LabeledData(builder.buildDataset(), builder.buildOutcome());
        }
    }

    /**
     * Same loop as the sample-based reader, but the builder is created in variable-based mode.
     */
    private static LabeledData readDataVariableBasedWithAnnotations(DataSource src, DatasetAnnotations annotations, TargetInfo target) throws IOException {
        try (CsvReader reader = CsvReader.from(src)) {
            LabeledDataSampleBuilder builder = LabeledDataSampleBuilder.variableBased(annotations, target);
            reader.readLine();
            int lineCnt = 0;
            CsvLine line;
            while ((line = reader.readLine()) != null) {
                builder.addSample(lineCnt++, line.tailArray());
            }
            return new LabeledData(builder.buildDataset(), builder.buildOutcome());
        }
    }

    /**
     * Same loop again, with a builder that produces a disk-backed dataset.
     */
    public static LabeledData loadAsDiskDataset(DataSource src, DatasetAnnotations annotations, TargetInfo target) throws IOException {
        try (CsvReader reader = CsvReader.from(src)) {
            LabeledDataSampleBuilder builder = LabeledDataSampleBuilder.diskDataset(annotations, target);
            reader.readLine();
            int lineCnt = 0;
            CsvLine line;
            while ((line = reader.readLine()) != null) {
                builder.addSample(lineCnt++, line.tailArray());
            }
            return new LabeledData(builder.buildDataset(), builder.buildOutcome());
        }
    }

    /**
     * Scans the file once to collect sample names and the distinct values of each role column. It
     * then builds an index, type and value-map entry for every column and passes them, with the
     * file's directory and name, to a SampleDiskDataset.
     */
    private static Dataset readDataSampleRowsToDiskDataset(DataSource src, String basePth, String fileName, String[] binary,
                                                           String[]
                                                                   categorical, String[] ordinal, String[] metaVariables) throws IOException {

        try (CsvReader reader = CsvReader.from(src)) {
            String[] variableNames = reader.readLine().tailArray();

            // Each column in any role list is recorded once here, even if its name appears in
            // several lists.
            List<Integer> categoricalMetaIndices = new ArrayList<>();
            for (int i = 0; i < variableNames.length; i++) {
                String name = variableNames[i];
                if (StringArrayUtils.contains(binary, name) ||
                        StringArrayUtils.contains(categorical, name) ||
                        StringArrayUtils.contains(ordinal, name) ||
                        StringArrayUtils.contains(metaVariables, name)) {
                    categoricalMetaIndices.add(i);
                }
            }
            Map<String, Set<String>> catMetaValues = new HashMap<>();
            for (int ind : categoricalMetaIndices) {
                catMetaValues.put(variableNames[ind], new HashSet<>());
            }

            List<String> sampleNames = new ArrayList<>();
            CsvLine line;
            while ((line = reader.readLine()) != null) {
                String[] data = line.tailArray();
                for (int ind : categoricalMetaIndices) {
                    // A missing cell gets no level and reads back as NaN, as in the in-memory load.
                    if (!NumericalUtils.isNaN(data[ind])) {
                        catMetaValues.get(variableNames[ind]).add(data[ind]);
                    }
                }
                // The sample name is the row's leading cell.
                sampleNames.add(line.head());
            }

            Map<String, DiskDataset.IndexTypeMeta> varIndexTypeMetaMap = new HashMap<>();

            for (int i = 0; i < variableNames.length; i++) {
                String name = variableNames[i];
                ValueMap vmap;
                // Role columns get a categorical map over their observed levels, and all others
                // map values directly. The levels come from a HashSet, so their order does not
                // follow the order of the file.
                if (categoricalMetaIndices.contains(i)) {
                    vmap = new CategoricalValueMap(catMetaValues.get(name).toArray(String[]::new));
                } else {
                    vmap = DirectValueMap.INSTANCE;
                }
                VariableType type;
                // When a name is in several role lists, ordinal wins, then meta, then binary or
                // categorical.
                if (StringArrayUtils.contains(ordinal, name)) {
                    type = VariableType.ORDINAL;
                } else if (StringArrayUtils.contains(metaVariables, name)) {
                    type = VariableType.META;
                } else if (
                        StringArrayUtils.contains(binary, name) ||
                                StringArrayUtils.contains(categorical, name)) {
                    // Column type follows the distinct-value count. A column declared binary with
                    // values {a, b, c} becomes CATEGORICAL, while a categorical column with two
                    // values becomes BINARY.
                    if (vmap.getNumValues() > 2) {
                        type = VariableType.CATEGORICAL;
                    } else {
                        type = VariableType.BINARY;
                    }
                } else {
                    type = VariableType.CONTINUOUS;
                }
                // Entries are keyed by name, so with duplicate header names only the last column's
                // entry is kept.
                varIndexTypeMetaMap.put(name, new DiskDataset.IndexTypeMeta(i, type, new VariableMetaData(name, vmap)));
            }
            // The dataset is created with no meta variables; meta columns are split off below.
            SampleDiskDataset ret = new SampleDiskDataset(basePth, fileName, sampleNames.toArray(String[]::new),
                    varIndexTypeMetaMap, new Variable[0]);

            // Meta columns are taken out of the feature set and attached as meta variables on the
            // returned dataset.
            if (metaVariables.length > 0) {
                int[] metaVarInds = ret.getVariableIndices(metaVariables);
                assert metaVarInds.length == metaVariables.length;
                Variable[] metaVars = ret.getVariables(metaVarInds);
                ret = ret.getComplementaryVariableSubset(metaVarInds).withMetaVariables(metaVars);
            }

            return ret;
        }
    }

    /**
     * Applies the four role lists in order. An IllegalArgumentException raised while setting
     * types, as for a name missing from the header, is rethrown as an IOException.
     */
    private static void setVariableTypes(SampleDatasetBuilder builder, String[] binary,
                                         String[] categorical, String[] ordinal, String[] metaVariables) throws IOException {

        try {
            builder.setVariableTypes(binary, VariableType.BINARY)
                    .setVariableTypes(categorical, VariableType.CATEGORICAL)
                    .setVariableTypes(ordinal, VariableType.ORDINAL)
                    .setVariableTypes(metaVariables, VariableType.META);
        } catch (IllegalArgumentException e) {
            throw new IOException("Cannot set variable type for non-existing variable", e);
        }

    }

    /**
     * Writes a header from the variable names, then one row per sample with the sample's name
     * passed first.
     */
    public static void writeDataToFile(DataSink dst, Dataset data) throws IOException {
        try (CsvWriter writer = StandardCsv.newWriter(dst)) {
            writer.writeHeader(data.asVariables(), Variable::getName);
            for (Sample s : data.asSamples()) {
                writer.writeSample(s.getName(), s);
            }
        }
    }
}
