package com.fenrevel.library.jaddatamaker.util;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;

public final class Permutation {
private final int[] newIndices; // newIndices[i] \in [0..newLength-1] is the new index of index i, or -1 if it has none
private final int oldLength;
private final int newLength;


/**
 * Creates the permutation p such that
 * for every index i,
 * original.get(i) == target.get(p(i)) if p(i) >= 0
 * or
 * original.get(i) has no valid target element if p(i) < 0 (which happens iff original.get(i) is not in target)
 * and target elements' indexes not in image(p) have no original element
 * <p>
 * the result's apply method expects arrays of size {@code original.size()}
 * and produces arrays of size {@code target.size()}
 * <p>
 * Elements of target must be pairwise different
 */
public static <T> Permutation toGetFromTo(List<T> original, List<T> target) {
    int m = original.size();
    int n = target.size();
    HashMap<T, Integer> map = new HashMap<>(n);
    for (int i = 0; i < n; i++) {
        // put returns the previous mapping, so a repeated target element is caught here.
        if (map.put(target.get(i), i) != null) {
            throw new IllegalArgumentException("reference list must contain unique elements");
        }
    }
    int newIndices[] = new int[m];
    // Example: original [a, b, c], target [c, a] gives newIndices [1, -1, 0]. Duplicates in
    // original map to the same target index.
    for (int j = 0; j < m; j++) {
        Integer newIndex = map.get(original.get(j));
        if (newIndex == null) {
            newIndices[j] = -1;
        } else {
            newIndices[j] = newIndex;
        }
    }
    return new Permutation(newIndices, m, n);
}


/**
 * create a permutation which maps arrays of length oldLength to arrays of length newLength.
 *
 * @param newIndices : int[oldLength], each entry is an index in [0..newLength-1] or -1.
 */
private Permutation(int[] newIndices, int oldLength, int newLength) {
    this.newIndices = newIndices;
    this.newLength = newLength;
    this.oldLength = oldLength;
}


/**
 * apply the permutation to the given array
 *
 * @param array to which permutation should be applied
 * @param <T>   array type
 * @return a new array possibly not of the same length
 */
public <T> T[] applyTo(T[] array) {
    if (array.length != oldLength) {
        throw new IllegalArgumentException("This permutation applies to arrays of length " + oldLength + " only");
    }
    @SuppressWarnings("unchecked")
    T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), newLength);
    // Target positions that no original maps to stay null. When several originals share one target
    // index, the last one wins.
    for (int i = 0; i < oldLength; i++) {
        if (0 <= newIndices[i]) {
            result[newIndices[i]] = array[i];
        }
    }
    return result;
}
}
