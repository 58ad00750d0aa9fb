package edu.sydavio.feco.akrym;

/**
 * Estadísticas de una serie de valores.
 */
class Statistic {
	/**
	 * Varianza de la población: el promedio de los cuadrados de las diferencias con la media. Por
	 * ejemplo, {1,3} da 1.
	 */
	static double getVariance(double[] datos) {
		double media = 0;
		for (double dato : datos)
			media += dato;
		media /= datos.length;
		double suma = 0;
		for (double dato : datos)
			suma += (dato - media) * (dato - media);
		return suma / datos.length;
	}
}
