/*
 * Base for all predictive models, holding the variable transformer that turns a Dataset into
 * Samples and requiring each subclass to supply predict for one sample. predict(Dataset)
 * transforms first and then scores the samples in order. The overloads that take an engine
 * container fall back to the engine-free versions unless a subclass overrides them. Models are
 * read from and written to JSON polymorphically through the "type" property, and to and from files
 * through Java serialization.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;
import com.fenrevel.library.external.CrossLangEngineContainer;

import gr.solnomex.lib.models.gradientBoosting.OneVsAllGenericDecisionTreeModel;
import gr.solnomex.lib.models.gradientBoosting.ZeroModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The "type" property carries a registered subtype name so Jackson can rebuild the right subclass,
 * and only the classes listed here can be rebuilt this way.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = LinearRegressionModel.class),
        @JsonSubTypes.Type(value = LogisticRegressionModel.class),
        @JsonSubTypes.Type(value = CoxRegressionModel.class),
        @JsonSubTypes.Type(value = SupportVectorModel.class),
        @JsonSubTypes.Type(value = BaggedModel.class),
        @JsonSubTypes.Type(value = NaiveBayesModel.class),
        @JsonSubTypes.Type(value = TrivialModel.class),
        @JsonSubTypes.Type(value = DecisionTreeModel.class),
        @JsonSubTypes.Type(value = DecisionTreeModel.BranchNode.class),
        @JsonSubTypes.Type(value = DecisionTreeModel.LeafNode.class),
        @JsonSubTypes.Type(value = OneVsAllGenericDecisionTreeModel.class),
        @JsonSubTypes.Type(value = ZeroModel.class),
        @JsonSubTypes.Type(value = CustomModel.class),
        @JsonSubTypes.Type(value = PythonModel.class)
})
public abstract class Model implements Serializable {
    private static final long serialVersionUID = -2167201274704337511L;

    @JsonProperty("transformer")
    protected final VariableTransformer transformer;

    protected Model(VariableTransformer transformer) {
        this.transformer = transformer;
    }

    // The base behaviour returns the same instance unchanged.
    public Model migrate() {
        return this;
    }

    // Excluded from JSON because it is derived from the runtime class: it is true for any subclass
    // that implements InterpretableModel.
    @JsonIgnore
    public boolean isInterpretable() {
        return this instanceof InterpretableModel;
    }

  public VariableTransformer variableTransformer() {
    return transformer;
  }

  protected abstract Prediction predict(Sample sample);

    // By default the engine is ignored and scoring is done locally.
    protected Prediction predict(Sample sample, CrossLangEngineContainer eng) {
        return this.predict(sample);
    }

    // Both preprocessed variants throw unless a subclass overrides them.
    public Prediction[] predictPreprocessed(Dataset data, CrossLangEngineContainer eng) {
        throw new UnsupportedOperationException("");
    }

    public Prediction[] predictPreprocessedFiltered(Dataset data, CrossLangEngineContainer eng) {
        throw new UnsupportedOperationException("");
    }

    public Prediction[] predict(Dataset data) {
        final Sample[] samples = transformer.transform(data);
        // Predictions come out in the same order as the transformed samples, one per sample.
        final Prediction[] pred = new Prediction[samples.length];
        for (int i = 0; i < samples.length; i++) {
            pred[i] = this.predict(samples[i]);
        }
        return pred;
    }

    public Prediction[] predict(Dataset data, CrossLangEngineContainer engine) {
        return this.predict(data);
    }

    // This is a no-op hook by default, so trainer information passed here is dropped.
    public void addModelInfo(ModelTrainerInfo mti) {
    }

    // Uses Java serialization, so every reachable field must be Serializable, and an existing file
    // is overwritten.
    public static void writeToFile(String file, Model model) throws IOException {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(model);
        }
    }

  public static Model readFromFile(String file) throws IOException, ClassNotFoundException {
    Model result;
    try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
      // Throws ClassCastException if the file holds a serialized object that is not a Model.
      result = (Model) ois.readObject();
    }
    return result;
  }


  public static Model readFromFile(InputStream input) throws IOException, ClassNotFoundException {
    Model result;
    // Closing the object stream also closes the caller's input stream.
    try (ObjectInputStream ois = new ObjectInputStream(input)) {
      result = (Model) ois.readObject();
    }
    return result;
  }


}
