/*
 * Holds a script's source text with its language, R or Python, as an immutable value that Jackson
 * maps to and from the scriptCode and type properties and that Java serialization can carry.
 */
package com.fenrevel.library.preprocessing.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserFunction implements Serializable {
  private static final long serialVersionUID = -7854718004060826788L;

  @JsonProperty("scriptCode")
  private final String scriptCode;

  @JsonProperty("type")
  private final TYPE type;

  public static enum TYPE {
    R, PYTHON
  }

  @JsonCreator
  public UserFunction(@JsonProperty("scriptCode") String scriptCode,
                      @JsonProperty("type") TYPE type) {
    this.scriptCode = scriptCode;
    this.type = type;
  }

  public String scriptCode() {
    return scriptCode;
  }

  public TYPE type() {
    return type;
  }

  /**
   * The factories only fix the language tag: pythonFunction(code) is the same as new
   * UserFunction(code, TYPE.PYTHON), and the code string, even null, passes through unchecked.
   */
  public static UserFunction pythonFunction(String code) {
    return new UserFunction(code, TYPE.PYTHON);
  }

  public static UserFunction rFunction(String code) {
    return new UserFunction(code, TYPE.R);
  }

  @Override
  public String toString() {
    return "UserFunction{" +
        "scriptCode='" + scriptCode + '\'' +
        ", type=" + type +
        '}';
  }
}
