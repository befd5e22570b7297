package com.fenrevel.library.jaddatamaker.builder;

import com.fenrevel.library.jaddatamaker.dataarray.RowDataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Minimal builder implementation creating RowDataMap instances.
 * Variable headers are added as a whole; samples are added one at a time together with their row values.
 */
public class RowDataMapBuilder {
    private final HashMap<String, String[]> data;
    private final ArrayList<String> sampleHeaders;
    public final List<String> variableHeaders;
    public final String identifier;

    public RowDataMapBuilder() {
        // This is the only identifier ColumnDataMap accepts when validating.
        this.identifier = "gr.solnomex-1";
        this.data = new HashMap<>();
        this.sampleHeaders = new ArrayList<>();
        this.variableHeaders = new ArrayList<>();
    }

    public void addVariableHeaders(List<String> headers) {
        this.variableHeaders.addAll(headers);
    }

    /**
     * A repeated sample name adds a second header but replaces the earlier row in the map.
     */
    public void addSample(String sname, String[] values) {
        this.sampleHeaders.add(sname);
        this.data.put(sname, values);
    }

    public RowDataMap build() {
        return new RowDataMap(data, sampleHeaders, variableHeaders, identifier);
    }
}
