/*
 * Abstract Model layer with no members of its own; it only passes the transformer on.
 */
package gr.solnomex.lib.models;

import com.fenrevel.library.datavec.variable.util.VariableTransformer;

public abstract class InterpretableModel extends Model {

	private static final long serialVersionUID = -1713248358967548995L;

	public InterpretableModel(VariableTransformer transformer) {
		super(transformer);
	}

}
