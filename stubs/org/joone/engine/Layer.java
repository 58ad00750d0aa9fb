/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

import java.util.Vector;

/**
 * A row of neurons. Each neuron gives its activation of the sum of what the inputs bring and its
 * bias, and sends the result to every output. While learning, the error that comes back moves the
 * bias, and the inputs pass it on.
 */
public abstract class Layer {
	static final double INITIAL_RANGE = 0.2;

	private int rows;
	private String layerName;
	private boolean running;
	private Matrix bias = new Matrix(0, 1);
	private double[] biasChanges = new double[0];
	private double[] outputs = new double[0];
	private final Vector<LayerInput> inputs = new Vector<LayerInput>();
	private final Vector<LayerOutput> outputSynapses = new Vector<LayerOutput>();
	Monitor monitor;

	public void setRows(int rows) {
		this.rows = rows;
		bias = new Matrix(rows, 1);
		bias.randomize(INITIAL_RANGE);
		biasChanges = new double[rows];
		outputs = new double[rows];
	}

	public int getDimension() {
		return rows;
	}

	public void setLayerName(String name) {
		layerName = name;
	}

	public void addInputSynapse(LayerInput synapse) {
		inputs.add(synapse);
		synapse.setOutputLayer(this);
	}

	public void addOutputSynapse(LayerOutput synapse) {
		outputSynapses.add(synapse);
		synapse.setInputLayer(this);
	}

	public void removeOutputSynapse(LayerOutput synapse) {
		outputSynapses.remove(synapse);
	}

	public void setMonitor(Monitor monitor) {
		this.monitor = monitor;
		monitor.addLayer(this);
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public Matrix getBias() {
		return bias;
	}

	/**
	 * Draws the bias and the weights coming in anew, within plus or minus range.
	 */
	public void randomize(double range) {
		bias.randomize(range);
		for (LayerInput input : inputs)
			input.randomize(range);
	}

	/**
	 * The output of a neuron whose inputs add up to sum.
	 */
	abstract double activation(double sum, double bias);

	/**
	 * The slope of the activation where it gives that output.
	 */
	abstract double derivative(double output);

	/**
	 * How many layers stand between this one and the data.
	 */
	int depth() {
		int depth = 0;
		for (LayerInput input : inputs)
			if (input instanceof FullSynapse)
				depth = Math.max(depth, ((FullSynapse) input).getInputLayer().depth() + 1);
		return depth;
	}

	void forward(int count) {
		double[] sums = new double[rows];
		for (LayerInput input : inputs) {
			double[] values = input.fwdGet(count);
			for (int i = 0; i < rows; i++)
				sums[i] += values[i];
		}
		for (int i = 0; i < rows; i++)
			outputs[i] = activation(sums[i], bias.value[i][0]);
		Pattern pattern = new Pattern(outputs.clone(), count);
		for (LayerOutput output : outputSynapses)
			output.fwdPut(pattern);
	}

	/**
	 * Takes the error of each neuron's output (desired minus given), moves the bias and hands
	 * each neuron's delta back to the inputs.
	 */
	public void backward(double[] errors) {
		double[] deltas = new double[rows];
		for (int i = 0; i < rows; i++) {
			deltas[i] = errors[i] * derivative(outputs[i]);
			biasChanges[i] = monitor.getLearningRate() * deltas[i] + monitor.getMomentum() * biasChanges[i];
			bias.value[i][0] += biasChanges[i];
		}
		for (LayerInput input : inputs)
			input.revPut(deltas);
	}
}
