/*
 * Pairs an event indicator with an event time for each sample and caches how many samples had the
 * event observed. Subset operations apply the same range or index selection to both variables and
 * build a new outcome, which recounts events and takes a new id. The sample count comes from the
 * event variable, so both variables are expected to have the same length.
 */
package com.fenrevel.library.datavec.outcome;

import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public final class SurvivalOutcome extends Outcome {

  private static final long serialVersionUID = 8038375619258299255L;

  /**
   * Counts event values exactly equal to 1. For example, events 1, 0, 1, 1 give 3; any other value
   * counts as censored.
   */
  private int computeNumNonCensoredSamples() {
    int ctr = 0;
    for (double e : event) {
      if (e == 1) {
        ctr++;
      }
    }
    return ctr;
  }

  private final BinaryVariable event;
  private final ContinuousVariable time;
  private final int numnoncensored;

  /**
   * The count runs after the fields are assigned, because it reads event; running it earlier would
   * hit a null.
   */
  public SurvivalOutcome(BinaryVariable event, ContinuousVariable time) {
    this.event = event;
    this.time = time;
    numnoncensored = computeNumNonCensoredSamples();
  }

  public ContinuousVariable getTime() {
    return time;
  }

  public BinaryVariable getEvent() {
    return event;
  }

  public int numNonCensoredSamples() {
    return numnoncensored;
  }

  @Override
  public SurvivalOutcome getSubset(int start, int end) {
    return new SurvivalOutcome((BinaryVariable) event.getSubset(start, end),
            (ContinuousVariable) time.getSubset(start, end));
  }

  @Override
  public SurvivalOutcome getSubset(int[] indices) {
    return new SurvivalOutcome((BinaryVariable) event.getSubset(indices),
            (ContinuousVariable) time.getSubset(indices));
  }

  @Override
  public SurvivalOutcome getComplementarySubset(int[] indices) {
    return new SurvivalOutcome((BinaryVariable) event.getComplementarySubset(indices),
            (ContinuousVariable) time.getComplementarySubset(indices));
  }

  @Override
  public int getNumSamples() {
    return event.getNumSamples();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    final SurvivalOutcome other = (SurvivalOutcome) obj;
    // Returns true at once for the same id with the same two variable references. Otherwise both
    // variables and the cached count must all match.
    if (getUniqueID() == other.getUniqueID() && this.event == other.event
        && this.time == other.time) {
      return true;
    }
    if (!Objects.equals(this.event, other.event)) {
      return false;
    }
    if (!Objects.equals(this.time, other.time)) {
      return false;
    }
    return this.numnoncensored == other.numnoncensored;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 67 * hash + Objects.hashCode(this.event);
    hash = 67 * hash + Objects.hashCode(this.time);
    hash = 67 * hash + this.numnoncensored;
    return hash;
  }

  @Override
  public String toString() {
    // The count is autoboxed into the Serializable array next to the two variables.
    return getClass().getSimpleName() + Arrays.asList(new Serializable[]{event, time, numnoncensored});
  }

  @Override
  public boolean isConstant() {
    return time.isConstant() && event.isConstant();
  }

  @Override
  public VariableMetaData[] getMetaDatas() {
    // Event metadata comes first, then time, matching the constructor's argument order.
    return new VariableMetaData[]{event.getMetaData(), time.getMetaData()};
  }
}
