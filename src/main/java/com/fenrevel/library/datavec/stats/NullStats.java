/*
 * Singleton DataStats that holds no data: it reports no missing values, counts as numerically
 * positive, serialises to an empty string and equals any other NullStats.
 */
package com.fenrevel.library.datavec.stats;

import com.fasterxml.jackson.annotation.JsonIgnore;

public final class NullStats extends DataStats {

    /**
     * Shared instance; the constructor is private.
     */
    public static final NullStats INSTANCE = new NullStats();

    private NullStats() {
    }

    @Override
    public String toJsonString() {
        return "";
    }

    @Override
    @JsonIgnore
    public boolean hasMissingValues() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isNumericPositive() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Any NullStats is equal, which agrees with the constant hashCode below.
        return obj instanceof NullStats;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[]";
    }

}
