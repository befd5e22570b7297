/*
 * Sealed base for the three target kinds: categorical, continuous and survival. It gives each
 * instance a serial id at construction. It defines the subset, size, constancy and metadata
 * contract that subclasses implement, plus type tests and casting helpers.
 */
package com.fenrevel.library.datavec.outcome;

import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.Serializable;

public abstract sealed class Outcome implements Serializable
        permits CategoricalOutcome, ContinuousOutcome, SurvivalOutcome {

  private static final long serialVersionUID = -6248579407124117495L;
  /**
   * A per-process counter; being static, it is not serialized. Each constructor call takes its
   * current value and then increments it.
   */
  private static int IDCTR = 0;
  private final int id;

  protected Outcome() {
    this.id = IDCTR++;
  }

  public int getUniqueID() {
    return id;
  }

  public abstract Outcome getSubset(int[] indices);

  public abstract Outcome getSubset(int start, int end);

  public abstract Outcome getComplementarySubset(int[] indices);

  public abstract int getNumSamples();

  public abstract boolean isConstant();

  public abstract VariableMetaData[] getMetaDatas();

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();

  /**
   * Throws ClassCastException unless this is categorical, so check isCategorical first.
   */
  public CategoricalOutcome asCategorical() {
    return (CategoricalOutcome) this;
  }

  public ContinuousOutcome asContinuous() {
    return (ContinuousOutcome) this;
  }

  public boolean isContinuous() {
    return this instanceof ContinuousOutcome;
  }

  public boolean isCategorical() {
    return this instanceof CategoricalOutcome;
  }

  /**
   * Binary means categorical with exactly two classes; a continuous outcome is never binary.
   */
  public boolean isBinary() {
    return this instanceof CategoricalOutcome co && co.nClasses() == 2;
  }

  public boolean isSurvival() {
    return this instanceof SurvivalOutcome;
  }
}
