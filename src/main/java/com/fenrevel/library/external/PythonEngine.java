package com.fenrevel.library.external;

/**
 * A ScriptEngine for working with Python, offering methods for evaluating
 * both Python expressions and file paths to Python scripts.
 */
public sealed interface PythonEngine permits ProcessPythonEngine, PythonEngine.Dummy{

    /**
     * Evaluate a given file path to a Python script, and return output.
     */
    String evalPath(String scriptPath, String arguments, int numCores);

    /**
     * Evaluate a given file path to a Python script using a given argument,
     * and return output as raw bytes.
     */
    byte[] evalAsBytes(String scriptPath, String arguments, int numCores);

    /**
     * Evaluate a given Python script provided as a string and return the output.
     */
    String evalScript(String scriptPath, String writeAsString, int numCores);

    /**
     * Evaluate a given Python script provided as a string, the arguments for the script and a matrix and return the output
     */
    default String evalScript(String script, String arguments, double[][] data, int numCores) {
        // Falls back to the plain call and ignores the data matrix.
        return evalScript(script, arguments, numCores);
    }

    static PythonEngine dummy() {
        return new Dummy();
    }

    /**
     * Placeholder engine: every call throws UnsupportedOperationException, including the matrix
     * overload through its default.
     */
    final class Dummy implements PythonEngine{

        @Override
        public String evalPath(String script, String arguments, int numCores) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] evalAsBytes(String scriptPath, String arguments, int numCores) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String evalScript(String scriptPath, String writeAsString, int numCores) {
            throw new UnsupportedOperationException();
        }
    }
}
