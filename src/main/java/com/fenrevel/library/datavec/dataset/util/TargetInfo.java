/*
 * Holds the names of an analysis's target variables together with their OutcomeType: one name for
 * most types, and two for survival, time-to-event first and then event. from maps an AnalysisType
 * to the matching form and parses survival targets from a comma-separated string. The private
 * constructor rejects any name count that differs from type.numVars(). Instances are compared by
 * the contents of their names and by type.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.types.AnalysisType;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Pattern;

public final class TargetInfo {
    /**
     * Matches a comma only when an even number of double quotes follows it, so commas inside
     * quotes do not split: "a,b",c splits into "a,b" and c.
     */
    private static final Pattern REGEX = Pattern.compile(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
    private final String[] names;
    public final OutcomeType type;

    public boolean contains(String varName) {
        // The constructor check guarantees names has one or two entries, and index 1 is read only
        // when there are two.
        return (this.names[0].equals(varName)) || (this.names.length == 2 && this.names[1].equals(varName));
    }

    public static TargetInfo forSurvivalVariables(String timeToEventVariableName, String eventVariableName) {
        return new TargetInfo(new String[]{timeToEventVariableName, eventVariableName}, OutcomeType.SURVIVAL);
    }

    public static String[] tokenize(String target) {
        // Strips one leading and one trailing quote, then trims, so "a,b" becomes a,b and " x "
        // becomes x.
        return Arrays.stream(REGEX.split(target))
                .map(s -> s.replaceAll("^\"|\"$", "").trim())
                .toArray(String[]::new);
    }

    public static TargetInfo parseSurvival(String target) {
        String[] split = tokenize(target);
        // Exactly two tokens are required, so "t" and "t,e,x" both throw.
        if (split.length != 2) {
            throw new IllegalArgumentException("Target " + target + " cannot be split");
        }
        return forSurvivalVariables(split[0], split[1]);
    }

    public static TargetInfo from(String target, AnalysisType analysisType) {
        TargetInfo info;
        switch (analysisType) {
            case CLASSIFICATION:
                info = new TargetInfo(target, OutcomeType.CATEGORICAL);
                break;
            case REGRESSION:
                info = new TargetInfo(target, OutcomeType.CONTINUOUS);
                break;
            case SURVIVAL:
                info = parseSurvival(target);
                break;
            default:
                // Thrown for any AnalysisType constant not listed above.
                throw new IncompatibleClassChangeError();
        }
        return info;
    }

    public TargetInfo(String name, OutcomeType type) {
        this(new String[]{name}, type);
    }

    private TargetInfo(String[] names, OutcomeType type) {
        if (type.numVars() != names.length) {
            throw new IllegalArgumentException("Variable count mismatch");
        }
        this.names = names;
        this.type = type;
    }

    public String name(int index) {
        return this.names[index];
    }

    public String[] names() {
        // Returns a copy, so callers cannot change this instance's names.
        return this.names.clone();
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TargetInfo)) {
            return false;
        } else {
            TargetInfo other = (TargetInfo) o;
            // Compares the array contents rather than the references, matching hashCode below.
            return Arrays.equals(this.names, other.names) && this.type == other.type;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{Arrays.hashCode(this.names), this.type});
    }

    public String toString() {
        return this.getClass().getSimpleName() + Arrays.asList(Arrays.toString(this.names), this.type);
    }
}
