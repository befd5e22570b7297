/*
 * Combines several decision-tree models into one categorical prediction. Each inner model scores
 * the sample, and its value becomes the entry at the same position in the output array. The model
 * is built over the identity transformer. Equality compares the models position by position, and
 * the hash sums their hashes.
 */
package gr.solnomex.lib.models.gradientBoosting;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;

import gr.solnomex.lib.models.DecisionTreeModel;
import gr.solnomex.lib.models.Model;

import java.io.Serializable;

public class OneVsAllGenericDecisionTreeModel extends Model implements Serializable {

    @JsonProperty("m")
    private final DecisionTreeModel[] m;

    @JsonCreator
    public OneVsAllGenericDecisionTreeModel(@JsonProperty("m") DecisionTreeModel[] m) {
        super(IdentityVariableTransformer.SINGLETON);
        this.m = m;
    }

    @Override
    public Prediction predict(Sample sample) {
        double[] pred = new double[m.length];
        // Each index produced by Indexing.rangeList(0, m.length - 1) receives the getPrediction()
        // value of m at that index; any index it does not produce keeps 0.0.
        Indexing.rangeList(0, m.length - 1).forEach(ind -> pred[ind] = m[ind].predict(sample).getPrediction());
        return new CategoricalPrediction(0.0, pred);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OneVsAllGenericDecisionTreeModel that = (OneVsAllGenericDecisionTreeModel) o;
        // Arrays of different lengths are never equal, and because the slots are matched in order,
        // the same models in another order are not equal either.
        if (m.length != that.m.length) return false;
        for (int i = 0; i < m.length; ++i) {
            if (!m[i].equals(that.m[i])) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Addition ignores order, so equal objects always get equal hashes, as equals requires; an
        // empty array hashes to 37.
        int result = 37;
        for (var tmp : m) {
            result += tmp.hashCode();
        }
        return result;
    }
}
