/*
 * Turns an image dataset into numeric features by running a Python script, then merges the
 * returned features with the dataset's other data. The script receives the sample names, the image
 * paths, the model name and the layer name. Each public preprocess overload routes to the
 * four-argument version with the script path /python/image_load.py; they differ only in where the
 * Python engine comes from and which parallelism is passed. The container-taking construct
 * delegates to preprocess, while the one-argument construct throws. postprocess returns its input
 * unchanged. fromValue maps three network names to fixed model and layer pairs.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.ImageDataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.dataset.util.DatasetOps;
import com.fenrevel.library.datavec.dataset.util.ImageDatasetBuilder;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.ProcessPythonEngine;
import com.fenrevel.library.external.PythonEngine;

import java.nio.file.Path;
import java.util.Map;

public class ImageDataPreprocessor extends Preprocessor {

    @JsonProperty("model")
    private final String model;
    @JsonProperty("layer")
    private final String layer;

    @JsonCreator
    public ImageDataPreprocessor(@JsonProperty("model") String model, @JsonProperty("layer") String layer) {
        this.model = model;
        this.layer = layer;
    }

    /**
     * Request payload serialized to JSON for the script. The JsonProperty names are the keys the
     * script receives.
     */
    private record ImageLoadArgs(
            @JsonProperty("sampleNames") String[] sampleNames,
            @JsonProperty("imageMap") Map<String, String> imageMap,
            @JsonProperty("model") String model,
            @JsonProperty("layer") String layer
    ) {
    }

    /**
     * The script's JSON reply, read as a matrix under the data key and handed to
     * ImageDatasetBuilder together with the sample names.
     */
    private record ImageLoadResult(
            @JsonProperty("data") double[][] data
    ) {
    }

    @Override
    public Dataset preprocess(Dataset data) {
        // With no container, this overload creates a new ProcessPythonEngine on every call and
        // uses parallelism 1.
        return preprocess(data, new ProcessPythonEngine(), Path.of("/python/image_load.py"), 1);
    }

    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return preprocess(data, engCnt.python(), Path.of("/python/image_load.py"), 1);
    }

    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        return preprocess(data, engCnt.python(), Path.of("/python/image_load.py"), parallelism);
    }

    public Dataset preprocess(Dataset data, PythonEngine python, Path scriptPath, int parallelism) {
        if (data instanceof ImageDataset imageDataset) {
            String[] sampleNames = imageDataset.getSampleNames();
            try {
                // The Path is passed as a filesystem string, together with the JSON arguments and
                // the requested parallelism.
                String json = python.evalPath(scriptPath.toFile().toString(), Json.writeAsStringOrThrow(
                        new ImageLoadArgs(
                                sampleNames,
                                imageDataset.imagePathMap(),
                                this.model,
                                this.layer
                        )
                ), parallelism);
                if (json == null) {
                    throw new IllegalStateException("Null image response");
                }
                ImageLoadResult res = Json.readOrThrow(json, ImageLoadResult.class);
                // The same sample names that were sent to the script label the rows of the
                // transformed features, under the dataset's image name.
                SimpleColumnDataset imageDataTransformed = ImageDatasetBuilder
                        .build(sampleNames, res.data, ((ImageDataset) data).imageName());
                // The image features are merged with the dataset's non-image part, so the result
                // holds both.
                return DatasetOps.mergeVertical(imageDataset.dataset(), imageDataTransformed);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IllegalStateException("Null image response");
            }
        }
        // Reached only when data is not an ImageDataset.
        throw new IllegalArgumentException("Dataset does not contain images");
    }

    @Override
    public Dataset postprocess(Dataset data) {
        return data;
    }


    @Override
    protected Dataset construct(Dataset data) {
        throw new IllegalStateException("Cannot construct without crossLangContainer");
    }

    @Override
    public Dataset construct(Dataset data, CrossLangEngineContainer crossLang, int parallelism) {
        return preprocess(data, crossLang, parallelism);
    }

    public static ImageDataPreprocessor fromValue(String value) {
        ImageDataPreprocessor preprocessor;
        // Matching on the string is case-sensitive, and any name other than the three listed
        // throws.
        switch (value) {
            case "InceptionV3":
                preprocessor = new ImageDataPreprocessor("InceptionV3", "mixed10");
                break;
            case "VGG19":
                preprocessor = new ImageDataPreprocessor("VGG19", "block5_pool");
                break;
            case "DenseNet169":
                preprocessor = new ImageDataPreprocessor("DenseNet169", "relu");
                break;
            default:
                throw new IllegalArgumentException("Unknown network " + value);
        }
        return preprocessor;
    }
}
