package com.fenrevel.library.datavec.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * Keeps the collection's iteration order.
     */
    public static int[] toIntArray(Collection<Integer> c) {
        return ArrayUtils.intCollectionToArray(c);
    }

    /**
     * Equal neighbours count as sorted; an empty array is sorted.
     */
    public static boolean isSortedAscending(double[] values) {
        for (int i = 1; i < values.length; i++) {
            if (values[i - 1] > values[i]) {
                return false;
            }
        }
        return true;
    }
}
