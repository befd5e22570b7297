package com.fenrevel.lib.array.utils;

import java.util.regex.Pattern;

public final class NumericalUtils {

    private NumericalUtils() {}

    /**
     * Either '.' or ',' is accepted as the separator. A digit must follow the separator, so ".5"
     * and "1,5" match but "1." does not.
     */
    private static final Pattern DECIMAL_PATTERN = Pattern.compile(
            "^[-+]?[0-9]*[.,]?[0-9]+(e[-+]?[0-9]+)?$", Pattern.CASE_INSENSITIVE);

    private static final Pattern INTEGRAL_PATTERN = Pattern.compile("^[-+]?[0-9]+$");

    /**
     * The whole group is optional, so the empty string also counts as NaN, and therefore as
     * numeric.
     */
    private static final Pattern NOT_A_NUMBER_PATTERN = Pattern.compile("^(n/a|na|nan|null|\\?)?$", Pattern.CASE_INSENSITIVE);

    private static final Pattern NEGATIVE_INF_PATTERN = Pattern.compile("^-(inf|infinity)$", Pattern.CASE_INSENSITIVE);

    /**
     * A '+' sign is optional here, while negative infinity requires a leading '-'.
     */
    private static final Pattern POSITIVE_INF_PATTERN = Pattern.compile("^[+]?(inf|infinity)$", Pattern.CASE_INSENSITIVE);

    public static boolean isNumeric(String s){
        if(s == null)
            return false;
        return isDecimal(s) || isNaN(s) || isNegativeInfinity(s) || isPositiveInfinity(s);

    }

    public static boolean isNegativeInfinity(String s){
        if(s == null)
            return false;
        return NEGATIVE_INF_PATTERN.matcher(s).matches();
    }

    public static boolean isPositiveInfinity(String s){
        if(s == null)
            return false;
        return POSITIVE_INF_PATTERN.matcher(s).matches();
    }

    public static boolean isNaN(String s){
        if(s == null)
            return false;
        return NOT_A_NUMBER_PATTERN.matcher(s).matches();
    }

    public static boolean isDecimal(String s){
        if(s == null)
            return false;
        // First we attempt to determine if the string format matches a general pattern for a decimal
        // Then we use Double.parseDouble as a "full proof" check
        return DECIMAL_PATTERN.matcher(s).matches() && isRepresentableAsDouble(s);
    }

    /**
     * "3" gives false and "3.0" gives true, since integral-looking strings are excluded.
     */
    public static boolean isStrictlyDecimal(String s){
        return isDecimal(s) && !isIntegral(s);
    }

    private static boolean isRepresentableAsDouble(String s) {
        try{
            // parseDouble only accepts '.', so the comma form is normalised first, e.g. "1,5"
            // becomes 1.5.
            Double.parseDouble(s.replace(',', '.'));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double asNumeric(String s) {
        // Here we operate on the assumption that the String belongs to the format of double.
        // Additionally an answer  of NaN will be returned in case the String is null or Empty
        // The isNumeric check encompass all these checks up to NaN
        if (isDecimal(s)) {
            try {
                return Double.parseDouble(s.replace(',', '.'));
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        } else {
            // These tokens never match the decimal pattern. Anything unrecognised, including null,
            // falls through to NaN.
            if (isNaN(s))
                return Double.NaN;
            else if (isNegativeInfinity(s))
                return Double.NEGATIVE_INFINITY;
            else if (isPositiveInfinity(s))
                return Double.POSITIVE_INFINITY;
            else
                return Double.NaN;
        }
    }

    public static boolean isIntegral(String s){
        if(s == null)
            return false;
        // Determine if the string format matches a general pattern for an integer
        return INTEGRAL_PATTERN.matcher(s).matches();
    }

}
