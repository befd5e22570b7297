/*
 * Pairs a dataset with its outcome in one record value.
 */
package com.fenrevel.library.datavec.dataset;

import com.fenrevel.library.datavec.outcome.Outcome;

public record LabeledData(Dataset data, Outcome outcome) {

}
