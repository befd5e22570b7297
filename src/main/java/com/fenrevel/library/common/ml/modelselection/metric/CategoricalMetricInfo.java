/*
 * Holds an overall Info plus, for each class index, a list of tagged CategoricalInfo thresholds.
 * Entries are addressed by class index and tag: filterBytag reads one, and replace swaps matches
 * for copies with a new value. replace changes the stored lists in place, and the array given to
 * the constructor is kept as is, not copied.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedList;

public class CategoricalMetricInfo extends MetricMeta {

    private static final long serialVersionUID = 5022384599429974381L;


    /**
     * Indexed by class id. It is null after the no-argument constructor, and the lookups below
     * then throw NullPointerException.
     */
    private final LinkedList<CategoricalInfo>[] thresholds;

    @JsonCreator
    public CategoricalMetricInfo(@JsonProperty("info") Info info, @JsonProperty("thresholds") LinkedList<CategoricalInfo>[] thresholds) {

        super(info);
        this.thresholds = thresholds;
    }

    public CategoricalMetricInfo() {
        super();
        this.thresholds = null;
    }

    public LinkedList<CategoricalInfo>[] getThresholds() {
        return thresholds;
    }

    /**
     * Returns the first entry in class i whose tag matches. With no match it returns a DEFAULT
     * entry with a NaN value and a null tag, never null.
     */
    public CategoricalInfo filterBytag(int i, String tag) {
        for (CategoricalInfo info : thresholds[i])
            if (info.getTag().equals(tag))
                return info;
        return new CategoricalInfo(Double.NaN, InfoType.DEFAULT, null);
    }

    /**
     * Unlike filterBytag, this replaces every entry carrying the tag, not just the first. An
     * unknown tag leaves the list unchanged.
     */
    public void replace(int classId, String tag, double threshold) {
        LinkedList<CategoricalInfo> class_list = thresholds[classId];
        for (int i = 0; i < class_list.size(); i++) {
            CategoricalInfo ci = class_list.get(i);
            if (ci.getTag().equals(tag))
                class_list.set(i, ci.withThreshold(threshold));
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CategoricalMetricInfo that = (CategoricalMetricInfo) o;
        // Arrays.equals compares each class's list with LinkedList.equals, so the entries must
        // match in the same order.
        return Arrays.equals(thresholds, that.thresholds);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(thresholds);
        return result;
    }

    @Override
    public String toString() {
        return "CategoricalMetricInfo{" +
                "thresholds=" + Arrays.toString(thresholds) +
                '}';
    }
}
