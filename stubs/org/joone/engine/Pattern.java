/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * The values a layer gives for one row of the data, and that row's place in the run, from 0.
 */
public class Pattern {
	private final double[] array;
	private final int count;

	public Pattern(double[] array, int count) {
		this.array = array;
		this.count = count;
	}

	public double[] getArray() {
		return array;
	}

	public int getCount() {
		return count;
	}
}
