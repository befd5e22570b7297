/*
 * Holds a survival prediction: a finite scalar kept by the parent Prediction plus an optional
 * hazard table, stored in a two-row layout. The JSON-creator constructor first normalises the
 * incoming table through ensureHazard, so the table may arrive in either orientation, and only
 * then validates it. Accessors report the column count, a zero-filled 2x2 table when none is
 * stored, or a copy of the outer array. Equality combines the parent's ordering with a deep
 * comparison of the tables.
 */
package com.fenrevel.library.datavec.prediction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class SurvivalPrediction extends Prediction {

    private static final long serialVersionUID = 7192700215713849660L;

    /**
     * Stored after ensureHazard; null when the one-argument constructor is used.
     */
    protected final double[][] hazard;

    @JsonCreator
    public SurvivalPrediction(@JsonProperty("prediction") double prediction, @JsonProperty("hazard") double[][] hazard) {
        super(prediction);

        if (!Double.isFinite(prediction))
            throw new RuntimeException("The survival prediction is Infinite or NaN.");
        // Runs before the checks, so the stored array has the two-row layout these checks assume.
        this.hazard = ensureHazard(hazard);
        // Finiteness is checked on the second row only, and only when the stored array has two
        // rows.
        if (this.hazard != null && this.hazard.length == 2) {
            for (double value : this.hazard[1])
                if (!Double.isFinite(value))
                    throw new RuntimeException("The hazard function contains Infinite or NaN values.");
        }
    }

    public SurvivalPrediction(double prediction) {
        this(prediction, null);
    }

    public int numTimePoints() {
        // Returns the length of the first row, which is the column count of the two-row layout; -1
        // signals that no table is stored.
        return hazard != null ? hazard[0].length : -1;
    }

    // Arrays that do not have exactly two rows are transposed.
    private double[][] ensureHazard(double[][] hazard) {
        if (hazard != null && hazard.length != 2) {
            // Assumes rectangular input, since every row is read up to the first row's length. For
            // example, a 5-by-2 array (five rows of two) becomes 2-by-5, with ret[1][4] taken from
            // hazard[4][1].
            double[][] ret = new double[hazard[0].length][hazard.length];
            for (int i = 0; i < hazard[0].length; i++)
                for (int j = 0; j < hazard.length; j++)
                    ret[i][j] = hazard[j][i];
            return ret;
        }
        return hazard;
    }

    public double[][] getHazard() {
        // A null table is reported as a fresh zero-filled 2x2 array rather than null, so callers
        // that must know whether a table exists should use numTimePoints, which then returns -1.
        return hazard != null ? hazard : new double[2][2];
    }

    public double[][] hazardCopy() {
        // Only the outer array is copied; the rows are shared with this object, so writes into
        // them show through.
        return Arrays.copyOf(hazard, hazard.length);
    }

    @Override
    public int compareTo(Prediction p) {
        return super.compareTo(p);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only the hazard table feeds the hash; objects that are equal under equals have
        // deep-equal tables, so they hash alike.
        hash = 23 * hash + Arrays.deepHashCode(this.hazard);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SurvivalPrediction other = (SurvivalPrediction) obj;
        // compareTo defers to Prediction, so two objects are equal only when the parent ordering
        // ties and both tables match element by element, including both being null.
        return compareTo(other) == 0 && Arrays.deepEquals(this.hazard, other.hazard);
    }

}
