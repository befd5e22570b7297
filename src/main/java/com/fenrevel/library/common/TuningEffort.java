/*
 * Three tuning levels, declared in the order QUICK, NORMAL, EXTENSIVE, each printing as its
 * capitalized display name.
 */
package com.fenrevel.library.common;

public enum TuningEffort implements Comparable<TuningEffort> {
    QUICK("Quick"), NORMAL("Normal"), EXTENSIVE("Extensive");

    private final String name;

    private TuningEffort(String name) {
        this.name = name;
    }

    /**
     * Matching ignores case and also maps PRELIMINARY to QUICK and TYPICAL to NORMAL. Any other
     * text gives null, and a null tun throws.
     */
    public static TuningEffort fromStr(String tun) {
        switch (tun.toUpperCase()) {
            case "PRELIMINARY":
            case "QUICK":
                return QUICK;
            case "TYPICAL":
            case "NORMAL":
                return NORMAL;
            case "EXTENSIVE":
                return EXTENSIVE;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
