/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * Passes what comes in through unchanged; it learns nothing and hands no error back.
 */
public class LinearLayer extends SimpleLayer {
	@Override
	double activation(double sum, double bias) {
		return sum;
	}

	@Override
	double derivative(double output) {
		return 1;
	}

	@Override
	public void backward(double[] errors) {
	}
}
