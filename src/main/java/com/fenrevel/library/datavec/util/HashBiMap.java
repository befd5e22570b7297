/*
 * A BiMap backed by two HashMaps, one for each direction, created with the same capacity and
 * load-factor arguments; inverse() passes the same two maps to the private constructor in swapped
 * order.
 */
package com.fenrevel.library.datavec.util;

import java.util.HashMap;
import java.util.Map;

public final class HashBiMap<T1, T2> extends BiMap<T1, T2> {
    private static final long serialVersionUID = 1064187260199581692L;

    public HashBiMap() {
        super(new HashMap<>(), new HashMap<>());
    }

    public HashBiMap(final int initialCapacity) {
        super(new HashMap<>(initialCapacity), new HashMap<>(initialCapacity));
    }

    public HashBiMap(final int initialCapacity, final float loadFactor) {
        super(new HashMap<>(initialCapacity, loadFactor), new HashMap<>(initialCapacity, loadFactor));
    }

    private HashBiMap(final Map<T1, T2> map, final Map<T2, T1> invmap) {
        super(map, invmap);
    }

    @Override
    public BiMap<T2, T1> inverse() {
        return new HashBiMap<T2, T1>(invmap, map);
    }
}
