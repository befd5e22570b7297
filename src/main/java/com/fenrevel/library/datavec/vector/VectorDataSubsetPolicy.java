/*
 * Chooses how a vector is narrowed to given sample positions: Direct asks the vector for its own
 * subset through getSubset, while Indirect wraps the vector and positions in a SubsetVectorData.
 */
package com.fenrevel.library.datavec.vector;

public sealed interface VectorDataSubsetPolicy {
	
	static Direct direct() {
		return new Direct();
	}

	static Indirect indirect(){
		return new Indirect();
	}

	VectorData apply(VectorData data, int[] sampleIds);
	
	final class Direct implements VectorDataSubsetPolicy {
		@Override
		public VectorData apply(VectorData data, int[] sampleIds) {
			return data.getSubset(sampleIds);
		}
	}
	
	final class Indirect implements VectorDataSubsetPolicy {
		@Override
		public VectorData apply(VectorData data, int[] sampleIds) {
			return new SubsetVectorData(data, sampleIds);
		}
	}
	
}
