package com.fenrevel.library.jaddatamaker.annotations.proto;

/**
 * Read-only view shared by the message and its builder. Histogram entry i holds the frequency of
 * distinct entry i, so writers keep both lists the same length and readers use one index for both.
 * Indexed getters accept 0 to count minus 1.
 */
public interface CategoricalStatsProtoOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * distinct strings
     * </pre>
     */
    java.util.List<java.lang.String>
    getDistinctList();

    /**
     * <pre>
     * distinct strings
     * </pre>
     */
    int getDistinctCount();

    /**
     * <pre>
     * distinct strings
     * </pre>
     */
    java.lang.String getDistinct(int index);

    /**
     * <pre>
     * distinct strings
     * </pre>
     */
    com.google.protobuf.ByteString
    getDistinctBytes(int index);

    /**
     * <pre>
     * frequencies, 1-1 with the dinstinct strings array
     * </pre>
     */
    java.util.List<java.lang.Integer> getHistogramList();

    /**
     * <pre>
     * frequencies, 1-1 with the dinstinct strings array
     * </pre>
     */
    int getHistogramCount();

    /**
     * <pre>
     * frequencies, 1-1 with the dinstinct strings array
     * </pre>
     */
    int getHistogram(int index);

    /**
     * <pre>
     * the most frequent string
     * </pre>
     */
    java.lang.String getMode();

    /**
     * <pre>
     * the most frequent string
     * </pre>
     */
    com.google.protobuf.ByteString
    getModeBytes();

    /**
     * <pre>
     * number of missing values
     * </pre>
     */
    int getMissing();
}
