/*
 * Builds default variable and sample names by appending an index to a fixed prefix.
 */
package com.fenrevel.library.jaddatamaker.util;

import java.util.stream.IntStream;

public class FileNameConventions {
public static String[] genVariableNames(int min, int max) {
    // The range excludes max: (0, 3) gives feature0, feature1, feature2, and min >= max gives an
    // empty array.
    return IntStream.range(min, max)
                    .mapToObj(FileNameConventions::variableName)
                    .toArray(String[]::new);
}

public static String variableName(int i) {
    return "feature" + i;
}

public static String[] genSampleNames(int min, int max) {
    return IntStream.range(min, max)
                    .mapToObj(FileNameConventions::sampleName)
                    .toArray(String[]::new);
}

public static String sampleName(int i) {
    return "sample" + i;
}
}
