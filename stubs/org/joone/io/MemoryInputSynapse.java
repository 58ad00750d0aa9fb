/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.io;

import org.joone.engine.LayerInput;

/**
 * Reads the rows of an array in memory: the row of pattern n is firstRow + n, both counted from 1,
 * and only the chosen columns, in the order given.
 */
public class MemoryInputSynapse implements LayerInput {
	private double[][] inputArray;
	private int[] columns = new int[0];
	private int firstRow = 1;
	private boolean buffered = true;

	public void setInputArray(double[][] inputArray) {
		this.inputArray = inputArray;
	}

	/**
	 * A comma list of columns counted from 1, such as "1,43,57"; an empty one reads no column.
	 */
	public void setAdvancedColumnSelector(String selector) {
		String[] parts = selector.trim().isEmpty() ? new String[0] : selector.split(",");
		columns = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			columns[i] = Integer.parseInt(parts[i].trim());
	}

	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}

	public void setBuffered(boolean buffered) {
		this.buffered = buffered;
	}

	@Override
	public double[] fwdGet(int count) {
		double[] row = inputArray[firstRow - 1 + count];
		double[] values = new double[columns.length];
		for (int i = 0; i < columns.length; i++)
			values[i] = row[columns[i] - 1];
		return values;
	}
}
