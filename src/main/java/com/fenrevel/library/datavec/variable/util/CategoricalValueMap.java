/*
 * Maps between category strings and double codes through a bidirectional map, so each category can
 * be stored as a number and turned back into its label. The counting constructors gather strings,
 * sort them, and give each distinct string the next code starting at 0.0, so codes follow String
 * natural order. The last constructor instead takes explicit name and code pairs. mapValue works
 * in both directions, and getNumValues is the number of entries. BINARY_DOUBLE and BINARY_INT are
 * shared two-entry maps for 0 and 1.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.library.datavec.util.BiMap;
import com.fenrevel.library.datavec.util.HashBiMap;
import com.fenrevel.library.datavec.vector.VectorData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class CategoricalValueMap extends ValueMap {

    private static final long serialVersionUID = -476518831431683901L;

    public static final CategoricalValueMap BINARY_DOUBLE = new CategoricalValueMap(BiMap.fromMap(Map.of(0.0, "0.0", 1.0, "1.0")));
    /**
     * Same codes 0.0 and 1.0 as BINARY_DOUBLE, but labelled "0" and "1" instead of "0.0" and
     * "1.0".
     */
    public static final CategoricalValueMap BINARY_INT = new CategoricalValueMap(BiMap.fromMap(Map.of(0.0, "0", 1.0, "1")));

    @JsonProperty("map")
    private final BiMap<Double, String> map;

    @JsonCreator
    public CategoricalValueMap(@JsonProperty("map") BiMap<Double, String> map) {
        this.map = map;
    }

    /**
     * Example: {"b","a","b"} sorts to a,b,b, giving a→0.0 and b→1.0. Sorting a copy leaves the
     * caller's array in its order.
     */
    public CategoricalValueMap(String[] values) {
        HashBiMap<String, Double> invmap = new HashBiMap<>();
        double ctr = 0;
        String[] sortedvalues = Arrays.copyOf(values, values.length);
        Arrays.sort(sortedvalues);
        for (String value : sortedvalues) {
            if (!invmap.containsKey(value)) {
                invmap.put(value, ctr);
                ctr++;
            }
        }
        // Codes are assigned while keyed by string so containsKey can skip repeats. The inverse
        // gives the code-to-label direction the field stores.
        this.map = invmap.inverse();
    }

    /**
     * Labels come from turning the vector's numeric data into strings with dm; they then get codes
     * as in the array constructor.
     */
    public CategoricalValueMap(VectorData vd, ValueMap dm) {
        HashBiMap<String, Double> invmap = new HashBiMap<>();
        String[] values = dm.mapValues(vd.getDataCopy());
        double ctr = 0;
        String[] sortedvalues = Arrays.copyOf(values, values.length);
        Arrays.sort(sortedvalues);
        for (String value : sortedvalues) {
            if (!invmap.containsKey(value)) {
                invmap.put(value, ctr);
                ctr++;
            }
        }
        this.map = invmap.inverse();
    }

    /**
     * Reads column i of each row. For example, rows {"x","q"} and {"y","p"} with i=1 give p→0.0
     * and q→1.0.
     */
    public CategoricalValueMap(int i, String[][] values) {
        HashBiMap<String, Double> invmap = new HashBiMap<>();
        double ctr = 0;
        String[] sortedvalues = new String[values.length];
        for (int j = 0; j < sortedvalues.length; j++) {
            sortedvalues[j] = values[j][i];
        }
        Arrays.sort(sortedvalues);
        for (String value : sortedvalues) {
            if (!invmap.containsKey(value)) {
                invmap.put(value, ctr);
                ctr++;
            }
        }
        this.map = invmap.inverse();
    }

    public CategoricalValueMap(int i, List<String[]> values) {
        HashBiMap<String, Double> invmap = new HashBiMap<>();
        double ctr = 0;
        String[] sortedvalues = new String[values.size()];
        for (int j = 0; j < sortedvalues.length; j++) {
            sortedvalues[j] = values.get(j)[i];
        }
        Arrays.sort(sortedvalues);
        for (String value : sortedvalues) {
            // Unlike the other counting constructors, strings that NumericalUtils.isNaN accepts
            // get no code, so mapValue(String) later returns NaN for them.
            if (!invmap.containsKey(value) && !NumericalUtils.isNaN(value)) {
                invmap.put(value, ctr);
                ctr++;
            }
        }
        this.map = invmap.inverse();
    }

    /**
     * Takes codes from the caller instead of counting. value needs at least name.length entries,
     * or the indexing throws.
     */
    public CategoricalValueMap(String[] name, double[] value) {
        HashBiMap<String, Double> invmap = new HashBiMap<>();
        for (int i = 0; i < name.length; i++) {
            invmap.put(name[i], value[i]);
        }
        this.map = invmap.inverse();
    }

    @Override
    public String mapValue(double value) {
        // Looks up the label for a code; the double is boxed and matched by Double equality, so
        // 1.0 matches but 1.0000001 does not.
        return map.get(value);
    }

    @JsonIgnore
    public String[] getOriginalValues() {
        return map.values().toArray(String[]::new);
    }

    @Override
    public double mapValue(String value) {
        Double res;
        // Labels with no code give NaN, which DummyVarsVariableTransformer rejects as a missing
        // value.
        return (res = this.map.inverseGet(value)) == null ? Double.NaN : res;
    }

    @Override
    public int getNumValues() {
        return this.map.size();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.map);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CategoricalValueMap other = (CategoricalValueMap) obj;
        return Objects.equals(this.map, other.map);
    }

    /**
     * Lists each label with its code in the map's value order, for example {a:0.0,b:1.0,}, keeping
     * the trailing comma.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder("{");
        for (String key : this.map.values()) {
            sb.append(key).append(":").append(this.map.inverseGet(key)).append(",");
        }
        return sb.append("}").toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + map;
    }
}
