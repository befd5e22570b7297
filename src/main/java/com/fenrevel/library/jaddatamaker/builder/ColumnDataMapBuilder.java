/*
 * Collects feature columns and sample names in mutable structures and passes them to a
 * ColumnDataMap, whose constructor performs every consistency check. No check on column length or
 * sample count runs before build. build hands over these same collections without copying, so
 * later addFeature or addSample calls also change the built map's contents.
 */
package com.fenrevel.library.jaddatamaker.builder;

import com.fenrevel.library.jaddatamaker.dataarray.ColumnDataMap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ColumnDataMapBuilder {
    public final HashMap<String, String[]> data;
    public final List<String> sampleHeaders;
    public final List<String> variableHeaders;
    public final String identifier;

    /**
     * Stores the given map and lists as they are, so they must be modifiable for addFeature and
     * addSample to work.
     */
    public ColumnDataMapBuilder(HashMap<String, String[]> data,
                                List<String> snames, List<String> fnames,
                                String identifier) {
        this.data = data;
        this.sampleHeaders = snames;
        this.variableHeaders = fnames;
        this.identifier = identifier;
    }

    public ColumnDataMapBuilder(String identifier) {
        this.identifier = identifier;
        this.data = new HashMap<>();
        this.sampleHeaders = new LinkedList<>();
        this.variableHeaders = new LinkedList<>();
    }

    public ColumnDataMapBuilder(String identifier, List<String> snames) {
        this.identifier = identifier;
        this.data = new HashMap<>();
        this.sampleHeaders = snames;
        this.variableHeaders = new LinkedList<>();
    }

    /**
     * The duplicate check runs before either structure changes, which keeps variableHeaders and
     * the map keys in step when the exception is thrown.
     */
    public void addFeature(String feature_name, String[] values) throws Exception {
        if (data.containsKey(feature_name)) {
            // TODO: an inconsistency error, or simply warn?
            throw new Exception("variable already contained");
        }
        variableHeaders.add(feature_name);
        data.put(feature_name, values);
    }

    public void addSample(String saple_name) {
        this.sampleHeaders.add(saple_name);
    }

    public ColumnDataMap build() {
        return new ColumnDataMap(data, sampleHeaders, variableHeaders, identifier);
    }
}
