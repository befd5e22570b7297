/*
 * Combines several models into one: predict runs the sample through every member model in
 * iteration order and lets the Bagger merge the resulting array into one prediction. The member
 * models receive the sample as given.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import gr.solnomex.lib.models.bagging.Bagger;

import java.util.Collection;

public class BaggedModel extends Model {

    private static final long serialVersionUID = 7976624928398561890L;


    @JsonProperty("models")
    private final Collection<Model> models;

    @JsonProperty("b")
    private final Bagger b;

    @JsonCreator
    public BaggedModel(@JsonProperty("models") Collection<Model> models,
                       @JsonProperty("b") Bagger b,
                       @JsonProperty("transformer") VariableTransformer transformer) {
        super(transformer);
        this.models = models;
        this.b = b;
    }

    @Override
    public Prediction predict(Sample sample) {
        // Array slots follow the collection's iteration order.
        final Prediction[] pred = new Prediction[models.size()];
        int i = 0;
        for (final Model m : models) {
            pred[i++] = m.predict(sample);
        }
        return b.bagPredictions(pred);
    }

    @Override
    public String toString() {
        // Only the first member is named, and an empty collection makes next() throw
        // NoSuchElementException.
        return "Bagged Model of: " + models.iterator().next();
    }

}
