/*
 * Static helpers over String arrays: set-like operations (merge, diff, intersect, distinct), index
 * projection and lookup, and classification of a column's raw text as numeric, integral, positive
 * or binary. The numeric checks hand each element to NumericalUtils, so NaN-like tokens and
 * infinities count as numeric, and a comma is accepted as the decimal separator. The binary checks
 * compare the distinct values against the two fixed sets below, treating integer and double
 * spellings as separate encodings.
 */
package com.fenrevel.lib.array.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.mutable.MutableInt;

public class StringArrayUtils {

    /**
     * The two accepted binary encodings; a column is binary only if its distinct values equal one
     * of these sets exactly.
     */
    private static final Set<String> INT_BINARY_SET = Set.of("1","0");
    private static final Set<String> DOUBLE_BINARY_SET = Set.of("1.0","0.0");

    public enum CategoricalValueType{
        BINARY_INT,
        BINARY_DOUBLE,
        CATEGORICAL
    }

    public static String[] mergeArrays(String[] a1, String[] a2){
        String[] merged = new String[a1.length + a2.length];
        System.arraycopy(a1,0,merged,0,a1.length);
        System.arraycopy(a2,0,merged,a1.length,a2.length);
        return merged;
    }

    /**
     * Keeps a1's first-seen order and drops duplicates, e.g. diff({b,a,b,c},{c}) gives {b,a}.
     */
    public static String[] diff(String[] a1, String[] a2){
        LinkedHashSet<String> s1 = new LinkedHashSet<>(Arrays.asList(a1));
        LinkedHashSet<String> s2 = new LinkedHashSet<>(Arrays.asList(a2));
        s1.removeAll(s2);
        return s1.toArray(String[]::new);
    }

    /**
     * Indices may repeat or come in any order; an out-of-range index throws.
     */
    public static String[] project(String[] a, List<Integer> ind){
        int n = ind.size();
        String[] projected = new String[n];
        for(int i = 0; i < n; i++){
            projected[i]=a[ind.get(i)];
        }
        return projected;
    }

