/*
 * Enumerates the kernel choices, each mapped by value() to its lowercase string form.
 */
package gr.solnomex.lib.models.python.enums;

public enum Kernel {
    LINEAR("linear"),
    POLY("poly"),
    RBF("rbf"),
    SIGMOID("sigmoid"),
    COSINE("cosine");

    private final String val;

    Kernel(String val) {
        this.val = val;
    }

    public String value() {
        return val;
    }
}
