package com.fenrevel.library.datavec.dataset.util;

import java.util.Iterator;
import java.util.List;

/**
 * Positions of the elements of type T (samples or variables) to take, in order.
 */
public final class Indices<T> implements Iterable<Integer> {

    private final List<Integer> indices;

    public Indices(List<Integer> indices) {
        this.indices = indices;
    }

    public int size() {
        return indices.size();
    }

    @Override
    public Iterator<Integer> iterator() {
        return indices.iterator();
    }
}
