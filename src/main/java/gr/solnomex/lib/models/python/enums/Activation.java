/*
 * Lists the selectable activation functions, each paired with the lowercase string that value()
 * returns.
 */
package gr.solnomex.lib.models.python.enums;

public enum Activation {
    IDENTITY("identity"),
    LOGISTIC("logistic"),
    TANH("tanh"),
    RELU("relu");

    private final String val;

    Activation(String val) {
        this.val = val;
    }

    public String value() {
        return val;
    }
}
