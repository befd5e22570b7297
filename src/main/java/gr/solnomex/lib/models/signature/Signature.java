/*
 * Names an ordered set of dataset variables together with their indices and optional metadata. A
 * sorted copy of the names makes equality and hashing independent of order. toString and the
 * stored arrays keep the given order.
 */
package gr.solnomex.lib.models.signature;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.variable.VariableMetaData;

import java.io.Serializable;
import java.util.Arrays;

public class Signature implements Serializable {

    private static final long serialVersionUID = -4796940292917516785L;
    @JsonProperty("indices") private final int[] indices;
    @JsonProperty("names") private final String[] names;
    /**
     * Sorted copy of names, used as the basis for equals and hashCode.
     */
    @JsonProperty("sortednames") private final String[] sortednames;

    @JsonProperty("metaVariables") private final VariableMetaData[] meta_variables;

    /**
     * Stores the names and indices arrays exactly as passed; only the sorted copy is newly
     * created.
     */
    public Signature(String[] names, int[] indices, VariableMetaData[] metadata) {
        this.names = names;
        this.sortednames = Arrays.copyOf(names, names.length);
        Arrays.sort(this.sortednames);
        this.indices = indices;
        this.meta_variables = metadata;
    }

    public Signature(String[] names, int[] indices) {
        this.names = names;
        this.sortednames = Arrays.copyOf(names, names.length);
        Arrays.sort(this.sortednames);

        this.indices = indices;
        this.meta_variables = null;
    }

    /**
     * Takes sortednames as given, so equality after deserialization depends on the stored array
     * already being sorted.
     */
    @JsonCreator
    public Signature(@JsonProperty("indices") int[] indices,
                     @JsonProperty("names") String[] names,
                     @JsonProperty("sortednames") String[] sortednames,
                     @JsonProperty("meta_variables") VariableMetaData[] meta_variables) {
        this.indices = indices;
        this.names = names;
        this.sortednames = sortednames;
        this.meta_variables = meta_variables;
    }

    public Dataset filterByName(Dataset d) {
        // Selects columns by name rather than by the stored indices, so the result follows the
        // names even if their positions differ in d.
        return d.getVariableSubset(d.getVariableIndices(this.names));
    }

    public VariableMetaData[] getMetaVariables() {
        return this.meta_variables;
    }

    @JsonIgnore
    public String[] getVariables() {
        // Returns a copy, so callers cannot reorder the stored names.
        return Arrays.copyOf(names, names.length);
    }

    public int size() {
        return this.names.length;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Tests indices, whereas size() counts names.
        return (indices.length == 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Signature))
            return false;
        if (o == this)
            return true;

        Signature that = (Signature) o;
        // A cheap length check before comparing the sorted names. Order in names does not matter,
        // so [b, a] equals [a, b].
        if (this.names.length != that.names.length)
            return false;

        return Arrays.equals(this.sortednames, that.sortednames);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Hashes the same sorted names that equals compares.
        hash = 89 * hash + Arrays.deepHashCode(this.sortednames);
        return hash;
    }

    @Override
    public String toString() {
        if (indices.length == 0)
            return "(Empty Signature)";
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Renders each name with its index in the given order, e.g. [age(3), bmi(7)]. The last
        // entry is appended separately so the bracket closes without a trailing comma.
        for (int i = 0; i < indices.length - 1; i++)
            sb.append(names[i])
              .append("(")
              .append(indices[i])
              .append("), ");
        sb.append(names[indices.length - 1])
          .append("(")
          .append(indices[indices.length - 1])
          .append(")]");
        return sb.toString();
    }
}