    public static List<Integer> findIndices(String[] array, Set<String> values){
        List<Integer> indices = new ArrayList<>();
        for(int i = 0; i < array.length; i++){
            if(values.contains(array[i])){
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * val must be non-null because equals is called on it; null elements of arr are simply not
     * matched.
     */
    public static boolean contains(String[] arr, String val){
        for(String v: arr){
            if(val.equals(v)){
                return true;
            }
        }
        return false;
    }

    public static String[] project(String[] a, int[] ind){
        int n = ind.length;
        String[] projected = new String[n];
        for(int i = 0; i < n; i++){
            projected[i]=a[ind[i]];
        }
        return projected;
    }

    public static boolean isNumeric(String[] values){
        for (String v : values)
            if(!NumericalUtils.isNumeric(v))
                return false;
        return true;
    }

    /**
     * Unlike diff, keeps a's duplicates and order: intersect({a,b,a},{a}) gives {a,a}.
     */
    public static String[] intersect(String[] a, String[] b){
        Set<String> bSet = new HashSet<>();
        Collections.addAll(bSet, b);
        ArrayList<String> intersect = new ArrayList<>();
        for(String s: a){
            if(bSet.contains(s)){
                intersect.add(s);
            }
        }
        return intersect.toArray(new String[0]);
    }

    /**
     * Any element outside the four binary spellings ends the scan with CATEGORICAL; otherwise both
     * values of one spelling must occur, so {"0","1.0"}, a lone "1" or an empty array are also
     * CATEGORICAL.
     */
    public static CategoricalValueType categoricalValueType(String[] values){
        Set<String> curUnique = new HashSet<>();
        for(String v: values){
            if(v.equals("0") || v.equals("1") || v.equals("0.0") || v.equals("1.0")){
                curUnique.add(v);
            }else{
                return CategoricalValueType.CATEGORICAL;
            }
        }
        if(curUnique.equals(INT_BINARY_SET)){
            return CategoricalValueType.BINARY_INT;
        }else if(curUnique.equals(DOUBLE_BINARY_SET)){
            return CategoricalValueType.BINARY_DOUBLE;
        }else{
            return CategoricalValueType.CATEGORICAL;
        }
    }

    public static boolean isBinary(String[] values){
        Set<String> curUnique = new HashSet<>();
        for(String v: values){
            if(v.equals("0") || v.equals("1") || v.equals("0.0") || v.equals("1.0")){
                curUnique.add(v);
            }else{
                return false;
            }
        }
        return curUnique.equals(INT_BINARY_SET) || curUnique.equals(DOUBLE_BINARY_SET);
    }

    /**
     * NaN-like entries, as NumericalUtils.isNaN defines them (the empty string included), are
     * skipped, but the remaining values must still contain both 0 and 1 in one spelling.
     */
    public static boolean isBinaryOrNaN(String[] values){
        Set<String> curUnique = new HashSet<>();
        for (String v : values) {
            if(!NumericalUtils.isNaN(v)){
                if(v.equals("0") || v.equals("1") || v.equals("0.0") || v.equals("1.0")){
                    curUnique.add(v);
                }else{
                    return false;
                }
            }
        }
        return curUnique.equals(INT_BINARY_SET) || curUnique.equals(DOUBLE_BINARY_SET);
    }

    /**
     * Stops at the first value whose count exceeds threshold; with threshold 2, {a,b,a,a} returns
     * false when the third a is counted, and threshold 0 rejects any non-empty array.
     */
    public static boolean isMaxFrequencyAtMost(String[] values, int threshold){
        HashMap<String, MutableInt> counts = new HashMap<>();
        for (String v : values) {
            MutableInt counter = counts.computeIfAbsent(v, key -> new MutableInt());
            counter.increment();
            if (threshold < counter.intValue()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isIntegralOrNaN(String[] vals){
        for(String v : vals)
            if(!NumericalUtils.isIntegral(v) && !NumericalUtils.isNaN(v))
                return false;
        return true;
    }

    public static int distinct(String[] vals) {
        Set<String> dist = new HashSet<>(Arrays.asList(vals));
        return dist.size();
    }

    /**
     * The result order follows the HashSet, not the input order.
     */
    public static String[] distinctValues(String[] vals) {
        Set<String> dist = new HashSet<>();
        dist.addAll(Arrays.asList(vals));
        return dist.toArray(new String[]{});
    }


    public static boolean isUnique(String[] vals){
        return distinct(vals) == vals.length;
    }


    /**
     * asNumeric returns NaN for NaN-like tokens and every comparison with NaN is false, so entries
     * such as "nan" or "" pass this check and isStrictlyPositive below; infinities are judged by
     * their sign.
     */
    public static boolean isPositive(String[] values) {
        for (String v : values)
            if (!NumericalUtils.isNumeric(v) || NumericalUtils.asNumeric(v) < 0.0)
                return false;
        return true;
    }

    public static boolean isStrictlyPositive(String[] values) {
        for (String v : values)
            if (!NumericalUtils.isNumeric(v) || NumericalUtils.asNumeric(v) <= 0.0)
                return false;
        return true;
    }

    /**
     * Every element is validated before any is converted, so one bad entry throws before the array
     * is built; "1,5" converts to 1.5.
     */
    public static double[] mapToDouble(String[] values) throws Exception {
        if (!isNumeric(values))
            throw new Exception("not a number");
        double[] darr = new double[values.length];
        for (int i = 0; i < darr.length; i++)
            darr[i] = NumericalUtils.asNumeric(values[i]);
        return darr;
    }

    /**
     * Stream.toList returns an unmodifiable list.
     */
    public static List<String> toList(String[] values) {
        return Arrays.stream(values).toList();
    }

}
