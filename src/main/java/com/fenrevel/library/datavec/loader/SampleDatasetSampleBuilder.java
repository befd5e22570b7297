/*
 * Builds an in-memory, row-oriented SimpleDataset from parsed rows. newInstance splits the
 * annotated features into training columns and meta columns, skips the target columns, and
 * prepares one ValueMap per training column. Each addSample converts a row's training cells to
 * doubles, stores that row in the matrix at its sample number and wraps it as a named Sample. Meta
 * cells are kept as raw strings per meta column. build checks the sample count, creates each
 * training Variable from the matrix and a column index, and encodes every meta column with a
 * CategoricalValueMap derived from its own strings.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.dataset.SimpleDataset;
import com.fenrevel.library.datavec.dataset.util.TargetInfo;
import com.fenrevel.library.datavec.dataset.util.VariableType;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.sample.SampleMetaData;
import com.fenrevel.library.datavec.util.IntPair;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.CategoricalValueMap;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.datavec.vector.DatasetVariableVectorData;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class SampleDatasetSampleBuilder implements DatasetSampleBuilder {

    /**
     * Raw-row positions of the training columns, in annotation order. Entry i here is also column
     * i of each matrix row and index i of trainVarsValueMaps.
     */
    private final int[] trainVarsIndices;
    private final ValueMap[] trainVarsValueMaps;

    /**
     * Raw-row positions of the meta columns; their values never enter the matrix.
     */
    private final int[] trainMetaVarsIndices;

    private final Sample[] samplePlaceHolder;

    private final DatasetAnnotations annotations;
    /**
     * One row per sample, filled by addSample; a row stays null until its sample is added.
     */
    private final double[][] dataPlaceHolder; //TODO maybe better to utilize some sort of float array

    /**
     * Maps each meta column name to its raw strings, in the order addSample was called.
     */
    private final HashMap<String, List<String>> metaVariableData;
    private final HashMap<String, VariableType> variableTypes;

    private int sampleCnt;

    private SampleDatasetSampleBuilder(int[] indices,
                                       int[] trainMetaVarsIndices,
                                       DatasetAnnotations annotations,
                                       double[][] dataPlaceHolder,
                                       HashMap<String, List<String>> metaVariableData,
                                       HashMap<String, VariableType> variableTypes,
                                       Sample[] samplePlaceHolder,
                                       ValueMap[] valueMaps) {
        this.trainVarsIndices = Objects.requireNonNull(indices);
        this.trainMetaVarsIndices = Objects.requireNonNull(trainMetaVarsIndices);
        this.annotations = Objects.requireNonNull(annotations);
        this.dataPlaceHolder = Objects.requireNonNull(dataPlaceHolder);
        this.metaVariableData = Objects.requireNonNull(metaVariableData);
        this.variableTypes = Objects.requireNonNull(variableTypes);
        this.samplePlaceHolder = Objects.requireNonNull(samplePlaceHolder);
        this.trainVarsValueMaps = Objects.requireNonNull(valueMaps);
        this.sampleCnt = 0;
    }

    @Override
    public void addSample(int sampleNo, String[] sampleData) {
        final double[] projectedData = projectToDouble(sampleData, trainVarsIndices);
        // Rows are placed by sampleNo, so they may arrive in any order. The meta strings below are
        // appended in call order instead.
        dataPlaceHolder[sampleNo] = projectedData;
        SampleMetaData meta = new SampleMetaData(annotations.sampleName(sampleNo));
        // The same projected array is handed to both the matrix row and the Sample's vector.
        samplePlaceHolder[sampleNo] = new Sample(new SimpleVectorData(projectedData), meta);
        for (int i = 0; i < trainMetaVarsIndices.length; i++) {
            metaVariableData.get(annotations.featureName(trainMetaVarsIndices[i])).add(sampleData[trainMetaVarsIndices[i]]);
        }
        sampleCnt++;
    }

    /**
     * Maps each selected cell through the value map at the same position. For example, indices {0,
     * 1, 3} on row {"2.5", "x", "y", "id7"} read cells 0, 1 and 3 using maps 0, 1 and 2.
     */
    private double[] projectToDouble(String[] array, int[] indices) {
        final double[] mappedData = new double[indices.length];
        for (int i = 0; i < indices.length; i++) {
            mappedData[i] = trainVarsValueMaps[i].mapValue(array[indices[i]]);
        }
        return mappedData;
    }

    @Override
    public SimpleDataset build() {
        // Only the count of calls is checked.
        if (sampleCnt != annotations.nsamples()) {
            throw new IllegalStateException("Added samples are not equal to the number of dataset samples");
        }
        Variable[] variables = new Variable[trainVarsIndices.length];
        Variable[] metaVariables = new Variable[trainMetaVarsIndices.length];

        for (int i = 0; i < trainVarsIndices.length; i++) {
            String varName = annotations.featureName(trainVarsIndices[i]);
            VariableMetaData meta = new VariableMetaData(varName, trainVarsValueMaps[i]);
            // Column i is built from the whole matrix plus the index i. The Variable kind comes
            // from the annotated type of the column.
            variables[i] = variableTypes.get(varName).create(new DatasetVariableVectorData(dataPlaceHolder, i), meta);
        }
        for (int i = 0; i < trainMetaVarsIndices.length; i++) {
            String varName = annotations.featureName(trainMetaVarsIndices[i]);
            // The meta value map is derived from the collected strings themselves, not from
            // annotation statistics. Each string is then encoded through it, so the column keeps
            // call order.
            CategoricalValueMap valueMap = new CategoricalValueMap(metaVariableData.get(varName).toArray(new String[0]));
            VariableMetaData meta = new VariableMetaData(varName, valueMap);
            double[] vals = metaVariableData.get(varName).stream().mapToDouble(v -> valueMap.mapValue(v)).toArray();
            metaVariables[i] = variableTypes.get(varName).create(new SimpleVectorData(vals), meta);
        }
        return new SimpleDataset(dataPlaceHolder,
                                 variables,
                                 samplePlaceHolder,
                                 metaVariables);
    }

    /**
     * First pass, used only to size the index arrays: targets are skipped and meta features are
     * counted separately. For features [age, sex, outcome, id] with target outcome and id as meta,
     * the result is (2, 1).
     */
    private static IntPair nofTrainVarsAndMetaVars(DatasetAnnotations annotations, TargetInfo target) {
        HashSet<String> targetVars = new HashSet<>();
        for (String varName : target.names()) {
            targetVars.add(varName);
        }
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

    public static SampleDatasetSampleBuilder newInstance(DatasetAnnotations annotations, TargetInfo target) {
        final List<String> sampleNames = annotations.sampleNames();
        final List<String> varNames = annotations.featureNames();
        final double[][] dataPlaceHolder = new double[sampleNames.size()][];

        final HashMap<String, VariableType> variableTypesMap = new HashMap<>();
        final HashMap<String, List<String>> metaVariableData = new HashMap<>();

        final HashSet<String> targetVars = new HashSet<>();
        for (String varName : target.names()) {
            targetVars.add(varName);
        }
        final IntPair counts = nofTrainVarsAndMetaVars(annotations, target);
        int[] trainVarsIndices = new int[counts.v1()];
        int[] trainMetaVarsIndices = new int[counts.v2()];
        int varCnt = 0;
        int metaVarCnt = 0;
        // Second pass fills the index arrays in the same order as the counting pass. Every
        // feature, including targets, gets a type entry, and each meta column gets an empty list.
        for (int i = 0; i < varNames.size(); i++) {
            final String varName = varNames.get(i);
            variableTypesMap.put(varName, annotations.variableTypeOf(varName));
            if (!targetVars.contains(varName)) {
                if (!annotations.isMetaFeature(varName)) {
                    trainVarsIndices[varCnt++] = i;
                } else {
                    trainMetaVarsIndices[metaVarCnt++] = i;
                    metaVariableData.put(varName, new LinkedList<>());
                }
            }
        }
        // Value maps come from each column's annotated type and statistics, so every row is
        // encoded with the same per-column mapping.
        ValueMap[] trainValueMaps = new ValueMap[trainVarsIndices.length];
        for (int i = 0; i < trainVarsIndices.length; i++) {
            final String name = varNames.get(trainVarsIndices[i]);
            trainValueMaps[i] = VariableUtils.valueMapFrom(variableTypesMap.get(name), annotations.statisticsOf(name));
        }
        return new SampleDatasetSampleBuilder(trainVarsIndices,
                                              trainMetaVarsIndices,
                                              annotations,
                                              dataPlaceHolder,
                                              metaVariableData,
                                              variableTypesMap,
                                              new Sample[sampleNames.size()],
                                              trainValueMaps);

    }


}
