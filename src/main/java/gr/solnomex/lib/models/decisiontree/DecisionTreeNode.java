/*
 * Represents a fitted decision tree as immutable nodes and predicts by walking it from the root. A
 * BranchNode reads the sample value at its rule's variable index and recurses into the left child
 * when the rule holds, otherwise into the right. A LeafNode returns its stored prediction, and a
 * NoOpLeafNode returns the sample's own data as a categorical prediction. printTree draws the tree
 * sideways, with the left subtree above and the right subtree below each node, and
 * containsVariable searches the branches for a split on a given variable.
 */
package gr.solnomex.lib.models.decisiontree;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenrevel.library.datavec.prediction.CategoricalPrediction;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Jackson tells node kinds apart by the "type" property: LeafNode is written as "node" and
 * BranchNode as "branch", while NoOpLeafNode is given no explicit name here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = DecisionTreeNode.LeafNode.class, name = "node"),
        @JsonSubTypes.Type(value = DecisionTreeNode.BranchNode.class, name = "branch"),
        @JsonSubTypes.Type(value = DecisionTreeNode.NoOpLeafNode.class)
}
)
public sealed interface DecisionTreeNode permits DecisionTreeNode.NoOpLeafNode, DecisionTreeNode.LeafNode, DecisionTreeNode.BranchNode {
    Prediction predict(Sample sample);

    // right says whether this node is its parent's right child, which picks the connector drawn
    // before it; indent is the prefix built up from all ancestors.
    String printTree(boolean right, String indent);

    // True when some branch in this subtree splits on variable index var; both leaf kinds return
    // false.
    boolean containsVariable(int var);

    /**
     * Terminal Node
     */
    public static final class NoOpLeafNode implements DecisionTreeNode, Serializable {

        private static final long serialVersionUID = 4119991558896662442L;

        @JsonCreator
        public NoOpLeafNode() {
            // NoOp
        }

        @Override
        public Prediction predict(Sample s) {
            // Acts as an identity leaf: the sample's data, taken through getDataCopy, is wrapped
            // in a categorical prediction.
            return new CategoricalPrediction(s.getDataCopy());
        }

        @Override
        public String toString() {
            return "Identity" + "\n";
        }

        @Override
        public String printTree(boolean right, String indent) {
            // A right child is drawn below its parent and gets the backslash connector, while a
            // left child is drawn above and gets the slash connector.
            if (right) {
                return indent + " \\----- " + "Identity" + "\n";
            } else {
                return indent + " /----- " + "Identity" + "\n";
            }
        }

        @Override
        public boolean containsVariable(int var) {
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            return o instanceof NoOpLeafNode;
        }

        @Override
        public int hashCode() {
            // Every NoOpLeafNode equals every other, so one fixed hash keeps hashCode consistent
            // with equals.
            return 41;
        }
    }

    /**
     * Terminal Node
     */
    public static final class LeafNode implements DecisionTreeNode, Serializable {

        private static final long serialVersionUID = -1797927471010782951L;
        /**
         * Returned as is for every sample that reaches this leaf, so all of those callers share
         * the same object; toString and printTree dereference it.
         */
        private final Prediction pred;

        @JsonCreator
        public LeafNode(@JsonProperty("pred") Prediction pred) {
            this.pred = pred;
        }

        @Override
        public Prediction predict(Sample s) {
            return pred;
        }

        @Override
        public String toString() {
            return pred.getPrediction() + "\n";
        }

        @Override
        public String printTree(boolean right, String indent) {
            if (right) {
                return indent + " \\----- " + pred.getPrediction() + "\n";
            } else {
                return indent + " /----- " + pred.getPrediction() + "\n";
            }
        }

        @Override
        public boolean containsVariable(int var) {
            return false;
        }

        public Prediction getPred() {
            return pred;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LeafNode leafNode = (LeafNode) o;
            return Objects.equals(pred, leafNode.pred);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pred);
        }
    }

    public static final class BranchNode implements DecisionTreeNode, Serializable {

        private static final long serialVersionUID = -1797927471010782953L;
        private final DecisionTreeNode left;
        private final DecisionTreeNode right;
        private final SplittingRule rule;
        /**
         * Copied from rule.getVariableIndex() in the constructor, so it is not a separate JSON
         * property and is rebuilt on deserialization; rule must not be null.
         */
        private final int var;

        @JsonCreator
        public BranchNode(@JsonProperty("left") DecisionTreeNode left,
                          @JsonProperty("right") DecisionTreeNode right,
                          @JsonProperty("rule") SplittingRule rule) {
            this.left = left;
            this.right = right;
            this.rule = rule;
            this.var = rule.getVariableIndex();
        }

        @Override
        public Prediction predict(Sample s) {
            // Example: with a LessThanSplittingRule of threshold 0.5 on variable 2, a sample
            // holding 0.3 at index 2 goes left and one holding 0.7 goes right.
            return rule.holds(s.getValueAt(this.var)) ? left.predict(s) : right.predict(s);
        }

        public String toString() {
            // Example: with left leaf A, rule v0 <= 0.500 and right leaf B, the result has three
            // lines: " /----- A", "v0 <= 0.500" and " \----- B". The root line gets no connector
            // or indent.
            return left.printTree(false, "") + printNodeValue() + right.printTree(true, "");
        }

        private String printNodeValue() {
            String str = "";
            // Other rules print themselves. A LessThanSplittingRule threshold is shown with three
            // decimals, for example 0.5 prints as "0.500".
            str += "v" + var + (rule instanceof LessThanSplittingRule lt ? " <= " + new DecimalFormat("#0.000").format(lt.getThreshold()) : " " + rule);
            str += "\n";
            return str;
        }

        public DecisionTreeNode getLeft() {
            return left;
        }

        public DecisionTreeNode getRight() {
            return right;
        }

        public SplittingRule getRule() {
            return rule;
        }

        @Override
        public String printTree(boolean isRight, String indent) {
            if (isRight) {
                // Each level of children is indented 8 more characters. For a right child, the bar
                // column " |      " goes on its left subtree, which lies between this node and the
                // parent above, so the drawn line reaches the parent's connector. Its right
                // subtree gets plain spaces. A left child mirrors this.
                return left.printTree(false, indent + " |      ") + indent + " \\----- " + printNodeValue() + right.printTree(true, indent + "        ");
            } else {
                return left.printTree(false, indent + "        ") + indent + " /----- " + printNodeValue() + right.printTree(true, indent + " |      ");
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BranchNode branch = (BranchNode) o;
            return Objects.equals(branch.left, this.left)
                    && Objects.equals(branch.right, this.right)
                    && branch.var == this.var
                    && Objects.equals(branch.rule, this.rule);
        }

        @Override
        public int hashCode() {
            // Built from left, right, rule and var, the same fields that equals compares, so equal
            // nodes get equal hashes.
            return Objects.hash(left) + Objects.hash(right) + Objects.hash(rule, var);
        }

        @Override
        public boolean containsVariable(int var) {
            // Short-circuits, so the search stops at the first branch found on var, checking this
            // node before its left subtree and then its right subtree.
            return this.var == var
                    || left.containsVariable(var)
                    || right.containsVariable(var);
        }


    }
}
