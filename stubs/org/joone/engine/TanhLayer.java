/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * Gives tanh(bias + sum of the inputs).
 */
public class TanhLayer extends SimpleLayer {
	@Override
	double activation(double sum, double bias) {
		return Math.tanh(bias + sum);
	}

	@Override
	double derivative(double output) {
		return 1 - output * output;
	}
}
