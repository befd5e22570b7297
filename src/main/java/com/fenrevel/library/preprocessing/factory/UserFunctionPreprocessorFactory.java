/*
 * Fits a preprocessor from a user-supplied Python or R script. The three-argument create picks the
 * engine from the container by the function's type. It runs the script in CREATE mode on a copy of
 * the dataset and its variable names. The script's string result is wrapped, with the function, in
 * a UserFunctionPreprocessor. The two-argument create always throws, so callers must supply an
 * engine container. Equality and hashing depend only on the function.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.PythonEngine;
import com.fenrevel.library.external.REngine;
import com.fenrevel.library.external.REngineException;
import com.fenrevel.library.preprocessing.Preprocessor;
import com.fenrevel.library.preprocessing.UserFunctionPreprocessor;
import com.fenrevel.library.preprocessing.utils.UserFunction;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.script.ScriptException;

public class UserFunctionPreprocessorFactory extends PreprocessorFactory {
    /**
     * Names of the R variables the script reads (operation, data, variables) and the one it must
     * set (result).
     */
    private final String OPERATION = "operation";
    private final String TRAIN_DATA_VAR = "data";
    private final String TRAIN_VARIABLES_VAR = "variables";
    private final String RESULT_VAR = "result";

    private static final long serialVersionUID = -7854748004060826788L;

    @JsonProperty("function")
    private final UserFunction function;

    @JsonCreator
    public UserFunctionPreprocessorFactory(@JsonProperty("function") UserFunction function) {
        // A null function fails here with NullPointerException rather than later in create.
        this.function = Objects.requireNonNull(function);
    }

    /**
     * JSON payload given to the Python script; the annotations fix the field names as operation,
     * data and variableNames.
     */
    private record PythonPreprocessingGenerateData(
            @JsonProperty("operation") String operation,
            @JsonProperty("data") double[][] data,
            @JsonProperty("variableNames") List<String> variableNames) {
        public static PythonPreprocessingGenerateData fromDataset(Dataset d) {
            // The operation is always CREATE. data is a copy of the values, and the names follow
            // the order of asVariables.
            return new PythonPreprocessingGenerateData("CREATE", d.getDataCopy(), Arrays.stream(d.asVariables()).map(v -> v.getName()).toList());
        }
    }

    @Override
    public Preprocessor create(Dataset data, Outcome outcome) {
        // Always throws; creation needs an engine from the container.
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public Preprocessor create(Dataset data, Outcome outcome, CrossLangEngineContainer engCnt) {
        Preprocessor preprocessor;
        switch (function.type()) {
            case PYTHON -> {
                preprocessor = pythonPreprocessorCreate(data, engCnt.python());
            }
            case R -> {
                preprocessor = rPreprocessorCreate(data, engCnt.r());
            }
            // Any function type other than PYTHON or R throws IncompatibleClassChangeError.
            default -> throw new IncompatibleClassChangeError();
        }
        return preprocessor;
    }

    private Preprocessor pythonPreprocessorCreate(Dataset d, PythonEngine pythonEngine) {
        PythonPreprocessingGenerateData args = PythonPreprocessingGenerateData.fromDataset(d);
        // The script receives its source and the JSON-encoded payload. Its result string is stored
        // unparsed in the preprocessor.
        var jsonResult = pythonEngine.evalScript(function.scriptCode(), Json.writeAsStringOrThrow(args), 1);
        return new UserFunctionPreprocessor(function, jsonResult);
    }

    private Preprocessor rPreprocessorCreate(Dataset d, REngine r) {
        UserFunctionPreprocessor preprocessor;
        try {
            try {
                // Inputs go into fixed R variable names; the script must read them and leave a
                // string in result.
                r.put(OPERATION, "CREATE");
                r.put(TRAIN_DATA_VAR, d.getDataCopy());
                r.put(TRAIN_VARIABLES_VAR, d.getVariableNames());
                r.eval(function.scriptCode());
                String resultData = r.loadString(RESULT_VAR);
                preprocessor = new UserFunctionPreprocessor(function, resultData);
            } catch (REngineException | ScriptException e) {
                // Engine and script failures are rethrown unchecked, with the original as cause.
                throw new RuntimeException(e);
            }
        } finally {
            try {
                // Clears the R workspace whether or not the script succeeded, so no variables
                // carry into the next use. An exception raised here replaces any exception already
                // in flight.
                r.clearAll();
            } catch (REngineException e) {
                throw new RuntimeException(e);
            }
        }
        return preprocessor;
    }

    @Override
    public PreprocessorParamsInfo info() {
        return new PreprocessorParamsInfo(
                PrepId.USER_FUNCTION,
                ConfParams.builder().add("type", "User Function").build(),
                "User Function",
                null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserFunctionPreprocessorFactory that = (UserFunctionPreprocessorFactory) o;
        return Objects.equals(function, that.function);
    }

    @Override
    public int hashCode() {
        return Objects.hash(function);
    }

    @Override
    public String toString() {
        return "UserFunctionPreprocessingFactory" +
                "{function=" + function +
                '}';
    }

    @Override
    public int version() {
        // Fixed at 1 for every user function factory.
        return 1;
    }
}
