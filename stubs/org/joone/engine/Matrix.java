/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * A table of values: the weights of a synapse, [source neuron][target neuron], or the biases of a
 * layer, [neuron][0].
 */
public class Matrix {
	public double[][] value;

	public Matrix(int rows, int columns) {
		value = new double[rows][columns];
	}

	public double[][] getValue() {
		return value;
	}

	/**
	 * Fills every value at random within plus or minus range, never with zero.
	 */
	void randomize(double range) {
		for (double[] row : value)
			for (int j = 0; j < row.length; j++)
				do
					row[j] = (2 * Math.random() - 1) * range;
				while (row[j] == 0);
	}
}
