/*
 * Summarises a column of string values: the distinct present values, a count for each, the most
 * frequent value and the number of missing entries. The String[] constructor derives all four
 * through DescriptiveStatisticsUtils. The other constructors take them as given, and the
 * no-argument one serves JSON binding through the annotated fields. The DataStats queries are then
 * answered from these arrays, parsing the distinct strings with NumericalUtils where a numeric
 * view is needed.
 */
package com.fenrevel.library.datavec.stats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.encoding.Json;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.mutable.MutableInt;

public final class CategoricalStats extends DataStats {

    /**
     * distinct and scounts are parallel arrays: scounts[i] is the number of occurrences of
     * distinct[i].
     */
    @JsonProperty("dist")
    private String[] distinct;
    @JsonProperty("scounts")
    private int[] scounts;
    @JsonProperty("mode")
    private String mode;
    @JsonProperty("missing")
    private int missing;

    public CategoricalStats(String[] distinct, int[] scounts, String mode, int missing) {
        this.distinct = distinct;
        this.scounts = scounts;
        this.mode = mode;
        this.missing = missing;
    }

    public CategoricalStats() {
    }

    public CategoricalStats(String[] data) {
        Map<String, MutableInt> counts = DescriptiveStatisticsUtils.countPresentValues(data);
        // distinct follows the map's key order, and the loop below walks the entry set of the same
        // map, so scounts lines up with distinct index by index.
        distinct = counts.keySet().toArray(new String[0]);
        missing = DescriptiveStatisticsUtils.countMissingValues(data);

        scounts = new int[counts.size()];
        int i = 0;
        int max = 0;
        // Stays empty when there are no present values, because max starts at 0 and no count can
        // exceed it.
        String mode = "";
        for (Map.Entry<String, MutableInt> e : counts.entrySet()) {
            int c = e.getValue().intValue();
            scounts[i] = c;
            // the first most frequent option is taken as the mode
            if (c > max) {
                // The strict > keeps the earlier entry on ties: counts a=2, b=3, c=3 in that order
                // give mode b.
                max = c;
                mode = e.getKey();
            }
            i++;
        }
        this.mode = mode;
    }

    @Override
    public String toJsonString() throws JsonProcessingException {
        return Json.writeAsString(this);
    }

    @Override
    @JsonIgnore
    public boolean hasMissingValues() {
        return 0 < missing;
    }

    public int getMissing() {
        return missing;
    }

    @Override
    @JsonIgnore
    public boolean isBinary() {
        return StringArrayUtils.isBinary(distinct);
    }

    @Override
    public boolean isDistinctValueCountKnown() {
        return true;
    }

    @Override
    @JsonIgnore
    public int getDistinctValueCount() {
        return distinct.length;
    }

    @Override
    public boolean isNumericValueCountKnown() {
        return true;
    }

    @Override
    @JsonIgnore
    public int getNumericValueCount() {
        // Starts from the missing count and adds the counts of distinct values that parse as
        // numbers; for example, distinct {"1", "x"} with scounts {4, 2} and missing 3 gives 3 + 4
        // = 7.
        int result = missing;
        for (int i = 0; i < distinct.length; i++) {
            if (NumericalUtils.isNumeric(distinct[i])) {
                result += scounts[i];
            }
        }
        return result;
    }

    @Override
    @JsonIgnore
    public boolean isNumericPositive() {
        // Every distinct value must parse as a number above zero; with no distinct values the loop
        // never runs and the answer is true.
        for (String s : distinct) {
            if (!NumericalUtils.isNumeric(s) || NumericalUtils.asNumeric(s) <= 0) {
                return false;
            }
        }
        return true;
    }

    public String[] getDistinct() {
        return distinct;
    }

    @JsonIgnore
    public String[] getSortedDistinct() {
        // Returns a sorted copy in natural String order, so "10" sorts before "9"; getDistinct
        // returns the stored array itself.
        return Arrays.stream(distinct).sorted().toArray(String[]::new);
    }

    public int[] getScounts() {
        return scounts;
    }

    public String getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof CategoricalStats))
            return false;
        CategoricalStats other = (CategoricalStats) o;
        // Compares the arrays element by element, so the same distinct values in a different order
        // make two objects unequal.
        return missing == other.missing && Objects.equals(mode, other.mode) && Arrays.equals(scounts, other.scounts)
                && Arrays.equals(distinct, other.distinct);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with array contents hashed, so equal objects hash
        // alike.
        return Objects.hash(Arrays.hashCode(distinct), Arrays.hashCode(scounts), mode, missing);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "distinct=" + Arrays.toString(distinct) + ", scounts=" + Arrays.toString(scounts) + ", mode='"
                + mode + '\'' + ", missing=" + missing + '}';
    }

}
