/*
 * Trains a naive Bayes classifier for a categorical outcome at construction time and then scores
 * samples with it. The constructor sizes the prior table and the per-class, per-variable attribute
 * table, then calls doComputations. That method derives Laplace-smoothed class priors, a smoothed
 * category distribution for each categorical variable, and a mean and shrunken variance for each
 * continuous variable. predict adds each attribute's evaluation to the log prior of every class
 * and turns the resulting log scores into normalised probabilities.
 */
package gr.solnomex.lib.models.naivebayes;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.DescriptiveStatisticsUtils;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.util.Sorter;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.Variable;

import gr.solnomex.lib.models.NaiveBayesModel;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math3.util.FastMath;

public class NaiveBayes implements Serializable {
    private static final long serialVersionUID = -5256290105882262569L;
    private final CategoricalOutcome outcome;
    private final Dataset dataset;
    /**
     * Holds one smoothed prior per outcome category, indexed by the category code.
     */
    private final double[] priors;
    /**
     * Indexed [class][variable]; doComputations fills each cell with either a discrete or a
     * continuous attribute.
     */
    private final NaiveBayesModel.Attribute[][] attributes;
    private final double l;
    private final double g;

    /**
     *
     * @param l Laplace (Lambda) correction
     * @param g Shrinkage
     */
    public NaiveBayes(Dataset dataset, Outcome outcome, double l, double g) {
        // The outcome must be categorical; any other Outcome type fails here with a
        // ClassCastException.
        this.outcome = (CategoricalOutcome) outcome;
        this.dataset = dataset;
        this.l = l;
        this.g = g;

        priors = new double[this.outcome.getData().getMetaData().getNumValues()];
        attributes = new NaiveBayesModel.Attribute[this.outcome.getData().getMetaData().getNumValues()][this.dataset.getNumVars()];

        // Must come last, because it writes into the arrays allocated just above.
        doComputations();
    }

    public void doComputations() {
        CategoricalOutcome cout = this.outcome;
        CategoricalVariable cvar = cout.getData();
        // Holds per-class sample counts, alongside the row positions of each class. The outcome
        // value is cast to int and used directly as an array index, so category codes must lie in
        // 0..numValues-1.
        final int[] counts = new int[cvar.getMetaData().getNumValues()];
        List<Integer> indices[] = new LinkedList[cvar.getMetaData().getNumValues()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = new LinkedList<Integer>();
        for (int i = 0; i < cvar.getNumSamples(); i++) {
            counts[(int) cvar.getValueAt(i)]++;
            indices[(int) cvar.getValueAt(i)].add(i);
        }

        for (int k = 0; k < priors.length; k++) {
            // Laplace-smoothed prior: counts 3 and 1 with l=1 give (3+1)/(4+2)=0.667 and
            // (1+1)/6=0.333. With l=0 this is the plain class frequency.
            priors[k] = ((double) counts[k] + l) / (cout.getNumSamples() + l * counts.length);
        }

        Variable[] vars = dataset.asVariables();
        for (int i = 0; i < vars.length; i++) {
            Variable var = vars[i];
            // Accumulates this continuous variable's standard deviations over all classes, feeding
            // the pooled term in the shrinkage loop below.
            double std = 0;
            for (int k = 0; k < indices.length; k++) {
                if (var instanceof CategoricalVariable) {
                    CategoricalVariable vark = (CategoricalVariable) var
                            .getSubset(Indexing.asIntArray(indices[k]));
                    int[] countsvar = DescriptiveStatisticsUtils.counts(vark);
                    double[] thetaj = new double[countsvar.length];
                    for (int j = 0; j < countsvar.length; j++) {
                        // Smoothed category probability within class k. For example, a class with
                        // 4 samples, category counts 3, 1, 0, three categories and l=1 gives 4/7,
                        // 2/7 and 1/7.
                        thetaj[j] = (countsvar[j] + l)
                                / ((double) counts[k] + l * vark.getMetaData().getNumValues());
                    }
                    attributes[k][i] = NaiveBayesModel.makeDiscreteAttribute(thetaj);
                } else if (var instanceof ContinuousVariable) {
                    ContinuousVariable vark = (ContinuousVariable) var
                            .getSubset(Indexing.asIntArray(indices[k]));
                    double meank = DescriptiveStatisticsUtils.mean(vark);
                    double stdk = DescriptiveStatisticsUtils.std(vark, meank);
                    std += stdk;
                    // Stores the variance (stdk squared) for now; the shrunken value overwrites it
                    // once every class has been seen.
                    attributes[k][i] = NaiveBayesModel.makeContinuousAttribute(meank, stdk * stdk);
                } else {
                    assert (false);
                    throw new RuntimeException("Variables can be either Categorical or Continuous");
                }
            }
            // Runs only after the class loop has finished, because the pooled term needs std
            // summed over every class.
            for (int k = 0; k < priors.length; k++) {
                if (attributes[k][i] instanceof NaiveBayesModel.ContinuousAttribute) {
                    double vark = ((NaiveBayesModel.ContinuousAttribute) attributes[k][i]).getS();
                    // Example: g=0.5, two classes with deviations 1 and 3 (sum 4): class 0 gets
                    // 0.5*1 + 0.5*0.5*16 = 4.5. With g=1 the per-class variance is kept; with g=0
                    // every class gets the pooled term.
                    double s = g * (vark) + (1 - g) * (1.0 / priors.length) * std * std;
                    ((NaiveBayesModel.ContinuousAttribute) attributes[k][i]).setS(s);
                }
            }
        }
    }

    public CategoricalPrediction predict(Sample s) {
        // Scores are kept in log space so that products of many small likelihoods do not
        // underflow; each attribute's eval result is summed as a log term.
        double[] logprobs = new double[priors.length];
        for (int k = 0; k < logprobs.length; k++) {
            logprobs[k] = Math.log(priors[k]);
            // Iterates over the sample's variables, so the sample's variables must line up, in
            // order, with the columns of the attribute table.
            for (int j = 0; j < s.getNumVars(); j++) {
                logprobs[k] += attributes[k][j].eval(s.getValueAt(j));
            }
        }
        // Sorter orders both arrays by descending log score, so that indices[i] is the class at
        // sorted position i.
        int[] indices = Indexing.rangeArray(0, logprobs.length - 1);
        Sorter sorter = new Sorter(logprobs);
        sorter.sortDescending(logprobs);
        sorter.sortDescending(indices);
        // At sorted position i, the class gets p_i divided by the sum of p_j over positions j>=i,
        // times the mass left over by earlier positions. The exponents lp_j-lp_i are never
        // positive, so exp cannot overflow. Log scores -1 and -2 give 1/(1+e^-1)=0.731, and the
        // last class then takes the remaining 0.269.
        double[] probs = new double[logprobs.length];
        double prev = 1;
        for (int i = 0; i < logprobs.length; i++) {
            for (int j = i; j < logprobs.length; j++) {
                probs[indices[i]] += FastMath.exp(logprobs[j] - logprobs[i]);
            }
            probs[indices[i]] = (1 / probs[indices[i]]) * prev;
            prev -= probs[indices[i]];
        }
        return new CategoricalPrediction(probs);
    }
}
