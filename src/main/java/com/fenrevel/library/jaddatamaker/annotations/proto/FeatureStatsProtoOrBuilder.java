/*
 * Read-only accessors for a protobuf feature-statistics message whose payload is one of three
 * alternatives: categorical stats, numerical stats or an empty marker.
 */
package com.fenrevel.library.jaddatamaker.annotations.proto;

import com.google.protobuf.Empty;
import com.google.protobuf.EmptyOrBuilder;
import com.google.protobuf.MessageOrBuilder;

public interface FeatureStatsProtoOrBuilder
        extends MessageOrBuilder {
    boolean hasCategorical();

    CategoricalStatsProto getCategorical();

    CategoricalStatsProtoOrBuilder getCategoricalOrBuilder();

    boolean hasNumerical();

    NumericalStatsProto getNumerical();

    NumericalStatsProtoOrBuilder getNumericalOrBuilder();

    boolean hasEmpty();

    Empty getEmpty();

    EmptyOrBuilder getEmptyOrBuilder();

    /**
     * Reports which of the three alternatives is currently set, so callers can choose the matching
     * getter.
     */
    FeatureStatsProto.FeatureStatsUnionCase getFeatureStatsUnionCase();
}
