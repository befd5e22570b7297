/*
 * Holds, for each VariableType, the set of feature column indices assigned that type. valueOf
 * builds a spec from type names through VariableType.variableTypeFor, union merges two specs per
 * type, newTypeFor looks up the type of one index, and allIndicesSorted flattens every index.
 */
package com.fenrevel.library.datavec.util;

import com.fenrevel.library.datavec.annotations.VariableType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public record FeatureTypesSpec(Map<VariableType, Set<Integer>> type2Indices) {

    public static FeatureTypesSpec empty() {
        return new FeatureTypesSpec(Map.of());
    }

    /**
     * Null input gives an empty spec; Map.copyOf makes the result unmodifiable and does not keep
     * the LinkedHashMap's insertion order.
     */
    public static FeatureTypesSpec valueOf(Map<String, int[]> types) {
        if (types == null) {return new FeatureTypesSpec(Map.of());}
        LinkedHashMap<VariableType, Set<Integer>> map = new LinkedHashMap<>(types.size());
        for (Map.Entry<String, int[]> e : types.entrySet()) {
            map.put(VariableType.variableTypeFor(e.getKey()),
                    Arrays.stream(e.getValue()).boxed().collect(Collectors.toSet()));
        }
        return new FeatureTypesSpec(Map.copyOf(map));
    }

    /**
     * Returns the first type whose set contains index, or null when no type lists it; if an index
     * is under several types, map iteration order decides which one is returned.
     */
    public VariableType newTypeFor(int index) {
        for (Map.Entry<VariableType, Set<Integer>> e : type2Indices.entrySet()) {
            if (e.getValue().contains(index)) {return e.getKey();}
        }
        return null;
    }

    /**
     * Indices listed under the same type in both specs are merged into one set.
     */
    public FeatureTypesSpec union(FeatureTypesSpec other) {
        if (other == null || other.isEmpty()) {return this;}
        if (isEmpty()) {return other;}
        LinkedHashMap<VariableType, Set<Integer>> map = new LinkedHashMap<>();
        copyInto(map);
        other.copyInto(map);
        return new FeatureTypesSpec(Map.copyOf(map));
    }

    /**
     * size() counts each type's set separately, so an index listed under two types appears twice
     * in the output.
     */
    public int[] allIndicesSorted() {
        int[] indices = new int[size()];
        int cnt = 0;
        for (var ft : type2Indices.keySet()) {
            for (var ind : type2Indices.get(ft)) {
                indices[cnt++] = ind;
            }
        }
        Arrays.sort(indices);
        return indices;
    }

    private void copyInto(Map<VariableType, Set<Integer>> map) {
        for (Map.Entry<VariableType, Set<Integer>> e : type2Indices.entrySet()) {
            map.computeIfAbsent(e.getKey(), x -> new LinkedHashSet<>()).addAll(e.getValue());
        }
    }

    public int size() {
        return type2Indices.values().stream().mapToInt(Set::size).sum();
    }

    public boolean isEmpty() {
        return type2Indices.values().stream().allMatch(Set::isEmpty);
    }
}
