/*
 * Builds an in-memory, column-oriented SimpleColumnDataset from parsed rows. newInstance splits
 * the annotated features into training and meta columns and skips the target columns. For each
 * training column it creates a ValueMap and a VectorDataBuilder whose kind is chosen from the
 * column's type and statistics. addSample converts a row's training cells to doubles and appends
 * each one to its column builder, while meta cells are kept as raw strings. build checks the
 * sample count, turns each column builder into a Variable, and encodes the meta columns with a
 * CategoricalValueMap taken from their own strings.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.SimpleColumnDataset;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.stats.CategoricalStats;
import com.fenrevel.library.datavec.stats.DataStats;
import com.fenrevel.library.datavec.stats.NumericStats;
import com.fenrevel.library.datavec.util.IntPair;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.datavec.vector.SimpleVectorData;
import com.fenrevel.library.datavec.vector.VectorData;
import com.fenrevel.library.datavec.vector.builder.VectorDataBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class VariableDatasetSampleBuilder implements DatasetSampleBuilder {

    private final int[] trainVarsIndices;
    private final ValueMap[] trainVarsValueMaps;

    private final int[] trainMetaVarsIndices;

    private final DatasetAnnotations annotations;
    /**
     * One builder per training column, index-aligned with trainVarsIndices and trainVarsValueMaps.
     */
    private final VectorDataBuilder[] dataBuilders;

    private final HashMap<String, List<String>> metaVariableData;
    private final HashMap<String, VariableType> variableTypes;

    private int sampleCnt;

    private VariableDatasetSampleBuilder(int[] indices,
                                         int[] trainMetaVarsIndices,
                                         DatasetAnnotations annotations,
                                         VectorDataBuilder[] dataBuilders,
                                         HashMap<String, List<String>> metaVariableData,
                                         HashMap<String, VariableType> variableTypes,
                                         ValueMap[] valueMaps) {
        this.trainVarsIndices = Objects.requireNonNull(indices);
        this.trainMetaVarsIndices = Objects.requireNonNull(trainMetaVarsIndices);
        this.annotations = Objects.requireNonNull(annotations);
        this.dataBuilders = Objects.requireNonNull(dataBuilders);
        this.metaVariableData = Objects.requireNonNull(metaVariableData);
        this.variableTypes = Objects.requireNonNull(variableTypes);
        this.trainVarsValueMaps = Objects.requireNonNull(valueMaps);
        this.sampleCnt = 0;
    }

    /**
     * sampleNo is not used here: values are appended to each column in call order. Rows must
     * therefore be added in sample order for column positions to line up with
     * annotations.sampleNamesArray() in build.
     */
    @Override
    public void addSample(int sampleNo, String[] sampleData) {
        final double[] projectedData = projectToDouble(sampleData, trainVarsIndices);
        for (int i = 0; i < projectedData.length; i++) {
            dataBuilders[i].add(projectedData[i]);
        }
        // Meta cells stay as raw strings until build, one list per meta column name.
        for (int i = 0; i < trainMetaVarsIndices.length; i++) {
            metaVariableData.get(annotations.featureName(trainMetaVarsIndices[i]))
                            .add(sampleData[trainMetaVarsIndices[i]]);
        }
        sampleCnt++;
    }

    /**
     * Cell indices[i] goes through value map i, giving one double per training column in the order
     * of trainVarsIndices.
     */
    private double[] projectToDouble(String[] array, int[] indices) {
        final double[] mappedData = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            mappedData[i] = trainVarsValueMaps[i].mapValue(array[indices[i]]);
        }
        return mappedData;
    }

    @Override
    public SimpleColumnDataset build() {
        // Only the number of addSample calls is compared with the annotated sample count.
        if (sampleCnt != annotations.nsamples()) {
            throw new IllegalStateException("Added samples are not equal to the number of dataset samples");
        }
        Variable[] variables = new Variable[trainVarsIndices.length];
        Variable[] metaVariables = new Variable[trainMetaVarsIndices.length];

        for (int i = 0; i < trainVarsIndices.length; i++) {
            String varName = annotations.featureName(trainVarsIndices[i]);
            VariableMetaData meta = new VariableMetaData(varName, trainVarsValueMaps[i]);
            VariableType vType = variableTypes.get(varName);
            // Each column builder is built once here, and the Variable kind is chosen by the
            // annotated type.
            variables[i] = vType.create(dataBuilders[i].build(), meta);
        }
        for (int i = 0; i < trainMetaVarsIndices.length; i++) {
            String varName = annotations.featureName(trainMetaVarsIndices[i]);
            // Meta values are encoded with a map derived from the strings seen, and they keep the
            // order in which they were added.
            CategoricalValueMap valueMap = new CategoricalValueMap(metaVariableData.get(varName).toArray(new String[0]));
            VariableMetaData meta = new VariableMetaData(varName, valueMap);
            double[] vals = metaVariableData.get(varName).stream().mapToDouble(valueMap::mapValue).toArray();
            metaVariables[i] = variableTypes.get(varName).create(new SimpleVectorData(vals), meta);
        }
        // Sample names are taken from the annotations, not from the added rows.
        return new SimpleColumnDataset(variables, annotations.sampleNamesArray(), metaVariables);
    }

    /**
     * Counts training and meta columns to size the index arrays. For features [x, y, group, label]
     * with target label and group as meta, it returns (2, 1).
     */
    private static IntPair nofTrainVarsAndMetaVars(DatasetAnnotations annotations, TargetInfo target) {
        HashSet<String> targetVars = new HashSet<>();
        Collections.addAll(targetVars, target.names());
        int varCnt = 0;
        int metaVarCnt = 0;
        for (String varName : annotations.featureNames()) {
            if (targetVars.contains(varName)) {
                continue;
            }
            if (annotations.isMetaFeature(varName)) {
                metaVarCnt++;
                continue;
            }
            varCnt++;
        }
        return new IntPair(varCnt, metaVarCnt);
    }

    public static VariableDatasetSampleBuilder newInstance(DatasetAnnotations annotations, TargetInfo target) {
        final List<String> sampleNames = annotations.sampleNames();
        final List<String> varNames = annotations.featureNames();

        final HashMap<String, VariableType> variableTypesMap = new HashMap<>();
        final HashMap<String, List<String>> metaVariableData = new HashMap<>();

        final HashSet<String> targetVars = new HashSet<>(Arrays.asList(target.names()));
        final IntPair counts = nofTrainVarsAndMetaVars(annotations, target);
        int[] trainVarsIndices = new int[counts.v1()];
        int[] trainMetaVarsIndices = new int[counts.v2()];
        int varCnt = 0;
        int metaVarCnt = 0;
        VectorDataBuilder[] dataBuilders = new VectorDataBuilder[trainVarsIndices.length];
        // The split here must match the counting pass, because the arrays were sized from it. That
        // pass tests isMetaFeature, while this loop tests isRegularFeature.
        for (int featureIndex = 0; featureIndex < varNames.size(); featureIndex++) {
            final String varName = varNames.get(featureIndex);
            final VariableType varType = annotations.variableTypeOf(varName);
            variableTypesMap.put(varName, varType);
            if (!targetVars.contains(varName)) {
                if (annotations.isRegularFeature(varName)) {
                    // Statistics are looked up by feature index here to choose the storage kind,
                    // and by name below to build the value map.
                    dataBuilders[varCnt] = vectorDataBuilderOf(sampleNames.size(), varType, annotations.statisticsOf(featureIndex));
                    trainVarsIndices[varCnt] = featureIndex;
                    varCnt++;
                } else {
                    trainMetaVarsIndices[metaVarCnt++] = featureIndex;
                    metaVariableData.put(varName, new LinkedList<>());
                }
            }
        }
        ValueMap[] trainValueMaps = new ValueMap[trainVarsIndices.length];
        for (int i = 0; i < trainVarsIndices.length; i++) {
            final String name = varNames.get(trainVarsIndices[i]);
            trainValueMaps[i] = VariableUtils.valueMapFrom(variableTypesMap.get(name), annotations.statisticsOf(name));
        }
        return new VariableDatasetSampleBuilder(trainVarsIndices,
                                                trainMetaVarsIndices,
                                                annotations,
                                                dataBuilders,
                                                metaVariableData,
                                                variableTypesMap,
                                                trainValueMaps);

    }

    /**
     * Chooses a column's storage from its statistics. BINARY columns with missing values use the
     * categorical builder, and CATEGORICAL always does. CONTINUOUS prefers a sparse builder with
     * default 0.0, then a sparse one with default NaN, then a dense one. Any other type throws
     * IllegalStateException.
     */
    static VectorDataBuilder vectorDataBuilderOf(final int nSamples, VariableType vType, final DataStats stats) {
        final VectorDataBuilder builder;
        switch (vType) {
            case BINARY:
                CategoricalStats cStats = stats.asCategorical();
                builder = cStats.hasMissingValues() ? VectorDataBuilder.categorical(nSamples) : VectorDataBuilder.binary(
                    nSamples);
                break;
            case CATEGORICAL:
                builder = VectorDataBuilder.categorical(nSamples);
                break;
            case CONTINUOUS:
                NumericStats numStats = stats.asNumerical();
                //TODO should be used to select on cases and other composite methods that may exhibit missing values
                int nonZeroCnt = nSamples - numStats.getZeroCnt();
                // Example: 1000 samples with 950 zeros give nonZeroCnt 50. If shouldBeSparse
                // accepts 50 of 1000, a sparse builder with default 0.0 and count 50 is used.
                // Otherwise, with 900 missing values, nonMissingCnt is 100 and the NaN-default
                // sparse builder is tried. The missing count is cast to int before the
                // subtraction.
                int nonMissingCnt = nSamples - (int) numStats.getMissing();
                builder = VectorData.shouldBeSparse(nSamples, nonZeroCnt) ?
                          VectorDataBuilder.sparse(nSamples, 0.0, nonZeroCnt) :
                          VectorData.shouldBeSparse(nSamples, nonMissingCnt) ?
                          VectorDataBuilder.sparse(nSamples, Double.NaN, nonMissingCnt) :
                          VectorDataBuilder.dense(nSamples);
                break;
            default:
                throw new IllegalStateException("Invalid variable type " + vType);
        }
        return builder;
    }

}
