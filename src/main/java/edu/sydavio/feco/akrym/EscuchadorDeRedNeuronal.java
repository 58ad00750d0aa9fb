/*
 * Callbacks about one RedNeuronal: start and end of training and of testing, abort, and per-epoch
 * training progress with the current error.
 */
package edu.sydavio.feco.akrym;

public interface EscuchadorDeRedNeuronal {
	public void entrenamientoTerminado(RedNeuronal red);
	public void pruebaTerminada(RedNeuronal red);
	public void entrenamientoIniciado(RedNeuronal red);
	public void pruebaIniciada(RedNeuronal red);
	public void aborto(RedNeuronal red);
	public void notificarProgresoEntrenamiento(RedNeuronal red, int epoca, double error);
}
