/*
 * Two shapes of target data share one interface: a named numeric array, and a named survival
 * record holding separate tte and event arrays. Each accessor returns the stored array itself, so
 * a change a caller makes to it shows up in the record.
 */
package com.fenrevel.library.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public interface TargetData {


    public record Numerical(
        @JsonProperty("name") String name,
        @JsonProperty("data") double[] data
    ) implements TargetData {

        @JsonProperty("name")
        @Override
        public String name() {
            return this.name;
        }

        @JsonProperty("data")
        @Override
        public double[] data() {
            return this.data;
        }

    }

    /**
     * The record does not check that tte and event have the same length.
     */
    public record Survival(
        @JsonProperty("name") String name,
        @JsonProperty("tte") double[] tte,
        @JsonProperty("event") double[] event
    ) implements TargetData {

        @JsonProperty("name")
        @Override
        public String name() {
            return this.name;
        }

        @JsonProperty("tte")
        @Override
        public double[] tte() {
            return this.tte;
        }

        @JsonProperty("event")
        @Override
        public double[] event() {
            return this.event;
        }

    }
}
