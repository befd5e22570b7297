package com.fenrevel.library.jaddatamaker.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ListCommon {
private static final Logger LOGGER = LoggerFactory.getLogger(ListCommon.class);

private ListCommon() {
    // prevent instantiation
}

/**
 * Returns a new list holding all of l1, then all of l2.
 */
public static <T> List<T> merge(final List<T> l1, final List<T> l2) {
    final ArrayList<T> merge = new ArrayList<>(l1.size() + l2.size());
    merge.addAll(l1);
    merge.addAll(l2);
    return merge;
}

/**
 * A null element throws NullPointerException on unboxing.
 */
public static int[] toIntArray(final List<Integer> list) {
    final int[] arr = new int[list.size()];
    for (int i = 0; i < arr.length; i++) {
        arr[i] = list.get(i);
    }
    return arr;
}

/**
 * Returns some element of arr absent from vals, or null if there is none. With several candidates,
 * which one comes back depends on HashSet iteration order.
 */
public static <T> T findNotContainedValue(final List<T> arr, final List<T> vals) {
    HashSet<T> valSet = new HashSet<>(vals);
    HashSet<T> arrSet = new HashSet<>(arr);
    for (T v : arrSet) {
        if (!valSet.contains(v)) {
            return v;
        }
    }
    return null;
}


/**
 * Splits `list` at random into two groups, the first containing round(perc * size) elements.
 * Both groups keep the original order.
 */
public static <T> ImmutablePair<List<T>, List<T>> randomSampleIndices(final List<T> list, final double perc,
                                                                      final BoundedRandomIntGenerator rng) {
    final int n = list.size();
    // Math.round rounds halves up: perc 0.25 with 10 elements selects 3. perc outside [0, 1] gives
    // an invalid count and throws IllegalArgumentException.
    final int[] group1Indices = selectAtRandom(rng, (int) Math.round(perc * n), n);
    final ArrayList<T> group1 = new ArrayList<>(group1Indices.length);
    final ArrayList<T> group2 = new ArrayList<>(n - group1Indices.length);

    // This single merge pass relies on group1Indices being sorted ascending.
    for (int i = 0, j = 0; i < n; i++) {
        if (j < group1Indices.length && i == group1Indices[j]) {
            group1.add(list.get(i));
            j++;
        } else {
            group2.add(list.get(i));
        }
    }
    return new ImmutablePair<>(group1, group2);
}

private static int[] selectAtRandom(BoundedRandomIntGenerator rng, int count, int n) {
    if (count < 0 || n < count) {
        throw new IllegalArgumentException("count must belong to [0..n]. Was: " + count + ", " + n);
    }
    // For count 0 or n no values are drawn, so rng is not advanced.
    if (count == 0) {
        return new int[0];
    }
    int[] all = new int[n];
    for (int i = 0; i < n; i++) {
        all[i] = i;
    }
    if (count == n) {
        return all;
    }
    int[] selected = new int[count];
    for (int i = 0; i < count; i++) {
        //the next is a uniformly chosen int from 0 to n-i-1
        int next = rng.nextInt(n - i);
        selected[i] = all[next];
        // replace the selected element with the one at position n-i-1, which is no longer drawable
        all[next] = all[n - i - 1];
    }
    // Sorted so that callers can walk it in step with the list.
    Arrays.sort(selected);
    return selected;
}

/**
 * Randomly permutes, in place, each run of consecutive elements of `list`
 * that are equal after applying `grouper` to them (as determined by {@link Object#equals(Object)}),
 * using the Durstenfeld shuffle. Elements never move out of their run.
 *
 * @param list    the {@link List} to be permuted.
 * @param grouper a {@link Function} returning values of type `U`,
 *                which itself defines an {@link Object#equals(Object)} relation between elements of `list`.
 */
public static <T, U> void shuffleGroupsInPlace(final List<T> list,
                                               final Function<T, U> grouper,
                                               BoundedRandomIntGenerator rng) {
    int n = list.size();
    int start = 0;
    int end;
    // Only adjacent equal keys form a run. Equal keys separated by others are shuffled separately,
    // so the list must be grouped by key for whole-group shuffles.
    while (start < n) {
        U group = grouper.apply(list.get(start));
        end = start + 1;
        while ((end < n) && grouper.apply(list.get(end)).equals(group)) {
            end++;
        }
        LOGGER.info("shuffling [{}..{}]", start, end);
        // subList is a view, so the swaps write through to list.
        shuffleListInPlace(list.subList(start, end), rng);
        start = end;
    }
}

/**
 * Randomly permute elements of `list` in place using the Durstenfeld shuffle.
 *
 * @param list the {@link List} to be permuted.
 */
private static <T> void shuffleListInPlace(final List<T> list, BoundedRandomIntGenerator rng) {
    int i = list.size();
    while (1 < i) {
        // Post-decrement draws from [0, i-1] with the old i, then swaps with the new last
        // position. For size 3: nextInt(3) swaps with 2, then nextInt(2) swaps with 1.
        int index = rng.nextInt(i--);
        swap(list, index, i);
    }
}

private static <T> void swap(final List<T> list, final int a, final int b) {
    T tmp = list.get(a);
    list.set(a, list.get(b));
    list.set(b, tmp);
}
}
