package com.fenrevel.library.jaddatamaker.annotations.proto;

/**
 * Read-only view shared by the message and its builder. Feature metadata is a protobuf map from a
 * string key to FeatureMetaProto. A null key is rejected with NullPointerException.
 * getFeatureMetaOrThrow throws IllegalArgumentException for a missing key, while
 * getFeatureMetaOrDefault returns the caller's fallback, so use containsFeatureMeta or the default
 * form when a key may be absent. getFeatureMeta is the deprecated alias of getFeatureMetaMap.
 */
public interface DatasetAnnotationsProtoOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * <pre>
     * version of the annotations
     * </pre>
     */
    int getVersion();

    /**
     * <pre>
     * the names of the features
     * </pre>
     */
    java.util.List<java.lang.String>
    getFeatureNamesList();

    /**
     * <pre>
     * the names of the features
     * </pre>
     */
    int getFeatureNamesCount();

    /**
     * <pre>
     * the names of the features
     * </pre>
     */
    java.lang.String getFeatureNames(int index);

    /**
     * <pre>
     * the names of the features
     * </pre>
     */
    com.google.protobuf.ByteString
    getFeatureNamesBytes(int index);

    /**
     * <pre>
     * the names of the samples
     * </pre>
     */
    java.util.List<java.lang.String>
    getSampleNamesList();

    /**
     * <pre>
     * the names of the samples
     * </pre>
     */
    int getSampleNamesCount();

    /**
     * <pre>
     * the names of the samples
     * </pre>
     */
    java.lang.String getSampleNames(int index);

    /**
     * <pre>
     * the names of the samples
     * </pre>
     */
    com.google.protobuf.ByteString
    getSampleNamesBytes(int index);

    /**
     * <pre>
     * features annotations
     * </pre>
     */
    int getFeatureMetaCount();

    /**
     * <pre>
     * features annotations
     * </pre>
     */
    boolean containsFeatureMeta(
            java.lang.String key);

    /**
     * Use {@link #getFeatureMetaMap()} instead.
     */
    @java.lang.Deprecated
    java.util.Map<java.lang.String, com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto>
    getFeatureMeta();

    /**
     * <pre>
     * features annotations
     * </pre>
     */
    java.util.Map<java.lang.String, com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto>
    getFeatureMetaMap();

    /**
     * <pre>
     * features annotations
     * </pre>
     */

    com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto getFeatureMetaOrDefault(
            java.lang.String key,
            com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto defaultValue);

    /**
     * <pre>
     * features annotations
     * </pre>
     */

    com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto getFeatureMetaOrThrow(
            java.lang.String key);
}
