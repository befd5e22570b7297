/*
 * Decision tree model that hands prediction, printing and variable lookup to a root
 * DecisionTreeNode, with static factories for leaf and branch nodes. The two deprecated nested
 * classes form an older tree built from DecisionTreeModel objects themselves. They pass a null
 * node to the superclass and override predict, toString, printTree and containsVariable, so none
 * of these reads that node. A BranchNode sends a sample left when its rule holds on the value at
 * the rule's variable index and right otherwise, recursing until a LeafNode returns its stored
 * prediction.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

import gr.solnomex.lib.models.decisiontree.DecisionTreeNode;
import gr.solnomex.lib.models.decisiontree.LessThanSplittingRule;
import gr.solnomex.lib.models.decisiontree.SplittingRule;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Objects;

public class DecisionTreeModel extends InterpretableModel implements Serializable {

    private static final long serialVersionUID = -1797927471010782951L;

    @JsonProperty("node")
    private final DecisionTreeNode node;


    @JsonCreator
    public DecisionTreeModel(@JsonProperty("transformer") final VariableTransformer transformer,
                             @JsonProperty("node") final DecisionTreeNode node) {
        super(transformer);
        this.node = node;
    }

    public DecisionTreeNode node(){
        return node;
    }

    /**
     * The indent and side let a parent draw this subtree as its left or right child.
     */
    protected String printTree(final boolean isRight, final String indent){
        return node.printTree(isRight, indent);
    }

    public boolean containsVariable(int var) {
        return node.containsVariable(var);
    }

    @Override
    public Prediction predict(final Sample s) {
        return node.predict(s);
    }

    /**
     * These factories return the node classes held in the node field, not the deprecated nested
     * subclasses below.
     */
    public static DecisionTreeNode makeLeafNode(final Prediction pred) {
        return new DecisionTreeNode.LeafNode(pred);
    }

    public static DecisionTreeNode makeBranchNode(final DecisionTreeNode left, final DecisionTreeNode right, final SplittingRule split) {
        return new DecisionTreeNode.BranchNode(left, right, split);
    }


    @Override
    public String toString() {
        return node.toString();
    }

    @Deprecated
    public static class LeafNode extends DecisionTreeModel {

    private final Prediction pred;

    @JsonCreator
    LeafNode(@JsonProperty("pred") final Prediction pred) {
        // Uses the identity transformer and a null node, so node() returns null here.
        super(VariableTransformer.identitySingleton(),null);
        this.pred = pred;
    }

    @Override
    public Prediction predict(final Sample s) {
        return pred;
    }

    @Override
    public String toString() {
        return pred.getPrediction() + "\n";
    }

    @Override
    protected String printTree(final boolean isRight, final String indent) {
        // A right child is drawn with a backslash connector and a left child with a slash.
        if (isRight) {
            return indent + " \\----- " + pred.getPrediction() + "\n";
        } else {
            return indent + " /----- " + pred.getPrediction() + "\n";
        }
    }

    @Override
    public boolean containsVariable(final int var) {
        return false;
    }

    public Prediction getPred() {
        return pred;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final LeafNode leafNode = (LeafNode) o;
        return Objects.equals(pred, leafNode.pred);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pred);
    }
}

    @Deprecated
    public static class BranchNode extends DecisionTreeModel {
    private final DecisionTreeModel left;
    private final DecisionTreeModel right;
    private final SplittingRule rule;
    private final int var;

    @JsonCreator
    BranchNode(@JsonProperty("left") final DecisionTreeModel left,
               @JsonProperty("right") final DecisionTreeModel right,
               @JsonProperty("rule") final SplittingRule rule,
               @JsonProperty("transformer") final VariableTransformer transformer) {
       // rule must be non-null, since its variable index is cached in var at once.
       super(transformer,null);
        this.left = left;
        this.right = right;
        this.rule = rule;
        this.var = rule.getVariableIndex();
    }

    @Override
    public Prediction predict(final Sample s) {
        return rule.holds(s.getValueAt(var)) ? left.predict(s) : right.predict(s);
    }

    @Override
    public String toString() {
        // At the root no connector or indent is added, and the children draw their own connectors
        // around this node's line.
        return left.printTree(false,"") + printNodeValue() + right.printTree(true,"");
    }

    private String printNodeValue() {
        String str = "";
        // Other rules print themselves. A LessThanSplittingRule threshold prints with three
        // decimals, 0.5 as 0.500.
        str += "v" + this.rule.getVariableIndex() + (this.rule instanceof LessThanSplittingRule lt ? " <= " + new DecimalFormat("#0.000").format(lt.getThreshold()) : " " + this.rule);
        str += "\n";
        return str;
    }

    public DecisionTreeModel getLeft() {
        return left;
    }

    public DecisionTreeModel getRight() {
        return right;
    }

    public SplittingRule getRule() {
        return rule;
    }

    @Override
    protected String printTree(final boolean isRight, final String indent) {
        // The left subtree prints above the node line and the right one below it. The vertical bar
        // goes into the indent on the side facing the parent's connector: through the left
        // subtree's lines for a right child, and through the right subtree's lines for a left
        // child.
        if (isRight) {
            return left.printTree(false, indent + " |      ") +
                    indent + " \\----- " + printNodeValue() +
                    right.printTree(true, indent + "        ");
        } else {
            return left.printTree(false, indent + "        ") +
                    indent + " /----- " + printNodeValue() +
                    right.printTree(true, indent + " |      ");
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final BranchNode branch = (BranchNode) o;
        return Objects.equals(branch.left, left) &&
                Objects.equals(branch.right, right) &&
                branch.var == var &&
                Objects.equals(branch.rule, rule);
    }

    @Override
    public int hashCode() {
        // The hash uses only the two children, which equal branches share, so it stays consistent
        // with equals.
        return Objects.hash(left) + Objects.hash(right);
    }

    @Override
    public boolean containsVariable(final int var) {
        // True when this branch or any descendant splits on var, while deprecated leaves always
        // answer false.
        return this.var == var || left.containsVariable(var) || right.containsVariable(var);
    }
}

}
