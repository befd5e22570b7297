/*
 * Holds a table column-wise: each feature name maps to an array of cell strings, with one cell per
 * sample in the order of the sample header list. The CSV loaders read every row first, then
 * transpose the rows into per-feature columns before constructing. toRowMap rebuilds the data
 * row-wise by reading one position across all columns for each sample. generateAnnotations
 * produces fresh per-feature metadata, recomputing statistics from the current columns.
 */
package com.fenrevel.library.jaddatamaker.dataarray;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.VariableType;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.util.DataArrayUtils;
import com.fenrevel.library.jaddatamaker.annotations.DataAnnotations;
import com.fenrevel.library.jaddatamaker.builder.RowDataMapBuilder;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stores data variable-wise.
 * Consistency is validated at construction time and not operation-time.
 * ColumnDataMap can generate DataAnnotations, including per-feature statistics, via generateAnnotations.
 */
public final class ColumnDataMap {
    /**
     * Keyed by feature name; each array is indexed by sample position, matching sampleHeaders.
     */
    private final HashMap<String, String[]> data;
    private final List<String> sampleHeaders;
    /**
     * Gives the column order used by getRowData and toRowMap, since a HashMap carries no order of
     * its own.
     */
    private final List<String> featureHeaders;
    private final String identifier;

    public ColumnDataMap(HashMap<String, String[]> data,
                         List<String> sampleHeaders,
                         List<String> featureHeaders,
                         String identifier) {
        // Validation runs before any field is assigned, so a failing check throws and no instance
        // is produced.
        validateConstruction(data, sampleHeaders, featureHeaders, identifier);
        this.data = data;
        this.sampleHeaders = sampleHeaders;
        this.featureHeaders = featureHeaders;
        this.identifier = identifier;
    }

    private static void validateConstruction(HashMap<String, String[]> data,
                                                   List<String> sampleHeaders,
                                                   List<String> featureHeaders,
                                                   String identifier) {
        // The identifier must be exactly this string, and that string may not also appear as a
        // sample or feature name.
        if (!identifier.equals("gr.solnomex-1")) {
            throw new IllegalArgumentException("Invalid magic header: " + identifier);
        }
        if (sampleHeaders.contains(identifier)) {
            throw new IllegalArgumentException("Invalid sample headers: " + sampleHeaders);
        }
        if (featureHeaders.contains(identifier)) {
            throw new IllegalArgumentException("Invalid feature headers: " + featureHeaders);
        }
        // Compares as sets, so the order of entries in featureHeaders does not affect this check.
        if (!data.keySet().equals(new HashSet<>(featureHeaders))) {
            throw new IllegalArgumentException("Data map/sample names mismatch: " + data.keySet() + " vs " + featureHeaders);
        }
        // Every column needs exactly one cell per sample; for example, 3 sample names require
        // arrays of length 3.
        for(String[] column: data.values()) {
            if (column.length != sampleHeaders.size()) {
                throw new IllegalArgumentException("Data map/row count mismatch");
            }
        }
    }

    /**
     * Mutates this instance in place; callers must pass one value per sample, because the
     * constructor's checks do not run again.
     */
    public void appendFeatureMut(String name, String[] values) {
        if (data.containsKey(name)) {
            throw new IllegalArgumentException("Feature " + name + " already contained in dataset");
        }
        featureHeaders.add(name);
        data.put(name, values);
    }

    /**
     * The string is treated as a filesystem path.
     */
    public static ColumnDataMap loadFromCSV(String file) throws IOException {
        return loadFromCSV(DataSource.readingFromPath(Paths.get(file)));
    }

    public static ColumnDataMap loadFromCSV(DataSource source) throws IOException {
        // try-with-resources closes the reader even when parsing throws.
        try (CsvReader reader = CsvReader.from(source)){
            return loadFromCSV(reader);
        }
    }

    /**
     * The header line's tail supplies the feature names, and each later line contributes its head
     * as a sample name and its tail as that sample's cells.
     */
    public static ColumnDataMap loadFromCSV(CsvReader reader) throws IOException {
        ArrayList<String> samples = new ArrayList<>();
        CsvLine headers = reader.readLine();
        List<String> features = headers.tail();
        ArrayList<List<String>> rows = new ArrayList<>();
        CsvLine line;
        while ((line = reader.readLine()) != null) {
            samples.add(line.head());
            rows.add(line.tail());
        }

        // Transposes rows into columns: with features a and b and rows [1,2] and [3,4], the result
        // is a -> [1,3] and b -> [2,4].
        int colCount = features.size();
        int rowCount = rows.size();
        // LinkedHashMap keeps the file's column order when the map is iterated.
        LinkedHashMap<String, String[]> data = new LinkedHashMap<>();

        for(int col = 0; col < colCount; col++) {
            String[] column = new String[rowCount];
            for(int row = 0; row < rowCount; row++) {
                // A row shorter than the header makes List.get throw IndexOutOfBoundsException.
                column[row] = rows.get(row).get(col);
            }
            data.put(features.get(col), column);
        }
        return new ColumnDataMap(data, samples, features, "gr.solnomex-1");
    }

