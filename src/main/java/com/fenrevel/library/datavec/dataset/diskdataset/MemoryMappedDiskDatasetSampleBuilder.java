/*
 * Builds an in-memory dataset whose training variables live in memory-mapped regions of a
 * temporary file, filled one sample row at a time. The static from method splits features into
 * training and meta variables, maps the buffers and wraps each training variable's region in a
 * BufferVectorData view. Each addSample converts a row of strings to doubles and writes them
 * straight into those views. Meta values are only kept as string lists until build turns them into
 * categorical variables. build only succeeds after exactly annotations.nsamples() addSample calls.
 */
package com.fenrevel.library.datavec.dataset.diskdataset;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.loader.DatasetSampleBuilder;
import com.fenrevel.library.datavec.util.CollectionUtils;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.datavec.vector.BufferVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;
import com.fenrevel.library.datavec.vector.VectorData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.DoubleBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MemoryMappedDiskDatasetSampleBuilder implements DatasetSampleBuilder {

	private static final int DOUBLE_SIZE_BYTES = 8;

	/**
	 * Feature index of each training variable, ordered by training index; used to pick the
	 * matching columns out of a raw sample row.
	 */
	private final int[] trainVarsIndices;

	/**
	 * Feature indices of variables that are neither targets nor regular features; their raw
	 * strings are kept as meta data.
	 */
	private final int[] metaVarsIndices;

	private final Variable[] variables;

	/**
	 * Training variable name to training index; targets and meta variables have no entry.
	 */
	private final Map<String, Integer> varNameToIndex;

	/**
	 * Indexed by feature index, not training index, so entries for target and meta features stay
	 * null.
	 */
	private final ValueMap[] trainValueMaps;

	/**
	 * Mapped regions holding every training variable column by column, each variable owning
	 * nSamples consecutive doubles.
	 */
	private final List<DoubleBuffer> buffers;

	private final String[] sampleNames;

	private final Map<String, List<String>> metaVariableData;

	private final DatasetAnnotations annotations;

	private final int nSamples;

	/**
	 * Total feature count from the annotations, which bufferIndex and variablePositionInBuffer use
	 * to compute the layout.
	 */
	private final int nVariables;

	/**
	 * Upper bound in bytes for one mapped region.
	 */
	private final int maxBufferSize;

	/**
	 * Counts addSample calls, not distinct sample numbers, so a repeated sampleNo still counts
	 * toward the total build expects.
	 */
	private int sampleCnt;

	private MemoryMappedDiskDatasetSampleBuilder(final int[] trainVarsIndices, final int[] metaVarsIndices,
			final Map<String, Integer> varNameToIndex, final ValueMap[] trainValueMaps, final Variable[] variables,
			final List<DoubleBuffer> writeBuffers, final DatasetAnnotations annotations, final int maxBufferSize) {
		this.trainVarsIndices = Objects.requireNonNull(trainVarsIndices);
		this.metaVarsIndices = Objects.requireNonNull(metaVarsIndices);
		this.trainValueMaps = Objects.requireNonNull(trainValueMaps);
		this.varNameToIndex = Objects.requireNonNull(varNameToIndex);
		this.variables = Objects.requireNonNull(variables);
		this.buffers = Objects.requireNonNull(writeBuffers);
		this.metaVariableData = new HashMap<>();
		this.annotations = Objects.requireNonNull(annotations);
		this.sampleNames = annotations.sampleNamesArray();
		this.nSamples = annotations.nsamples();
		this.nVariables = annotations.nfeatures();
		this.maxBufferSize = maxBufferSize;

		// One list per meta feature; addSample looks these up by feature name.
		for (String feature : annotations.metaFeatures()) {
			metaVariableData.put(feature, new LinkedList<>());
		}
	}

	@Override
	public void addSample(final int sampleNo, final String[] sampleData) {
		// projectedData[i] belongs to training variable i, because projectToDouble walks
		// trainVarsIndices in training order.
		final double[] projectedData = projectToDouble(sampleData, trainVarsIndices);
		for (int i = 0; i < projectedData.length; i++) {
			final DoubleBuffer buffer = buffers.get(bufferIndex(i, nSamples, nVariables, maxBufferSize));
			// Absolute put, so writes need no particular order and the buffer's position never
			// moves.
			buffer.put(positionOf(sampleNo, i), projectedData[i]);
		}
		//Store meta data
		for (int metaVarsIndex : metaVarsIndices) {
			metaVariableData.get(annotations.featureName(metaVarsIndex)).add(sampleData[metaVarsIndex]);
		}
		sampleCnt++;
	}

	/**
	 * Index in doubles within the variable's buffer: for example, nSamples 1000 and two variables
	 * per buffer put sample 7 of variable 5 at 1 * 1000 + 7 = 1007.
	 */
	private int positionOf(final int sampleId, final int variableId) {
		return variablePositionInBuffer(variableId, nSamples, nVariables, maxBufferSize) + sampleId;
	}

	private double[] projectToDouble(final String[] array, final int[] indices) {
		final double[] mappedData = new double[indices.length];
		for (int i = 0; i < indices.length; i++) {
			// The value map is taken by feature index, matching how from fills trainValueMaps.
			mappedData[i] = trainValueMaps[indices[i]].mapValue(array[indices[i]]);
		}
		return mappedData;
	}

	@Override
	public MemoryMappedDiskDataset build() {
		// Every training value must be written before the views are handed out as a dataset.
		if (sampleCnt != nSamples) {
			throw new IllegalStateException("Dataset not ready to build");
		}
		final Variable[] metaVariables = new Variable[metaVarsIndices.length];
		for (int i = 0; i < metaVarsIndices.length; i++) {
			final String varName = annotations.featureName(metaVarsIndices[i]);
			// The categories come from the collected strings themselves, and each string is then
			// mapped through that same map to its numeric code.
			final CategoricalValueMap valueMap = new CategoricalValueMap(
					metaVariableData.get(varName).toArray(new String[0]));
			final VariableMetaData meta = new VariableMetaData(varName, valueMap);
			final double[] vals = metaVariableData.get(varName).stream().mapToDouble(valueMap::mapValue).toArray();
			metaVariables[i] = VariableType.META.create(new SimpleVectorData(vals), meta);
		}
		return new MemoryMappedDiskDataset(sampleNames, variables, metaVariables, varNameToIndex);
	}

	public static MemoryMappedDiskDatasetSampleBuilder from(final DatasetAnnotations annotations,
			final TargetInfo target) throws IOException {
		// With Integer.MAX_VALUE as the limit, all training variables share one region unless
		// their combined size is larger.
		return from(annotations, target, Integer.MAX_VALUE);
	}

	public static MemoryMappedDiskDatasetSampleBuilder from(final DatasetAnnotations annotations,
			final TargetInfo target, final int maxBufferSize) throws IOException {
		final Set<String> targetVars = new HashSet<>(Arrays.asList(target.names()));
		final Map<String, Integer> varToIndex = new HashMap<>();
		// Counted first so the variable and index arrays can be sized exactly; the loop below then
		// fills every slot.
		final int nofTrainVariables = nofTrainVariables(annotations, target);
		final Variable[] variables = new Variable[nofTrainVariables];
		final ValueMap[] valueMaps = new ValueMap[annotations.nfeatures()];
		final int[] trainVarIndices = new int[nofTrainVariables];
		final List<Integer> metaVarIndices = new LinkedList<>();
		final int nSamples = annotations.nsamples();
		final int nVariables = annotations.nfeatures();
		// Buffers are mapped before the variables exist, because each variable is created as a
		// view onto its own region.
		final List<DoubleBuffer> buffers = initBuffers(nSamples, nofTrainVariables, maxBufferSize);

		int varCnt = 0;
		for (int i = 0; i < annotations.featureNames().size(); i++) {
			final String varName = annotations.featureName(i);
			// Target variables are dropped completely: they become neither training nor meta
			// variables.
			if (!targetVars.contains(varName)) {
				if (annotations.isRegularFeature(varName)) {
					final VariableType vt = annotations.variableTypeOf(varName);
					varToIndex.put(varName, varCnt);
					final DoubleBuffer buffer = buffers.get(bufferIndex(varCnt, nSamples, nVariables, maxBufferSize));
					// The view starts at this variable's offset and spans nSamples doubles, so
					// values that addSample writes later show through it.
					final VectorData vd = new BufferVectorData(buffer,
							variablePositionInBuffer(varCnt, nSamples, nVariables, maxBufferSize), nSamples);
					final ValueMap vm = VariableUtils.valueMapFrom(vt, annotations.statisticsOf(varName));
					final VariableMetaData meta = new VariableMetaData(varName, vm);
					variables[varCnt] = vt.create(vd, meta);
					valueMaps[i] = vm;
					trainVarIndices[varCnt] = i;
					varCnt++;
				} else {
					metaVarIndices.add(i);
				}
			}
		}
		return new MemoryMappedDiskDatasetSampleBuilder(trainVarIndices, CollectionUtils.toIntArray(metaVarIndices),
				varToIndex, valueMaps, variables, buffers, annotations, maxBufferSize);
	}

	// Utility functions
	static int variablePositionInBuffer(final int variableId, final int nSamples, final int nVariables,
			final int maxBufferSize) {
		if (variableId >= nVariables) {
			throw new IllegalArgumentException("Illegal variableId " + variableId);
		}
		// Offset in doubles, not bytes: with nSamples 1000 and two variables per buffer, variable
		// 5 starts at (5 % 2) * 1000 = 1000.
		return (variableId % variablesPerBuffer(nSamples, nVariables, maxBufferSize) * nSamples);
	}

	static int bufferIndex(final int variableId, final int nSamples, final int nVariables, final int maxBufferSize) {
		if (variableId >= nVariables) {
			throw new IllegalArgumentException("Illegal variableId " + variableId);
		}
		// With two variables per buffer, variable 5 lands in buffer 5 / 2 = 2.
		return variableId / variablesPerBuffer(nSamples, nVariables, maxBufferSize);
	}

	private static int nofTrainVariables(final DatasetAnnotations annotations, final TargetInfo target) {
		int varCnt = 0;
		for (String varName : annotations.featureNames()) {
			// Same test that from applies when it assigns training indices, so the counts agree.
			if (annotations.isRegularFeature(varName) && !target.contains(varName)) {
				varCnt++;
			}
		}
		return varCnt;
	}

	private static int variablesPerBuffer(final int nSamples, final int nVariables, final int maxBufferSize) {
		final long variableSizeBytes = (long) nSamples * DOUBLE_SIZE_BYTES;
		final long totalBufferSize = nVariables * variableSizeBytes;
		final long bufferSize = Math.min(maxBufferSize, totalBufferSize);
		// Whole variables that fit in one region: nSamples 1000 gives 8000 bytes each, and a
		// 20000-byte limit gives 20000 / 8000 = 2.
		return (int) (bufferSize / variableSizeBytes);
	}

	static List<DoubleBuffer> initBuffers(final int nSamples, final int nTrainVariables, final int maxBufferSize)
			throws IOException {
		final File tmpFile = File.createTempFile("tmp", "tmp");
		tmpFile.deleteOnExit();
		try (RandomAccessFile file = new RandomAccessFile(tmpFile, "rw")) {
			final ArrayList<DoubleBuffer> bufferList = new ArrayList<>();
			final FileChannel channel = file.getChannel();
			final long variableSizeBytes = (long) nSamples * DOUBLE_SIZE_BYTES;

			// A single variable can never be split across regions, so its column alone must fit
			// within the limit.
			if (variableSizeBytes > maxBufferSize) {
				throw new IllegalArgumentException(
						"Cannot handle variable sizes this size, max size " + maxBufferSize);
			}

			final long totalBufferSize = (long) nTrainVariables * variableSizeBytes;
			final long bufferSize = Math.min(maxBufferSize, totalBufferSize);
			// Rounds down to whole variables, for example 20000 - 20000 % 8000 = 16000 bytes.
			final long bufferEffectiveSize = bufferSize - bufferSize % variableSizeBytes;
			long currentPosition = 0;
			long remainingBytes = totalBufferSize;
			long allocateBufferSize;
			// For five variables of 8000 bytes with 16000-byte regions, this maps 16000, 16000 and
			// 8000 bytes as three buffers; zero training variables give an empty list.
			while (remainingBytes > 0) {
				allocateBufferSize = Math.min(bufferEffectiveSize, remainingBytes);
				// A READ_WRITE mapping past the end of the file grows the file, and the mapping
				// stays valid after the channel is closed when the try block ends.
				DoubleBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, currentPosition, allocateBufferSize)
						.asDoubleBuffer();
				bufferList.add(buffer);
				currentPosition += allocateBufferSize;
				remainingBytes -= allocateBufferSize;
			}
			return bufferList;
		} finally {
			// Unlinking keeps existing mappings valid where the platform allows it; otherwise
			// deleteOnExit above still applies.
			tmpFile.delete();
		}
	}
}
