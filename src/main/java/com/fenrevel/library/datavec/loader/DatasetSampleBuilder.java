/*
 * Contract for filling a dataset one sample row at a time, then building it.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.dataset.Dataset;

public interface DatasetSampleBuilder {

    void addSample(int sample, String[] values);

    Dataset build();
}
