/*
 * Finds variables whose non-NaN values never change and builds a preprocessor that drops them by
 * name. With no variables it returns an identity preprocessor instead.
 */
package com.fenrevel.library.preprocessing.factory;

import com.fenrevel.library.common.info.PrepId;
import com.fenrevel.library.common.info.PreprocessorParamsInfo;
import com.fenrevel.library.common.params.ConfParams;
import com.fenrevel.library.datavec.dataset.Dataset;
import com.fenrevel.library.datavec.outcome.Outcome;
import com.fenrevel.library.datavec.variable.Variable;
import com.fenrevel.library.preprocessing.ConstantRemoverPreprocessor;
import com.fenrevel.library.preprocessing.IdentityPreprocessor;
import com.fenrevel.library.preprocessing.Preprocessor;

import java.util.ArrayList;
import java.util.Iterator;

public class ConstantRemoverFactory extends PreprocessorFactory {
	private static final long serialVersionUID = 2333705190023101845L;
	
	private static final int VERSION = 1;
	
	@Override
	public PreprocessorParamsInfo info() {
		return new PreprocessorParamsInfo(PrepId.CONSTANT_REMOVER, ConfParams.builder().add("type","Constant Removal").build(),"Constant Removal",null,null);
	}

	@Override
	public Preprocessor create(Dataset data, Outcome outcome) {
		if(data.getNumVars() == 0) {
			return new IdentityPreprocessor();
		}
		ArrayList<String> constants = new ArrayList<>();
		Iterator<Variable> varIt = data.variableIterator();
		while(varIt.hasNext()) {
			Variable cur = varIt.next();
			boolean isconstant = true;
			// Compares each sample with the next one and stops at the first non-NaN sample that
			// differs from its successor; NaN samples are skipped. Examples: [2,2,2] is constant;
			// [2,NaN,2] is not, because 2 differs from NaN; [NaN,5,5] is constant. Zero or one
			// sample counts as constant.
			for(int j=0; j<cur.getNumSamples()-1; j++) {
				if(!Double.isNaN(cur.getValueAt(j)) && !(cur.getValueAt(j)== cur.getValueAt(j+1))) {
					isconstant = false;
					break;
				}
			}
			if(isconstant) {
				constants.add(cur.getName());
			}
		}
		return new ConstantRemoverPreprocessor(constants.toArray(new String[]{}));
	}

	@Override
	public int hashCode(){
		// Every instance is equal to every other, so a fixed string hash keeps hashCode consistent
		// with equals.
		return "ConstantRemoverFactory".hashCode();
	}

	@Override
	public boolean equals(Object o){
		return o instanceof ConstantRemoverFactory;
	}

	@Override
	public String toString() {
		return "Constant Removal";
	}

	@Override
	public int version() {
		return VERSION;
	}
}
