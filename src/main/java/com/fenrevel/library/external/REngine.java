/*
 * Contract for an R session: put assigns Java values to named R variables, eval runs R code, the
 * load and get methods read results back, and clearAll empties the workspace.
 */
package com.fenrevel.library.external;

import java.util.LinkedList;
import java.util.Map;

import javax.script.ScriptException;

public interface REngine {


    void put(String var, int value) throws REngineException;

    void put(String var, double value) throws REngineException;

    void put(String var, String value) throws REngineException;

    void put(String var, double[] value) throws REngineException;

    void put(String var, double[][] value) throws REngineException;

    void put(String var, String[] values) throws REngineException;

    /**
     * nSamples and nVariables give the matrix shape up front, since an Iterable does not carry a
     * size.
     */
    void put(String var, Iterable<double[]> data, int nSamples, int nVariables) throws REngineException;

    void eval(String script) throws ScriptException;

    Object get(String var) throws REngineException;

    double[] loadVector(String var) throws REngineException;

    String loadString(String varName) throws REngineException;

    double[][] loadMatrix(String varName) throws REngineException;

    String[] loadStringArray(String var) throws REngineException;

    void clearAll() throws REngineException;

    /**
     * Turns a logical R vector into per-signature lists of output indices, using variableMap to
     * translate feature positions.
     */
    LinkedList<Integer>[] extractSignatures(String rsig, Map<Integer, Integer> variableMap) throws REngineException;


}
