/*
 * Delegates prediction to an external Python script, sending the transformed samples as a matrix
 * along with the stored model bytes through a Python engine. Each call writes the bytes to a
 * temporary file and passes its path, the data, the model type and the task type as a JSON
 * command, then deletes the file. The reply's "data" field is read as per-class score rows, as one
 * value per row, or as survival values, depending on modelType. predict(Dataset) without an engine
 * starts a process-based one, while single-sample scoring without an engine is refused.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.prediction.SurvivalPrediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.ExternalCommand;
import com.fenrevel.library.external.ProcessPythonEngine;
import com.fenrevel.library.external.PythonEngine;

import gr.solnomex.lib.models.python.enums.ModelType;
import gr.solnomex.lib.models.python.enums.TaskType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * A model whose predictions are computed by a Python script, run through a python engine.
 */
public class PythonModel extends Model {

    @JsonProperty("modelType")
    private final ModelType modelType;
    /**
     * Serialized Python model object, which reaches the script only through a temporary file.
     */
    @JsonProperty("pythonInstance")
    private final byte[] pythonInstance;
    /**
     * Script path that the engine evaluates for every batch.
     */
    @JsonProperty("pthToScript")
    private final String pthToScript;

    @JsonCreator
    public PythonModel(@JsonProperty("pythonInstance") byte[] pythonInstance,
                       @JsonProperty("transformer") VariableTransformer transformer,
                       @JsonProperty("modelType") ModelType modelType,
                       @JsonProperty("pthToScript") String pthToScript) {
        super(transformer);
        this.modelType = modelType;
        this.pythonInstance = pythonInstance;
        this.pthToScript = pthToScript;
    }

    /**
     * Equality uses only the model type and the instance bytes, ignoring the script path and
     * transformer, and hashCode uses the same two fields so equal models hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PythonModel that = (PythonModel) o;
        return modelType == that.modelType
                && Arrays.equals(pythonInstance, that.pythonInstance);
    }

    @Override
    public int hashCode() {
        return 3 * Arrays.hashCode(pythonInstance) + 5 * modelType.value().hashCode();
    }

    /**
     * JSON command sent to the script under the name MODEL_PREDICT, where each field's property
     * name is the key the script reads.
     */
    private static class PythonModelPredictArgs extends ExternalCommand {
        @JsonProperty("dataset")
        private final double[][] dataset;

        @JsonProperty("model_type")
        private final String modelType;
        @JsonProperty("task_type")
        private final String taskType;
        @JsonProperty("bytesPth")
        private final String bytesPth;

        public PythonModelPredictArgs(final String bytesPth, final double[][] dataset,
                                      final String modelType) {
            super("MODEL_PREDICT");
            this.dataset = dataset;
            this.modelType = modelType;
            this.taskType = TaskType.PREDICT.value();
            this.bytesPth = bytesPth;
        }

        /**
         * Deletes the temporary bytes file that withBytes wrote.
         */
        public void cleanUp() {
            new File(bytesPth).delete();
        }

        public static PythonModelPredictArgs withBytes(final double [][]dataset, final String modelType, final byte []bytes) throws IOException {
            // A random UUID name keeps concurrent calls from sharing a file, and the relative path
            // places the file in the current working directory.
            final File outputFile = new File("tmp-" + UUID.randomUUID().toString());
            // The stream is closed before the path is returned, so the bytes are fully written by
            // the time the script opens the file.
            try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                outputStream.write(bytes);
            }
            return new PythonModelPredictArgs(outputFile.toString(), dataset, modelType);
        }
    }

    /**
     * Reply shapes: classifiers return one score row per sample, while regressors and survival
     * models return one number per sample.
     */
    private static record PredictCategoricalResult(@JsonProperty("data") double[][] data) {
        @JsonProperty("data")
        public double[][] data() {
            return data;
        }
    }

    private static record PredictResult(@JsonProperty("data") double[] data) {
        @JsonProperty("data")
        public double[] data() {
            return data;
        }
    }

    @Override
    public Prediction[] predict(Dataset data) {
        // Builds a new process-based engine for this call and leaves the container's second
        // component null.
        return this.predict(data, new CrossLangEngineContainer(new ProcessPythonEngine(), null));
    }

    @Override
    public Prediction[] predict(Dataset data, CrossLangEngineContainer eng) {
         final Sample []samples = transformer.transform(data);
         final double [][]dataset = new double[samples.length][];
         for(int i = 0; i < samples.length; ++i) {
             // Each row is a copy of one transformed sample's values, in sample order, so reply
             // row i belongs to sample i.
             dataset[i] = samples[i].getDataCopy();
         }
         return this.predict(dataset, eng.python());
    }

    @Override
    public Prediction predict(Sample sample) {
        // Only batch calls that go through an engine are supported.
        throw new IllegalStateException("PythonModel Cannot make predictions using this method");
    }

    @Override
    public Prediction predict(Sample sample, CrossLangEngineContainer eng) {
        // Each call here sends a one-row batch, so scoring many samples this way costs one round
        // trip per sample.
        System.out.println("This method should not be used for Python Model, because it creates too much traffic in microservices!");
        final double [][]data = new double[1][];
        data[0] = sample.getDataCopy();
        return this.predict(data, eng.python())[0];
    }

    private Prediction[] predict(final double [][]dataset, final PythonEngine eng) {
         try {
             // The temp file is created before the script runs and is removed in the finally
             // block, even when evalPath throws.
             final PythonModelPredictArgs args = PythonModelPredictArgs.withBytes(dataset, modelType.value(), pythonInstance);
             final String json;
             try {
                 json = eng.evalPath(this.pthToScript, Json.writeAsStringOrThrow(args), 1);
             } finally {
                 args.cleanUp();
             }
             if (json == null) {
                 throw new IllegalStateException("Null predict response");
             }

             final Prediction []predictions;
             if (modelType.equals(ModelType.CLASSIFIER)) {
                 final PredictCategoricalResult resp = Json.readOrThrow(json, PredictCategoricalResult.class);
                 predictions = new CategoricalPrediction[resp.data.length];
                 for(int i = 0; i < predictions.length; ++i) {
                     // Each returned score row is passed through scaleProbabilities before it is
                     // wrapped.
                     predictions[i] = new CategoricalPrediction(DescriptiveStatisticsUtils.scaleProbabilities(resp.data[i], false));
                 }
             } else if (modelType.equals(ModelType.REGRESSOR)) {
                 final PredictResult resp = Json.readOrThrow(json, PredictResult.class);
                 predictions = new Prediction[resp.data.length];
                 for(int i = 0; i < predictions.length; ++i) {
                     predictions[i] = new Prediction(resp.data[i]);
                 }
             } else if (modelType.equals(ModelType.SURVIVAL)) {
                 final PredictResult resp = Json.readOrThrow(json, PredictResult.class);
                 predictions = new Prediction[resp.data.length];
                 for(int i = 0; i < predictions.length; ++i) {
                     predictions[i] = new SurvivalPrediction(resp.data[i]);
                 }
             } else {
                throw new IllegalStateException("Python model not implemented for modelType = " + modelType.value());
             }
             return predictions;
         } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Null predict response");
         }
    }
}
