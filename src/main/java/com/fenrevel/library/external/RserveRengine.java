/*
 * Implements REngine over one Rserve connection that is opened in the constructor and used by
 * every method. Values go into R through assign and through generated R code run by eval, and come
 * back as REXP values converted to Java arrays or strings. Strings and matrices at or above the
 * thresholds are moved in pieces. Rserve failures are printed and rethrown as REngineException,
 * which keeps the message only in loadStringArray and clearAll, while eval failures become
 * ScriptException.
 */
package com.fenrevel.library.external;

import java.util.LinkedList;
import java.util.Map;

import javax.script.ScriptException;

import org.rosuda.REngine.REXPDouble;
import org.rosuda.REngine.REXPInteger;
import org.rosuda.REngine.REXPLogical;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class RserveRengine implements REngine{


    /**
     * Matrices with at least this many cells are moved one row at a time, both in put and in
     * loadMatrix, instead of as one flattened vector.
     */
    private static final int FLATTEN_THRESHOLD = 100_000;
    /**
     * Strings at least this long are sent in chunks of this many characters.
     */
    private static final int STRING_THRESHOLD = 100_000;

    private final RConnection rEngine;

    public RserveRengine() {
        try {
            // Uses the RConnection defaults; a failed connect becomes an unchecked
            // RuntimeException, so no engine exists without a connection.
            this.rEngine = new RConnection();
        } catch (RserveException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public void put(String var, int value) throws REngineException {
        // Scalars become numeric vectors of length one, so an int arrives in R as a double.
        put(var, new double[]{value});
    }

    @Override
    public void put(String var, double value) throws REngineException {
        put(var, new double[]{value});
    }

    @Override
    public void put(String var, String value) throws REngineException {
        try {
            if (value.length() < STRING_THRESHOLD) {
                rEngine.assign(var, value);
            } else {// long strings are assigned in chunks and concatenated in R
                // For 250,000 characters, n = 2: two full chunks are appended in the loop and the
                // 50,000-character tail below; the variable starts as an empty string so paste0
                // has something to append to, and the helper <var>SubStr overwrites any variable
                // with that name.
                int n = value.length() / STRING_THRESHOLD;
                rEngine.eval(String.format("%s <- \"\"", var));
                for (int i = 0; i < n; i++) {
                    rEngine.assign(String.format("%sSubStr", var), value.substring(i * STRING_THRESHOLD, (i + 1) * STRING_THRESHOLD));
                    rEngine.eval(String.format("%s <- paste0(%s, %sSubStr)", var, var, var));
                }
                // Skipped when the length is an exact multiple of the chunk size, e.g. 200,000,
                // because the loop has already sent everything.
                if (n * STRING_THRESHOLD < value.length()) {
                    rEngine.assign(String.format("%sSubStr", var), value.substring(n * STRING_THRESHOLD));
                    rEngine.eval(String.format("%s <- paste0(%s, %sSubStr)", var, var, var));
                }
                rEngine.eval(String.format("rm(%sSubStr)", var));
            }
        } catch (RserveException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public void put(String var, String[] value) throws REngineException {
        try {
            rEngine.assign(var, value);
        } catch (org.rosuda.REngine.REngineException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public void put(String var, double[] value) throws REngineException {
        try {
            this.rEngine.assign(var, value);
        } catch (org.rosuda.REngine.REngineException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    /**
     * Row-major copy using the first row's length m for every row, e.g. {{1,2},{3,4}} gives
     * {1,2,3,4}; a shorter row makes arraycopy throw, and longer rows are cut to m.
     */
    private static double[] flatten(double[][] values) {
        // flattens a matrix row wise
        if (values.length == 0) {
            return new double[0];
        }

        int n = values.length;
        int m = values[0].length;

        double[] flat = new double[n * m];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(values[i], 0, flat, i * m, m);
        }
        return flat;
    }

    @Override
    public void put(String var, double[][] data) throws REngineException {
        try {
            int nRows = data.length;
            // An empty outer array throws ArrayIndexOutOfBoundsException here, before any R call.
            int nCols = data[0].length;

            if (nRows * nCols < FLATTEN_THRESHOLD) {
                rEngine.assign("temp", flatten(data));
                // byrow=T is needed because flatten is row-major while R's matrix fills by column;
                // without it {1,2,3,4} as 2x2 would give the rows 1 3 and 2 4.
                rEngine.eval(var + " <- matrix(temp," + nRows + "," + nCols + ",byrow=T)");
            } else {
                // Preallocates an NA matrix and fills it through R's 1-based row index, so each
                // transfer is a single row; both branches leave an R variable named temp behind.
                rEngine.eval(var + " <- matrix(NA," + nRows + "," + nCols + ")");
                for (int i = 0; i < nRows; i++) {
                    rEngine.assign("temp", data[i]);
                    rEngine.eval(var + "[" + (i + 1) + ",] <- temp");
                }
            }
        } catch (org.rosuda.REngine.REngineException e) {
            e.printStackTrace();
            throw new REngineException();
        }

    }

    @Override
    public void put(String var, Iterable<double[]> data, int nSamples, int nVariables) throws REngineException {
        try {
            int i = 0;
            // Rows fill the preallocated matrix in iteration order, so an iterable with fewer rows
            // than nSamples leaves the remaining rows NA.
            rEngine.eval(var + " <- matrix(NA," + nSamples + "," + nVariables + ")");
            for (double[] v : data) {
                rEngine.assign("temp", v);
                rEngine.eval(var + "[" + (i+1) + ",] <- temp");
                i++;
            }
        } catch (org.rosuda.REngine.REngineException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public void eval(String script) throws ScriptException {
        try {
            rEngine.eval(script);
        } catch (RserveException e) {
            e.printStackTrace();
            // The message holds only the script text; the Rserve cause is printed, not chained.
            throw new ScriptException("Error in script " + script);
        }
    }

    @Override
    public String loadString(String var) throws REngineException {
        try {
            return rEngine.eval(var).asString();
        } catch (RserveException | REXPMismatchException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public String[] loadStringArray(String var) throws REngineException {
        try {
            return rEngine.eval(var).asStrings();
        } catch (RserveException | REXPMismatchException e) {
            e.printStackTrace();
            throw new REngineException(e.getMessage());
        }
    }

    @Override
    public double[] loadVector(String var) throws REngineException {
        try {
            // Accepts only double vectors: for other REXP types the cast throws
            // ClassCastException, which this catch does not cover.
            return ((REXPDouble) rEngine.eval(var)).asDoubles();
        } catch (RserveException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }


    @Override
    public double[][] loadMatrix(String var) throws REngineException {
        try {
            // dim() must return an integer vector, so var must be a matrix, with dim[0] rows and
            // dim[1] columns.
            int[] dim = ((REXPInteger) rEngine.eval("dim(" + var + ")")).asIntegers();

            double[][] matrix;
            if (dim[0] * dim[1] < FLATTEN_THRESHOLD) {
                matrix = rEngine.eval(var).asDoubleMatrix();
            } else {
                // Large matrices come back one 1-based row at a time through loadVector, mirroring
                // the row-wise path in put.
                matrix = new double[dim[0]][];
                for (int i = 0; i < dim[0]; i++) {
                    matrix[i] = loadVector(var + "[" + (i + 1) + ",]");
                }
            }

            return matrix;
        } catch (RserveException | REXPMismatchException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public Object get(String var) throws REngineException {
        try {
            return rEngine.eval(var);
        } catch (RserveException e) {
            e.printStackTrace();
            throw new REngineException();
        }
    }

    @Override
    public void clearAll() throws REngineException {
        try {
            // ls() omits names that start with a dot, so those variables survive; gc then lets R
            // release the freed memory.
            rEngine.eval("rm(list = ls())");
            rEngine.eval("gc()");
        } catch (RserveException e) {
            throw new REngineException(e.getMessage());
        }
    }


    @Override
    public LinkedList<Integer>[] extractSignatures(String varName, Map<Integer, Integer> variableMap) throws REngineException {
        try {
            // The logical vector holds consecutive blocks of nfeatures entries, one per signature,
            // and isTRUE treats NA as false; e.g. with 3 features, TRUE at positions 4 and 5 puts
            // map(1) and map(2) into signature 1.
            boolean[] lv = ((REXPLogical) rEngine.eval(varName)).isTRUE();
            int nfeatures = variableMap.size();
            int nelems = lv.length;
            // An empty variableMap makes this integer division throw ArithmeticException.
            int nsigs = nelems / nfeatures;

            @SuppressWarnings("unchecked")
            LinkedList<Integer>[] signatures = new LinkedList[nsigs];
            for (int i = 0; i < signatures.length; i++) {
                signatures[i] = new LinkedList<Integer>();
            }
            for (int cnt = 0;cnt < nelems; cnt++){
                int sigNo = (cnt / nfeatures);
                int feat = (cnt % nfeatures);
                // The contains check adds each output index only once per signature, so two
                // features mapped to the same index count once; a feature missing from variableMap
                // adds a single null.
                if (lv[cnt] && !signatures[sigNo].contains(variableMap.get(feat))) {
                    signatures[sigNo].add(variableMap.get(feat));
                }
            }

            return signatures;
        } catch (RserveException e) {
            e.printStackTrace();
            throw new REngineException();
        }

    }
}
