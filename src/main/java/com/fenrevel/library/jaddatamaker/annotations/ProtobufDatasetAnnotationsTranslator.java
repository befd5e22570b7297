/*
 * Converts dataset annotations between the in-memory DataAnnotations and FeatureMeta model and the
 * generated protobuf messages. A feature's type is written as one FeatureTypeProto value, and on
 * read that value is decoded twice, into a FeatureCategory and a VariableType. Statistics travel
 * in a FeatureStatsProto that holds a numerical, categorical or empty payload. Numeric histograms
 * are written as counts plus a bin size and are rebuilt from min on read. Enum values that have no
 * counterpart on the other side throw IllegalStateException.
 */
package com.fenrevel.library.jaddatamaker.annotations;

import com.google.protobuf.Empty;
import com.fenrevel.lib.array.utils.IntArrayUtils;
import com.fenrevel.library.datavec.annotations.FeatureCategory;
import com.fenrevel.library.datavec.annotations.FeatureMeta;
import com.fenrevel.library.datavec.annotations.FeatureType;
import com.fenrevel.library.datavec.annotations.FeatureTypeOrigin;
import com.fenrevel.library.datavec.annotations.MetaFeatureType;
import com.fenrevel.library.datavec.annotations.VariableType;
import com.fenrevel.library.datavec.stats.CategoricalStats;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.stats.NumericStats;
import com.fenrevel.library.jaddatamaker.annotations.proto.CategoricalStatsProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.DatasetAnnotationsProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureMetaProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureStatsProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureTypeOriginProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.FeatureTypeProto;
import com.fenrevel.library.jaddatamaker.annotations.proto.NumericalStatsProto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtobufDatasetAnnotationsTranslator {

    /**
     * Version, feature names and sample names are passed through unchanged, while each feature
     * meta value is converted through protoMapToFeatureMetaMap.
     */
    public static DataAnnotations protoToDataAnnotations(DatasetAnnotationsProto proto) {
        return new DataAnnotations(proto.getVersion(), proto.getFeatureNamesList(), proto.getSampleNamesList(),
                protoMapToFeatureMetaMap(proto.getFeatureMetaMap()));
    }

    /**
     * Builds a new HashMap presized to the source, keeps every key and converts each value with
     * featureMetaToProto.
     */
    static Map<String, FeatureMetaProto> featureMetaMapToProto(Map<String, FeatureMeta> map) {
        HashMap<String, FeatureMetaProto> protoMap = new HashMap<>(map.size());
        for (String key : map.keySet()) {
            protoMap.put(key, featureMetaToProto(map.get(key)));
        }
        return protoMap;
    }

    /**
     * Mirror of featureMetaMapToProto: each value goes through protoToFeatureMeta, which returns
     * null for a null value.
     */
    static Map<String, FeatureMeta> protoMapToFeatureMetaMap(Map<String, FeatureMetaProto> map) {
        HashMap<String, FeatureMeta> protoMap = new HashMap<>(map.size());
        for (String key : map.keySet()) {
            protoMap.put(key, protoToFeatureMeta(map.get(key)));
        }
        return protoMap;
    }

    /**
     * Stats are always set: dataStatsToProto turns null statistics into an empty payload, and
     * protoToDataStats turns that payload back into null. Converting an ORDINAL type throws.
     */
    public static FeatureMetaProto featureMetaToProto(FeatureMeta meta) {
        return FeatureMetaProto.newBuilder().setName(meta.getName())
                .setType(featureTypeProtoOf(meta.getType()))
                .setOrigin(featureTypeOriginToProto(meta.getOrigin()))
                .setStats(dataStatsToProto(meta.getStatistics()))
                .setIndex(meta.index())
                .build();
    }

    /**
     * The single proto type yields both the category and the variable type, so CATEGORICAL becomes
     * FEATURE plus FeatureType.CATEGORICAL. The constructor takes stats before origin, unlike the
     * builder order above.
     */
    public static FeatureMeta protoToFeatureMeta(FeatureMetaProto meta) {
        if (meta == null) {
            return null;
        }
        return new FeatureMeta(meta.getName(),
                protoToFeatureCategory(meta.getType()), protoToVariableType(meta.getType()),
                protoToDataStats(meta.getStats()), protoToFeatureTypeOrigin(meta.getOrigin()), meta.getIndex());
    }

    public static FeatureTypeOriginProto featureTypeOriginToProto(FeatureTypeOrigin origin) {
        return switch (origin) {
            case AUTO -> FeatureTypeOriginProto.AUTO;
            case MANUAL -> FeatureTypeOriginProto.MANUAL;
            case DEDUCED -> FeatureTypeOriginProto.DEDUCED;
        };
    }

    public static FeatureTypeOrigin protoToFeatureTypeOrigin(FeatureTypeOriginProto origin) {
        return switch (origin) {
            case AUTO -> FeatureTypeOrigin.AUTO;
            case MANUAL -> FeatureTypeOrigin.MANUAL;
            case DEDUCED -> FeatureTypeOrigin.DEDUCED;
            // UNRECOGNIZED is what protobuf Java returns for enum numbers the generated code does
            // not know, so it is rejected instead of being mapped.
            case UNRECOGNIZED -> throw new IllegalStateException("Unrecognized value " + origin);
        };
    }

    static FeatureStatsProto dataStatsToProto(DataStats stats) {
        // This is a pattern switch with an explicit case null, so null statistics reach
        // emptyStatsToProto instead of throwing. Any DataStats subtype other than numeric or
        // categorical throws.
        return switch(stats) {
            case null -> emptyStatsToProto();
            case NumericStats num -> numericStatsToProto(num);
            case CategoricalStats cat -> categoricalStatsToProto(cat);
            default -> throw new IllegalStateException("Unexpected stats: " + stats.getClass().getSimpleName());
        };

    }

    private static FeatureStatsProto emptyStatsToProto() {
        return FeatureStatsProto.newBuilder().setEmpty(Empty.newBuilder().build()).build();
    }

    static FeatureStatsProto numericStatsToProto(NumericStats stats) {
        // The missing count is narrowed to int by a cast. Distinct and numeric value counts are
        // written as 0 when they are unknown, and on read that 0 is passed to NumericStats as it
        // is.
        NumericalStatsProto num = NumericalStatsProto.newBuilder()
                .setMin(stats.getMin())
                .setMax(stats.getMax())
                .setMean(stats.getMean())
                .setNanMean(stats.getNanmean())
                .setStd(stats.getStd())
                .setNanStd(stats.getNanstd())
                .setMedian(stats.getMedian())
                .setMissing((int)stats.getMissing())
                .setBinSize(binSizeOf(stats))
                .addAllHistogram(IntArrayUtils.arrayToList(translateHistogram(stats.getHist())))
                .setDistinctValueCount(stats.isDistinctValueCountKnown() ? stats.getDistinctValueCount() : 0)
                .setNumericValueCount(stats.isNumericValueCountKnown() ? stats.getNumericValueCount() : 0)
                .setZeroValueCount(stats.getZeroCnt())
                .build();
        // Wraps the numeric message as the numerical payload, which protoToDataStats checks with
        // hasNumerical.
        return FeatureStatsProto.newBuilder().setNumerical(num).build();
    }

    static FeatureStatsProto categoricalStatsToProto(CategoricalStats stats) {
        // The distinct labels are written as a list, and the scounts array becomes the histogram,
        // keeping the same index order as the labels.
        CategoricalStatsProto cat = CategoricalStatsProto.newBuilder()
                .addAllDistinct(Arrays.asList(stats.getDistinct()))
                .addAllHistogram(IntArrayUtils.arrayToList(stats.getScounts()))
                .setMode(stats.getMode())
                .setMissing(stats.getMissing())
                .build();
        return FeatureStatsProto.newBuilder().setCategorical(cat).build();
    }


    // Keeps only the count column of each bin; bin starts are rebuilt from min and bin size.
    private static int[] translateHistogram(double[][] doubleHisto)  {
        int[] intHisto = new int[doubleHisto.length];
        for (int i = 0; i < doubleHisto.length; i++) {
            // Column 1 of each bin holds the count and column 0 holds the bin start. The cast
            // truncates any fractional count.
            intHisto[i] = (int)doubleHisto[i][1];
        }
        return intHisto;
    }

    private static double binSizeOf(NumericStats stats) {
        // Assumes bins of equal width. For example, min 0, max 10 and 4 bins give 2.5. With an
        // empty histogram the double division yields Infinity, or NaN when max equals min, rather
        // than throwing.
        return (stats.getMax() - stats.getMin()) / stats.getHist().length;
    }

    private static FeatureTypeProto featureTypeProtoOf(VariableType vType) {
        // A null vType or any other VariableType fails both instanceof checks and reaches the
        // final throw.
        if (vType instanceof FeatureType regular) {
            return switch (regular) {
                case EVENT -> FeatureTypeProto.EVENT;
                case TIME_TO_EVENT -> FeatureTypeProto.TIME_TO_EVENT;
                case CATEGORICAL -> FeatureTypeProto.CATEGORICAL;
                case CONTINUOUS -> FeatureTypeProto.CONTINUOUS;
                case ORDINAL -> throw new IllegalStateException("Ordinal type not supported yet");
            };
        } else if (vType instanceof MetaFeatureType meta) {
            return switch (meta) {
                case IDENTIFIER -> FeatureTypeProto.IDENTIFIER;
                case IMAGE -> FeatureTypeProto.IMAGE;
            };
        } else {
            throw new IllegalStateException("Illegal feature type " + vType);
        }
    }

    /**
     * This must stay consistent with protoToFeatureCategory. Values mapped to FeatureType here are
     * mapped to FEATURE there, and values mapped to MetaFeatureType are mapped to METAFEATURE.
     */
    static VariableType protoToVariableType(FeatureTypeProto featureTypeProto) {
        return switch (featureTypeProto) {
            case CATEGORICAL -> FeatureType.CATEGORICAL;
            case EVENT -> FeatureType.EVENT;
            case CONTINUOUS -> FeatureType.CONTINUOUS;
            case TIME_TO_EVENT -> FeatureType.TIME_TO_EVENT;
            case IMAGE -> MetaFeatureType.IMAGE;
            case IDENTIFIER -> MetaFeatureType.IDENTIFIER;
            case UNRECOGNIZED -> throw new IllegalStateException("Unknown feature type");
        };
    }

    static FeatureCategory protoToFeatureCategory(FeatureTypeProto featureTypeProto) {
        return switch (featureTypeProto) {
            case CATEGORICAL, EVENT, CONTINUOUS, TIME_TO_EVENT -> FeatureCategory.FEATURE;
            case IMAGE, IDENTIFIER -> FeatureCategory.METAFEATURE;
            case UNRECOGNIZED -> throw new IllegalStateException("Unknown feature type");
        };
    }

    /**
     * The categorical payload is checked before the numerical one. An empty or unset payload falls
     * through to the final branch and returns null.
     */
    static DataStats protoToDataStats(FeatureStatsProto featureStatsProto) {
        if (featureStatsProto == null) {
            return null;
        } else if (featureStatsProto.hasCategorical()) {
            CategoricalStatsProto cat = featureStatsProto.getCategorical();
            // The histogram list is converted back into an int array whose indices line up with
            // the distinct labels.
            return new CategoricalStats(cat.getDistinctList().toArray(String[]::new),
                    IntArrayUtils.listToArray(cat.getHistogramList()),
                    cat.getMode(),
                    cat.getMissing());
        } else if (featureStatsProto.hasNumerical()) {
            NumericalStatsProto num = featureStatsProto.getNumerical();
            return new NumericStats(num.getMin(), num.getMax(), num.getMean(),
                    num.getNanMean(), num.getStd(), num.getNanStd(), num.getMedian(), num.getMissing(),
                    translateHistogram(num.getHistogramList(), num.getBinSize(), num.getMin()),
                    num.getDistinctValueCount(),
                    num.getNumericValueCount(),
                    num.getZeroValueCount());

        } else {
            return null;
        }
    }

    private static double[][] translateHistogram(List<Integer> counts, double binSize, double min) {
        // Reverses the write path: bin i starts at min + i * binSize. For example, counts [3, 5]
        // with min 1 and binSize 2 give [[1, 3], [3, 5]]. Bin starts are recomputed on an
        // equal-width grid, so the original start values are not preserved.
        double[][] histo = new double[counts.size()][2];
        for (int i = 0; i < histo.length; i++) {
            histo[i][1] = counts.get(i);
            histo[i][0] = min + i * binSize;
        }
        return histo;
    }

}
