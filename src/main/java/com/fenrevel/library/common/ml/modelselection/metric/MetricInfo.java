/*
 * Mutable form of a metric result: a single value plus an optional table of per-class thresholds.
 * migrate converts it to the MetricMeta model. It gives a plain MetricMeta when there is no table
 * and a CategoricalMetricInfo otherwise.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

import com.fenrevel.library.common.util.CommonDoubles;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;

public class MetricInfo implements Serializable {

    private static final long serialVersionUID = 6868486554168638180L;


    protected double info;
    protected double[][] meta_info;

    public MetricInfo(double info, double[][] meta_info) {
        this.info = info;
        this.meta_info = meta_info;
    }

    /**
     * Leaves meta_info null, which the no-argument constructor sets explicitly.
     */
    public MetricInfo(double info) {
        this.info = info;
    }

    public MetricInfo() {
        this.info = Double.NaN;
        this.meta_info = null;
    }

    /**
     * Negative infinity is ignored and the previous value kept. NaN and positive infinity are
     * stored.
     */
    public void setInfo(double info) {
        if (info != Double.NEGATIVE_INFINITY)
            this.info = info;
    }

    public double getInfo() {
        return info;
    }

    public double[][] getMetaInfo() {
        return meta_info;
    }

    public void setMetaInfo(double[][] meta_info) {
        this.meta_info = meta_info;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MetricInfo other = (MetricInfo) o;
        return (CommonDoubles.equals(info, other.info) && CommonDoubles.equals(meta_info, other.meta_info));
    }

    /**
     * Each table cell [i][j] becomes a QUANTILE entry tagged with its column index. For example,
     * meta_info {{0.2, 0.7}} gives class 0 an entry tagged "0" at 0.2 and one tagged "1" at 0.7.
     */
    public MetricMeta migrate() {
        if (meta_info == null) {
            return new MetricMeta(info);
        } else {
            LinkedList<CategoricalInfo>[] thresholds = new LinkedList[meta_info.length];
            for (int i = 0; i < thresholds.length; i++) {
                thresholds[i] = new LinkedList<>();
                for (int j = 0; j < meta_info[i].length; j++)
                    thresholds[i].add(new CategoricalInfo(meta_info[i][j], InfoType.QUANTILE, Integer.toString(j)));
            }
            return new CategoricalMetricInfo(new Info(info), thresholds);
        }


    }

    @Override
    public int hashCode() {
        // deepHashCode hashes the table by its contents rather than by array identity.
        return Objects.hash(info, Arrays.deepHashCode(meta_info));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + Arrays.asList(info, Arrays.deepToString(meta_info));
    }
}
