/*
 * A numeric split that holds when a value is below the threshold or within 1e-12 of it, so values
 * equal to the threshold also go left.
 */
package gr.solnomex.lib.models.decisiontree;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.apache.commons.math3.util.FastMath;

public class LessThanSplittingRule extends SplittingRule {

    private static final long serialVersionUID = -2891188298041137440L;
    private final double threshold;

    @JsonCreator
    public LessThanSplittingRule(@JsonProperty("threshold") double thres,
                                 @JsonProperty("variableIndex") int variableIdx) {
        super(variableIdx);
        this.threshold = thres;
    }

    public double getThreshold() {
        return threshold;
    }

    @Override
    public boolean holds(double x) {
        // With threshold 0.5, the value 0.5 + 1e-13 holds but 0.5 + 1e-9 does not.
        return (x < threshold) || equals(x, threshold);
    }

    private boolean equals(double x, double y) {
        return FastMath.abs(x - y) <= 1e-12;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LessThanSplittingRule that = (LessThanSplittingRule) o;
        // Only the threshold is compared, using Double.compare, so NaN equals NaN and 0.0 differs
        // from -0.0; hashCode uses the same single field.
        return Double.compare(that.threshold, threshold) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(threshold);
    }
}
