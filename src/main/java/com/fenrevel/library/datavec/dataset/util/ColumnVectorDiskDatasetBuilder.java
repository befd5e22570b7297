/*
 * Streams variables into a new CSV beside a source VariableDiskDataset, in the layout that class
 * reads: a header of sample names, then one row per variable holding its name and its values
 * rendered through the variable's value map. For each row it records the row index, the variable
 * type and the metadata under the variable's name. build closes the file and opens it as a
 * VariableDiskDataset with that map. The header is written at construction, so the file exists
 * from the factory call on, and build is what closes the writer.
 */
package com.fenrevel.library.datavec.dataset.util;

import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.csv.StandardCsvWriter;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.diskdataset.DiskDataset;
import com.fenrevel.library.datavec.dataset.diskdataset.VariableDiskDataset;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.OrdinalVariable;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.util.ValueMap;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class ColumnVectorDiskDatasetBuilder extends VectorDatasetBuilder {
  private final String basePth;
  private final String name;
  private final String[] sampleNames;
  private final Variable[] metaVars;
  private final Map<String, DiskDataset.IndexTypeMeta> varIndexTypeMetaMap;
  private final CsvWriter writer;
  /**
   * Expected number of variables, or -1 when build skips the count check.
   */
  private final int sz;
  /**
   * Rows written so far, which is also the index recorded for the next variable.
   */
  private int cnt;

  private ColumnVectorDiskDatasetBuilder(String basePth, String name, String[] sampleNames, Variable[] metaVars, int sz) {
    this.basePth = basePth;
    this.name = name;
    this.sampleNames = sampleNames;
    this.metaVars = metaVars;
    // Opens the file and writes the header at once, so an I/O failure surfaces from the factory
    // rather than from addVariable.
    this.writer = getWriter(Path.of(basePth, name));
    this.varIndexTypeMetaMap = new HashMap<>();
    try {
      this.writer.writeHeader(sampleNames);
    } catch (IOException e) {
      throw new RuntimeException("Could not write to file");
    }
    this.cnt = 0;
    this.sz = sz;
  }

  private ColumnVectorDiskDatasetBuilder(String basePth, String name, String[] sampleNames, Variable[] metaVars) {
    this.basePth = basePth;
    this.name = name;
    this.sampleNames = sampleNames;
    this.metaVars = metaVars;
    this.writer = getWriter(Path.of(basePth, name));
    this.varIndexTypeMetaMap = new HashMap<>();
    try {
      this.writer.writeHeader(sampleNames);
    } catch (IOException e) {
      throw new RuntimeException("Could not write to file");
    }
    this.cnt = 0;
    this.sz = -1;
  }

  private static CsvWriter getWriter(Path p) {
    try {
      return StandardCsvWriter.of(DataSink.writingToPath(p));
    } catch (IOException e) {
      throw new RuntimeException("Could not write to file");
    }
  }

  public static VectorDatasetBuilder from(VariableDiskDataset d) {
    var basePth = d.getBasePth();
    // System.nanoTime() + 95 is a long sum taken before the string join, so a time of 1000 gives
    // the prefix 1095 followed by the source name; the prefix varies with the time of the call.
    var name = System.nanoTime() + 95 + d.getName();
    var metaVars = d.getMetaVariables();
    var sampleNames = d.getSampleNames();
    var filePth = Path.of(basePth, name);
    // Deletes any file already under that name so the writer starts from nothing.
    if (filePth.toFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      filePth.toFile().delete();
    }
    return new ColumnVectorDiskDatasetBuilder(basePth, name, sampleNames, metaVars);
  }

  public static VectorDatasetBuilder withFixedLength(VariableDiskDataset d, int sz) {
    var basePth = d.getBasePth();
    var name = System.nanoTime() + 95 + d.getName();
    var metaVars = d.getMetaVariables();
    var sampleNames = d.getSampleNames();
    var filePth = Path.of(basePth, name);
    if (filePth.toFile().exists()) {
      //noinspection ResultOfMethodCallIgnored
      filePth.toFile().delete();
    }
    return new ColumnVectorDiskDatasetBuilder(basePth, name, sampleNames, metaVars, sz);
  }

  /**
   * Tests in this order, so a variable that is an instance of more than one listed type gets the
   * first match; any other type throws before its row is written.
   */
  private VariableType getVariableType(Variable v) {
    if (v instanceof OrdinalVariable) {
      return VariableType.ORDINAL;
    } else if (v instanceof ContinuousVariable) {
      return VariableType.CONTINUOUS;
    } else if (v instanceof BinaryVariable) {
      return VariableType.BINARY;
    } else if (v instanceof CategoricalVariable) {
      return VariableType.CATEGORICAL;
    }
    throw new UnsupportedOperationException("Unsupported variable type: " + v.getClass().getName());
  }

  @Override
  public void addVariable(Variable var) {
    // A second variable with the same name replaces the earlier entry here, while both rows stay
    // in the file.
    this.varIndexTypeMetaMap.put(var.getName(), new DiskDataset.IndexTypeMeta(cnt++, getVariableType(var), var.getMetaData()));
    var dataRef = var.getDataRef();
    var vals = new String[dataRef.length];
    // Each entry of getDataRef is turned into text through the variable's own value map, and that
    // text is what the file holds.
    ValueMap vmap = var.getMetaData().getValueMap();
    for (int i = 0; i < vals.length; i++) {
      vals[i] = vmap.mapValue(dataRef[i]);
    }
    try {
      this.writer.writeSample(var.getName(), vals);
    } catch (IOException e) {
      throw new RuntimeException("Could not write to file");
    }
  }

  @Override
  public Dataset build() {
    // Only the fixed-length builder checks the count; with sz = 3 and two additions build throws
    // before closing the writer.
    if (sz != -1) {
      if (cnt != sz)
        throw new IllegalStateException(String.format("Expected %s variables, but %s variables have been added", sz, cnt));
    }
    try {
      this.writer.close();
    } catch (IOException e) {
      throw new RuntimeException("Could not write to file");
    }
    // The new dataset reads the file just closed, under the same name and with the index map built
    // up by addVariable.
    return new VariableDiskDataset(basePth, name, sampleNames, varIndexTypeMetaMap, metaVars);
  }
}
