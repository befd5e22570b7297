package com.fenrevel.library.libsvm.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Least-recently-used cache of partial kernel columns, limited to a number of bytes. Columns may
 * be shorter than l; the caller fills what get_data reports as missing.
 */
public class BigCache extends Cache {

    /**
     * Room left, in doubles.
     */
    private long size;
    /**
     * Access-ordered, so iteration starts at the least recently used column.
     */
    private final LinkedHashMap<Integer, double[]> columns = new LinkedHashMap<>(16, 0.75f, true);

    public BigCache(int l, long bytes) {
        super(l);
        // At least two full columns always fit.
        this.size = Math.max(bytes / 8, 2L * l);
    }

    public int get_data(int index, double[][] data, int len) {
        double[] column = columns.get(index);
        int have = (column == null) ? 0 : column.length;
        if (column == null || have < len) {
            if (column != null) {
                columns.remove(index);
                size += have;
            }
            Iterator<double[]> lru = columns.values().iterator();
            while (size < len && lru.hasNext()) {
                size += lru.next().length;
                lru.remove();
            }
            column = (column == null) ? new double[len] : Arrays.copyOf(column, len);
            size -= len;
            columns.put(index, column);
        } else {
            have = len;
        }
        data[0] = column;
        return have;
    }

    public void swap_index(int i, int j) {
        if (i == j) {
            return;
        }
        double[] ci = columns.remove(i);
        double[] cj = columns.remove(j);
        if (ci != null) {
            columns.put(j, ci);
        }
        if (cj != null) {
            columns.put(i, cj);
        }

        int lo = Math.min(i, j);
        int hi = Math.max(i, j);
        Iterator<double[]> it = columns.values().iterator();
        while (it.hasNext()) {
            double[] column = it.next();
            if (column.length > hi) {
                double t = column[i]; column[i] = column[j]; column[j] = t;
            } else if (column.length > lo) {
                // Entry hi was never computed for this column, so entry lo cannot be kept.
                size += column.length;
                it.remove();
            }
        }
    }
}
