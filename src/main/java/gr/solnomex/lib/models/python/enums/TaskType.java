/*
 * Enumerates the two task kinds, fit and predict, with their lowercase string forms.
 */
package gr.solnomex.lib.models.python.enums;

public enum TaskType {
    FIT("fit"),
    PREDICT("predict");

    private final String val;

    TaskType(String val) {
        this.val = val;
    }

    public String value(){
        return this.val;
    }
}
