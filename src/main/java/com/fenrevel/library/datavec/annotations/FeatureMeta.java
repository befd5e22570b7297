/*
 * Holds one column's description: its name, whether it is a regular or meta feature, its variable
 * type, optional statistics, how the type was chosen and its column position. fromValues infers
 * the type from raw string values and computes statistics only for regular feature types.
 * toFeatureInfo flattens the metadata into a FeatureInfo with the statistics serialized to JSON.
 * Equality considers category, type, name and statistics only.
 */
package com.fenrevel.library.datavec.annotations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenrevel.lib.array.utils.StringArrayUtils;
import com.fenrevel.library.common.FeatureInfo;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.util.DataArrayUtils;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class FeatureMeta {
    /**
     * A non-numeric column is made an identifier when isMaxFrequencyAtMost reports that no value
     * occurs more than this many times.
     */
    private static final int MAX_VALUE_FREQUENCY_THRESHOLD_FOR_IDENTIFIER = 3;
    /**
     * A non-numeric column with more distinct values than this, such as 101, also becomes an
     * identifier; exactly 100 does not.
     */
    private static final int MAX_TOTAL_DISTINCT_VALUES_THRESHOLD_FOR_IDENTIFIER = 100;

    private final FeatureCategory category;
    private final VariableType type;
    private final String name;
    private final DataStats statistics;
    private final FeatureTypeOrigin origin;
    /**
     * This is the column position. Constructors that take no index store -1, and the index is left
     * out of equality, hashing and toString.
     */
    private final transient int index;

    @JsonCreator
    public FeatureMeta(@JsonProperty("name") String name,
                       @JsonProperty("category") FeatureCategory cat,
                       @JsonProperty("type") VariableType ftype,
                       @JsonProperty("stats") DataStats stats,
                       @JsonProperty("origin") FeatureTypeOrigin origin) {
        // JSON without an origin is read as AUTO, and the index is always -1 because the creator
        // takes no index.
        this(name, cat, ftype, stats, origin == null ? FeatureTypeOrigin.AUTO : origin, -1);
    }

    public FeatureMeta(String name, FeatureCategory cat, VariableType ftype) {
        this(name, cat, ftype, null, FeatureTypeOrigin.AUTO, -1);
    }

    public FeatureMeta(String name, FeatureCategory cat, FeatureType ftype, DataStats stats) {
        this(name, cat, ftype, stats, FeatureTypeOrigin.AUTO, -1);
    }

    /**
     * Copies every field except the position, which is replaced by the given index.
     */
    public FeatureMeta(FeatureMeta source, int index) {
        this(source.name, source.category, source.type, source.statistics, source.origin, index);
    }

    public FeatureMeta(String name, FeatureCategory cat, VariableType ftype, DataStats stats, FeatureTypeOrigin origin, int index) {
        this.name = name;
        this.category = cat;
        this.type = ftype;
        this.statistics = stats;
        this.origin = origin;
        this.index = index;
    }

    public int index() {
        return index;
    }

    /**
     * The image and categorical factories leave the statistics null and the origin AUTO.
     */
    public static FeatureMeta image(final String name) {
        return new FeatureMeta(name, FeatureCategory.METAFEATURE, MetaFeatureType.IMAGE);
    }

    public static FeatureMeta categorical(final String name) {
        return new FeatureMeta(name, FeatureCategory.FEATURE, FeatureType.CATEGORICAL);
    }

    public static FeatureMeta fromValues(String fname, final String[] values) {
        final Pair<VariableType, FeatureTypeOrigin> pair = decideFeatureType(values);
        final VariableType type = pair.getLeft();
        final FeatureTypeOrigin origin = pair.getRight();
        // Meta types carry no statistics. Regular types get statistics computed from the same
        // values used to decide the type.
        if (type instanceof MetaFeatureType)
            return new FeatureMeta(fname, FeatureCategory.METAFEATURE, type, null, origin);
        else {
            final DataStats stats = DataArrayUtils.computeStatistics((FeatureType) type, values);
            return new FeatureMeta(fname, FeatureCategory.FEATURE, type, stats, origin);
        }
    }

    private static Pair<VariableType, FeatureTypeOrigin> decideFeatureType(final String[] values) {
        // Numeric columns never become identifiers. Binary-or-NaN columns are categorical with
        // origin DEDUCED, and the rest are continuous with origin AUTO.
        if (StringArrayUtils.isNumeric(values)) {
            boolean isBinary = StringArrayUtils.isBinaryOrNaN(values);
            if (isBinary)
                return new ImmutablePair<>(FeatureType.CATEGORICAL, FeatureTypeOrigin.DEDUCED);
            else
                return new ImmutablePair<>(FeatureType.CONTINUOUS, FeatureTypeOrigin.AUTO);
        }

        boolean maxValueFrequencyIsLow = StringArrayUtils.isMaxFrequencyAtMost(values, MAX_VALUE_FREQUENCY_THRESHOLD_FOR_IDENTIFIER);
        boolean tooManyCategoriesInFeature = StringArrayUtils.distinct(values) > MAX_TOTAL_DISTINCT_VALUES_THRESHOLD_FOR_IDENTIFIER;

        // Either condition is enough. For example, 200 all-distinct text values exceed the
        // 100-distinct limit and become an IDENTIFIER with origin DEDUCED. A column that passes
        // neither check is CATEGORICAL with origin AUTO.
        if (maxValueFrequencyIsLow || tooManyCategoriesInFeature)
            return new ImmutablePair<>(MetaFeatureType.IDENTIFIER, FeatureTypeOrigin.DEDUCED);
        else
            return new ImmutablePair<>(FeatureType.CATEGORICAL, FeatureTypeOrigin.AUTO);

    }

    public FeatureCategory getCategory() {
        return category;
    }

    public VariableType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public FeatureTypeOrigin getOrigin() {
        return origin;
    }

    public DataStats getStatistics() {
        return statistics;
    }

    public FeatureInfo toFeatureInfo() {
        // Statistics are serialized to a JSON string. Null statistics, as meta features have, are
        // passed on as null.
        try {
            return new FeatureInfo(category.toString(), type.toString(), name, statistics == null ? null : statistics.toJsonString(), index);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return new FeatureInfo(category.toString(), type.toString(), name, null, index);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatureMeta that = (FeatureMeta) o;
        // Origin and index are not compared, so a MANUAL and an AUTO meta with the same category,
        // type, name and statistics are equal. hashCode uses the same four fields, which keeps it
        // consistent with equals.
        return category == that.category &&
                Objects.equals(type, that.type) &&
                Objects.equals(name, that.name) &&
                Objects.equals(statistics, that.statistics);
    }

    @Override
    public int hashCode() {
        return Objects.hash(category, type, name, statistics);
    }

    @Override
    public String toString() {
        // Lists the name, category, type, origin and statistics after the simple class name; the
        // index is not shown.
        return this.getClass().getSimpleName() + Arrays.asList(name, category, type, origin, statistics);
    }
}
