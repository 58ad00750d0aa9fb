/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.io;

import java.util.Vector;

import org.joone.engine.LayerOutput;
import org.joone.engine.Pattern;

/**
 * Keeps every pattern it receives, in order.
 */
public class MemoryOutputSynapse implements LayerOutput {
	private final Vector<Pattern> patterns = new Vector<Pattern>();

	@Override
	public void fwdPut(Pattern pattern) {
		patterns.add(pattern);
	}

	public Vector<Pattern> getAllPatterns() {
		return patterns;
	}
}
