/*
 * Enumerates the model kinds and converts between each constant and its lowercase string.
 */
package gr.solnomex.lib.models.python.enums;

public enum ModelType {
    REGRESSOR("regressor"),
    CLASSIFIER("classifier"),
    SURVIVAL("survival");

    private final String val;

    ModelType(String val) {
        this.val = val;
    }

    public String value() {
        return val;
    }

    /**
     * Matching ignores case, so "Classifier" yields CLASSIFIER. Any other text throws
     * UnsupportedOperationException, and a null argument throws NullPointerException from
     * toLowerCase.
     */
    public static ModelType fromString(String string) {
        switch (string.toLowerCase()) {
        case "regressor": return REGRESSOR;
        case "classifier": return CLASSIFIER;
        case "survival": return SURVIVAL;
        default: throw new UnsupportedOperationException("Unknown model type: " + string);
        }
    }
}
