/*
 * Runs a user-supplied Python or R script over a dataset and rebuilds a Dataset from what it
 * returns. Both paths pass the operation "APPLY", the data matrix, the variable names and the
 * stored parameter string. Python receives these as one JSON document and must reply with JSON of
 * the same shape. R receives them as globals and must set `result_data` and `result_variables`.
 * translateOutput turns each result column into a variable, reusing the input's type and metadata
 * for names it already has. preprocess, construct and postprocess with an engine container all run
 * the same script, and the overloads without one throw.
 */
package com.fenrevel.library.preprocessing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.dataset.util.VectorDatasetBuilder;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.encoding.Json;
import com.fenrevel.library.external.CrossLangEngineContainer;
import com.fenrevel.library.external.PythonEngine;
import com.fenrevel.library.external.REngine;
import com.fenrevel.library.external.REngineException;
import com.fenrevel.library.math.MatrixUtils;
import com.fenrevel.library.preprocessing.utils.UserFunction;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.script.ScriptException;

public class UserFunctionPreprocessor extends Preprocessor {

    /**
     * These names are the contract with user scripts: R scripts read operation, data, variables
     * and params as globals and must assign the two result names, while the Python payload uses
     * operation, data and params as JSON keys.
     */
    private static final String OPERATION = "operation";

    private static final String TRAIN_DATA_VAR = "data";


    private static final String TRAIN_VARIABLES_VAR = "variables";

    private static final String PREPROCESS_PARAMS_VAR = "params";

    private static final String RESULT_DATA_VAR = "result_data";

    private static final String RESULT_VARIABLES_VAR = "result_variables";
    @JsonProperty("userFunction")
    private final UserFunction userFunction;

    /**
     * Opaque parameter string handed unchanged to the script as `params`; unlike userFunction it
     * may be null.
     */
    @JsonProperty("applyParams")
    private final String applyParams;

    public UserFunctionPreprocessor(UserFunction userFunction, String params) {
        this.userFunction = Objects.requireNonNull(userFunction);
        this.applyParams = params;
    }

    /**
     * Used for both the request sent to Python and the reply parsed back, so the script's reply
     * must carry `data` and `variableNames` under these keys, with data column i holding variable
     * i.
     */
    private record PythonPreprocessingApplyData(@JsonProperty(OPERATION) String operation,
                                               @JsonProperty(TRAIN_DATA_VAR) double[][] data,
                                               @JsonProperty("variableNames") List<String> variableNames,
                                               @JsonProperty(PREPROCESS_PARAMS_VAR) String params){
        public static PythonPreprocessingApplyData fromDataset(Dataset d, String params){
            return new PythonPreprocessingApplyData("APPLY",
                    d.getDataCopy(),
                    Arrays.stream(d.asVariables()).map(Variable::getName).toList(),
                    params);
        }
    }
    @Override
    public Dataset preprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return switch (userFunction.type()){
            case PYTHON -> pythonPreprocess(data, engCnt.python());
            case R -> rPreprocess(data, engCnt.r());
        };
    }

    @Override
    public Dataset construct(Dataset data, CrossLangEngineContainer engCnt, int parallelism) {
        return switch (userFunction.type()){
            case PYTHON -> pythonPreprocess(data, engCnt.python());
            case R -> rPreprocess(data, engCnt.r());
        };
    }

    @Override
    public Dataset postprocess(Dataset data, CrossLangEngineContainer engCnt) {
        return switch (userFunction.type()){
            case PYTHON -> pythonPreprocess(data, engCnt.python());
            case R -> rPreprocess(data, engCnt.r());
        };
    }

    private Dataset pythonPreprocess(Dataset d, PythonEngine pythonEngine){
        PythonPreprocessingApplyData args = PythonPreprocessingApplyData.fromDataset(d, this.applyParams);
        String jsonResult = pythonEngine.evalScript(userFunction.scriptCode(),
                Json.writeAsStringOrThrow(args),
                1);
        PythonPreprocessingApplyData output = Json.readOrThrow(jsonResult, PythonPreprocessingApplyData.class);
        return translateOutput(output.data, output.variableNames, d);
    }

    private Dataset rPreprocess(Dataset d, REngine r){
        try {
            r.put(OPERATION, "APPLY");
            r.put(TRAIN_DATA_VAR, d.getDataCopy());
            r.put(TRAIN_VARIABLES_VAR, d.getVariableNames());
            r.put(PREPROCESS_PARAMS_VAR, this.applyParams);
            // The script must assign `result_data`, whose column i holds a variable, and
            // `result_variables`, naming those columns in the same order.
            r.eval(this.userFunction.scriptCode());
            double[][] resultData = r.loadMatrix(RESULT_DATA_VAR);
            List<String> resultVariables = Arrays.stream(r.loadStringArray(RESULT_VARIABLES_VAR)).toList();
            return translateOutput(resultData, resultVariables, d);
        } catch (REngineException | ScriptException e) {
            throw new RuntimeException(e);
        } finally {
            // Clears the whole R session even when the script fails, so later calls start without
            // leftovers.
            cleanUpTmpVars(r);
        }
    }

    private void cleanUpTmpVars(REngine r){
        try {
            r.eval("rm(list = ls())");
            r.eval("gc()");
        } catch (ScriptException e) {
            // nothing to do
            e.printStackTrace();
        }
    }

    private Dataset translateOutput(double[][] resultData, List<String> resultVariables, Dataset originalData){
        // Columns are matched to names by position, so resultData needs at least as many columns
        // as names, and any extra columns are ignored. A reply of (age, age_sq) copies age's type
        // and metadata and makes age_sq continuous with numerical metadata.
        VectorDatasetBuilder builder = VectorDatasetBuilder.withFixedVars(originalData, resultVariables.size());
        for(int i = 0; i < resultVariables.size(); i++){
            String varName = resultVariables.get(i);
            double[] data = MatrixUtils.pickColumn(resultData, i);
            VariableMetaData meta = variableMetaDataOf(varName, originalData);
            builder.addVariable(variableTypeOf(varName, originalData).create(data, meta, false));
        }
        return builder.build();
    }

    private VariableType variableTypeOf(String variableName, Dataset d){
        // default to continuous in case the variable is new
        if(d.getVariableIndex(variableName) < 0) return VariableType.CONTINUOUS;
        return d.getVariable(variableName).type();
    }

    private VariableMetaData variableMetaDataOf(String variableName, Dataset d){
        // default to numerical in case the variable is new
        if(d.getVariableIndex(variableName) < 0) return VariableMetaData.numerical(variableName);
        return d.getVariable(variableName).getMetaData();
    }

    @Override
    public Dataset preprocess(Dataset data) {
        // These overloads have no engine to run the user function with.
        throw new IllegalStateException("Cannot preprocess without CrossLang");
    }

    @Override
    public Dataset postprocess(Dataset data) {
        throw new IllegalStateException("Cannot preprocess without CrossLang");    }

    @Override
    public Dataset construct(Dataset data) {
        throw new IllegalStateException("Cannot preprocess without CrossLang");    }
}
