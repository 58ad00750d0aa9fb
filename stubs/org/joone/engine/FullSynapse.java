/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * Joins every neuron of one layer to every neuron of the next, each link with its own weight. The
 * weights are drawn small and at random as soon as both ends are known.
 */
public class FullSynapse implements LayerInput, LayerOutput {
	private String name;
	private Layer inputLayer;
	private Layer outputLayer;
	private Matrix weights = new Matrix(0, 0);
	private double[][] changes = new double[0][0];
	private double[] inputs = new double[0];

	public void setName(String name) {
		this.name = name;
	}

	public Matrix getWeights() {
		return weights;
	}

	Layer getInputLayer() {
		return inputLayer;
	}

	@Override
	public void setInputLayer(Layer layer) {
		inputLayer = layer;
		randomize(Layer.INITIAL_RANGE);
	}

	@Override
	public void setOutputLayer(Layer layer) {
		outputLayer = layer;
		randomize(Layer.INITIAL_RANGE);
	}

	@Override
	public void randomize(double range) {
		if (inputLayer == null || outputLayer == null)
			return;
		weights = new Matrix(inputLayer.getDimension(), outputLayer.getDimension());
		weights.randomize(range);
		changes = new double[inputLayer.getDimension()][outputLayer.getDimension()];
	}

	@Override
	public void fwdPut(Pattern pattern) {
		inputs = pattern.getArray();
	}

	@Override
	public double[] fwdGet(int count) {
		double[] sums = new double[outputLayer.getDimension()];
		for (int i = 0; i < inputs.length; i++)
			for (int j = 0; j < sums.length; j++)
				sums[j] += inputs[i] * weights.value[i][j];
		return sums;
	}

	/**
	 * Hands the error back to the source layer, worked out with the weights as they were, then
	 * moves each weight by the learning rate and the momentum.
	 */
	@Override
	public void revPut(double[] deltas) {
		double[] errors = new double[inputs.length];
		for (int i = 0; i < inputs.length; i++)
			for (int j = 0; j < deltas.length; j++)
				errors[i] += weights.value[i][j] * deltas[j];
		Monitor monitor = outputLayer.monitor;
		for (int i = 0; i < inputs.length; i++)
			for (int j = 0; j < deltas.length; j++) {
				changes[i][j] = monitor.getLearningRate() * deltas[j] * inputs[i] + monitor.getMomentum() * changes[i][j];
				weights.value[i][j] += changes[i][j];
			}
		inputLayer.backward(errors);
	}
}