    public static ColumnDataMap loadFromCSV(String file, String[] selectedFeatures) throws IOException {
        try (CsvReader reader = CsvReader.from(DataSource.readingFromPath(Paths.get(file)))){
            return loadFromCSV(reader, selectedFeatures);
        }
    }

    /**
     * Unlike the other reader overload, indices come from the full header line, including its
     * first cell, and each data line is indexed the same way.
     */
    public static ColumnDataMap loadFromCSV(CsvReader reader, String[] selectedFeatures) throws IOException {
        ArrayList<String> samples = new ArrayList<>();
        CsvLine headers = reader.readLine();
        List<String> headersList = headers.list();
        // Output columns follow the order of selectedFeatures, not the order in the file.
        int[] mapInd = mapToIndices(headersList, selectedFeatures);
        List<String> retainFeatures = Arrays.stream(mapInd).mapToObj(headersList::get).collect(Collectors.toList());
        ArrayList<List<String>> rows = new ArrayList<>();
        CsvLine line;
        while ((line = reader.readLine()) != null) {
            samples.add(line.head());
            List<String> lineTokens = line.list();
            List<String> retainFeats = Arrays.stream(mapInd).mapToObj(lineTokens::get).collect(Collectors.toList());
            rows.add(retainFeats);
        }

        int colCount = retainFeatures.size();
        int rowCount = rows.size();
        LinkedHashMap<String, String[]> col_map = new LinkedHashMap<>();

        for(int col = 0; col < colCount; col++) {
            String[] column = new String[rowCount];
            for(int row = 0; row < rowCount; row++) {
                column[row] = rows.get(row).get(col);
            }
            col_map.put(retainFeatures.get(col), column);
        }
        return new ColumnDataMap(col_map, samples, retainFeatures, "gr.solnomex-1");
    }

    /**
     * Runs one linear indexOf per requested feature; when header names repeat, the first match
     * wins.
     */
    private static int[] mapToIndices(List<String> headers, String[] features) {
        int[] ind = new int[features.length];
        for (int i = 0; i < ind.length; i++) {
            int pos = headers.indexOf(features[i]);
            if (pos == -1) {
                throw new IllegalArgumentException("DataArray does not contain feature " + features[i]);
            }
            ind[i] = pos;
        }
        return ind;
    }

    public String[] getColumn(String feature) {
        return data.get(feature);
    }
    
    /**
     * Reads one sample's cell from each column in featureHeaders order; for example, position 1
     * with a -> [1,3] and b -> [2,4] gives [3,4].
     */
    private String[] getRowData(int position) {
        String[] ret = new String[this.featureHeaders.size()];
        
        for (int i = 0; i < this.featureHeaders.size(); i++) {
        	ret[i] = this.data.get(this.featureHeaders.get(i))[position];
        }
    	return ret;
    }

    /**
     * addVariableHeaders copies the feature names into the builder's own list, and the builder
     * supplies the same identifier string that ColumnDataMap requires.
     */
    public RowDataMap toRowMap() {
        RowDataMapBuilder builder = new RowDataMapBuilder();
        builder.addVariableHeaders(this.featureHeaders);
        int n = this.sampleHeaders.size();
        for(int i = 0; i < n; i++) {
            String sample = this.sampleHeaders.get(i);
            builder.addSample(sample, this.getRowData(i));
        }
        return builder.build();
    }

    /**
     * For a feature present in annot, keeps its category, type and origin and recomputes
     * statistics from the current column, but only when the type is a FeatureType; otherwise the
     * stats are null. A feature unknown to annot gets metadata inferred from its values.
     */
    public DataAnnotations generateAnnotations(DatasetAnnotations annot) {
       HashMap<String, FeatureMeta> newMetas = new HashMap<>();
       for(String featureName: featureHeaders) {
          if (annot.containsFeature(featureName)) {
            FeatureMeta meta = annot.getFeatureMeta(featureName);
            VariableType type = meta.getType();
            DataStats stats = type instanceof FeatureType ?
                    DataArrayUtils.computeStatistics((FeatureType) meta.getType(), data.get(featureName))
                    : null;
            newMetas.put(featureName, new FeatureMeta(featureName, meta.getCategory(), meta.getType(), stats, meta.getOrigin()));
          } else {
              String[] v = data.get(featureName);
              FeatureMeta meta = FeatureMeta.fromValues(featureName, v);
              newMetas.put(featureName, meta);
          }
       }
       // The header lists are copied, so later changes to this map's lists do not reach the
       // annotations.
       return new DataAnnotations(new ArrayList<>(featureHeaders), new ArrayList<>(sampleHeaders), newMetas);
    }

    /**
     * Returns the live map, so changes made through it skip the construction checks.
     */
    public HashMap<String, String[]> data() {
        return this.data;
    }

    public List<String> sampleHeaders() {
        return this.sampleHeaders;
    }

    public List<String> featureHeaders() {
        return this.featureHeaders;
    }

    public String identifier() {
        return this.identifier;
    }
}
