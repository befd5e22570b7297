/*
 * Read-only accessors for numerical feature statistics: summary values with and without NaN
 * handling, a missing count, histogram counts with a bin size, and counts of distinct, numeric and
 * zero values.
 */
package com.fenrevel.library.jaddatamaker.annotations.proto;

import com.google.protobuf.MessageOrBuilder;

import java.util.List;

public interface NumericalStatsProtoOrBuilder
        extends MessageOrBuilder {
    double getMin();

    double getMax();

    double getMean();

    double getNanMean();

    double getStd();

    double getNanStd();

    double getMedian();

    int getMissing();

    double getBinSize();

    List<Integer> getHistogramList();

    int getHistogramCount();

    int getHistogram(int index);

    int getDistinctValueCount();

    int getNumericValueCount();

    int getZeroValueCount();
}
