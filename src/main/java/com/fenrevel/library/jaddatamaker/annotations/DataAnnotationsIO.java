/*
 * Builds DataAnnotations from CSV input or a JSON string, and writes them as JSON to a DataSink.
 * The CSV builders cover three cases: a row-wise file read fully into memory, a large file
 * traversed lazily one column at a time, and a columnar layout with one feature per line. Each
 * builder computes a FeatureMeta from every column's values, then rejects blank or duplicate
 * sample and feature names before constructing the annotations.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.exceptions.InvalidInputException;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.jaddatamaker.dataarray.ColumnDataMap;
import com.fenrevel.library.jaddatamaker.dataarray.LazyLoadColumnDataMap;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DataAnnotationsIO {

    /**
     * Only static helpers, so no instances are created.
     */
    private DataAnnotationsIO() {}

    public static void writeToFile(DataAnnotations annotations, DataSink dst) throws IOException {
        // try-with-resources closes the writer even when serialization throws.
        try(BufferedWriter writer = dst.newBufferedWriter()) {
            Json.write(writer, annotations);
        }
    }

    public static DataAnnotations fromJsonString(String jsons) throws IOException {
        return Json.read(jsons, DataAnnotations.class);
    }

    public static DataAnnotations createFromCSV(String inputFile, String delimiter) throws IOException,
            InvalidInputException {
        try (CsvReader reader = CsvReader.from(DataSource.readingFromPath(Paths.get(inputFile)), delimiter)) {
            return createFromCSV(reader);
        }
    }

    public static DataAnnotations createFromCSV(CsvReader reader) throws InvalidInputException, IOException {
        // Loads the whole table into memory; metas are keyed by column header. Names are checked
        // only after every column's statistics are computed.
        ColumnDataMap data = ColumnDataMap.loadFromCSV(reader);
        List<String> featureHeaders = data.featureHeaders();
        List<String> sampleHeaders = data.sampleHeaders();
        HashMap<String, String[]> vals = data.data();
        HashMap<String, FeatureMeta> metas = new HashMap<>();
        vals.forEach((k, v) -> metas.put(k, FeatureMeta.fromValues(k, v)));
        checkNames(sampleHeaders, "Sample");
        checkNames(featureHeaders, "Feature");
        return new DataAnnotations(featureHeaders, sampleHeaders, metas);
    }

    public static DataAnnotations createFromBigCSV(DataSource dataPath) throws IOException, InvalidInputException {
        LazyLoadColumnDataMap data = LazyLoadColumnDataMap.from(dataPath);
        List<String> featureHeaders = data.featureHeaders();
        List<String> sampleHeaders = data.sampleHeaders();

        HashMap<String, FeatureMeta> metas = new HashMap<>();
        // Reads and summarizes one column at a time instead of holding the full table.
        data.traverseAll().forEach(fd -> metas.put(fd.header(),
                FeatureMeta.fromValues(fd.header(), fd.values())));
        checkNames(sampleHeaders, "Sample");
        checkNames(featureHeaders, "Feature");
        return new DataAnnotations(featureHeaders, sampleHeaders, metas);
    }

    public static DataAnnotations createFromColumnarCSV(CsvReader reader) throws InvalidInputException, IOException {
        ArrayList<String> featureHeaders = new ArrayList<>();
        // In the first line, the cell before the sample names is ignored. Each later line holds a
        // feature name followed by its values across samples. For example, a header id,s1,s2
        // followed by age,30,41 gives samples [s1, s2] and feature age with values [30, 41].
        CsvLine first = reader.readLine();
        if(first == null) {
            throw new InvalidInputException("data contains no header line");
        }
        List<String> sampleHeaders = first.tail();
        HashMap<String, FeatureMeta> metas = new HashMap<>();
        CsvLine line;
        while((line = reader.readLine()) != null) {
            String featureName = line.head();
            featureHeaders.add(featureName);
            // A repeated feature line overwrites the earlier meta, but checkNames then rejects the
            // duplicate name.
            metas.put(featureName, FeatureMeta.fromValues(featureName, line.tailArray()));
        }
        checkNames(sampleHeaders, "Sample");
        checkNames(featureHeaders, "Feature");
        return new DataAnnotations(featureHeaders, sampleHeaders, metas);
    }

    private static void checkNames(List<String> names, String type) throws InvalidInputException {

        HashSet<String> set = new HashSet<>();
        for(String name : names) {
            // isBlank already covers empty names, so blank and empty names both throw here.
            if(name.isBlank() || name.isEmpty()) {
                throw new InvalidInputException("data contains null " + type + " names");
            }
            // add returns false on a second occurrence, so the message reports the first
            // duplicated name found in list order.
            if(! set.add(name)) {
                throw new InvalidInputException(type + " name: " + name + " is contained twice");
            }
        }
    }

}
