/*
 * Works with a CSV that holds one sample per row and one variable per column, reading variables by
 * scanning the whole file again for each column range. getColumns turns a column range into
 * arrays, one per variable, each led by the variable name. The conversions write derived CSVs
 * named from a hash of the samples and variable metadata. They reuse a file that already exists
 * under that name and delete a partly written file when writing fails. Sample subsets and
 * toVariableDiskDataset give VariableDiskDataset files with one variable per row. Dropping
 * variables gives another SampleDiskDataset whose variables are renumbered.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.variable.Variable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SampleDiskDataset extends DiskDataset {

	public SampleDiskDataset(String basePth, String name, String[] sampleNames,
			Map<String, IndexTypeMeta> varIndexTypeMetaMap, Variable[] metaVars) {
		super(basePth, name, sampleNames, varIndexTypeMetaMap, metaVars);
	}

	/**
	 * Changes this instance and returns it, rather than making a copy.
	 */
	public SampleDiskDataset withMetaVariables(Variable[] metaVars) {
		this.metaVars = metaVars;
		return this;
	}


	@Override
	public Dataset getSampleSubset(List<Integer> samples) {
		String[] snames = samples.stream().map(s -> sampleNames[s]).toArray(String[]::new);
		assert snames.length == samples.size();

		// The name depends on the chosen samples and variable metadata, so an earlier identical
		// subset finds the same file.
		String newName = "vardisk_" + getHashCode(snames, getVarIndexTypeMetaMap()) + "_" + name;
		String[] featNames = new String[indexToVarName.size()];
		indexToVarName.forEach((key, value) -> featNames[key] = value);
		Path file = getFile(newName, Arrays.stream(snames).toList(), Arrays.stream(featNames).toList());
		Variable[] metaVars = Arrays.stream(this.metaVars).map(v -> v.getSubset(samples)).toArray(Variable[]::new);
		// An existing file is treated as a finished earlier result and read as it is.
		if (file.toFile().exists())
			return new VariableDiskDataset(basePth, newName, snames, getVarIndexTypeMetaMap(), metaVars);

		List<Integer> fileInds = new ArrayList<>(samples.size() + 1);
		fileInds.add(0);
		// Index 0 keeps the variable name at the head of each column, and sample s sits at s + 1;
		// samples [4, 9] pick positions 0, 5 and 10.
		fileInds.addAll(samples.stream().map(s -> s + 1).collect(Collectors.toList()));
		try (CsvWriter cw = getWriter(file); CsvReader reader = getReader()) {
			int i = 0;
			CsvLine line;
			while ((line = reader.readLine()) != null)
				break;
			cw.writeHeader(snames);
			reader.close();
			// Columns are read in batches to limit memory, each batch rescanning the file: for 250
			// variables and a batch size of 100, this reads [0,100) and [100,200), and the block
			// below reads [200,250).
			for (; i < getNumVars() - batchSize; i += batchSize) {
				String[][] cols = getColumns(i, i + batchSize);
				for (String[] col : cols) {
					List<String> data = fileInds.stream().map(s -> col[s]).collect(Collectors.toList());
					cw.writeSample(data.get(0), data.subList(1, data.size()));
				}
			}
			if (i < getNumVars()) {
				new StringBuilder();
				String[][] cols = getColumns(i, getNumVars());
				for (String[] col : cols) {
					List<String> data = fileInds.stream().map(s -> col[s]).collect(Collectors.toList());
					cw.writeSample(data.get(0), data.subList(1, data.size()));
				}
			}
		}
		catch (IOException | RuntimeException e) {
			// The partial file is deleted so the existence check above cannot later mistake it for
			// a complete result.
			file.toFile().delete();
			throw new RuntimeException("Could not write to file: " + file);
		}

		return new VariableDiskDataset(basePth, newName, snames, getVarIndexTypeMetaMap(), metaVars);
	}

	@Override
	public VariableDiskDataset toVariableDiskDataset() {
		String[] featNames = new String[indexToVarName.size()];
		indexToVarName.forEach((key, value) -> featNames[key] = value);
		Path file = getFile("vardisk_" + getHashCode(sampleNames, getVarIndexTypeMetaMap()) + ".csv", Arrays.stream(sampleNames).toList(),
				Arrays.stream(featNames).toList());
		String newName = file.toFile().getName();
		if (file.toFile().exists())
			return new VariableDiskDataset(basePth, newName, sampleNames, getVarIndexTypeMetaMap(), metaVars);

		// Writes the transposed file: one line per variable, with its name first and then one
		// value per sample.
		try (CsvWriter cw = getWriter(file)) {
			cw.writeHeader(sampleNames);
			int i = 0;
			for (; i < getNumVars() - batchSize; i += batchSize) {
				String[][] cols = getColumns(i, i + batchSize);
				for (String[] col : cols) {
					cw.writeSample(col[0], Arrays.asList(col).subList(1, col.length));
				}
			}
			if (i < getNumVars()) {
				String[][] cols = getColumns(i, getNumVars());
				for (String[] col : cols) {
					cw.writeSample(col[0], Arrays.asList(col).subList(1, col.length));
				}
			}
		}
		catch (IOException | RuntimeException e) {
			file.toFile().delete();
			throw new RuntimeException("Could not write to file: " + file);
		}

		return new VariableDiskDataset(basePth, newName, sampleNames, getVarIndexTypeMetaMap(), metaVars);
	}

	@Override
	public Dataset toColumnDataset() {
		// Loads every variable into memory, batch by batch, using the same batching as the
		// conversions above.
		Variable[] variables = new Variable[getNumVars()];
		int i = 0;
		for (; i < getNumVars() - batchSize; i += batchSize) {
			String[][] rawCols = getColumns(i, i + batchSize);
			int finalI = i;
			IntStream.range(i, i + batchSize).forEach(varInd -> {
				// finalI turns the absolute variable index into a position within the current
				// batch.
				variables[varInd] = loadVariable(rawCols[varInd - finalI], true);
			});
		}
		if (i < getNumVars()) {
			String[][] rawCols = getColumns(i, getNumVars());
			int finalI = i;
			IntStream.range(i, getNumVars()).forEach(varInd -> {
				variables[varInd] = loadVariable(rawCols[varInd - finalI], true);
			});
		}
		return new SimpleColumnDataset(variables, sampleNames, metaVars);
	}

	/**
	 * Rereads the file on every call: skips the header line and collects the requested column
	 * slice from each sample row, without the row head.
	 */
	private String[][] getColumns(int start, int end) {
		CsvLine line;
		List<String[]> rows = new ArrayList<>();
		try (CsvReader reader = getReader()) {
			while ((line = reader.readLine()) != null)
				break;

			while ((line = reader.readSlice(start, end)) != null)
				rows.add(line.tailArray());
		}
		catch (IOException e) {
			throw new RuntimeException(
					String.format("Could not read column range [%s,%s], from file: %s/%s", start, end, basePth, name));
		}
		// Transposes the rows: ret[col] holds the variable name followed by one value per sample
		// row.
		String[][] ret = new String[end - start][rows.size() + 1];

		// Expects at least one sample row; with none, rows.get(0) throws.
		for (int col = 0; col < rows.get(0).length; col++) {
			ret[col][0] = getVariableName(col + start);
			for (int row = 0; row < rows.size(); row++) {
				ret[col][row + 1] = rows.get(row)[col];
			}
		}
		return ret;
	}

	@Override
	public Variable getVariable(int i) {
		// Reads the whole file to get one column.
		return loadVariable(getColumns(i, i + 1)[0], false);
	}

	@Override
	public SampleDiskDataset getComplementaryVariableSubset(int[] indices) {
		// With nothing to drop, this same instance is returned.
		if (indices.length == 0) {
			return this;
		}

		Set<Integer> indicesSet = new HashSet<>(indices.length);
		for (int i : indices) {
			indicesSet.add(i);
		}

		HashMap<String, IndexTypeMeta> reducedVarIndexTypeMetaMap = new HashMap<>(getVarIndexTypeMetaMap());
		HashMap<Integer, String> reducedIndexToVarName = new HashMap<>(indexToVarName);
		IntStream.range(0, getNumVars()).filter(indicesSet::contains).forEach(v -> {
			reducedVarIndexTypeMetaMap.remove(indexToVarName.get(v));
			reducedIndexToVarName.remove(v);
		});

		// Remaining variables are renumbered by their old order: dropping {1, 3} from five turns
		// 0, 2, 4 into 0, 1, 2.
		List<Integer> sortedIndices = reducedIndexToVarName.keySet().stream().sorted().collect(Collectors.toList());
		for (int i = 0; i < sortedIndices.size(); i++) {
			String key = reducedIndexToVarName.get(sortedIndices.get(i));
			reducedVarIndexTypeMetaMap.put(key, reducedVarIndexTypeMetaMap.get(key).withIndex(i));
		}

		String[] featNames = new String[reducedIndexToVarName.size()];
		reducedVarIndexTypeMetaMap.forEach((key, value) -> featNames[value.index()] = key);
		Path file = getFile("sdexclVars_" + getHashCode(sampleNames, reducedVarIndexTypeMetaMap) + name + ".csv",
				Arrays.stream(featNames).toList(), Arrays.stream(sampleNames).toList());
		String newName = file.toFile().getName();
		if (file.toFile().exists()) {
			return new SampleDiskDataset(basePth, newName, sampleNames, reducedVarIndexTypeMetaMap, metaVars);
		}

		try (CsvWriter cw = getWriter(file); CsvReader reader = getReader()) {
			CsvLine line;

			line = reader.readLine();
			String[] splitted = line.tailArray();
			// One buffer, sized to the kept columns, is reused for the header and for every row.
			String[] reduced = new String[splitted.length - indices.length];
			int iter = 0;
			for (int i = 0; i < splitted.length; i++) {
				if (!indicesSet.contains(i)) {
					reduced[iter++] = splitted[i];
				}
			}
			cw.writeHeader(reduced);

			// Each sample row keeps its head and loses the dropped columns, so the file keeps the
			// one-sample-per-row layout.
			while ((line = reader.readLine()) != null) {
				splitted = line.tailArray();
				iter = 0;
				for (int i = 0; i < splitted.length; i++) {
					if (!indicesSet.contains(i)) {
						reduced[iter++] = splitted[i];
					}
				}
				cw.writeSample(line.head(), reduced);
			}
		}
		catch (IOException e) {
			file.toFile().delete();
			throw new RuntimeException("Could not write to file: " + file);
		}
		return new SampleDiskDataset(basePth, newName, sampleNames, reducedVarIndexTypeMetaMap, metaVars);
	}

	/**
	 * Variables in this layout are only read through column scans such as getVariable or
	 * toColumnDataset.
	 */
	@Override
	public Iterator<Variable> variableIterator() {
		throw new UnsupportedOperationException("Can not use variableIterator with this type of dataset");
	}

	@Override
	public Variable[] asVariables() {
		throw new UnsupportedOperationException("asVariables can not be used with SampleDiskDataset");
	}
}
