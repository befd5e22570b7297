/*
 * Summarises a numeric column: range, plain and NaN-aware mean and standard deviation, median,
 * missing count, histogram, and nullable counts of distinct, numeric and zero values. The data
 * constructors compute each figure through DescriptiveStatisticsUtils, and string input is first
 * mapped by NumericalUtils.asNumeric. The field-wise constructor takes stored figures, and the
 * no-argument one serves JSON binding. A null Integer count means unknown: the Known checks report
 * it, and the getters fall back to the base class, which throws IllegalStateException.
 */
package com.fenrevel.library.datavec.stats;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenrevel.lib.array.utils.NumericalUtils;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.encoding.Json;

import java.util.Arrays;
import java.util.Objects;

public final class NumericStats extends DataStats {

    private double min;
    private double max;
    private double mean;
    @JsonProperty("nanmean")
    private double nanmean;
    private double std;
    @JsonProperty("nanstd")
    private double nanstd;
    private double median;
    /**
     * Held as a double although it is filled from a count.
     */
    private double missing;
    /**
     * Computed only by the two-argument data constructor; the other constructors store whatever is
     * given, so it may be null.
     */
    private double[][] hist;
    @JsonProperty("distinct")
    private Integer distinctValueCount;
    @JsonProperty("numeric")
    private Integer numericValueCount;
    @JsonProperty("zeroCnt")
    private Integer zeroCnt;

    public NumericStats() {
    }

    public NumericStats(double min, double max, double mean, double nanmean, double std, double nanstd, double median, double missing, double[][] hist,
                        Integer distinctValueCount, Integer numericValueCount, Integer zeroCnt) {
        this.min = min;
        this.max = max;
        this.mean = mean;
        this.nanmean = nanmean;
        this.std = std;
        this.nanstd = nanstd;
        this.median = median;
        this.missing = missing;
        this.hist = hist;
        this.distinctValueCount = distinctValueCount;
        this.numericValueCount = numericValueCount;
        this.zeroCnt = zeroCnt;
    }

    public NumericStats(String[] data) {
        // The numeric count comes from the original strings, not from the mapped doubles, so it
        // reflects how many strings are numeric.
        this(Arrays.stream(data).mapToDouble(NumericalUtils::asNumeric).toArray(), DescriptiveStatisticsUtils.countNumeric(data));
    }

    public NumericStats(double[] data) {
        // Every entry of a double array is counted as numeric: length 4 gives 4 even if some
        // entries are NaN.
        this(data, data.length);
    }

    public NumericStats(double[] data, int numericValueCount, double[][] hist) {
        if (data.length == 0) {
            throw new IllegalArgumentException("Empty array");
        }
        this.min = DescriptiveStatisticsUtils.min(data);
        this.max = DescriptiveStatisticsUtils.max(data);
        this.mean = DescriptiveStatisticsUtils.mean(data);
        this.nanmean = DescriptiveStatisticsUtils.nanmean(data);
        this.std = DescriptiveStatisticsUtils.std(data);
        // nanstd reuses the nanmean field set just above, so these two lines must keep their
        // order; the same holds in the next constructor.
        this.nanstd = DescriptiveStatisticsUtils.nanstd(data, nanmean);
        // The median is taken over the finite values only.
        this.median = DescriptiveStatisticsUtils.median(Arrays.stream(data).filter(Double::isFinite).toArray());
        // Unlike the two-argument constructor, no histogram is computed here; the caller's array
        // is stored as is.
        this.hist = hist;
        this.missing = DescriptiveStatisticsUtils.countMissingValues(data);
        this.distinctValueCount = DescriptiveStatisticsUtils.countDistinct(data);
        this.numericValueCount = numericValueCount;
        this.zeroCnt = DescriptiveStatisticsUtils.zeroCount(data);
    }

