/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * What a layer sends its output to.
 */
public interface LayerOutput {
	void fwdPut(Pattern pattern);

	default void setInputLayer(Layer layer) {
	}
}
