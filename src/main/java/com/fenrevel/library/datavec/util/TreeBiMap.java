package com.fenrevel.library.datavec.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * An extension of {@link BiMap} whose data is backed by {@link TreeMap}s. Its inverse also uses a {@link TreeMap}
 * implementation.
 */
public final class TreeBiMap<T1, T2> extends BiMap<T1, T2> {

    /**
     * Fixed so serialized instances stay readable; changing it breaks deserializing earlier data.
     */
    private static final long serialVersionUID = -5097691339431467854L;

    public TreeBiMap() {
        super(new TreeMap<>(), new TreeMap<>());
    }

    private TreeBiMap(final Map<T1, T2> map, final Map<T2, T1> invmap) {
        super(map, invmap);
    }

    /**
     * Builds a TreeBiMap on this one's two maps with their roles swapped, so the inverse is also
     * tree-backed.
     */
    @Override
    public BiMap<T2, T1> inverse() {
        return new TreeBiMap<>(invmap, map);
    }
}
