/*
 * Wraps one continuous variable as a target and passes sample count, constancy and metadata
 * through to it. Subsets slice the variable and wrap it in a new outcome, which takes the next
 * unique id from the base class.
 */
package com.fenrevel.library.datavec.outcome;

import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.util.Arrays;
import java.util.Objects;

public final class ContinuousOutcome extends Outcome {

  private static final long serialVersionUID = 1120990785273787408L;
  private final ContinuousVariable outcome;

  /**
   * No null check. Unlike the categorical wrapper, toString uses Arrays.asList, which accepts a
   * null element.
   */
  public ContinuousOutcome(ContinuousVariable outcome) {
    this.outcome = outcome;
  }

  public ContinuousVariable getData() {
    return outcome;
  }

  @Override
  public ContinuousOutcome getSubset(int start, int end) {
    return new ContinuousOutcome((ContinuousVariable) outcome.getSubset(start, end));
  }

  @Override
  public ContinuousOutcome getSubset(int[] indices) {
    return new ContinuousOutcome((ContinuousVariable) outcome.getSubset(indices));
  }

  @Override
  public ContinuousOutcome getComplementarySubset(int[] indices) {
    return new ContinuousOutcome((ContinuousVariable) outcome.getComplementarySubset(indices));
  }

  @Override
  public int getNumSamples() {
    return outcome.getNumSamples();
  }

  /**
   * Matching unique ids over the same wrapped variable short-circuit to true; otherwise the wrapped
   * variables decide. hashCode uses only the variable.
   */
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
    final ContinuousOutcome other = (ContinuousOutcome) obj;
    if (getUniqueID() == other.getUniqueID() && this.outcome == other.outcome) {
      return true;
    }
    return Objects.equals(this.outcome, other.outcome);
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 97 * hash + Objects.hashCode(this.outcome);
    return hash;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + Arrays.asList(outcome);
  }

  @Override
  public boolean isConstant() {
    return outcome.isConstant();
  }

  @Override
  public VariableMetaData[] getMetaDatas() {
    return new VariableMetaData[]{outcome.getMetaData()};
  }
}
