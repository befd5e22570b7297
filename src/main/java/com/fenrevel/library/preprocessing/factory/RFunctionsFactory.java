/*
 * Fits a preprocessor by running a user-written R function over an Rserve connection. create
 * copies the dataset and outcome into R matrices and sorts the variable indices by type. It then
 * sources the R file named after the preprocess function and calls that function. The numeric
 * matrix it returns becomes an RFunctionsPreprocessor, together with the apply function name, the
 * path and the parameter string. Connections come from CountDown.get and are handed back with
 * CountDown.unget. Equality and hashing use the four configuration strings.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.external.CountDown;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.RFunctionsPreprocessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

public class RFunctionsFactory extends PreprocessorFactory {

    private static final long serialVersionUID = -1327767962370690377L;

    /**
     * Not final: create rewrites it with forward slashes, and toString, equals and later
     * preprocessors see the rewritten value.
     */
    private String path;
    private final String preprocess_function;
    private final String apply_function;

    /**
     * Raw text inserted into the R call directly after the continuous argument, so a non-empty
     * value must start with a comma, e.g. ", k=5".
     */
    private final String parameters;

    @JsonCreator
    public RFunctionsFactory(String path, String preprocess_function, String apply_function, String parameters) {
        this.path = path;
        this.preprocess_function = preprocess_function;
        this.apply_function = apply_function;
        this.parameters = parameters;
    }

    @Override
    public synchronized Preprocessor create(Dataset data, Outcome outcome) {
        RConnection engine = null;
        try {
            engine = CountDown.get();

            // The R matrix is built row by row. The first row is reshaped to a one-row matrix, and
            // each later row is bound below it through temp, so a 3x2 copy ends as a 3x2 R matrix
            // after two rbind calls. At least one row is required, since row 0 is read
            // unconditionally.
            double[][] data_matrix = data.getDataCopy();
            String data_name = "data";
            engine.assign(data_name, data_matrix[0]);
            REXP dataMatrix = engine.eval(data_name + " <- matrix( " + data_name + " ,nr=1)");
            for (int i = 1; i < data_matrix.length; i++) {
                engine.assign("temp", data_matrix[i]);
                dataMatrix = engine.eval(data_name + " <- rbind(" + data_name + ",matrix(temp,nr=1))");
            }

            // One row per outcome metadata entry and one column per sample. Continuous and
            // categorical outcomes fill row 0; survival outcomes put times in row 0 and events in
            // row 1.
            double[][] outcome_matrix = new double[outcome.getMetaDatas().length][outcome.getNumSamples()];

            if (outcome instanceof ContinuousOutcome) {
                outcome_matrix[0] = ((ContinuousOutcome) outcome).getData().getDataCopy();
            } else if (outcome instanceof CategoricalOutcome) {
                outcome_matrix[0] = ((CategoricalOutcome) outcome).getData().getDataCopy();
            } else if (outcome instanceof SurvivalOutcome) {
                outcome_matrix[0] = ((SurvivalOutcome) outcome).getTime().getDataCopy();
                outcome_matrix[1] = ((SurvivalOutcome) outcome).getEvent().getDataCopy();
            } else {
                throw new UnsupportedOperationException("This type of outcome is not supported.");
            }

            String outcome_name = "outcome";
            engine.assign(outcome_name, outcome_matrix[0]);
            REXP outcomeMatrix = engine.eval(outcome_name + " <- matrix( " + outcome_name + " ,nr=1)");
            // Same row-by-row build as for data, so a survival outcome arrives in R as a 2 x
            // samples matrix.
            for (int i = 1; i < outcome_matrix.length; i++) {
                engine.assign("temp", outcome_matrix[i]);
                outcomeMatrix = engine.eval(outcome_name + " <- rbind(" + outcome_name + ",matrix(temp,nr=1))");
            }

            List<Integer> binary = new LinkedList<>();
            List<Integer> categorical = new LinkedList<>();
            List<Integer> ordinal = new LinkedList<>();
            List<Integer> continuous = new LinkedList<>();

            // Each variable goes to the first bucket whose type check it passes, so the order of
            // the checks decides the bucket. The indices are Java's zero-based positions.
            for (int i = 0; i < data.getNumVars(); i++) {

                if (data.getVariable(i) instanceof BinaryVariable) binary.add(i);
                else if (data.getVariable(i) instanceof CategoricalVariable) categorical.add(i);
                else if (data.getVariable(i) instanceof OrdinalVariable) ordinal.add(i);
                else if (data.getVariable(i) instanceof ContinuousVariable) continuous.add(i);
                else throw new UnsupportedOperationException("This type of variable is not supported.");
            }

            engine.assign("binary", binary.stream().mapToInt(index -> index).toArray());
            engine.assign("categorical", categorical.stream().mapToInt(index -> index).toArray());
            engine.assign("ordinal", ordinal.stream().mapToInt(index -> index).toArray());
            engine.assign("continuous", continuous.stream().mapToInt(index -> index).toArray());

            // Backslashes become forward slashes before the path is placed inside the R
            // source(...) string. The result is stored back into the field.
            path = path.replace("\\", "/");

            // Loads <path>/<preprocess_function>.R, which must define a function with that name.
            engine.eval("source('" + path + "/" + preprocess_function + ".R')");

            String functionToPerform = preprocess_function + "_func";
            // For preprocess_function "fit" and parameters ", k=5" this evaluates fit_func =
            // fit(data,outcome, binary, categorical, ordinal, continuous, k=5). res holds the
            // value of that assignment.
            REXP res = engine.eval(functionToPerform + " = " + preprocess_function + "(" + data_name + ","
                    + outcome_name + ", binary, categorical, ordinal, continuous" + parameters + ")");

            // A null result is reported as a prototype mismatch. The value must also convert to a
            // double matrix, or an REXPMismatchException follows.
            if (res == null)
                throw new IllegalArgumentException("The preprocess R function does not follow the correct prototype.");

            return new RFunctionsPreprocessor(path, apply_function, res.asDoubleMatrix(), parameters);
        } catch (REngineException ex) {
            // R engine and conversion failures are logged, and the method then falls through to
            // return null. Unchecked exceptions propagate instead.
            Logger.getLogger(RFunctionsFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (REXPMismatchException ex) {
            Logger.getLogger(RFunctionsFactory.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Runs on every exit path, including the unsupported-type exceptions, so a connection
            // that was obtained is always handed back.
            if (engine != null)
                CountDown.unget(engine);
        }

        return null;
    }

    @Override
    public PreprocessorParamsInfo info() {
        // Reports only a fixed type and name; none of the four configuration strings appear in the
        // info.
        return new PreprocessorParamsInfo(
                PrepId.RFUNCTIONS,
                ConfParams.builder().add("type", "R Function").build(),
                "R Imputation",
                null,
                null);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, so equal factories hash alike.
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.path);
        hash = 67 * hash + Objects.hashCode(this.preprocess_function);
        hash = 67 * hash + Objects.hashCode(this.apply_function);
        hash = 67 * hash + Objects.hashCode(this.parameters);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RFunctionsFactory other = (RFunctionsFactory) obj;
        if (!Objects.equals(this.path, other.path)) {
            return false;
        }
        if (!Objects.equals(this.preprocess_function, other.preprocess_function)) {
            return false;
        }
        if (!Objects.equals(this.apply_function, other.apply_function)) {
            return false;
        }
        return Objects.equals(this.parameters, other.parameters);
    }

    @Override
    public String toString() {
        return "RFunctionsFactory{" + "path=" + path + ", preprocess_function=" + preprocess_function + ", apply_function=" + apply_function + ", parameters=" + parameters + '}';
    }

    @Override
    public int version() {
        // Always throws; no version is derived for this factory.
        throw new IllegalArgumentException("Cannot infer version for r functiosn");
    }
}
