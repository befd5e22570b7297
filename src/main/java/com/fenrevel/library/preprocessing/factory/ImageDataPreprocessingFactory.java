/*
 * Holds a pre-trained network name and a layer name and turns them into an ImageDataPreprocessor
 * when asked to prepare an image dataset. The two strings are Jackson properties, read back
 * through the annotated constructor. The getters are excluded from JSON handling, so the annotated
 * fields and the constructor are the only mapping. Equality and hashing use both strings, so two
 * factories with the same network and layer are interchangeable.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.ImageDataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.preprocessing.ImageDataPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.Objects;

public class ImageDataPreprocessingFactory extends PreprocessorFactory {

    private static final int VERSION = 1;

    @JsonProperty("model")
    private final String model;
    @JsonProperty("layer")
    private final String layer;

    @JsonCreator
    public ImageDataPreprocessingFactory(@JsonProperty("model") String model, @JsonProperty("layer") String layer) {
        this.model = model;
        this.layer = layer;
    }

    @JsonIgnore
    public String getModel() {
        return this.model;
    }

    @JsonIgnore
    public String getLayer() {
        return this.layer;
    }

    @Override
    public Preprocessor create(Dataset dataset, Outcome outcome) {
        if (dataset instanceof ImageDataset imageDataset) {
            return new ImageDataPreprocessor(model, layer);
        }

        throw new UnsupportedOperationException("Image preprocessing can be only applied to Images");
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(PrepId.IMAGE_PREPROCESSING, ConfParams.builder()
                .add("type", "Image Preprocessing")
                .build(),
                "Image Preprocessing", null, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ImageDataPreprocessingFactory that = (ImageDataPreprocessingFactory) obj;
        return model.equals(that.model) && layer.equals(that.layer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(model, layer);
    }

    @Override
    public String toString() {
        return "Image Preprocessing using the " + this.layer + " layer of the " + this.model + " pre-trained network";
    }

    @Override
    public int version() {
        return VERSION;
    }
}
