/*
 * An immutable pair of two ints; being a record, it gets equals, hashCode and toString from both
 * components.
 */
package com.fenrevel.library.datavec.util;

public record IntPair(int v1, int v2) {
}
