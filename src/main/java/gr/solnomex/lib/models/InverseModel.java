/*
 * Wraps another model and returns inversePrediction() of each of its predictions, with the sample
 * handed over unchanged.
 */
package gr.solnomex.lib.models;

import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;

public class InverseModel extends Model {

	private static final long serialVersionUID = 7976624928398561890L;
	
	private final Model m;


	public InverseModel(Model m) {
		super(IdentityVariableTransformer.SINGLETON);
		this.m = m;
	}
	
	@Override
	public Prediction predict(Sample sample) {
		return m.predict(sample).inversePrediction();
	}

}
