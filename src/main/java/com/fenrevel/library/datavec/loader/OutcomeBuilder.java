/*
 * Collects target values from parsed rows into preallocated double arrays and turns them into
 * Outcome objects. The factories look up the column's index and a ValueMap from the annotations.
 * Single holds the per-column state: each addSample maps one string cell into its slot and
 * increments a counter that build checks against the array length. Categorical and Continuous wrap
 * the filled array as the matching variable kind. Survival drives one Continuous and one
 * Categorical builder over the same rows and combines their arrays.
 */
package com.fenrevel.library.datavec.loader;

import com.fenrevel.library.datavec.annotations.DatasetAnnotations;
import com.fenrevel.library.datavec.outcome.CategoricalOutcome;
import com.fenrevel.library.datavec.outcome.ContinuousOutcome;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.outcome.SurvivalOutcome;
import com.fenrevel.library.datavec.variable.BinaryVariable;
import com.fenrevel.library.datavec.variable.CategoricalVariable;
import com.fenrevel.library.datavec.variable.ContinuousVariable;
import com.fenrevel.library.datavec.variable.VariableMetaData;
import com.fenrevel.library.datavec.variable.util.ValueMap;
import com.fenrevel.library.datavec.variable.util.VariableUtils;
import com.fenrevel.library.datavec.vector.SimpleVectorData;

import java.util.Objects;

public interface OutcomeBuilder {

    void addSample(int sampleNo, String[] sampleValues);

    Outcome build();

    /**
     * The array is sized to the annotated sample count, so every sampleNo passed later must lie in
     * [0, nsamples).
     */
    static OutcomeBuilder.Categorical categorical(String varName, DatasetAnnotations annotations) {
        final int variableIndex = annotations.indexOf(varName);
        final ValueMap valueMap = VariableUtils.valueMapFrom(annotations.variableTypeOf(varName),
                                                             annotations.statisticsOf(varName));
        return new Categorical(varName, variableIndex, new double[annotations.nsamples()], valueMap, 0);
    }

    static OutcomeBuilder.Continuous continuous(String varName, DatasetAnnotations annotations) {
        final int variableIndex = annotations.indexOf(varName);
        final ValueMap valueMap = VariableUtils.valueMapFrom(annotations.variableTypeOf(varName),
                                                             annotations.statisticsOf(varName));
        return new Continuous(varName, variableIndex, new double[annotations.nsamples()], valueMap, 0);
    }

    /**
     * Reuses the two single-column factories, so each part keeps its own column index, value map,
     * array and counter.
     */
    static OutcomeBuilder.Survival survival(String tteVarName, String eventVarName, DatasetAnnotations annotations) {
        return new Survival(continuous(tteVarName, annotations), categorical(eventVarName, annotations));
    }

    abstract class Single implements OutcomeBuilder {

        final String varName;
        private final int variableIndex;
        private final double[] values;
        final ValueMap valueMap;

        /**
         * Starts at the value passed in; both factories pass 0.
         */
        int cnt;

        private Single(String varName, int variableIndex, double[] values, ValueMap valueMap, int cnt) {
            this.varName = Objects.requireNonNull(varName);
            this.values = Objects.requireNonNull(values);
            this.variableIndex = variableIndex;
            this.valueMap = Objects.requireNonNull(valueMap);
            this.cnt = cnt;
        }

        double[] values() {
            return values;
        }

        /**
         * Only the number of addSample calls is compared, not which slots were written: 100 calls
         * on a 100-slot array pass even if one sampleNo was added twice and another slot stayed
         * 0.0.
         */
        void checkCounter() {
            if (cnt != values.length) {
                throw new IllegalStateException("Values inserted are not equal to the number of samples");
            }
        }

        @Override
        public void addSample(int sampleNo, String[] sampleValues) {
            // The cell is converted by this column's ValueMap. An out-of-range sampleNo throws
            // ArrayIndexOutOfBoundsException before cnt is incremented, so a failed call is not
            // counted.
            values[sampleNo] = valueMap.mapValue(sampleValues[variableIndex]);
            cnt++;
        }

    }

    class Categorical extends OutcomeBuilder.Single {

        private Categorical(String varName, int variableIndex, double[] values, ValueMap valueMap, int cnt) {
            super(varName, variableIndex, values, valueMap, cnt);
        }

        @Override
        public Outcome build() {
            // Refuses to build until exactly as many values were added as there are samples.
            checkCounter();
            SimpleVectorData data = new SimpleVectorData(values());
            return new CategoricalOutcome(new CategoricalVariable(data, new VariableMetaData(varName, valueMap)));
        }

    }

    class Continuous extends OutcomeBuilder.Single {

        private Continuous(String varName, int variableIndex, double[] values, ValueMap valueMap, int cnt) {
            super(varName, variableIndex, values, valueMap, cnt);
        }

        @Override
        public Outcome build() {
            checkCounter();
            SimpleVectorData data = new SimpleVectorData(values());
            return new ContinuousOutcome(new ContinuousVariable(data, new VariableMetaData(varName, valueMap)));
        }

    }

    class Survival implements OutcomeBuilder {

        private final Continuous timeToEvent;
        private final Categorical event;

        private Survival(Continuous timeToEvent, Categorical event) {
            this.timeToEvent = Objects.requireNonNull(timeToEvent);
            this.event = Objects.requireNonNull(event);
        }

        /**
         * Both parts read their own column from the same row, so one call advances both counters
         * together.
         */
        @Override
        public void addSample(int sampleNo, String[] sampleValues) {
            timeToEvent.addSample(sampleNo, sampleValues);
            event.addSample(sampleNo, sampleValues);
        }

        @Override
        public Outcome build() {
            // Both parts must be complete. The event array, filled through the Categorical
            // builder, is wrapped as a BinaryVariable with that builder's value map, and the time
            // array as a ContinuousVariable.
            timeToEvent.checkCounter();
            event.checkCounter();
            return new SurvivalOutcome(new BinaryVariable(new SimpleVectorData(event.values()),
                                                          new VariableMetaData(event.varName, event.valueMap)),
                                       new ContinuousVariable(new SimpleVectorData(timeToEvent.values()),
                                                              new VariableMetaData(timeToEvent.varName,
                                                                                   timeToEvent.valueMap)));
        }

    }
}
