/*
 * Applies an R function to a dataset over an Rserve connection taken from a shared pool. The
 * dataset and a fixed matrix are built row by row as R matrices, the script named after the
 * function is sourced from the given directory, and the function is called with both matrices plus
 * extra argument text. The result is wrapped with the input's sample metadata, variable metadata
 * and types. R engine and conversion errors are logged and give null.
 */
package com.fenrevel.library.preprocessing;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.DoubleDatasetBuilder;
import com.fenrevel.library.external.CountDown;
import com.fenrevel.library.preprocessing.factory.RFunctionsFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

public class RFunctionsPreprocessor extends Preprocessor {

    private static final long serialVersionUID = 2293062133154973110L;

    private final String path; // path to the R script
    private final String apply_function;
    private final double[][] matrixToApply;
    /**
     * Appended directly after the second argument, so non-empty text must begin with a comma, as
     * in ", k=3".
     */
    private final String parameters; // R code as string

    public RFunctionsPreprocessor(String path, String apply_function, double[][] matrix, String parameters) {
        this.path = path;
        this.apply_function = apply_function;
        this.matrixToApply = matrix;
        this.parameters = parameters;
    }

    @Override
    public synchronized Dataset preprocess(Dataset data) {

        RConnection engine = null;
        try {
            // The connection is returned to the pool in the finally block, even on error.
            engine = CountDown.get();
            double[][] data_matrix = data.getDataCopy();

            //Assign the data matrix to the engine
            String data_name = "data";
            // Row 0 becomes a one-row matrix and each later row is appended with rbind, so a 3-row
            // copy gives a 3-row R matrix; an empty copy fails with an index exception.
            engine.assign(data_name, data_matrix[0]);
            REXP resultMatrix = engine.eval(data_name + " <- matrix( " + data_name + " ,nr=1)");
            for (int i=1; i < data_matrix.length; i++) {
                engine.assign("temp", data_matrix[i]);
                resultMatrix = engine.eval(data_name + " <- rbind(" + data_name + ",matrix(temp,nr=1))");
            }

            //Assign the preprocessing matrix to the engine
            String apply_data_name = "prep_mat";
            engine.assign(apply_data_name, matrixToApply[0]);
            REXP resultApplyMatrix = engine.eval(apply_data_name + " <- matrix( " + apply_data_name + " ,nr=1)");
            for (int i=1; i < matrixToApply.length; i++) {
                engine.assign("temp", matrixToApply[i]);
                resultApplyMatrix = engine.eval(apply_data_name + " <- rbind(" + apply_data_name + ",matrix(temp,nr=1))");
            }

            //Use the function defined in the R script
            engine.eval("source('" + path + "/" + apply_function + ".R')");

            //Apply the R function and get the result matrix
            REXP res1 = engine.eval(apply_function + "(" + data_name + ", " + apply_data_name + parameters + ")");
            if (res1 == null) {
                throw new IllegalArgumentException("The apply R function does not follow the correct prototype.");
            }
            else {
                double[][] n_data = res1.asDoubleMatrix();
                // The builder is sized from the input, so the R function must return the same
                // number of rows and columns.
                DoubleDatasetBuilder builder = new DoubleDatasetBuilder(data.getNumSamples(), data.getNumVars());
                builder.setData(n_data);
                builder.setSampleMetaDatas(data.getSampleMetaData());
                builder.setVariableMetaDatas(data.getVariableMetaData());
                builder.setVariableTypes(data.asVariables());
                return builder.build();
            }

        } catch (REngineException ex) {
            Logger.getLogger(RFunctionsFactory.class.getName()).log(Level.SEVERE, null, ex);
        } catch (REXPMismatchException ex) {
            Logger.getLogger(RFunctionsFactory.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (engine != null) {
                CountDown.unget(engine);
            }
        }
        // Reached only after a logged R error; other exceptions propagate to the caller.
        return null;
    }

    @Override
    public synchronized Dataset postprocess(Dataset data) {
        // Postprocessing reruns the same R function.
        return preprocess(data);
    }

    @Override
    public Dataset construct(Dataset data) {
        return data;
    }

}
