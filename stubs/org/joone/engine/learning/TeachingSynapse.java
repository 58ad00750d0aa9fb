/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine.learning;

import org.joone.engine.Layer;
import org.joone.engine.LayerOutput;
import org.joone.engine.Monitor;
import org.joone.engine.Pattern;
import org.joone.io.MemoryInputSynapse;

/**
 * While learning, compares each output of the last layer with the row of the same number from the
 * desired data, adds the squared errors to the monitor's global error and hands the errors back.
 */
public class TeachingSynapse implements LayerOutput {
	private MemoryInputSynapse desired;
	private Monitor monitor;
	private Layer inputLayer;

	public void setDesired(MemoryInputSynapse desired) {
		this.desired = desired;
	}

	public void setMonitor(Monitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void setInputLayer(Layer layer) {
		inputLayer = layer;
	}

	@Override
	public void fwdPut(Pattern pattern) {
		if (!monitor.isLearning())
			return;
		double[] outputs = pattern.getArray();
		double[] wanted = desired.fwdGet(pattern.getCount());
		double[] errors = new double[outputs.length];
		double squaredErrors = 0;
		for (int i = 0; i < outputs.length; i++) {
			errors[i] = wanted[i] - outputs[i];
			squaredErrors += errors[i] * errors[i];
		}
		monitor.addErrors(squaredErrors, outputs.length);
		inputLayer.backward(errors);
	}
}
