package com.fenrevel.library.libsvm.util;

/**
 * Column cache for the l*l kernel matrix, indexed like the kernel's rows.
 */
public abstract class Cache {

    protected final int l;

    protected Cache(int l) {
        this.l = l;
    }

    /**
     * Points data[0] at the cached column of index, holding at least len entries. Returns the
     * position from which entries are not yet filled; the caller computes entries start to len-1.
     * Example: a return of 3 with len 10 means entries 0 to 2 are valid.
     */
    public abstract int get_data(int index, double[][] data, int len);

    /**
     * Keeps the cache in step with Kernel.swap_index(i, j); call both together.
     */
    public abstract void swap_index(int i, int j);
}
