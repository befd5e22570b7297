/*
 * Enumerates the solver choices, each paired with the lowercase string that value() returns.
 */
package gr.solnomex.lib.models.python.enums;

public enum Solver {
    LBFGS("lbfgs"),
    SGD("sgd"),
    ADAM("adam");

    private final String val;

    Solver(String val){
        this.val = val;
    }

    public String value(){
        return this.val;
    }
}
