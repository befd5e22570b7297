/*
 * Stateless value map for numerical data: numbers are written with Double.toString and strings are
 * parsed by NumericalUtils.asNumeric. One shared INSTANCE exists because the constructor is
 * private.
 */
package com.fenrevel.library.datavec.variable.util;

import com.fenrevel.lib.array.utils.NumericalUtils;

public final class DirectValueMap extends ValueMap {

    public static final DirectValueMap INSTANCE = new DirectValueMap();

    private static final long serialVersionUID = -1893053425425653333L;

    private DirectValueMap() {
    }

    @Override
    public String mapValue(double value) {
        return Double.toString(value);
    }

    @Override
    public double mapValue(String value) {
        return NumericalUtils.asNumeric(value);
    }

    @Override
    public int getNumValues() {
        // There is no finite set of values, so this reports Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any instance equals any other, so equality still holds for a second object made by Java
        // deserialization.
        return (o instanceof DirectValueMap);
    }

    @Override
    public int hashCode() {
        return 31;
    }
}
