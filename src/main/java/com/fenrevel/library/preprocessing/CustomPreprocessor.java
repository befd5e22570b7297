/*
 * Replaces the input with a stored dataset chosen by the input's sample names. The names are
 * joined with commas into a key. A map read from a Java-serialized file under basePth turns that
 * key into an integer, and appending the integer to basePth gives the dataset file to load. The
 * map is read once on first use and then cached. The last loaded dataset and its path are also
 * cached, so repeated calls with the same key skip reloading. Load failures propagate from
 * preprocess, while postprocess falls back to returning the input.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class CustomPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 1834523105210100111L;
    @JsonProperty("basePth")
    private final String basePth;
    @JsonProperty("mapToStorage")
    private Map<String, Integer> mapToStorage;

    /**
     * These two fields are transient, so after Java deserialization both are null and the next
     * call reloads from disk.
     */
    private transient Dataset curDataset = null;
    private transient String curDatasetPth = null;


    @JsonCreator
    public CustomPreprocessor(@JsonProperty("basePth") String base_pth) {
        this.basePth = base_pth;
        this.mapToStorage = null;
    }

    private Map<String, Integer> loadMap() {
        if (mapToStorage == null) {
            try (FileInputStream fis = new FileInputStream(basePth + "mapToStorage")) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                mapToStorage = (Map<String, Integer>) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Dataset not found or could not be loaded.");
            }
        }
        return mapToStorage;
    }

    @JsonIgnore
    private Dataset loadDataset(String key) {
        // The path is plain string concatenation, so the file name is joined directly onto
        // whatever basePth ends with. A key missing from the map makes get return null, and the
        // resulting path ends in "null".
        String pth = basePth + loadMap().get(key);
        if (!pth.equals(curDatasetPth)) {
            try {
                curDataset = Dataset.fromFile(pth);
                curDatasetPth = pth;
            } catch (ClassNotFoundException | IOException e) {
                throw new RuntimeException("Dataset not found or could not be loaded.");
            }
        }
        return curDataset;
    }

    @JsonIgnore
    private String computeKey(Dataset data) {
        // For example, samples s1, s2 and s3 give the key "s1,s2,s3". Order matters, so the same
        // samples in another order give a different key.
        return IntStream.range(0, data.getNumSamples())
                .mapToObj(data::getSampleName)
                .collect(Collectors.joining(","));
    }

    @Override
    public Dataset preprocess(Dataset data) {
        return loadDataset(computeKey(data));
    }

    @Override
    public Dataset postprocess(Dataset data) {
        try {
            return loadDataset(computeKey(data));
        } catch (RuntimeException e) {
            return data;
        }
    }


    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

    @Override
    public double reverse(String variable, double value) {
        throw new UnsupportedOperationException("Can not use reverse function on Custom Preprocessor");
    }
}
