/*
 * Immutable, serializable holder of one sample's name; equal names, or two nulls, make instances
 * equal with equal hashes.
 */
package com.fenrevel.library.datavec.sample;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Metadata for one sample: its name. Equality and hashing use the name.
 */
public final class SampleMetaData implements Serializable {

    private static final long serialVersionUID = -3296785114541620147L;

    private final String name;

    public SampleMetaData(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.name, ((SampleMetaData) obj).name);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null name, so that case hashes to 185.
        return 37 * 5 + Objects.hashCode(this.name);
    }

    @Override
    public String toString() {
        // Arrays.asList wraps the single name, giving text such as SampleMetaData[s1].
        return getClass().getSimpleName() + Arrays.asList(name);
    }
}
