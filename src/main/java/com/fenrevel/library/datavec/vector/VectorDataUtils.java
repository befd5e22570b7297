/*
 * Static helpers that walk a VectorData through its iterator and write one result per element into
 * a new array of size() length: a NaN mask, a standardization by mean and std, and NaN
 * replacement.
 */
package com.fenrevel.library.datavec.vector;

public class VectorDataUtils {
	
	public static boolean[] nanPositions(VectorData v) {
		boolean[] dat = new boolean[v.size()];
		int i = 0;
		for (double val : v) {
			if (Double.isNaN(val)) {
				dat[i] = true;
			}
			i++;
		}
		return dat;
	}
	
	public static double[] normalizeVector(VectorData v, double mean, double std) {
		double[] ret = new double[v.size()];
		int i = 0;
		for (double val : v) {
			// A std of zero yields infinities or NaN rather than an exception, since this is
			// double division.
			ret[i++] = (val - mean) / std;
		}
		return ret;
	}
	
	public static double[] replaceNans(VectorData v, double replacement) {
		double[] ret = new double[v.size()];
		int i = 0;
		for (double val : v) {
			ret[i++] = Double.isNaN(val) ? replacement : val;
		}
		return ret;
	}
}
