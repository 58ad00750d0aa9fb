/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Holds the settings of a run and runs it: Go() presents the patterns, in row order, to the layers
 * that were given this monitor, totCicles times. A learning run goes on in a thread of its own and
 * Go() returns at once; any other run is over when Go() returns.
 */
public class Monitor {
	private double learningRate;
	private double momentum;
	private int trainingPatterns;
	private int totCicles;
	private int currentCicle;
	private boolean learning;
	private volatile boolean stopRequested;
	private double globalError;
	private double squaredErrors;
	private int errorCount;
	private final Vector<NeuralNetListener> listeners = new Vector<NeuralNetListener>();
	private final Vector<Layer> layers = new Vector<Layer>();

	void addLayer(Layer layer) {
		if (!layers.contains(layer))
			layers.add(layer);
	}

	public void addNeuralNetListener(NeuralNetListener listener) {
		listeners.add(listener);
	}

	public void Go() {
		stopRequested = false;
		final List<Layer> net = new ArrayList<Layer>(layers);
		net.sort(Comparator.comparingInt(Layer::depth));
		if (learning)
			new Thread(() -> run(net), "Monitor").start();
		else
			run(net);
	}

	/**
	 * The run stops when the cycle in progress is over.
	 */
	public void Stop() {
		stopRequested = true;
	}

	private void run(List<Layer> net) {
		NeuralNetEvent event = new NeuralNetEvent(this);
		for (int cycle = 0; cycle < totCicles && !stopRequested; cycle++) {
			squaredErrors = 0;
			errorCount = 0;
			for (int count = 0; count < trainingPatterns; count++)
				for (Layer layer : net)
					layer.forward(count);
			if (errorCount > 0)
				globalError = Math.sqrt(squaredErrors / errorCount);
			// Counts the cycles still to run, this one included.
			currentCicle = totCicles - cycle;
			for (NeuralNetListener listener : new ArrayList<NeuralNetListener>(listeners))
				listener.cicleTerminated(event);
		}
		for (NeuralNetListener listener : new ArrayList<NeuralNetListener>(listeners))
			listener.netStopped(event);
	}

	/**
	 * Adds the squared errors of one pattern's outputs to the cycle's global error.
	 */
	public void addErrors(double squaredErrors, int count) {
		this.squaredErrors += squaredErrors;
		errorCount += count;
	}

	public double getLearningRate() {
		return learningRate;
	}

	public void setLearningRate(double learningRate) {
		this.learningRate = learningRate;
	}

	public double getMomentum() {
		return momentum;
	}

	public void setMomentum(double momentum) {
		this.momentum = momentum;
	}

	public void setTrainingPatterns(int trainingPatterns) {
		this.trainingPatterns = trainingPatterns;
	}

	public void setTotCicles(int totCicles) {
		this.totCicles = totCicles;
	}

	public boolean isLearning() {
		return learning;
	}

	public void setLearning(boolean learning) {
		this.learning = learning;
	}

	public double getGlobalError() {
		return globalError;
	}

	public void setGlobalError(double globalError) {
		this.globalError = globalError;
	}

	public int getCurrentCicle() {
		return currentCicle;
	}

	public void setCurrentCicle(int currentCicle) {
		this.currentCicle = currentCicle;
	}
}
