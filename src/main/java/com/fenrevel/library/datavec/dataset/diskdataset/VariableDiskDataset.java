/*
 * Serves a dataset stored as a CSV whose header row holds the sample names and whose later rows
 * each hold one variable: its name first, then one value per sample. Every read streams the file
 * from the top through getReader, so variable i sits on the data row just after header row i, and
 * getVariable, getVariables and the iterator all keep that offset. A shared cache map, filled by
 * cacheVariables and read by getVariable and getVariableSubset, lets repeated lookups skip the
 * file. Sample subsets are written once to a new CSV named by a hash, and that file is reused when
 * it already exists.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.util.Indexing;
import com.fenrevel.library.datavec.variable.Variable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

public class VariableDiskDataset extends DiskDataset {

  /**
   * Maps variable index to a loaded Variable; cacheVariables fills it, cleanCache swaps in an
   * empty map, and lookups consult it before reading the file.
   */
  private ConcurrentHashMap<Integer, Variable> cachedVars = new ConcurrentHashMap<>();

  public VariableDiskDataset(String basePth, String name, String[] sampleNames,
      Map<String, IndexTypeMeta> varIndexTypeMetaMap, Variable[] metaVars) {
    super(basePth, name, sampleNames, varIndexTypeMetaMap, metaVars);
  }

  @Override
  public VariableDiskDataset toVariableDiskDataset() {
    return this;
  }

  @Override
  public synchronized Dataset getSampleSubset(List<Integer> sinds) {
    // Inverts indexToVarName so featNames[k] is the name of variable k, which needs the indices to
    // run from 0 to size-1 without gaps.
    String[] featNames = new String[indexToVarName.size()];
    indexToVarName.forEach((key, value) -> featNames[key] = value);
    String[] snames = sinds.stream().map(s -> sampleNames[s]).toArray(String[]::new);
    // The name depends on the chosen sample names and the index metadata, so a repeat request for
    // the same subset finds the earlier file and skips the rewrite.
    Path file = getFile("vardiskSampleSubset_" + getHashCode(snames, getVarIndexTypeMetaMap()) + ".csv",
        Arrays.stream(snames).toList(), Arrays.stream(featNames).toList());
    var newName = file.toFile().getName();
    Variable[] metaVars = Arrays.stream(this.metaVars).map(v -> v.getSubset(sinds)).toArray(Variable[]::new);
    if (file.toFile().exists()) {
      return new VariableDiskDataset(this.basePth, newName, snames, getVarIndexTypeMetaMap(), metaVars);
    } else {
      // Copies the source row by row, keeping only the columns at sinds and in that order; sinds
      // [2, 0] puts sample 2 before sample 0 in the header and in every row.
      try (CsvWriter fw = this.getWriter(file); CsvReader reader = this.getReader()) {
        // tail() drops the header's first cell, so head.get(s) is the name of sample s.
        List<String> head = reader.readLine().tail();
        fw.writeHeader(sinds.stream().map(head::get).toArray(String[]::new));
        CsvLine line;
        while ((line = reader.readLine()) != null) {
          List<String> data = line.tail();
          fw.writeSample(line.head(), sinds.stream().map(data::get).toArray());
        }
      } catch (IOException e) {
        // Removes the partly written file so a later call does not take it for a finished subset.
        file.toFile().delete();
        throw new RuntimeException("Could not write to file: " + newName);
      }
      return new VariableDiskDataset(this.basePth, newName, snames, getVarIndexTypeMetaMap(), metaVars);
    }
  }

  @Override
  public Iterator<Variable> variableIterator() {
    return new Iterator<>() {
      private int index = 0;
      final CsvReader reader = getReader();
      CsvLine line;

      {
        // Consumes the header row once, so each next() call reads a variable row.
        try {
          this.line = reader.readLine();
        } catch (IOException e) {
          throw new RuntimeException("Could not read variable");
        }
      }

      @Override
      public boolean hasNext() {
        // The reader is closed only once all variables have been served, so a caller that stops
        // early leaves it open.
        if (index < getNumVars()) {
          return true;
        } else {
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          return false;
        }
      }

      @Override
      public Variable next() {
        if (index < getNumVars()) {
          try {
            this.line = reader.readLine();
            ++index;
            return loadVariable(line.head(), line.tailArray(), false);
          } catch (IOException e) {
            throw new RuntimeException("Could not read variable");
          }
        } else {
          throw new NoSuchElementException();
        }
      }

      @Override
      public void remove() {
        // Not used
      }
    };
  }

  @Override
  public Sample[] asSamples() {
    return getVariableSubset(Indexing.rangeList(0, getNumVars() - 1)).asSamples();
  }

  @Override
  public Variable getVariable(int i) {
    Variable ret = this.cachedVars.get(i);
    if (ret == null) {
      try (CsvReader reader = this.getReader()) {
        // Starts at -2 because the header row brings iter to -1 and the row for variable 0 brings
        // it to 0; for i = 3 the loop stops on the fifth line of the file.
        int iter = -2;
        CsvLine line;
        while ((line = reader.readLine()) != null) {
          ++iter;
          if (iter == i) {
            break;
          }
        }
        // line is null only when the loop runs off the end, that is, when i is negative or not
        // below the number of variable rows.
        if (line == null) {
          throw new RuntimeException(String.format("Variable %s not found", i));
        } else {
          return loadVariable(line.head(), line.tailArray(), false);
        }
      } catch (IOException e) {
        throw new RuntimeException("Could not read file");
      }
    } else {
      return ret;
    }
  }

  /**
   * Keeps indices from (inclusive) to to (exclusive) plus persistVars in the cache and evicts the
   * rest. It returns at once when the whole range is already cached, even if some persistVars are
   * not. Otherwise the range is read in one pass, and each missing persistent index costs a
   * further full scan through getVariable.
   */
  public synchronized void cacheVariables(int from, int to, List<Integer> persistVars) {
    if (this.cachedVars.containsKey(from) && this.cachedVars.containsKey(to - 1) && IntStream.range(from, to)
        .filter(i -> !this.cachedVars.containsKey(i)).findAny().isEmpty()) {
      return;
    }
    var vars = getVariables(from, to);
    // Evicting before inserting means range entries are replaced by freshly read ones while
    // persistent entries survive.
    this.cachedVars.keySet().retainAll(persistVars);
    int iter = 0;
    for (int i = from; i < to; ++i) {
      this.cachedVars.put(i, vars[iter++]);
    }
    for (int var : persistVars) {
      if (!this.cachedVars.containsKey(var)) {
        this.cachedVars.put(var, getVariable(var));
      }
    }
  }

  public synchronized void cleanCache() {
    this.cachedVars = new ConcurrentHashMap<>();
  }

  /**
   * Reads the range from (inclusive) to to (exclusive) in one pass, using the same -2 offset as
   * getVariable; for from = 2, to = 4 it keeps variables 2 and 3 and stops on reading variable 4.
   * A range that reaches past the last variable, or has to below from, ends in the Not all
   * variables found error.
   */
  public Variable[] getVariables(int from, int to) {
    List<Variable> ret = new ArrayList<>();
    try (CsvReader reader = this.getReader()) {
      int iter = -2;
      CsvLine line;
      while ((line = reader.readLine()) != null) {
        ++iter;
        if (iter >= from && iter < to) {
          ret.add(loadVariable(line.head(), line.tailArray(), false));
        }
        if (iter >= to) {
          break;
        }
      }
    } catch (IOException e) {
      throw new RuntimeException("Could not read file");
    }
    if (ret.size() != to - from) {
      throw new RuntimeException("Not all variables found!");
    }
    return ret.toArray(Variable[]::new);
  }

  @Override
  public Dataset toColumnDataset() {
    Variable[] variables = getVariables(0, getNumVars());
    return new SimpleColumnDataset(variables, sampleNames, metaVars);
  }

  @Override
  public Variable[] asVariables() {
    throw new UnsupportedOperationException("AsVariables should not be used in VariableDiskDataset");
  }

  @Override
  public synchronized Dataset getVariableSubset(List<Integer> variables) {
    Variable[] dataVars;
    // A single uncached index sends the whole list to the file. The i-th line from getLines takes
    // the name of the i-th requested index.
    if (!this.cachedVars.keySet().containsAll(variables)) {
      var lines = getLines(variables);
      dataVars = new Variable[lines.size()];
      IntStream.range(0, lines.size())
          .forEach(i -> dataVars[i] = loadVariable(indexToVarName.get(variables.get(i)), lines.get(i), true));
    } else {
      dataVars = variables.stream().map(i -> this.cachedVars.get(i)).toArray(Variable[]::new);
    }
    return new SimpleColumnDataset(dataVars, sampleNames, metaVars);
  }
}
