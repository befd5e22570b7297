/*
 * REngine that does nothing: each put, eval and clearAll is empty, and every read returns null or
 * an empty array, so callers can run without an R server.
 */
package com.fenrevel.library.external;

import java.util.LinkedList;
import java.util.Map;

import javax.script.ScriptException;

public class DummyREngine implements REngine {
    @Override
    public void put(String var, int value) {

    }

    @Override
    public void put(String var, double value) {

    }

    @Override
    public void put(String var, String value) {

    }

    @Override
    public void put(String var, double[] value) {

    }

    @Override
    public void put(String var, double[][] value) {

    }

    @Override
    public void put(String var, Iterable<double[]> data, int nSamples, int nVariables) throws REngineException {

    }

    @Override
    public void put(String var, String[] values) throws REngineException {

    }

    @Override
    public void eval(String script) throws ScriptException {

    }

    @Override
    public Object get(String var) {
        // get and loadString return null, unlike the array loaders, so callers must check these
        // two for null.
        return null;
    }

    @Override
    public double[] loadVector(String var) throws REngineException {
        return new double[0];
    }

    @Override
    public String loadString(String var) throws REngineException {
        return null;
    }

    @Override
    public String[] loadStringArray(String var) throws REngineException {
        return new String[0];
    }

    @Override
    public double[][] loadMatrix(String var) throws REngineException {
        // A zero-by-zero matrix, so loops over its rows or columns run zero times.
        return new double[0][0];
    }

    @Override
    public void clearAll() throws REngineException {

    }

    @Override
    public LinkedList<Integer>[] extractSignatures(String var, Map<Integer, Integer> variableMap) {
        // A raw array, since Java cannot create arrays of a parameterized type; an empty array
        // means no signatures.
        return new LinkedList[0];
    }
}
