/*
 * Enumerates the learning-rate schedules, each mapped by value() to its lowercase string form.
 */
package gr.solnomex.lib.models.python.enums;

public enum LearningRate {
    CONSTANT("constant"),
    INVSCALING("invscaling"),
    ADAPTIVE("adaptive");

    private final String val;

    LearningRate(String val) {
        this.val = val;
    }

    public String value() {
        return val;
    }
}
