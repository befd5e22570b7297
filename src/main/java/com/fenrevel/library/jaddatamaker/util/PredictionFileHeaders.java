/*
 * Builds and recognises the header rows of prediction CSV files. Each header is a sample-name
 * column followed by either one regression or survival column, or several per-class probability
 * columns. The recognisers compare cells to the builder methods' strings, so the two stay in step.
 */
package com.fenrevel.library.jaddatamaker.util;

import com.fenrevel.library.csv.CsvLine;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class PredictionFileHeaders {
private PredictionFileHeaders() {
    // prevent instantiation
}

/**
 * The greedy group captures the class name: "Prob ( class = yes )" yields "yes", the inverse of
 * classificationProbabilityHeader.
 */
private static final java.util.regex.Pattern CLASSIFICATION_PROBABILITY_HEADER =
        Pattern.compile("^Prob \\( class = (.*) \\)$");


public static boolean isRegressionPredictionsHeader(final CsvLine csvLine) {
    return csvLine.size() == 2
            && csvLine.get(0).equals(sampleHeader())
            && csvLine.get(1).equals(regressionPredictionHeader());
}

public static boolean isSurvivalPredictionsHeader(final CsvLine csvLine) {
    return csvLine.size() == 2
            && csvLine.get(0).equals(sampleHeader())
            && csvLine.get(1).equals(survivalPredictionHeader());
}

public static boolean isClassificationProbabilitiesHeader(final CsvLine csvLine) {
    // More than two cells means at least two class columns, and asMatchPredicate requires each of
    // them to match in full.
    return 2 < csvLine.size()
            && csvLine.get(0).equals(sampleHeader())
            && csvLine.tail().stream().allMatch(CLASSIFICATION_PROBABILITY_HEADER.asMatchPredicate());
}

public static List<String> classificationHeaderClassNames(final CsvLine csvLine) {
    // The first cell is not checked, and any non-matching cell throws, so callers should test the
    // header first.
    return csvLine.tail().stream().map(PredictionFileHeaders::extractClassName).collect(Collectors.toList());
}

private static String extractClassName(final String header) {
    final Matcher matcher = CLASSIFICATION_PROBABILITY_HEADER.matcher(header);
    if (matcher.find()) {
        return matcher.group(1);
    }
    throw new IllegalArgumentException("Class name cannot be extracted from header: " + header);
}


public static String sampleHeader() {
    return "Sample name";
}

public static String regressionPredictionHeader() {
    return "Predicted Value";
}

public static String survivalPredictionHeader() {
    return "Predicted Average Mortality";
}

public static String classificationProbabilityHeader(final String className) {
    return "Prob ( class = " + className + " )";
}
}
