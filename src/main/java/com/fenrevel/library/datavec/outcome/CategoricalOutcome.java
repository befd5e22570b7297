/*
 * Wraps one categorical variable as a target and passes sample counts, class counts, name lookup,
 * constancy and metadata through to that variable. Subset methods slice the variable and wrap the
 * result in a new outcome, which gets its own unique id.
 */
package com.fenrevel.library.datavec.outcome;

import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.util.List;
import java.util.Objects;

public final class CategoricalOutcome extends Outcome {

  private static final long serialVersionUID = -4681594026054909171L;
  private final CategoricalVariable outcome;

  /**
   * The variable is not null-checked; a null would make toString fail, because List.of rejects
   * null elements.
   */
  public CategoricalOutcome(CategoricalVariable outcome) {
    super();
    this.outcome = outcome;
  }

  public CategoricalVariable getData() {
    return outcome;
  }

  @Override
  public CategoricalOutcome getSubset(int start, int end) {
    return new CategoricalOutcome((CategoricalVariable) outcome.getSubset(start, end));
  }

  @Override
  public CategoricalOutcome getSubset(int[] indices) {
    return new CategoricalOutcome((CategoricalVariable) outcome.getSubset(indices));
  }

  @Override
  public CategoricalOutcome getComplementarySubset(int[] indices) {
    return new CategoricalOutcome((CategoricalVariable) outcome.getComplementarySubset(indices));
  }

  /**
   * The class count is the number of values in the variable's metadata; for example, three
   * category values give 3.
   */
  public int nClasses() {
    return outcome.getMetaData().getNumValues();
  }

  public int nameToId(String class_name) {
    return outcome.nameToId(class_name);
  }

  @Override
  public int getNumSamples() {
    return outcome.getNumSamples();
  }

  /**
   * Matching unique ids over the same wrapped variable return true before any data comparison.
   * Otherwise the wrapped variables decide.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // The class check comes before identity, so only CategoricalOutcome instances can be equal.
    // hashCode uses only the wrapped variable, which keeps it consistent, because equality always
    // ends by comparing that variable.
    if (getClass() != obj.getClass()) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    final CategoricalOutcome other = (CategoricalOutcome) obj;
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
    return getClass().getSimpleName() + List.of(outcome);
  }

  @Override
  public boolean isConstant() {
    return outcome.isConstant();
  }

  /**
   * Builds a fresh one-element array on each call.
   */
  @Override
  public VariableMetaData[] getMetaDatas() {
    return new VariableMetaData[]{outcome.getMetaData()};
  }
}
