/*
 * Callbacks a genetic-algorithm run sends to its listeners: start, progress percentage per
 * generation, end of each generation with timing, and end of the run.
 */
package edu.sydavio.feco.akrym;

public interface EscuchadorAlgoritmoGenue9tico {
	public void notificarGeneraciónTerminada(int número_generación, long tiempo_recorrido, long tiempo_restante_estimado);
	public void notificarProgresoGeneración(int número_generación, int porcentaje);
	public void notificarAlgoritmoTerminado();
	public void notificarAlgoritmoIniciado();
	
}
