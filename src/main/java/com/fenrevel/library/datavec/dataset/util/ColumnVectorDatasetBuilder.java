/*
 * Collects variables one at a time into an in-memory column dataset that takes its sample names
 * and meta variables from a source dataset. Fixed fills an array whose length is set at creation
 * and refuses to build until every slot is filled. Dynamic grows a list and builds with whatever
 * was added. The static factories choose the variant and the length.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.variable.Variable;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ColumnVectorDatasetBuilder {

  public static class Fixed extends VectorDatasetBuilder {
    private final Variable[] variablesPlaceHolder;
    private final String[] sampleNames;
    private final Variable[] metaVariables;
    /**
     * Number of variables added so far, which is also the next free slot.
     */
    private int cnt;

    private Fixed(Variable[] variablesPlaceHolder, String[] sampleNames, Variable[] metaVariables) {
      this.variablesPlaceHolder = Objects.requireNonNull(variablesPlaceHolder);
      this.sampleNames = Objects.requireNonNull(sampleNames);
      this.metaVariables = Objects.requireNonNull(metaVariables);
      this.cnt = 0;
    }

    @Override
    public void addVariable(Variable v) {
      // cnt is not checked here, so adding more variables than the array holds throws
      // ArrayIndexOutOfBoundsException.
      variablesPlaceHolder[cnt++] = v;
    }

    @Override
    public SimpleColumnDataset build() {
      // With fewer additions some slots would still be null; this guard keeps them out of the
      // dataset.
      if (cnt != variablesPlaceHolder.length)
        throw new IllegalStateException("Not all variables have been added");
      return new SimpleColumnDataset(variablesPlaceHolder, sampleNames, metaVariables);
    }
  }

  public static class Dynamic extends VectorDatasetBuilder {
    private final List<Variable> variablesPlaceHolder;
    private final String[] sampleNames;
    private final Variable[] metaVariables;

    private Dynamic(String[] sampleNames, Variable[] metaVariables) {
      this.variablesPlaceHolder = new LinkedList<>();
      this.sampleNames = Objects.requireNonNull(sampleNames);
      this.metaVariables = Objects.requireNonNull(metaVariables);
    }

    @Override
    public void addVariable(Variable v) {
      variablesPlaceHolder.add(v);
    }

    @Override
    public SimpleColumnDataset build() {
      return new SimpleColumnDataset(variablesPlaceHolder.toArray(new Variable[0]), sampleNames, metaVariables);
    }

    public static Dynamic from(Dataset d) {
      return new Dynamic(d.getSampleNames(), d.getMetaVariables());
    }
  }

  public static Fixed from(Dataset d) {
    // Sizes the array to the source's variable count.
    return new Fixed(new Variable[d.getNumVars()], d.getSampleNames(), d.getMetaVariables());
  }

  public static Fixed withFixedLength(Dataset d, int nVars) {
    return new Fixed(new Variable[nVars], d.getSampleNames(), d.getMetaVariables());
  }

  public static ColumnVectorDatasetBuilder.Dynamic withDynamicLength(Dataset d) {
    return ColumnVectorDatasetBuilder.Dynamic.from(d);
  }
}
