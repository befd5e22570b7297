/*
 * Runs a trained preprocessing step in an external Python process. The dataset's transposed copy
 * and variable names go out as JSON, and the trained instance bytes go to a temporary file whose
 * path is sent instead of the bytes. The script's JSON reply, holding columns, names and value
 * lists for categorical variables, is rebuilt into a Dataset. Input metadata is reused where a
 * name and its kind still match. postprocess runs the same transform, and construct returns its
 * input.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.DirectValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.ExternalCommand;
import com.fenrevel.library.external.ProcessPythonEngine;
import com.fenrevel.library.preprocessing.enums.TaskType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PythonPreprocessor extends Preprocessor {

    private static final Duration TIMEOUT = Duration.ofMinutes(20);

    @JsonProperty("algName")
    protected final String algName;

    @JsonProperty("pthToScript")
    protected final String pthToScript;

    @JsonProperty("parameters")
    protected final Map<String, Object> parameters;

    @JsonProperty("pythonInstance")
    protected byte[] pythonInstance;

    /**
     * Constructor
     *  @param algName           The name of the algorithm,
     * @param algorithm         the algorihtm instance (as byte[])
     * @param parameters        the parameters used to train the algorithm
     * @param pthToScript       the path to the Python script
     * @param supplementaryMetaData
     */
    @JsonCreator
    public PythonPreprocessor(@JsonProperty("algName") String algName,
                              @JsonProperty("pythonInstance") byte[] algorithm,
                              @JsonProperty("parameters") Map<String, Object> parameters,
                              @JsonProperty("pthToScript") String pthToScript,
                              @JsonProperty("supplementaryMetaData") Map<String, Set<VariableMetaData>> supplementaryMetaData) {
        this.algName = algName;
        this.pthToScript = pthToScript;
        this.parameters = parameters;
        this.pythonInstance = algorithm;
        this.supplementaryMetaData = supplementaryMetaData;
    }

    /**
     * JSON payload for the script, tagged with the command name PREP_TRANSFORM and the transform
     * task type.
     */
    private static class PythonPreprocessorTransformArgs extends ExternalCommand {

        @JsonProperty("bytesPth")
        private final String bytesPth;

        @JsonProperty("dataset")
        private final double[][] dataset;

        @JsonProperty("task_type")
        private final String taskType;

        @JsonProperty("names")
        private final String[] names;

        public PythonPreprocessorTransformArgs(String bytesPth, double[][] dataset, String[] names) {
            super("PREP_TRANSFORM");
            this.bytesPth = bytesPth;
            this.dataset = dataset;
            this.names = names;
            this.taskType = TaskType.TRANSFORM.value();
        }

        /**
         * The result of File.delete is ignored, so a file that cannot be removed stays on disk
         * without an error.
         */
        public void cleanUp() {
            new File(bytesPth).delete();
        }

        public static PythonPreprocessorTransformArgs withBytes(double[][] dataset, String[] names, byte[] bytes) throws IOException {
            // A random UUID in the name keeps calls running at the same time from writing to the
            // same file in the working directory.
            File outputFile = new File("tmpprep-" + UUID.randomUUID().toString());
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                outputStream.write(bytes);
            }
            // The file outlives this call, so the caller must call cleanUp once the script has
            // read it.
            return new PythonPreprocessorTransformArgs(outputFile.toString(), dataset, names);
        }
    }

    /**
     * data[i] holds the column for names[i]; vmaps has entries only for variables the script
     * reports as categorical.
     */
    protected record PythonPrepResult(@JsonProperty("data") double[][] data,
                                      @JsonProperty("names") String[] names,
                                      @JsonProperty("vmaps") Map<String, String[]> vmaps) {
    }

    /**
     * Reuses the input metadata of a variable with the same name. Any exception from the lookup,
     * such as a new name, falls back to direct-mapped metadata. An input variable that is not
     * continuous also falls back.
     */
    private VariableMetaData loadMetaOrCont(String name, Dataset data) {
        VariableMetaData ret;
        try {
            Variable variable = data.getVariable(name);
            // Throwing here sends a non-continuous variable to the same fallback as an unknown
            // name.
            if (!(variable instanceof ContinuousVariable)) {
                throw new IllegalStateException(name);
            }
            ret = variable.getMetaData();
        } catch (Exception e) {
            ret = new VariableMetaData(name, DirectValueMap.INSTANCE);
        }
        return ret;
    }

    /**
     * Existing metadata is reused only when its categorical map lists the same values, in the same
     * order, as the script returned; otherwise the metadata is made from those values.
     */
    private VariableMetaData loadMetaOrCat(String name, Dataset data, String[] values) {
        VariableMetaData ret;
        try {
            Variable variable = data.getVariable(name);
            ret = variable.getMetaData();
            ValueMap vmap = ret.getValueMap();
            // For example, stored values ["a","b"] against returned ["b","a"] fail the ordered
            // comparison, so new metadata is built from ["b","a"].
            if (!(variable instanceof CategoricalVariable) || !(vmap instanceof CategoricalValueMap)
                    || !Arrays.equals(((CategoricalValueMap) vmap).getOriginalValues(), values)) {
                throw new IllegalStateException(name);
            }
        } catch (Exception e) {
            ValueMap vmap = new CategoricalValueMap(values);
            ret = new VariableMetaData(name, vmap);
        }
        return ret;
    }

    protected Dataset buildDataset(PythonPrepResult res, Dataset data) {
        // The sample count comes from the first returned column, so a reply with no columns fails
        // with an index exception here.
        DoubleDatasetBuilder builder = new DoubleDatasetBuilder(res.data[0].length, res.names.length);
        for (int i = 0; i < res.data.length; i++) {
            builder.setVariable(i, res.data[i]);
            VariableMetaData vmeta;
            // A name missing from vmaps is treated as continuous even if the input variable with
            // that name was categorical.
            if (!res.vmaps.containsKey(res.names[i])) {
                vmeta = loadMetaOrCont(res.names[i], data);
                builder.setVariableType(i, VariableType.CONTINUOUS);
            } else {
                vmeta = loadMetaOrCat(res.names[i], data, res.vmaps.get(res.names[i]));
                // Metadata with two or fewer values gives BINARY, and three or more gives
                // CATEGORICAL.
                builder.setVariableType(i, vmeta.getNumValues() > 2 ? VariableType.CATEGORICAL : VariableType.BINARY);
            }
            builder.setVariableMetaData(i, vmeta);
        }
        // The script returns only variable columns, so meta variables and per-sample metadata are
        // copied from the input.
        builder.setMetaVariables(data.getMetaVariables());
        return builder.setSampleMetaDatas(data.getSampleMetaData()).build();
    }

    @Override
    public Dataset preprocess(Dataset data) {
        double[][] alldata = data.getTransposedDataCopy();
        String[] names = Arrays.stream(data.asVariables()).map(Variable::getName).toArray(String[]::new);
        ProcessPythonEngine python = new ProcessPythonEngine();
        try {
            PythonPreprocessorTransformArgs args = PythonPreprocessorTransformArgs.withBytes(alldata, names, this.pythonInstance);
            String json;
            try {
                json = python.evalPath(this.pthToScript, Json.writeAsStringOrThrow(args), 1);
            } finally {
                args.cleanUp();
            }
            if (json == null) {
                throw new IllegalStateException("Null prep transform response");
            }

            PythonPrepResult res = Json.readOrThrow(json, PythonPrepResult.class);
            return buildDataset(res, data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Null prep transform response");
        }
    }

    @Override
    public Dataset postprocess(Dataset data) {
        // Postprocessing reruns the same Python transform on the data.
        return preprocess(data);
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

}
