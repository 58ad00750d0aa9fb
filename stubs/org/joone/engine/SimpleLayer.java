/*
 * Stand-in for the org.joone neural-network engine, which no package registry serves here: a small
 * working replacement written from the calls RedNeuronal makes, with only the members it uses.
 */
package org.joone.engine;

/**
 * A layer whose neurons each work on their own sum.
 */
public abstract class SimpleLayer extends Layer {
}
