/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * What a layer reads its input from: a synapse from another layer or a data source.
 */
public interface LayerInput {
	/**
	 * The values given to the reading layer's neurons for the pattern of that number, from 0.
	 */
	double[] fwdGet(int count);

	default void setOutputLayer(Layer layer) {
	}

	/**
	 * Takes the error of each neuron of the reading layer, while learning.
	 */
	default void revPut(double[] delta) {
	}

	default void randomize(double range) {
	}
}
