/*
 * Immutable bundle of a separator and three layout flags: whether samples run in rows, and whether
 * sample headers and feature headers are present.
 */
package com.fenrevel.library.csv;

public final class LaxCsvFormat {
    public final String separator;
    public final boolean hasSampleHeaders;
    public final boolean hasFeatureHeaders;
    public final boolean hasSamplesInRows;

    /**
     * The argument order differs from the field order: samples-in-rows comes before the two header
     * flags.
     */
    public LaxCsvFormat(String separator, boolean hasSamplesInRows, boolean hasSampleHeaders, boolean hasFeatureHeaders) {
        this.separator = separator;
        this.hasSamplesInRows = hasSamplesInRows;
        this.hasFeatureHeaders = hasFeatureHeaders;
        this.hasSampleHeaders = hasSampleHeaders;
    }
}