    public NumericStats(double[] data, int numericValueCount) {
        if (data.length == 0) {
            throw new IllegalArgumentException("Empty array");
        }
        this.min = DescriptiveStatisticsUtils.min(data);
        this.max = DescriptiveStatisticsUtils.max(data);
        this.mean = DescriptiveStatisticsUtils.mean(data);
        this.nanmean = DescriptiveStatisticsUtils.nanmean(data);
        this.std = DescriptiveStatisticsUtils.std(data);
        this.nanstd = DescriptiveStatisticsUtils.nanstd(data, nanmean);
        // Missing values are left out of the median and the histogram, as of min, max and nanmean.
        double[] present = Arrays.stream(data).filter(Double::isFinite).toArray();
        this.median = DescriptiveStatisticsUtils.median(present);
        // Binned over the present values between the min and max found above.
        this.hist = DescriptiveStatisticsUtils.hist(present, min, max);
        this.missing = DescriptiveStatisticsUtils.countMissingValues(data);
        this.distinctValueCount = DescriptiveStatisticsUtils.countDistinct(data);
        this.numericValueCount = numericValueCount;
        this.zeroCnt = DescriptiveStatisticsUtils.zeroCount(data);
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

    @Override
    @JsonIgnore
    public boolean isBinary() {
        // Binary means exactly the values 0 and 1 with nothing missing: {0, 1, 1, 0} passes, while
        // {0, 0.5, 1} has three distinct values and fails. An unknown distinct count also yields
        // false.
        if (min == 0 && max == 1 && missing == 0 && distinctValueCount != null) {
            return distinctValueCount == 2;
        } else {
            return false;
        }
    }

    // the zero count may be absent, in which case it is reported as 0
    @JsonIgnore
    public int getZeroCnt() {
        return zeroCnt == null ? 0 : zeroCnt;
    }

    @Override
    @JsonIgnore
    public boolean isDistinctValueCountKnown() {
        return distinctValueCount != null;
    }

    @Override
    @JsonIgnore
    public int getDistinctValueCount() {
        if (distinctValueCount == null) {
            return super.getDistinctValueCount();
        } else {
            return distinctValueCount;
        }
    }

    @Override
    @JsonIgnore
    public boolean isNumericValueCountKnown() {
        return numericValueCount != null;
    }

    @Override
    @JsonIgnore
    public int getNumericValueCount() {
        if (numericValueCount == null) {
            return super.getNumericValueCount();
        } else {
            return numericValueCount;
        }
    }

    @Override
    @JsonIgnore
    public boolean isNumericPositive() {
        // Relies on min alone, so a single value at or below zero, such as min 0, makes the column
        // not positive.
        return min > 0;
    }

    public double[][] getHist() {
        return hist;
    }

    public double getMissing() {
        return missing;
    }

    @JsonIgnore
    public double getNanstd() {
        return nanstd;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMean() {
        return mean;
    }

    @JsonIgnore
    public double getNanmean() {
        return nanmean;
    }

    public double getStd() {
        return std;
    }

    public double getMedian() {
        return median;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o instanceof NumericStats) {
            NumericStats other = (NumericStats) o;
            // The bit-pattern comparison makes NaN equal to NaN and 0.0 unequal to -0.0, which
            // matches the boxed Double hashing in hashCode.
            return Double.doubleToLongBits(min) == Double.doubleToLongBits(other.min) && Double.doubleToLongBits(max) == Double.doubleToLongBits(other.max)
                    && Double.doubleToLongBits(mean) == Double.doubleToLongBits(other.mean)
                    && Double.doubleToLongBits(nanmean) == Double.doubleToLongBits(other.nanmean)
                    && Double.doubleToLongBits(std) == Double.doubleToLongBits(other.std) && Double.doubleToLongBits(nanstd) == Double.doubleToLongBits(other.nanstd)
                    && Double.doubleToLongBits(median) == Double.doubleToLongBits(other.median)
                    && Double.doubleToLongBits(missing) == Double.doubleToLongBits(other.missing)
                    && Objects.equals(zeroCnt, other.zeroCnt)
                    && Objects.equals(distinctValueCount, other.distinctValueCount) && Objects.equals(numericValueCount, other.numericValueCount)
                    && Arrays.deepEquals(hist, other.hist);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // hist enters through deepHashCode to match the deepEquals in equals.
        return Objects.hash(min, max, mean, nanmean, std, nanstd, median, missing, distinctValueCount, numericValueCount, Arrays.deepHashCode(hist), zeroCnt);
    }

    @Override
    public String toString() {
        // The histogram is left out of the text.
        return getClass().getSimpleName() + "{" + "min=" + min + ", max=" + max + ", mean=" + mean + ", nanmean=" + nanmean + ", std=" + std + ", nanstd="
                + nanstd + ", median=" + median + ", missing=" + missing + ", distinctValueCount=" + distinctValueCount + ", numericValueCount="
                + numericValueCount + ", zeroCnt=" + zeroCnt + '}';
    }

}
