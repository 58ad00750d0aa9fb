/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

import java.util.EventObject;

/**
 * An event of a run; its source is the Monitor.
 */
public class NeuralNetEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public NeuralNetEvent(Monitor source) {
		super(source);
	}
}
