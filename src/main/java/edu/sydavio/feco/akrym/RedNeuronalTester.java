/*
 * Trains and tests the same network setup several times to measure how much the total error varies
 * between runs. The constructor loads the input and output sheets once, keeps the matrices and
 * starts the first training. entrenamientoTerminado then starts the test, and pruebaTerminada
 * prints the results, stores the error and builds a fresh network for the next run. Once the
 * requested count is reached, it prints the variance of the stored errors instead.
 */
package edu.sydavio.feco.akrym;

class RedNeuronalTester implements EscuchadorDeRedNeuronal{
	RedNeuronal rene;
	int número_de_filas_de_entrenamiento; 
	int número_de_filas_de_prueba;	
	
	private double inercia;
	private double tasa_de_aprendizaje;
	private int ciclos;
	private double error_global_minimo;
	
	private int totalDePruebas;
	private int pruebasHechas = 0;
	
	private double[][] matriz_entrada;
	private String[] filas_entrada;
	private double[][] matriz_salida;
	private String[] filas_salida;
	private String[] años_datos;
	private int[] datos_de_entrada;
	private int[] datos_de_salida;
	private double[] errores;
	/**
	 * Fixed settings: 50000 cycles, inertia and learning rate of 0.01, a minimum global error of
	 * 0.001, and training that starts at row 1 over 8 rows.
	 */
	public RedNeuronalTester(int número_pruebas, int[] datos_de_entrada, int[]datos_de_salida) {
		totalDePruebas = número_pruebas;
		errores = new double[número_pruebas];
		
		String archivo_datos = "Preprocesados Bianual 3.xlsx";
		String hoja_datos_entrada = "Entrada";
		String hoja_datos_salida = "Salida";
		this.datos_de_entrada = datos_de_entrada;
		this.datos_de_salida = datos_de_salida;
		inercia = .01;
		tasa_de_aprendizaje = .01;
		ciclos = 50000;
		número_de_filas_de_entrenamiento = 8; 
		número_de_filas_de_prueba = 2;
		error_global_minimo = .001;
		
		LectorDeExcel lde = new LectorDeExcel();
		lde.CargarDatos(archivo_datos, hoja_datos_entrada, hoja_datos_salida);
		
		años_datos = lde.añosDatosEntrada;
		matriz_entrada = lde.matrizDatosEntrada;
		filas_entrada = lde.nombreDatosEntrada;
		matriz_salida = lde.matrizDatosSalida;
		filas_salida = lde.getNombreDatosSalida();
		
		// Linear output; the network takes the matrices already in memory, so the spreadsheet is
		// read only once.
		rene = new RedNeuronal();
		rene.setTipoDeSalida(RedNeuronal.SALIDA_LINEAL);
		rene.CargarDesdeMemoria(años_datos, matriz_entrada, filas_entrada, matriz_salida, filas_salida);
		
		rene.addEscuchadorDeRedNeuronal(this);
		rene.EstablecerDatosDeEntrada(datos_de_entrada);
		rene.EstablecerDatosDeSalida(datos_de_salida);
		rene.EstablecerEstructuraInterna(1);
		
		rene.Entrenar(1, número_de_filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos , error_global_minimo);
		
	}
	@Override
	public void entrenamientoTerminado(RedNeuronal red) {
		System.out.println("Entrenamiento terminado " + red.getGlobalError());
		rene.Probar(número_de_filas_de_prueba, 9);
	}

	@Override
	public void pruebaTerminada(RedNeuronal red) {
		System.out.println("prueba terminada " + red.getErrorTotal());
		double [][][] res = red.obtenerResultadosPrueba();
		// Prints each outer entry on its own line, as {[(v)(v)][...]}.
		for (int i = 0; i < res.length; i++) {
			System.out.print("{");
			for (int j = 0; j < res[i].length; j++) {
				System.out.print("[");
				for (int k = 0; k < res[i][j].length; k++) {
					System.out.print("(" +  res[i][j][k] + ")");
				}
				System.out.print("]");
			}
			System.out.println("}");
		}
		
		// errores has one slot per requested run, and the slots are filled in order.
		errores[pruebasHechas] = red.getErrorTotal();
		pruebasHechas ++;
		if (pruebasHechas < totalDePruebas){
			// Each run gets a new network with the same data and settings, so every run repeats
			// the same setup from scratch.
			rene = new RedNeuronal();
			rene.setTipoDeSalida(RedNeuronal.SALIDA_LINEAL);
			rene.CargarDesdeMemoria(años_datos, matriz_entrada, filas_entrada, matriz_salida, filas_salida);
			
			rene.addEscuchadorDeRedNeuronal(this);
			rene.EstablecerDatosDeEntrada(datos_de_entrada);
			rene.EstablecerDatosDeSalida(datos_de_salida);
			rene.EstablecerEstructuraInterna(1);
			
			rene.Entrenar(1, número_de_filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos , error_global_minimo);
		}else{
			System.out.println("Varianza de error:" + Statistic.getVariance(errores));
		}
	}
	@Override
	public void entrenamientoIniciado(RedNeuronal red) {
		
	}
	@Override
	public void pruebaIniciada(RedNeuronal red) {
		
	}
	@Override
	public void aborto(RedNeuronal redNeuronal) {
		
	}
	@Override
	public void notificarProgresoEntrenamiento(RedNeuronal red, int porcentaje, double error_global) {
		System.out.println(porcentaje + "%  " + error_global);
	}

}
