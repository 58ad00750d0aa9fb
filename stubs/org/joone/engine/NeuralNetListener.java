/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * Hears the Monitor's run: after every cycle and when the run stops.
 */
public interface NeuralNetListener {
	void cicleTerminated(NeuralNetEvent e);

	void errorChanged(NeuralNetEvent e);

	void netStarted(NeuralNetEvent e);

	void netStopped(NeuralNetEvent e);

	void netStoppedError(NeuralNetEvent e, String error);
}
