/*
 * Immutable summary of one analysis, holding its identifiers, title, type, target, metric,
 * dataset, project and feature-selection options. Jackson builds it through the annotated
 * constructor, and callers read it back through the getters. Equality and hashing cover all twelve
 * fields, and toString renders them as a flat key=value list.
 */
package gr.solnomex.lib.models.info;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

public class AnalysisSynopsis implements Serializable {

    private final long id;
    private final String title;
    private final String type;
    private final String target;
    private final String dataset;
    private final long datasetId;
    private final String project;
    private final String metric;
    private final boolean featureSelection;
    private final boolean interpretable;
    /**
     * Boxed, so an absent or null JSON value stays null rather than becoming 0; callers must check
     * for null before unboxing it.
     */
    private final Integer maxVars;
    private final Integer maxSignatures;

    @JsonCreator
    public AnalysisSynopsis(@JsonProperty("id") long id,
            @JsonProperty("title") String title,
            @JsonProperty("type") String type,
            @JsonProperty("target") String target,
            @JsonProperty("metric") String metric,
            @JsonProperty("dataset") String dataset,
            @JsonProperty("datasetId") long datasetId,
            @JsonProperty("project") String project,
            @JsonProperty("featureSelection") boolean featureSelection,
            @JsonProperty("interpretable") boolean interpretable,
            @JsonProperty("maxVars") Integer maxVars,
            @JsonProperty("maxSignatures") Integer maxSignatures) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.target = target;
        this.metric = metric;
        this.dataset = dataset;
        this.datasetId = datasetId;

        this.project = project;

        this.featureSelection = featureSelection;
        this.interpretable = interpretable;
        this.maxVars = maxVars;
        this.maxSignatures = maxSignatures;
    }

    public String getDataset() {
        return dataset;
    }

    public String getMetric() {
        return metric;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public boolean isFeatureSelection() {
        return featureSelection;
    }

    public boolean isInterpretable() {
        return interpretable;
    }

    public Integer getMaxVars() {
        return maxVars;
    }

    public Integer getMaxSignatures() {
        return maxSignatures;
    }

    public long getDatasetId() {
        return datasetId;
    }

    public String getProject() {
        return project;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnalysisSynopsis that = (AnalysisSynopsis) o;
        // Primitives are compared with == and the nullable references with Objects.equals, so two
        // synopses whose titles are both null can still be equal.
        return id == that.id && datasetId == that.datasetId && featureSelection == that.featureSelection && interpretable == that.interpretable && Objects.equals(title, that.title) && Objects.equals(type, that.type) && Objects.equals(target, that.target) && Objects.equals(dataset, that.dataset) && Objects.equals(project, that.project) && Objects.equals(metric, that.metric) && Objects.equals(maxVars, that.maxVars) && Objects.equals(maxSignatures, that.maxSignatures);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects always get identical
        // hashes.
        return Objects.hash(id, title, type, target, dataset, datasetId, project, metric, featureSelection, interpretable, maxVars, maxSignatures);
    }

    @Override
    public String toString() {
        // The output has no class-name prefix and uses snake_case keys. datasetId is quoted even
        // though it is a number, e.g. id=3, title='A', ..., dataset_id='12', ..., max_vars=null.
        return "id=" + id +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", target='" + target + '\'' +
                ", dataset='" + dataset + '\'' +
                ", dataset_id='" + datasetId + '\'' +
                ", project='" + project + '\'' +
                ", metric='" + metric + '\'' +
                ", feature_selection=" + featureSelection +
                ", interpretable=" + interpretable +
                ", max_vars=" + maxVars +
                ", max_signatures=" + maxSignatures;
    }
}
