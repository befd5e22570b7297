/*
 * Bundle of what scoring new data needs: preprocessor, model, signature, outcome metadata, an
 * analysis synopsis, a metric value and a version string, all set once from JSON. Only whole
 * datasets are scored: the data is preprocessed, columns are picked by name through the signature,
 * and the migrated model predicts on the result.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.preprocessing.Preprocessor;

import gr.solnomex.lib.models.info.AnalysisSynopsis;
import gr.solnomex.lib.models.signature.Signature;

import java.io.Serializable;

public class ExportModel implements Serializable {


    private static final long serialVersionUID = 8149733487889909169L;

    private final String jadVersion;
    private final Preprocessor pp;
    private final Model m;
    private final Signature sig;
    private final VariableMetaData[] outcomeMetas;
    private final AnalysisSynopsis analysis;
    private final double metricInfo;


    /**
     * The JSON names differ from the field names: preprocessor, model and signature fill pp, m and
     * sig.
     */
    @JsonCreator
    public ExportModel(@JsonProperty("jadVersion") final String jadVersion,
                       @JsonProperty("outcomeMetas") final VariableMetaData[] outcome_metas,
                       @JsonProperty("preprocessor") final Preprocessor preprocessor,
                       @JsonProperty("model") final Model model,
                       @JsonProperty("signature") Signature signature,
                       @JsonProperty("metricInfo") final double metric_info,
                       @JsonProperty("analysisSynopsis")AnalysisSynopsis analysis) {
        this.jadVersion = jadVersion;
        this.outcomeMetas = outcome_metas;
        this.m = model;
        this.sig = signature;
        this.pp = preprocessor;
        this.analysis = analysis;
        this.metricInfo = metric_info;
    }

    public Prediction predict(final Sample sample) {
        // Always throws, since only whole datasets can be scored.
        throw new UnsupportedOperationException("Can't apply this method to a single sample");
    }

    public Prediction[] predict(final Dataset data) {
        // migrate() runs on every call, so a model in an older stored layout is converted before
        // use, and the result is not stored back into the final field m.
        return m.migrate().predict(sig.filterByName(pp.preprocess(data)));
    }

    public Prediction[] predictTest(final Dataset data) {
        // Same path, but the data goes through postprocess rather than preprocess.
        return m.migrate().predict(sig.filterByName(pp.postprocess(data)));
    }

    public VariableMetaData[] getOutcomeMetas() {
        return outcomeMetas;
    }

    public AnalysisSynopsis getAnalysisSynopsis(){
        return analysis;
    }

    public String getJadVersion() {
        return jadVersion;
    }

    public Model getModel() {
        return m;
    }

    public Signature getSig() {
        return sig;
    }

    public Preprocessor getPreprocessor() {
        return pp;
    }

    public double getMetricInfo(){
        return metricInfo;
    }
}
