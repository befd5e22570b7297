/*
 * Serializable base for trainer metadata with no members of its own; Jackson picks the subclass
 * from the "type" property, and SVMModelTrainerInfo is the only registered subtype.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SVMModelTrainerInfo.class)
})
public abstract class ModelTrainerInfo implements Serializable {

    private static final long serialVersionUID = -6996618728221554914L;

}
