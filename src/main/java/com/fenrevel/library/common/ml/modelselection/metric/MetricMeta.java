/*
 * Wraps one Info as the current metric-result model and turns JSON back into it. Jackson tags each
 * instance with a "type" name: "MetricInfo" maps to this base class, and two other names map to
 * subclasses. The handler from deserializationProblemHandler lets JSON that lacks the tag still
 * read as a plain MetricMeta. fromJsonObject is a second route for JSON already parsed into maps
 * and lists, using infoFromObject to rebuild each nested value.
 */
package com.fenrevel.library.common.ml.modelselection.metric;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fenrevel.library.common.ml.modelselection.metric.continuous.ContinuousMetricInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@JsonNaming(PropertyNamingStrategy.SnakeCaseStrategy.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ContinuousMetricInfo.class, name = "ContinuousMetricInfo"),
        @JsonSubTypes.Type(value = CategoricalMetricInfo.class, name = "CategoricalMetricInfo"),
        @JsonSubTypes.Type(value = MetricMeta.class, name = "MetricInfo"),})
public class MetricMeta implements Serializable {

    private static final long serialVersionUID = 6868486555168638180L;

    // Not final, because setInfo replaces it with a new object. The Info itself is never changed.
    private Info info;

    public Info info() {
        return info;
    }

    @JsonCreator
    public MetricMeta(@JsonProperty("info") Info info) {
        this.info = info;
    }

    public MetricMeta(double info) {

        this.info = new Info(info);
    }

    // Starts with a NaN value rather than a null Info.
    public MetricMeta() {
        this.info = new Info(Double.NaN);
    }

    // Keeps the Info's own kind, so a CategoricalInfo stays categorical. The wrapper built here is
    // a plain MetricMeta.
    public MetricMeta withThreshold(double thres) {
        return new MetricMeta(info.withThreshold(thres));
    }

    // As in MetricInfo, negative infinity is ignored. Any other value becomes a DEFAULT
    // CategoricalInfo with an empty tag, so a plain Info turns categorical after this call.
    public void setInfo(double info) {
        if (info != Double.NEGATIVE_INFINITY)
            this.info = new CategoricalInfo(info, InfoType.DEFAULT, "");
    }

    public Info getInfo() {
        return info;
    }

    // Only a CategoricalInfo can be METRIC_OPT. A plain Info or a null one gives false.
    @JsonIgnore
    public boolean isMetricOpt() {
        if (!(info instanceof CategoricalInfo))
            return false;
        CategoricalInfo ci = (CategoricalInfo) info;
        return ci.getType() == InfoType.METRIC_OPT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MetricMeta that = (MetricMeta) o;
        // Only the Info is compared here. CategoricalMetricInfo adds its own thresholds on top via
        // super.equals.
        return info.equals(that.info);
    }

    @Override
    public int hashCode() {
        return Objects.hash(info);
    }

    public static DeserializationProblemHandler deserializationProblemHandler() {
        // The returned handler takes effect only once it is added to the ObjectMapper used for
        // reading.
        return new MetricInfoDeserializationProblemHandler();
    }

    @Override
    public String toString() {
        if (info != null)
            return info.toString();
        else
            return "";
    }

    // Accepts numeric strings and boxed doubles. A malformed string throws NumberFormatException,
    // and any other type, e.g. an Integer, gives null.
    private static Double doubleFromObject(Object info) {
        if (info instanceof String)
            return Double.valueOf((String) info);
        else if (info instanceof Double)
            return (Double) info;
        else
            return null;
    }

    // Accepts a bare number, a numeric string, or a map whose "type" is "Info" or
    // "CategoricalInfo". Anything else gives null. A CategoricalInfo is written with two "type"
    // keys and the map keeps the later one, its InfoType, so it is known by its "tag" key.
    protected static Info infoFromObject(Object info_o) {
        if (info_o instanceof String || info_o instanceof Double) {
            return new Info(doubleFromObject(info_o));
        } else if (info_o instanceof Map<?, ?>) {
            Map<?, ?> info_map = (Map<?, ?>) info_o;
            switch (info_map.containsKey("tag") ? "CategoricalInfo" : (String) info_map.get("type")) {
                case "Info":
                    return new Info(doubleFromObject(info_map.get("info")));
                case "CategoricalInfo":
                    Object info = info_map.get("info");
                    // Unlike the Info branch, this reads the value itself. Anything that is not a
                    // Double is cast to String and parsed.
                    Double infod = info instanceof Double ? (Double) info : Double.valueOf((String) info);
                    String tag = (String) info_map.get("tag");
                    // InfoType.valueOf needs the exact constant name, e.g. "QUANTILE".
                    InfoType it = InfoType.valueOf((String) info_map.get("type"));
                    return new CategoricalInfo(infod, it, tag);
                default:
                    return null;

            }
        } else
            return null;
    }

    // Rebuilds a MetricMeta from the map-and-list tree that a generic JSON parse yields. A
    // non-map, a map without "type", or an unknown type name gives null.
    public static MetricMeta fromJsonObject(Object mi_obj) {
        if (!(mi_obj instanceof Map<?, ?>)) {
            return null;
        }
        Map<?, ?> mi_map = (Map<?, ?>) mi_obj;
        if (!mi_map.containsKey("type"))
            return null;
        Object info = mi_map.get("info");
        switch ((String) mi_map.get("type")) {
            case "MetricInfo":
                return new MetricMeta(infoFromObject(info));
            case "CategoricalMetricInfo":
                // One list of tagged thresholds per class, each entry read as a CategoricalInfo.
                List<?> lists = (List<?>) mi_map.get("thresholds");
                LinkedList<CategoricalInfo>[] thresholds = new LinkedList[lists.size()];
                for (int i = 0; i < thresholds.length; i++) {
                    thresholds[i] = new LinkedList<>();
                    for (Object t : (List<?>) lists.get(i))
                        thresholds[i].add((CategoricalInfo) infoFromObject(t));
                }
                return new CategoricalMetricInfo(infoFromObject(info), thresholds);
            case "ContinuousMetricInfo":
                // Only the numeric value is kept, so any tag or InfoType in the nested info is
                // dropped.
                return new ContinuousMetricInfo(infoFromObject(info).getInfo());
        }
        return null;
    }

    // Falls back to the base type when the type id is missing from the JSON
    private static final class MetricInfoDeserializationProblemHandler extends DeserializationProblemHandler {
        public MetricInfoDeserializationProblemHandler() {
        }

        @Override
        public JavaType handleMissingTypeId(DeserializationContext ctxt, JavaType baseType,
                                            TypeIdResolver idResolver,
                                            String failureMsg)
                throws IOException {
            // Only MetricMeta itself falls back. For its subclasses and any other type, the
            // inherited handler runs, which leaves the case to Jackson's usual handling.
            if (baseType.getRawClass() == MetricMeta.class) {
                return baseType;
            }
            return super.handleMissingTypeId(ctxt, baseType, idResolver, failureMsg);
        }
    }


}
