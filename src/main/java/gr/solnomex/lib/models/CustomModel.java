/*
 * Model that holds only a params string and an integer read from JSON; predict always throws
 * UnsupportedOperationException and toString reports the params.
 */
package gr.solnomex.lib.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenrevel.library.datavec.prediction.Prediction;
import com.fenrevel.library.datavec.sample.Sample;
import com.fenrevel.library.datavec.variable.util.IdentityVariableTransformer;

public class CustomModel extends Model {


	private static final long serialVersionUID = -3897856818321911502L;
	
	private final String params;
	private final int dataOutHash;
	
	@JsonCreator
	public CustomModel(
			@JsonProperty("params") final String params,
			@JsonProperty("dataOutHash") final int dataOutHash
			) {
		// The identity transformer is fixed, so no transformer is read from JSON.
		super(IdentityVariableTransformer.SINGLETON);
		this.params = params;
		this.dataOutHash = dataOutHash;
	}
	

	@Override
	public Prediction predict(Sample sample) {
		throw new UnsupportedOperationException("Custom Model can not be trained!");
	}
	
	@Override
	public String toString() {
		return "Custom model with params: " + params;
	}

}
