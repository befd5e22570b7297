/*
 * Base for datasets whose values stay in a CSV file at basePth/name, where the first row is a
 * header whose first cell is skipped and each later row starts with a row name. The constructor
 * takes sample names and a map from variable name to (index, type, metadata), inverts that map
 * into indexToVarName and sizes batchSize. Subclasses read rows through getReader or getLines and
 * turn string columns into Variables with loadVariable, which maps each cell through the
 * variable's ValueMap and builds it with its VariableType. Most whole-dataset accessors throw
 * UnsupportedOperationException.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.csv.CsvLine;
import com.fenrevel.library.csv.CsvReader;
import com.fenrevel.library.csv.CsvWriter;
import com.fenrevel.library.csv.StandardCsvWriter;
import com.fenrevel.library.csv.dataaccess.DataSink;
import com.fenrevel.library.csv.dataaccess.DataSource;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.ValueMap;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class DiskDataset extends Dataset {


	/**
	 * Memory budget in gigabytes; the constructor uses it to size batchSize.
	 */
	private final static double MAXGBSIZE=5.0;

	/**
	 * Number of variable columns one batch may hold, never more than getNumVars().
	 */
	protected final int batchSize;

	protected final String basePth;
	protected final String name;

	protected final String[] sampleNames;

	/**
	 * Not final; getMetaVariable returns its elements directly, while getMetaVariables hands out a
	 * copy of the array.
	 */
	protected Variable[] metaVars;

	/**
	 * Column position, type and metadata of one variable. equals is the record default over all
	 * three components, and the custom hashCode also uses all three, so equal records hash alike.
	 */
	public record IndexTypeMeta(int index, VariableType type, VariableMetaData meta) {
		public int hashCode() {
			return index + 33 * type.ordinal() + 17 * meta.hashCode();
		}

		public IndexTypeMeta withIndex(int index) {
			return new IndexTypeMeta(index, type, meta);
		}

		public IndexTypeMeta withMeta(VariableMetaData meta) {
			return new IndexTypeMeta(index, type, meta);
		}
	}

	/**
	 * Computed once in the constructor, so later changes to sampleNames or the map are not
	 * reflected.
	 */
	private final int hashcode;

	private final Map<String, IndexTypeMeta> varIndexTypeMetaMap;

	/**
	 * Inverse of varIndexTypeMetaMap keyed by index; if two variables share an index, whichever
	 * the map iterates last wins.
	 */
	protected final Map<Integer, String> indexToVarName;


	public DiskDataset(String basePth,
					   String name,
					   String[] sampleNames,
					   Map<String, IndexTypeMeta> varIndexTypeMetaMap,
					   Variable[] metaVars) {

		this.basePth=basePth;
		this.name=name;
		this.sampleNames=sampleNames;
		this.varIndexTypeMetaMap=varIndexTypeMetaMap;
		hashcode=getHashCode(sampleNames, varIndexTypeMetaMap);
		this.metaVars=metaVars;

		indexToVarName = new HashMap<>();
		for (var e:varIndexTypeMetaMap.entrySet()) {
			indexToVarName.put(e.getValue().index(), e.getKey());
		}


		// Number of variable columns that fit in MAXGBSIZE gigabytes
		double totalGB=sampleNames.length*8.0*1e-9*varIndexTypeMetaMap.size();
		// The variable count cancels, so sizeOfCol is one column of doubles in GB: 1,000,000
		// samples give 0.008 GB, and ceil(5.0/0.008)=625 columns, which is then capped at
		// getNumVars().
		double sizeOfCol=totalGB/varIndexTypeMetaMap.size();
		// With zero samples sizeOfCol is 0, the quotient is Infinity and the int cast gives
		// Integer.MAX_VALUE, so the cap decides; max(...,1) keeps at least one column otherwise.
		batchSize= Math.min(Math.max((int)Math.ceil(MAXGBSIZE/sizeOfCol),1), getNumVars());
	}

	/**
	 * Static and protected so subclasses can compute the same value the constructor stores.
	 */
	protected static int getHashCode(String[] sampleNames,
									   Map<String, IndexTypeMeta> varIndexTypeMetaMap) {
		return 3*Arrays.hashCode(sampleNames)+31*Objects.hashCode(varIndexTypeMetaMap);
	}

	private Path getFile() {
		return Paths.get(basePth, name);
	}


	/**
	 * Finds a path under basePth for a table with the given header columns and row names: an
	 * absent file is returned as is, and an existing one is reused only if its shape matches.
	 */
	protected Path getFile(String name, List<String> columnNames, List<String> rowNames) {
		Path p = Paths.get(basePth, name);

		if (p.toFile().exists()) {
			try (CsvReader reader = getReader(p)) {
				CsvLine line = reader.readLine();
				List<String> curColumnNames = line.tail();
				List<String> curRowNames = new ArrayList<>();
				while ((line = reader.readLine()) != null) {
					curRowNames.add(line.head());
				}

				// Both lists must match exactly and in order; otherwise one more leading
				// underscore is added and the check repeats, e.g. data.csv, then _data.csv, then
				// __data.csv, until a matching or absent file turns up.
				if (curColumnNames.equals(columnNames) && curRowNames.equals(rowNames)) return Paths.get(basePth, name);
				else return getFile("_" + name, columnNames, rowNames);

			} catch (IOException e) {
				// The checked IOException is rethrown unchecked, as in every reader and writer
				// helper here.
				throw new RuntimeException("Could not read file");
			}
		}
		return Paths.get(basePth, name);
	}

	protected CsvWriter getWriter(Path p) {
		try {
			return StandardCsvWriter.of(DataSink.writingToPath(p));
		} catch (IOException e) {
			throw new RuntimeException("Could not read file");
		}
	}

	private CsvReader getReader(Path p) {
		try {
			return CsvReader.from(DataSource.readingFromPath(p));
		} catch (IOException e) {
			throw new RuntimeException("Could not read file");
		}
	}

	/**
	 * Opens the dataset's own file; callers must close the reader, as getLines does with
	 * try-with-resources.
	 */
	protected CsvReader getReader() {
		return getReader(getFile());
	}



	/**
	 * Returns the cells after the row name for each requested zero-based data row (header
	 * excluded), in the order of indices and with duplicates repeated, in one pass over the file.
	 */
	protected List<String[]> getLines(List<Integer> indices){
		Set<Integer> indicesSet=new HashSet<>(indices);
		String[][] ret=new String[indicesSet.size()][];
		try (CsvReader reader=getReader()) {
			CsvLine line=reader.readLine(); //Headers

			int iter=0;
			int ctr=0;
			while ((line=reader.readLine())!=null){
				if (indicesSet.contains(iter)){
					// Rows arrive in file order, so ret[k] ends up holding the k-th smallest
					// requested index that exists in the file.
					ret[ctr++]=line.tailArray();
					indicesSet.remove(iter);
				}
				iter++;
			}
		} catch (IOException e) {
			throw new RuntimeException("File could not be read");
		}
		//Map to original indices
		List<Integer> sorted=indices.stream().distinct().sorted().collect(Collectors.toList());
		// Each index is looked up by its rank among the distinct sorted indices: for [5,2,5], ret
		// is [row2,row5] and sorted is [2,5], giving [row5,row2,row5]; this relies on every index
		// being a row present in the file.
		return indices.stream().map(index->ret[sorted.indexOf(index)]).collect(Collectors.toList());
	}


	/**
	 * Returns null for an unknown name, unlike getVariableMetaData(String), which throws.
	 */
	protected VariableType getVariableType(String name){
		IndexTypeMeta ret=varIndexTypeMetaMap.get(name);
		if (ret==null) return null;
		else return ret.type;
	}

	protected VariableMetaData getVariableMetaData(String name){
		if (!varIndexTypeMetaMap.containsKey(name)){
			throw new RuntimeException(String.format("VARIABLE '%s' not found! pth: %s/%s", name, basePth, this.name));
		}
		return varIndexTypeMetaMap.get(name).meta;
	}

	public abstract Dataset toColumnDataset();

	public abstract VariableDiskDataset toVariableDiskDataset();


	/**
	 * Converts one column of raw strings to doubles through the variable's ValueMap and lets its
	 * VariableType build the Variable.
	 */
	protected Variable loadVariable(String header, String[] data, boolean tryCompress){
		VariableMetaData meta=getVariableMetaData(header);
		ValueMap vmap=meta.getValueMap();
		// Cannot be null here, because the metadata lookup above already threw for an unknown
		// header.
		VariableType vtype= getVariableType(header);
		double[] dData=new double[data.length];
		for (int i = 0; i < data.length; i++) {
			dData[i]=vmap.mapValue(data[i]);
		}
		return vtype.create(dData, meta, tryCompress);
	}

	/**
	 * Same as above, but element 0 is the variable name and the rest are values: ["age","31","40"]
	 * yields a Variable with two values.
	 */
	protected Variable loadVariable(String[] dataWHeader, boolean compress){
		VariableMetaData meta=getVariableMetaData(dataWHeader[0]);
		ValueMap vmap=meta.getValueMap();
		VariableType vtype= getVariableType(dataWHeader[0]);
		double[] dData=new double[dataWHeader.length-1];
		for (int i = 1; i < dataWHeader.length; i++) {
			dData[i-1]=vmap.mapValue(dataWHeader[i]);
		}
		return vtype.create(dData, meta, compress);
	}


	protected Map<String, IndexTypeMeta> getVarIndexTypeMetaMap() {
		return varIndexTypeMetaMap;
	}

	/**
	 * An empty map gives true; the loop stops at the first variable of another type with more than
	 * two values.
	 */
	public boolean allContinuous(){
		boolean allcont=true;
		for (var e:varIndexTypeMetaMap.entrySet()){
			VariableType type=e.getValue().type;
			if (!type.equals(VariableType.CONTINUOUS) && !type.equals(VariableType.ORDINAL) && !type.equals(VariableType.BINARY)){ //Binary variables and categorical with at most 2 values are always considered continuous
				if (e.getValue().meta.getNumValues() > 2) {
					allcont = false;
					break;
				}
			}
		}
		return allcont;
	}

	/**
	 * Returns null when no variable has index i.
	 */
	public String getVariableName(int i){
		return indexToVarName.get(i);
	}

	@Override
	public int getVariableIndex(String name) {
		if (varIndexTypeMetaMap.containsKey(name)) return varIndexTypeMetaMap.get(name).index;
		return -1;
	}

	/**
	 * An unknown name throws NullPointerException, because the map lookup yields null before
	 * .index is read.
	 */
	public int[] getVariableIndices(String[] names) {
		int[] indices = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			indices[i] = varIndexTypeMetaMap.get(names[i]).index;
		}
		return indices;
	}

	@Override
	public int getNumVars(){
		return varIndexTypeMetaMap.size();
	}

	@Override
	public int getNumSamples() {
		return sampleNames.length;
	}

	@Override
	public String getSampleName(int i) {
		return sampleNames[i];
	}

	@Override
	public VariableMetaData[] getVariableMetaData() {
		// Order follows the map's iteration, which need not match the index field.
		return varIndexTypeMetaMap.values().stream().map(v->v.meta).toArray(VariableMetaData[]::new);
	}

	@Override
	public VariableMetaData[] getVariableMetaData(String[] vars) {
		return Arrays.stream(vars).map(s->varIndexTypeMetaMap.get(s).meta).toArray(VariableMetaData[]::new);
	}

	public VariableMetaData[] getVariableMetaData(Collection<String> varNames) {
		return varNames.stream().map(v->varIndexTypeMetaMap.get(v).meta).toArray(VariableMetaData[]::new);
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Sample[] asSamples() {
		throw new UnsupportedOperationException("asSamples can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Variable[] variablesRef() {
		throw new UnsupportedOperationException("variablesRef can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public double getValueAt(int sample, int variable) {
		throw new UnsupportedOperationException("getValueAt can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Variable getVariable(int i) {
		throw new UnsupportedOperationException("getVariable can not be used with SampleDiskDataset");
	}

	@Override
	public Variable getMetaVariable(int i) {
		return metaVars[i];
	}

	@Override
	public Variable[] getMetaVariables() {
		// The array is new, but the Variable objects in it are shared.
		return Arrays.copyOf(metaVars, metaVars.length);
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Sample getSample(int i) {
		throw new UnsupportedOperationException("getSample can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public double[][] getDataCopy() {
		throw new UnsupportedOperationException("getDataCopy can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public double[][] getTransposedDataCopy() {
		throw new UnsupportedOperationException("getTransposedDataCopy can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public SampleMetaData[] getSampleMetaData() {
		throw new UnsupportedOperationException("getSampleMetaData can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Dataset getSubset(List<Integer> samples, List<Integer> variables) {
		throw new UnsupportedOperationException("getSubset can not be used with SampleDiskDataset");
	}

	@Override
	public int getMetaVariableIndex(String name) {
		for (int i = 0; i < metaVars.length; i++) {
			if (metaVars[i].getName().equals(name)) return i;
		}
		// Not found gives Integer.MIN_VALUE, unlike getVariableIndex, which returns -1.
		return Integer.MIN_VALUE;
	}

	@Override
	public int getSampleIndex(String name) {
		int i=0;
		for (String nm : sampleNames) {
			if (nm.equals(name)) return i;
			i++;
		}
		return Integer.MIN_VALUE;
	}

	@Override
	public int[] getSampleIndices(String[] names) {
		// Names not found appear as Integer.MIN_VALUE.
		return Arrays.stream(names).mapToInt(this::getSampleIndex).toArray();
	}


	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Dataset getSampleSubset(List<Integer> samples) {
		throw new UnsupportedOperationException("getSampleIndices can not be used with SampleDiskDataset");
	}

	/**
	 * Not supported
	 *
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public Dataset getVariableSubset(List<Integer> variables) {
		throw new UnsupportedOperationException("getVariableSubset can not be used with SampleDiskDataset");
	}


	public String getBasePth() {
		return basePth;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiskDataset other = (DiskDataset) obj;
		// Compares the concrete class, the variable and sample counts, name, basePth and the
		// index-to-name mapping; sample name contents, types and metadata are not compared.
		return varIndexTypeMetaMap.size()==other.varIndexTypeMetaMap.size()
				&& sampleNames.length== other.sampleNames.length && name.equals(other.name)
				&& basePth.equals(other.basePth)
				&& indexToVarName.equals(other.indexToVarName);
	}
}
