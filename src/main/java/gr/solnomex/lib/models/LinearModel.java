/*
 * Abstract base holding coefficients as the rows of a matrix. A single array becomes the only row,
 * kept by reference rather than copied, and getCoefficients returns that same matrix and is left
 * out of JSON.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenrevel.library.datavec.variable.util.VariableTransformer;

public abstract class LinearModel extends InterpretableModel {

    private static final long serialVersionUID = -1713249358967548995L;
    protected final double[][] coefs;

    public LinearModel(final double[] coefs, final VariableTransformer transformer) {
        super(transformer);
        this.coefs = new double[1][];
        this.coefs[0] = coefs;
    }

    public LinearModel(final double[][] coefs, final VariableTransformer transformer) {
        super(transformer);
        this.coefs = coefs;
    }


    @JsonIgnore
    public double[][] getCoefficients() {
        return coefs;
    }


}
