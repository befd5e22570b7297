/*
 * Builds and holds the protobuf schema descriptor for the dataset annotation messages, plus the
 * per-message descriptors and reflection accessor tables that the message classes in this package
 * read. The static initializer parses the embedded serialized descriptor and links it against the
 * well-known Empty type. It then takes each message descriptor by its position and pairs it with
 * the camel-case field names a FieldAccessorTable uses to find accessors. All of this runs once,
 * when the class is first loaded, so every field below is set before any caller can read it.
 */
package com.fenrevel.library.jaddatamaker.annotations.proto;

/**
 * Only static state and methods; the private constructor keeps the class from being instantiated.
 */
public final class Annotations {
    private Annotations() {}
    /**
     * Adds nothing to the registry, so calling it leaves the registry unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast picks the Lite overload instead of this same method; without it the call would
        // resolve to itself and recurse until the stack overflows.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }
    /**
     * Descriptor and accessor table for DatasetAnnotationsProto, whose accessors are named
     * Version, FeatureNames, SampleNames and FeatureMeta.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DatasetAnnotationsProto_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DatasetAnnotationsProto_fieldAccessorTable;
    /**
     * FeatureMetaEntry is the entry message behind the FeatureMeta map, with one Key and one Value
     * field per map entry.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_DatasetAnnotationsProto_FeatureMetaEntry_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_DatasetAnnotationsProto_FeatureMetaEntry_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_FeatureMetaProto_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_FeatureMetaProto_fieldAccessorTable;
    /**
     * FeatureStatsProto carries Categorical, Numerical and Empty plus the FeatureStatsUnion oneof
     * that groups them.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_FeatureStatsProto_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_FeatureStatsProto_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_CategoricalStatsProto_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_CategoricalStatsProto_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_NumericalStatsProto_descriptor;
    static final
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_NumericalStatsProto_fieldAccessorTable;

    /**
     * Returns the shared file descriptor, which the static block has already built by the time any
     * caller can reach this method.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
    private static  com.google.protobuf.Descriptors.FileDescriptor
            descriptor;
    static {
        // Serialized descriptor bytes as escaped string literals; the concatenated pieces form a
        // single array element.
        String[] descriptorData = {
                "\n\021annotations.proto\032\033google/protobuf/empty" +
                        ".proto\"\337\001\n\027DatasetAnnotationsProto\022\017\n\007ver" +
                        "sion\030\001 \001(\005\022\025\n\rfeature_names\030\002 \003(\t\022\024\n\014sam" +
                        "ple_names\030\003 \003(\t\022?\n\014feature_meta\030\004 \003(\0132)." +
                        "DatasetAnnotationsProto.FeatureMetaEntry" +
                        "\032E\n\020FeatureMetaEntry\022\013\n\003key\030\001 \001(\t\022 \n\005val" +
                        "ue\030\002 \001(\0132\021.FeatureMetaProto:\0028\001\"\234\001\n\020Feat" +
                        "ureMetaProto\022\014\n\004name\030\001 \001(\t\022\037\n\004type\030\002 \001(\016" +
                        "2\021.FeatureTypeProto\022\'\n\006origin\030\003 \001(\0162\027.Fe" +
                        "atureTypeOriginProto\022!\n\005stats\030\004 \001(\0132\022.Fe" +
                        "atureStatsProto\022\r\n\005index\030\005 \001(\005\"\253\001\n\021Featu" +
                        "reStatsProto\022-\n\013categorical\030\001 \001(\0132\026.Categ" +
                        "oricalStatsProtoH\000\022)\n\tnumerical\030\002 \001(\0132\024." +
                        "NumericalStatsProtoH\000\022\'\n\005empty\030\003 \001(\0132\026.g" +
                        "oogle.protobuf.EmptyH\000B\023\n\021FeatureStatsUn" +
                        "ion\"[\n\025CategoricalStatsProto\022\020\n\010distinct\030" +
                        "\001 \003(\t\022\021\n\thistogram\030\002 \003(\005\022\f\n\004mode\030\003 \001(\t\022\017" +
                        "\n\007missing\030\004 \001(\005\"\210\002\n\023NumericalStatsProto\022\013" +
                        "\n\003min\030\001 \001(\001\022\013\n\003max\030\002 \001(\001\022\014\n\004mean\030\003 \001(\001\022\020\n" +
                        "\010nan_mean\030\004 \001(\001\022\013\n\003std\030\005 \001(\001\022\017\n\007nan_std\030" +
                        "\006 \001(\001\022\016\n\006median\030\007 \001(\001\022\017\n\007missing\030\010 \001(\005\022\020" +
                        "\n\010bin_size\030\t \001(\001\022\021\n\thistogram\030\n \003(\005\022\034\n\024d" +
                        "istinct_value_count\030\013 \001(\005\022\033\n\023numeric_val" +
                        "ue_count\030\014 \001(\005\022\030\n\020zero_value_count\030\r \001(\005" +
                        "*l\n\020FeatureTypeProto\022\016\n\nCONTINUOUS\020\000\022\017\n\013" +
                        "CATEGORICAL\020\001\022\t\n\005EVENT\020\002\022\021\n\rTIME_TO_EVEN" +
                        "T\020\003\022\016\n\nIDENTIFIER\020\004\022\t\n\005IMAGE\020\005*;\n\026Featur" +
                        "eTypeOriginProto\022\013\n\007DEDUCED\020\000\022\n\n\006MANUAL\020\001" +
                        "\022\010\n\004AUTO\020\002B7\n3com.fenrevel.library.jaddatam" +
                        "aker.annotations.protoP\001b\006proto3"
        };
        // Parses the serialized data and passes EmptyProto's descriptor as the one dependency, so
        // references to the Empty type resolve to the shared well-known descriptor.
        descriptor = com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[] {
                                com.google.protobuf.EmptyProto.getDescriptor(),
                        });
        // Top-level message indices 0 through 4 follow the order the messages appear in the
        // serialized data; if that order changed without updating these indices, names would bind
        // to the wrong types.
        internal_static_DatasetAnnotationsProto_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // Names are camel-case field names listed in field order. The table finds accessor methods
        // by reflection from them, so each must match a method on the message class.
        internal_static_DatasetAnnotationsProto_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DatasetAnnotationsProto_descriptor,
                new String[] { "Version", "FeatureNames", "SampleNames",
                        "FeatureMeta", });
        // Index 0 here counts nested types inside DatasetAnnotationsProto, not top-level messages.
        internal_static_DatasetAnnotationsProto_FeatureMetaEntry_descriptor =
                internal_static_DatasetAnnotationsProto_descriptor
                        .getNestedTypes().get(0);
        internal_static_DatasetAnnotationsProto_FeatureMetaEntry_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_DatasetAnnotationsProto_FeatureMetaEntry_descriptor,
                new String[] { "Key", "Value", });
        internal_static_FeatureMetaProto_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_FeatureMetaProto_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_FeatureMetaProto_descriptor,
                new String[] { "Name", "Type", "Origin", "Stats", "Index", });
        internal_static_FeatureStatsProto_descriptor =
                getDescriptor().getMessageTypes().get(2);
        // The trailing FeatureStatsUnion is a oneof name. FieldAccessorTable takes field names
        // first and oneof names after, so it must stay last.
        internal_static_FeatureStatsProto_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_FeatureStatsProto_descriptor,
                new String[] { "Categorical", "Numerical", "Empty",
                        "FeatureStatsUnion", });
        internal_static_CategoricalStatsProto_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // Four accessors: Distinct, Histogram, Mode and Missing, in field order.
        internal_static_CategoricalStatsProto_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_CategoricalStatsProto_descriptor,
                new String[] { "Distinct", "Histogram", "Mode", "Missing", });
        internal_static_NumericalStatsProto_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // Thirteen names, one per field from Min to ZeroValueCount; adding a field to the message
        // needs a matching name here in the same position.
        internal_static_NumericalStatsProto_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_NumericalStatsProto_descriptor,
                new String[] { "Min", "Max", "Mean", "NanMean", "Std",
                        "NanStd", "Median", "Missing", "BinSize", "Histogram",
                        "DistinctValueCount", "NumericValueCount", "ZeroValueCount", });
        // Touches the Empty descriptor so its class is initialized together with this one; the
        // returned value is discarded.
        com.google.protobuf.EmptyProto.getDescriptor();
    }

}
