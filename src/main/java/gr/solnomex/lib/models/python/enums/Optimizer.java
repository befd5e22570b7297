/*
 * Enumerates the optimizer choices with their string forms. PRSVM's string is uppercase, and
 * DIRCOUNT maps to "direct-count".
 */
package gr.solnomex.lib.models.python.enums;

public enum Optimizer {
    AVLTREE("avltree"),
    DIRCOUNT("direct-count"),
    RBTREE("rbtree"),
    PRSVM("PRSVM"),
    SIMPLE("simple");

    private final String val;

    Optimizer(String val){
        this.val = val;
    }

    public String value(){
        return this.val;
    }
}
