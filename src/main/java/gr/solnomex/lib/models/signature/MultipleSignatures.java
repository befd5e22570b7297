/*
 * Holds a reference signature, groups of interchangeable variable indices, and a map from every
 * index used to its variable name. Picking one index from each group yields an alternative
 * signature. getSignatures and getAllSignatures enumerate these picks from a Cartesian product of
 * the group sizes and resolve names through varnames. setStability fills a per-variable score from
 * how often each group appears in a list of other results, such as per-fold runs. Equality and
 * hashing depend only on the index groups.
 */
package gr.solnomex.lib.models.signature;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.math.CombinatoricsUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MultipleSignatures implements Serializable {
    private static final long serialVersionUID = -4709336074161539904L;
    @JsonProperty("reference") private final Signature reference;
    /**
     * Row i lists the dataset indices that may fill position i of a signature; the enumeration
     * methods read row j as the choices for position j.
     */
    @JsonProperty("equivalentSets") private final int[][] equivalentSets;
    /**
     * Not final: it stays null until setStability runs, unless it was supplied through JSON.
     */
    @JsonProperty("stability") private Map<String, Double> stability;
    /**
     * Resolves every index found in the reference or in the groups to its variable name.
     */
    @JsonProperty("varnames") private final Map<Integer, String> varnames;

    /**
     * Jackson uses this to restore all four fields exactly as stored, without consulting a
     * dataset.
     */
    @JsonCreator
    protected MultipleSignatures(@JsonProperty("reference") Signature reference,
                                 @JsonProperty("equivalentSets") int[][] equivalentSets,
                                 @JsonProperty("stability") Map<String, Double> stability,
                                 @JsonProperty("varnames") Map<Integer, String> varnames) {
        this.reference = reference;
        this.equivalentSets = equivalentSets;
        this.stability = stability;
        this.varnames = varnames;
    }

    /**
     * Treats each reference variable as its own one-element group, so exactly one signature can be
     * formed.
     */
    public MultipleSignatures(Dataset data, int[] reference) {
        this(data, reference, Arrays.stream(reference)
                .mapToObj(v -> new int[] {v})
                .toArray(int[][]::new));
    }

    public MultipleSignatures(Dataset data, int[] reference, int[][] equivalentSets) {
        // Names are collected from both the reference and the groups so that later lookups can
        // resolve any index; an index seen twice simply rewrites the same name.
        varnames = new HashMap<Integer, String>();
        for (int i = 0; i < reference.length; i++) {
            varnames.put(reference[i], data.getVariableName(reference[i]));
        }
        for (int i = 0; i < equivalentSets.length; i++) {
            for (int j = 0; j < equivalentSets[i].length; j++) {

                varnames.put(equivalentSets[i][j], data.getVariableName(equivalentSets[i][j]));
            }
        }
        String[] names = new String[reference.length];
        for (int j = 0; j < reference.length; j++) {
            names[j] = varnames.get(reference[j]);
        }
        // The reference keeps the caller's index order and takes its metadata from the dataset,
        // looked up by name.
        this.reference = new Signature(names, reference, data.getVariableMetaData(names));
        this.equivalentSets = equivalentSets;
    }

    /**
     * Gives the same result as the reference-only constructor, but takes a list; a null element
     * fails when it is unboxed.
     */
    public static MultipleSignatures fromSingleSignature(Dataset d, List<Integer> sig) {
        int[] ref = new int[sig.size()];
        int[][] equiv = new int[sig.size()][];
        for (int i = 0; i < equiv.length; i++) {
            equiv[i] = new int[] { sig.get(i) };
            ref[i] = sig.get(i);
        }
        return new MultipleSignatures(d, ref, equiv);
    }

    @JsonIgnore
    public Map<Integer, String> getVarnames() {
        return varnames;
    }

    public Signature getReference() {
        return reference;
    }

    /**
     * A fold counts once for a group if it contains any name in that group, however many it
     * contains. The score is that count divided by the number of folds, keyed by the reference
     * name at the group's position, so reference position q must correspond to group q. Four folds
     * with three matches give 0.75; an empty list gives 0/0, which is NaN.
     */
    public void setStability(List<MultipleSignatures> ms) {
        this.stability = new HashMap<String, Double>();
        int nfolds = ms.size();
        HashSet[] foldfeats = new HashSet[nfolds];
        int f = 0;
        for (MultipleSignatures curms : ms) {
            foldfeats[f] = new HashSet<String>();
            // Gathers every name from all of this fold's groups into one set.
            for (String[] queue : curms.getEquivalentSets())
                foldfeats[f].addAll(Arrays.asList(queue));
            f++;
        }
        int q = 0;
        String[] referencefeats = reference.getVariables();
        for (String[] equivalents : this.getEquivalentSets()) {
            int count = 0;
            for (HashSet<String> curfoldfeats : foldfeats) {
                for (String feat : equivalents) {
                    if (curfoldfeats.contains(feat)) {
                        count++;
                        break;
                    }
                }
            }
            this.stability.put(referencefeats[q], (double)count/nfolds);
            q++;
        }
    }

    @JsonIgnore
    public Map<String, Double> getStability() {
        return stability;
    }

    @JsonIgnore
    public String[][] getEquivalentSets() {
        // Builds fresh arrays on each call, so callers cannot alter the stored groups; an index
        // missing from varnames yields null.
        String[][] queues = new String[equivalentSets.length][];
        for (int i = 0; i < queues.length; i++) {
            queues[i] = new String[equivalentSets[i].length];
            for (int j = 0; j < queues[i].length; j++) {
                queues[i][j] = varnames.get(equivalentSets[i][j]);
            }
        }
        return queues;
    }

    @JsonIgnore
    public int[][] getEquivalentSetIndices() {
        // Returns a deep copy of the groups, so changes made by the caller do not reach this
        // object.
        int[][] queues = new int[equivalentSets.length][];
        for (int i = 0; i < queues.length; i++) {
            queues[i] = new int[equivalentSets[i].length];
            for (int j = 0; j < queues[i].length; j++) {
                queues[i][j] = equivalentSets[i][j];
            }
        }
        return queues;
    }

    @JsonIgnore
    public int getNumSignatures() {
        // Product of the group sizes: sizes 2, 3 and 1 give 6. Any empty group gives 0, and no
        // groups at all give 1.
        int result = 1;
        for (int i = 0; i < equivalentSets.length; i++) {
            result *= equivalentSets[i].length;
        }
        return result;
    }

    /**
     * 
     * @param k
     *            maximum number of signatures to return.
     */
    @JsonIgnore
    public Signature[] getSignatures(Dataset d, int k) {
        // Each row of the product holds one position per group; entry j picks an element of group
        // j, which becomes an index and then a name.
        int[] n = new int[equivalentSets.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = equivalentSets[i].length;
        }
        int[][] allcombs = CombinatoricsUtils.getUniformCartesianProduct(n, k);
        // Trims k to the number of rows actually produced, so asking for more signatures than
        // exist is allowed.
        k = Math.min(k, allcombs.length);
        Signature[] allsigs = new Signature[k];
        for (int i = 0; i < k; i++) {
            int[] indices = new int[allcombs[i].length];
            for (int j = 0; j < allcombs[i].length; j++) {
                indices[j] = equivalentSets[j][allcombs[i][j]];
            }
            String[] names = new String[indices.length];
            for (int j = 0; j < indices.length; j++) {
                names[j] = varnames.get(indices[j]);
            }
            // Metadata is looked up in the given dataset by name.
            allsigs[i] = new Signature(names, indices, d.getVariableMetaData(names));
        }
        return allsigs;
    }

    /**
     * 
     * @param k
     *            maximum number of signatures to return.
     */
    @JsonIgnore
    public Signature[] getSignatures(int k) {
        // Identical to the dataset variant, except that the resulting signatures carry no
        // metadata.
        int[] n = new int[equivalentSets.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = equivalentSets[i].length;
        }
        int[][] allcombs = CombinatoricsUtils.getUniformCartesianProduct(n, k);
        k = Math.min(k, allcombs.length);
        Signature[] allsigs = new Signature[k];
        for (int i = 0; i < k; i++) {
            int[] indices = new int[allcombs[i].length];
            for (int j = 0; j < allcombs[i].length; j++) {
                indices[j] = equivalentSets[j][allcombs[i][j]];
            }
            String[] names = new String[indices.length];
            for (int j = 0; j < indices.length; j++) {
                names[j] = varnames.get(indices[j]);
            }
            allsigs[i] = new Signature(names, indices, null);
        }
        return allsigs;
    }

    @JsonIgnore
    public Signature[] getAllSignatures(Dataset d) {
        int[] n = new int[equivalentSets.length];
        // Requesting the full product size asks for every combination; for example, groups of 2
        // and 3 yield 6 signatures.
        int nsigs = 1;
        for (int i = 0; i < n.length; i++) {
            n[i] = equivalentSets[i].length;
            nsigs *= n[i];
        }
        int[][] allcombs = CombinatoricsUtils.getUniformCartesianProduct(n, nsigs);
        Signature[] allsigs = new Signature[allcombs.length];
        for (int i = 0; i < allcombs.length; i++) {
            int[] indices = new int[allcombs[i].length];
            for (int j = 0; j < allcombs[i].length; j++) {
                indices[j] = equivalentSets[j][allcombs[i][j]];
            }
            String[] names = new String[indices.length];
            for (int j = 0; j < indices.length; j++) {
                names[j] = varnames.get(indices[j]);
            }
            allsigs[i] = new Signature(names, indices, d.getVariableMetaData(names));
        }
        return allsigs;
    }

    @JsonIgnore
    public Signature[] getAllSignatures() {
        int[] n = new int[equivalentSets.length];
        int nsigs = 1;
        for (int i = 0; i < n.length; i++) {
            n[i] = equivalentSets[i].length;
            nsigs *= n[i];
        }
        int[][] allcombs = CombinatoricsUtils.getUniformCartesianProduct(n, nsigs);
        Signature[] allsigs = new Signature[allcombs.length];
        for (int i = 0; i < allcombs.length; i++) {
            int[] indices = new int[allcombs[i].length];
            for (int j = 0; j < allcombs[i].length; j++) {
                indices[j] = equivalentSets[j][allcombs[i][j]];
            }
            String[] names = new String[indices.length];
            for (int j = 0; j < indices.length; j++) {
                names[j] = varnames.get(indices[j]);
            }
            // Like getAllSignatures(Dataset), but with null metadata.
            allsigs[i] = new Signature(names, indices, null);
        }
        return allsigs;
    }

    @Override
    public boolean equals(Object o) {
        // Only the index groups, in order, decide equality. reference, stability and varnames are
        // ignored, so objects with the same groups are equal even if their names differ.
        if (!(o instanceof MultipleSignatures))
            return false;
        MultipleSignatures that = (MultipleSignatures) o;
        if (this.equivalentSets.length != that.equivalentSets.length)
            return false;
        for (int i = 0; i < this.equivalentSets.length; i++) {
            if (!Arrays.equals(this.equivalentSets[i], that.equivalentSets[i]))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Derived from the same groups that equals compares, so equal objects hash alike.
        hash = 41 * hash + Arrays.deepHashCode(this.equivalentSets);
        return hash;
    }
}
