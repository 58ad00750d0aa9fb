/*
 * Wraps a Joone feed-forward network that learns selected output columns from selected input
 * columns of a year-by-variable data matrix, then tests it, scores its inputs and exports it to a
 * spreadsheet. Data comes from a LectorDeExcel or from arrays in memory. EstablecerDatosDeEntrada
 * and then EstablecerDatosDeSalida turn 1-based column numbers into memory input synapses, and
 * EstablecerEstructuraInterna wires a linear input layer, tanh hidden layers and a tanh or biased
 * linear output layer. Entrenar creates the shared Monitor with this object as its listener, so
 * cicleTerminated reports progress and stops early and netStopped captures the weights. Probar
 * reuses that Monitor for one forward pass and fills resultadosPrueba, while registered listeners
 * hear each phase and estado tracks it.
 */
package edu.sydavio.feco.akrym;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joone.engine.BiasedLinearLayer;
import org.joone.engine.FullSynapse;
import org.joone.engine.Layer;
import org.joone.engine.LinearLayer;
import org.joone.engine.Monitor;
import org.joone.engine.NeuralNetEvent;
import org.joone.engine.NeuralNetListener;
import org.joone.engine.Pattern;
import org.joone.engine.SimpleLayer;
import org.joone.engine.TanhLayer;
import org.joone.engine.learning.TeachingSynapse;
import org.joone.io.MemoryInputSynapse;
import org.joone.io.MemoryOutputSynapse;

public class RedNeuronal implements NeuralNetListener{
	int neuronasDeEntrada;
	int neuronasDeSalida;
	int neuronasOcultas;
	double inercia;
	double tasaDeAprendizaje;
	
	/**
	 * Rows are years, matching añosDatos in crearExcel, and columns are variables; datosDeEntrada
	 * picks columns by 1-based number.
	 */
	double[][] matrizDeDatosEntrada;
	String[] nombreDatosEntrada;
	private String[] añosDatos;
	
	/**
	 * 1-based column numbers into matrizDeDatosEntrada. Each use subtracts 1, and the same numbers
	 * form the Joone column selector, so {1,43} becomes "1,43".
	 */
	int[] datosDeEntrada;
	
	/**
	 * 1-based column numbers into matrizDeDatosSalida; their count sets neuronasDeSalida and the
	 * second dimension of resultadosPrueba.
	 */
	int[] datosDeSalida;
	double[][][] resultadosPrueba; // Primer dim: año de prueba, Segunda Dim; datos de salida, tercer dim:
								// [0] Resultado, [1] valor verdadero, [2] divergencia
	
	// Son útiles para determinar el peso de cada variable de entrada en el porcentaje final.
	double[][] pesosSinapsisIntermedia1;
	/**
	 * Taken from sinapsisIntermedias[0], the synapse leaving the first hidden layer, so with one
	 * hidden layer it holds hidden-to-output weights. In both weight arrays the first index is the
	 * source neuron and the second the target, as crearExcel lays them out.
	 */
	double[][] pesosSinapsisIntermedia2;

	
	MemoryInputSynapse sinapsisDeDatosDeEntrada;
	MemoryInputSynapse sinapsisDeDatosDeSalida;
	SimpleLayer capaDeEntrada;
	FullSynapse sinapsisIntermedia1; //Entre capa de entrada y primera oculta
	SimpleLayer [] capasOcultas;
	FullSynapse [] sinapsisIntermedias; //Entre j y j+1 oculta: si hay dos capas ocultas, sinapsisIntermedia[0] está entre capasOcultas[0] y capasOcultas[1]
	SimpleLayer capaDeSalida;
	MemoryOutputSynapse sinapsisDeResultados;
	/**
	 * Created once by Entrenar and shared by every layer; Probar, detenerRed and getGlobalError
	 * read it, so they need Entrenar to have run first.
	 */
	Monitor monitor;
	TeachingSynapse sinapsisDeEnseñanza;

	int ciclosDeEntrenamiento;
	/**
	 * First rows are 1-based: Probar and obtenerDatosEntradaPrueba subtract 1 to index the
	 * matrices.
	 */
	int primerFilaDeEntrenamiento;
	int filasDeEntrenamiento;
	int primerFilaDePrueba;
	int filasDePrueba;

	/**
	 * True from the moment Entrenar starts the layers until training stops through netStopped or
	 * detenerRed.
	 */
	boolean entrenando=false;

	/**
	 * Early-stop threshold that cicleTerminated compares with the monitor's global error.
	 */
	double errorGlobalMinimo;

	

	// Error acumulado
	double error;
	
	AlgoritmoGenue9tico alg;
	
	LectorDeExcel lde;
	
	Vector<EscuchadorDeRedNeuronal> escuchadores;
	
	/**
	 * Constructors start in NUEVO or DATOS_CARGADOS, EstablecerEstructuraInterna moves to
	 * RED_CREADA, Entrenar to ENTRENANDO, netStopped to ENTRENADA, Probar to PROBANDO and then
	 * PROBADO or FALLIDO, and detenerRed to FALLIDO.
	 */
	public static final int ESTADO_NUEVO=0;
	public static final int ESTADO_DATOS_CARGADOS=1;
	public static final int ESTADO_RED_CREADA=2;
	public static final int ESTADO_ENTRENANDO=3;
	public static final int ESTADO_ENTRENADA=4;
	public static final int ESTADO_PROBANDO=5;
	public static final int ESTADO_PROBADO=6;
	public static final int ESTADO_FALLIDO=7;
	
	/**
	 * Selects the output layer in obtenerCapa, the tiny initial randomisation and starting global
	 * error for linear nets, and whether crearExcel wraps output formulas in TANH.
	 */
	public static final int SALIDA_TANGENCIAL = 0;
	public static final int SALIDA_LINEAL = 1;
	
	private int estado;
	/**
	 * Static, so it is shared by every instance; a constructor starts in ESTADO_DATOS_CARGADOS
	 * only when it is true.
	 */
	private static boolean datos_cargados=false;
	
	public static final boolean DEBUG = false;
	public static final boolean TIMECHECKDEBUG=false;
	
	public int getEstado(){
		return estado;
	}
	
	long starttime;
	/**
	 * Appended to each layer name built in EstablecerEstructuraInterna; it stays -1 unless setNum
	 * is called first.
	 */
	int num = -1;
	
	private double[][] matrizDeDatosSalida;
	private String[] nombreDatosSalida;
	private int tipoDeRed = RedNeuronal.SALIDA_TANGENCIAL;
	
	public void setNum(int i){
		num = i;
	}

	/**
	 * Runs RedNeuronalTester with twenty fixed input column numbers and output column 1.
	 */
	public static void main(String [] unused){
		
		int [] datos_de_entrada = {1,43,57,86,148,153,199,247,248,273,
			288,331,332,494,528,540,541,596,639,713};
		int [] datos_de_salida = { 1 };
		new RedNeuronalTester(1, datos_de_entrada, datos_de_salida);
	}
	
	/**
	 * Shares the genetic algorithm's reader, so data already loaded there is only referenced here.
	 * tipoDeRed is set before any structure is built, because obtenerCapa reads it.
	 */
	public RedNeuronal(AlgoritmoGenue9tico ag){
		this();
		alg = ag;
		lde = ag.lde;
		if(ag.isSalidaLineal())
			tipoDeRed = RedNeuronal.SALIDA_LINEAL;
		CargarDatos();
	}
	
	/**
	 * error starts at 99, which getErrorTotal returns until a test or a linear structure
	 * overwrites it.
	 */
	public RedNeuronal(){
		estado = datos_cargados?ESTADO_DATOS_CARGADOS:ESTADO_NUEVO;
		error = 99;
	}
	
	public void Diagnóstico(){

	}
	

	
	/**
	 * The listener vector is created on first registration; listeners are notified in the order
	 * they were added.
	 */
	public void addEscuchadorDeRedNeuronal(EscuchadorDeRedNeuronal escuchador){
		if(escuchadores==null)
			escuchadores = new Vector<EscuchadorDeRedNeuronal>();
		escuchadores.add(escuchador);
	}
	
	/**
	 * Does nothing when no listener was ever registered.
	 */
	void notificarProgresoEntrenamiento(int porcentaje, double error_global){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.notificarProgresoEntrenamiento(this, porcentaje, error_global);
			}
		}
	}
	
	/**
	 * Unlike the training notices, the end-of-test and abort notices print a line when no listener
	 * was ever registered.
	 */
	void notificarFinDePrueba(){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.pruebaTerminada(this);
			}
		} else
			System.out.println("escuchadores null");
	}
	
	void notificarAborto(){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.aborto(this);
			}
		} else
			System.out.println("escuchadores null");
	}
	
	void notificarFinDeEntrenamiento(){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.entrenamientoTerminado(this);
			}
		}
	}
	
	void notificarInicioDePrueba(){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.pruebaIniciada(this);
			}
		}
	}
	
	void notificarInicioDeEntrenamiento(){
		if(escuchadores!=null){
			for(EscuchadorDeRedNeuronal escuchador:escuchadores){
				escuchador.entrenamientoIniciado(this);
			}
		}
	}
	
	/**
	 * Static synchronized locks the class, so tests started through here run one at a time across
	 * all instances; direct calls to Probar are not serialised.
	 */
	public synchronized static void PruebasSíncronas(RedNeuronal net, int filas_de_prueba, int primer_fila_de_prueba){
		net.Probar(filas_de_prueba, primer_fila_de_prueba);
	}
	
	/**
	 * Needs Entrenar to have run, because it reuses the monitor and layers that Entrenar
	 * configured.
	 */
	public void Probar(int filas_de_prueba, int primer_fila_de_prueba){
		filasDePrueba = filas_de_prueba;
		primerFilaDePrueba = primer_fila_de_prueba;
		
		estado = ESTADO_PROBANDO;
		notificarInicioDePrueba();
		
		// One cycle with learning off makes Go run a single forward pass over filasDePrueba
		// patterns without changing the trained weights.
		monitor.setTotCicles(1);
		monitor.setLearning(false);
		monitor.setTrainingPatterns(filasDePrueba);
		// The previous test's output synapse is taken off, so only this one keeps patterns.
		if(sinapsisDeResultados!=null)
			capaDeSalida.removeOutputSynapse(sinapsisDeResultados);
		sinapsisDeResultados = new MemoryOutputSynapse();
		// Only the input side moves to the test rows; expected values are read straight from
		// matrizDeDatosSalida below.
		sinapsisDeDatosDeEntrada.setFirstRow(primerFilaDePrueba);
		capaDeSalida.addOutputSynapse(sinapsisDeResultados);
		
		// Every layer is stopped until isRunning reports false, then all are restarted, so the new
		// output synapse and monitor settings are used from an idle start.
		for(SimpleLayer capaOculta:capasOcultas){
			while(capaOculta.isRunning())
				capaOculta.stop();
		}
		while(capaDeEntrada.isRunning())
			capaDeEntrada.stop();
		while(capaDeSalida.isRunning())
			capaDeSalida.stop();
		capaDeEntrada.start();
		for(SimpleLayer capaOculta:capasOcultas)
			capaOculta.start();
		capaDeSalida.start();
		
		monitor.Go();
		
		// A NullPointerException while collecting marks the test ESTADO_FALLIDO, and getErrorTotal
		// then returns -1.
		try{
			Vector<Pattern> results = sinapsisDeResultados.getAllPatterns();
			// Sized by filasDePrueba, while the loop walks the patterns actually returned.
			resultadosPrueba = new double[filasDePrueba][datosDeSalida.length][3];
			error=0;
			for (int i=0; i<results.size(); i++){
				double[] resarray = results.get(i).getArray();
				// Test rows past the output matrix have no known answer: both slots get
				// Double.MIN_VALUE and error is untouched. With 30 output rows and first test row
				// 29, i=1 reads row index 29 and i=2 takes this branch.
				if(primerFilaDePrueba+i>matrizDeDatosSalida.length){
					for(int j=0; j<resultadosPrueba[i].length; j++){
						resultadosPrueba[i][j][0] = resarray[j];
						resultadosPrueba[i][j][1] = Double.MIN_VALUE;
						resultadosPrueba[i][j][2] = Double.MIN_VALUE;
					}
				} else {
					for(int j=0; j<resarray.length; j++){
						// i+primerFilaDePrueba-1 turns the 1-based first row into a 0-based index;
						// datosDeSalida[j]-1 does the same for the column.
						double valorEsperado = matrizDeDatosSalida[i+primerFilaDePrueba-1][datosDeSalida[j]-1];
						double valorObtenido = resarray[j];
						// Relative error: expected 2.0 and obtained 2.5 give 0.25. error sums the
						// absolute values, and an expected value of 0 gives infinity or NaN.
						double divergencia = ((valorObtenido-valorEsperado)/valorEsperado);
						error+=Math.abs(divergencia);
						resultadosPrueba[i][j][0] = valorObtenido;
						resultadosPrueba[i][j][1] = valorEsperado;
						resultadosPrueba[i][j][2] = divergencia;
					}
				}
			}
			estado = ESTADO_PROBADO;
		} catch(NullPointerException npe){
			estado = ESTADO_FALLIDO;
		}
		// With learning off, the netStopped callback this may cause skips its weight capture.
		monitor.Stop();
		notificarFinDePrueba();
	}
	
	/**
	 * Uses the row range of the last Probar and the same 1-based row and column mapping; rows past
	 * the input matrix throw ArrayIndexOutOfBoundsException.
	 */
	public double [][] obtenerDatosEntradaPrueba(){
		double [][] ret = new double[filasDePrueba][datosDeEntrada.length];
		for(int i=0; i<filasDePrueba; i++){
			for(int j=0; j<datosDeEntrada.length; j++)
				ret[i][j] = matrizDeDatosEntrada[primerFilaDePrueba+i-1][datosDeEntrada[j]-1];
		}
		return ret;
	}
	
	/**
	 * Returns the field itself, indexed as [test row][output][obtained, expected, divergence].
	 */
	public double [][][] obtenerResultadosPrueba(){
		return resultadosPrueba;
	}
	
	
	/**
	 * Listeners are notified before estado changes. EstablecerEstructuraInterna must have run,
	 * since the layers and both data synapses are used here.
	 */
	public void Entrenar(int primer_fila_de_entrenamiento, int filas_de_entrenamiento, double inercia, double tasa_de_aprendizaje, int ciclos, double error_global_minimo){
		notificarInicioDeEntrenamiento();
		estado = ESTADO_ENTRENANDO;
		filasDeEntrenamiento = filas_de_entrenamiento;
		primerFilaDeEntrenamiento = primer_fila_de_entrenamiento;
		errorGlobalMinimo = error_global_minimo;
		ciclosDeEntrenamiento=ciclos;
		this.inercia = inercia;
		tasaDeAprendizaje = tasa_de_aprendizaje;
		// The monitor and the teaching synapse are set up only on the first call. Later calls
		// reapply the rates, cycle count and first rows, since Probar moves the input's first row,
		// and reset the cycle counter to 0.
		if(monitor==null){

			// Registering this object lets cicleTerminated and netStopped drive progress, early
			// stop and weight capture.
			monitor = new Monitor();
			monitor.setLearningRate(tasa_de_aprendizaje);
			monitor.setMomentum(inercia);
			monitor.addNeuralNetListener(this);

			sinapsisDeEnseñanza = new TeachingSynapse();
			sinapsisDeEnseñanza.setDesired(sinapsisDeDatosDeSalida);
			sinapsisDeEnseñanza.setMonitor(monitor);
			// The teaching synapse compares the output layer's values against
			// sinapsisDeDatosDeSalida to compute the global error.
			capaDeSalida.addOutputSynapse(sinapsisDeEnseñanza);
			
			sinapsisDeDatosDeEntrada.setFirstRow(primerFilaDeEntrenamiento);
			sinapsisDeDatosDeSalida.setFirstRow(primerFilaDeEntrenamiento);
			monitor.setTrainingPatterns(filasDeEntrenamiento);
			monitor.setTotCicles(ciclos);
			monitor.setLearning(true);

			capaDeEntrada.setMonitor(monitor);
			for(SimpleLayer capaOculta:capasOcultas)
				capaOculta.setMonitor(monitor);
			capaDeSalida.setMonitor(monitor);
			
			// Applied only on the first call; later calls leave the monitor's global error as it
			// is.
			if(tipoDeRed == SALIDA_LINEAL)
				monitor.setGlobalError(0.5);
			
		} else {
			monitor.setLearningRate(tasa_de_aprendizaje);
			monitor.setMomentum(inercia);
			monitor.setTrainingPatterns(filasDeEntrenamiento);
			monitor.setTotCicles(ciclos);
			monitor.setCurrentCicle(0);
			monitor.setLearning(true);
			sinapsisDeDatosDeEntrada.setFirstRow(primerFilaDeEntrenamiento);
			sinapsisDeDatosDeSalida.setFirstRow(primerFilaDeEntrenamiento);
		}
		entrenando=true;
		capaDeEntrada.start();
		for(SimpleLayer capaOculta:capasOcultas)
			capaOculta.start();
		capaDeSalida.start();
		monitor.Go();
	}
	
	public int EstablecerEstructuraInterna(){
		return EstablecerEstructuraInterna(1);
	}
	
	private SimpleLayer obtenerCapa(){
		SimpleLayer ret = null;
		
		if(tipoDeRed==SALIDA_LINEAL)
			ret = new BiasedLinearLayer();
		else
			ret = new TanhLayer();
		
		return ret;
	}
	
	/**
	 * Builds the layers only when a data synapse exists; otherwise estado is unchanged and the
	 * current neuronasOcultas, 0 if none was built, is returned.
	 */
	public int EstablecerEstructuraInterna(int numCapasOcultas){
		if(sinapsisDeDatosDeEntrada!=null || sinapsisDeDatosDeSalida!=null){
			capaDeEntrada = new LinearLayer();
	
			capaDeEntrada.setRows(neuronasDeEntrada);
			capaDeEntrada.addInputSynapse(sinapsisDeDatosDeEntrada);
			capaDeEntrada.setLayerName("Capa de Entrada "+num);
			
			
			// Integer arithmetic: 20 inputs and 1 output give 21*2/3 = 14 hidden neurons, and 3
			// inputs with 1 output give 8/3 = 2.
			neuronasOcultas = (neuronasDeSalida+neuronasDeEntrada)*2/3; // 2/3 de neuronas de entrada más neuronas de salida
			capasOcultas = new SimpleLayer[numCapasOcultas];
			for(int i=0; i<capasOcultas.length; i++){
				// Hidden layers are tanh for both output types; only the output layer follows
				// tipoDeRed.
				capasOcultas[i] = new TanhLayer();
				capasOcultas[i].setLayerName("Capa Oculta ("+i+") "+num );
				capasOcultas[i].setRows(neuronasOcultas);
			}
			
			sinapsisIntermedia1 = new FullSynapse(); //Entre capa de entrada y primera oculta
			sinapsisIntermedia1.setName("Sinapsis Intermedia 1");
			capaDeEntrada.addOutputSynapse(sinapsisIntermedia1);

			capasOcultas[0].addInputSynapse(sinapsisIntermedia1);


			capaDeSalida = obtenerCapa();
			capaDeSalida.setRows(neuronasDeSalida);
			capaDeSalida.setLayerName("Capa de Salida "+num);

			
			// sinapsisIntermedias[i] leaves hidden layer i, the previous one enters it for i>0,
			// and the last feeds the output layer. With two hidden layers, [0] joins hidden 0 to
			// hidden 1 and [1] joins hidden 1 to the output.
			sinapsisIntermedias = new FullSynapse[numCapasOcultas];
			for(int i=0; i<sinapsisIntermedias.length; i++){
				sinapsisIntermedias[i] = new FullSynapse();
				sinapsisIntermedias[i].setName("Sinapsis Intermedia "+(i+2));
				capasOcultas[i].addOutputSynapse(sinapsisIntermedias[i]);
				if(i>0){
					capasOcultas[i].addInputSynapse(sinapsisIntermedias[i-1]);
				}
			}

			capaDeSalida.addInputSynapse(sinapsisIntermedias[sinapsisIntermedias.length-1]);
			// Linear nets start from near-zero random values and set error to 0.00001 instead of
			// 99.
			if(tipoDeRed == SALIDA_LINEAL){
				capaDeSalida.randomize(0.00001);
				for(int i=0; i<capasOcultas.length; i++){
					capasOcultas[i].randomize(0.00001);
				}
				capaDeEntrada.randomize(0.00001);
				
				error = 0.00001;
			}
			estado = ESTADO_RED_CREADA;
		}
		return neuronasOcultas;
	}
	
	/**
	 * The columns are always stored, but the synapse is built only when the output matrix and the
	 * input synapse exist, so EstablecerDatosDeEntrada must come first. Columns {1,5} give the
	 * selector "1,5".
	 */
	public void EstablecerDatosDeSalida(int [] datos_de_salida){
		datosDeSalida = datos_de_salida;
		
		if(matrizDeDatosSalida==null || sinapsisDeDatosDeEntrada==null)
			return;

		sinapsisDeDatosDeSalida = new MemoryInputSynapse();
		String columnas = "";
		neuronasDeSalida = datos_de_salida.length;
		for(int i=0; i<neuronasDeSalida; i++){
			columnas+=datos_de_salida[i];
			if(i<neuronasDeSalida-1)
				columnas+=",";
		}
		sinapsisDeDatosDeSalida.setAdvancedColumnSelector(columnas);
		sinapsisDeDatosDeSalida.setInputArray(matrizDeDatosSalida);
	
	}
	
	/**
	 * Builds nothing when no input matrix is loaded, leaving neuronasDeEntrada unchanged;
	 * {1,43,57} gives the selector "1,43,57".
	 */
	public void EstablecerDatosDeEntrada(int [] datos_de_entrada){
		datosDeEntrada = datos_de_entrada;
		
		if(matrizDeDatosEntrada==null)
			return;
		
		sinapsisDeDatosDeEntrada = new MemoryInputSynapse();
		neuronasDeEntrada = datos_de_entrada.length;
		String columnas="";
		for(int i=0; i<neuronasDeEntrada; i++){
			columnas+=datos_de_entrada[i];
			if(i<neuronasDeEntrada-1)
				columnas+=",";
		}
		sinapsisDeDatosDeEntrada.setInputArray(matrizDeDatosEntrada);
		sinapsisDeDatosDeEntrada.setAdvancedColumnSelector(columnas);
		sinapsisDeDatosDeEntrada.setBuffered(false);
	}
	
	/**
	 * The file is read only when no reader exists yet; otherwise the arguments are ignored and the
	 * existing reader's data is reused. Years come from the input sheet.
	 */
	public void CargarDesdeExcel(String archivo_datos, String hoja_datos_entrada, String hoja_datos_salida){
		if(lde==null){
			lde = new LectorDeExcel();
			lde.CargarDatos(archivo_datos, hoja_datos_entrada, hoja_datos_salida);
		}
		matrizDeDatosEntrada = lde.getMatrizDatosEntrada();
		nombreDatosEntrada = lde.getNombreDatosEntrada();
		matrizDeDatosSalida = lde.getMatrizDatosSalida();
		nombreDatosSalida = lde.getNombreDatosSalida();
		setAñosDatos(lde.getAñosDatosEntrada());
	}
	
	/**
	 * Keeps the given arrays by reference.
	 */
	public void CargarDesdeMemoria(String[] años_datos, double[][] matriz_entrada, String[] filas_entrada,
			double[][] matriz_salida, String[] filas_salida){
		matrizDeDatosEntrada = matriz_entrada;
		nombreDatosEntrada = filas_entrada;
		matrizDeDatosSalida = matriz_salida;
		nombreDatosSalida = filas_salida;
		setAñosDatos(años_datos);
	}

	/**
	 * Needs lde to be set, as the genetic-algorithm constructor does.
	 */
	public void CargarDatos(){
		matrizDeDatosEntrada = lde.getMatrizDatosEntrada();
		nombreDatosEntrada = lde.getNombreDatosEntrada();
		matrizDeDatosSalida = lde.getMatrizDatosSalida();
		nombreDatosSalida = lde.getNombreDatosSalida();
		setAñosDatos(lde.getAñosDatosEntrada());
	}
	
	
	/**
	 * Needs trained weights in pesosSinapsisIntermedia1/2, from netStopped or a relevance call.
	 * Writes a "Cálculo" sheet with weights, biases and formulas that recompute the net, and a
	 * "Datos" sheet with the data and relevances. IOException is printed, not rethrown.
	 */
	public void crearExcel(String archivo){
		try{
			File f = new File(archivo);
			if( f.exists() && !f.isDirectory() ) { 
			    f.delete();
			}
			XSSFWorkbook wb = new XSSFWorkbook();
			XSSFSheet sheet_output = wb.createSheet("Cálculo");


			XSSFRow row = sheet_output.createRow(0);
			XSSFCell cell = row.createCell(0);
			cell.setCellValue("Variables");
			for(int i=0;  i<datosDeEntrada.length; i++)
				row.createCell(i+1).setCellValue(nombreDatosEntrada[datosDeEntrada[i]-1]);
			row.createCell(datosDeEntrada.length+2).setCellValue("Matriz de pesos");
			row = sheet_output.createRow(1);
			for(int i=0;  i<datosDeEntrada.length; i++)
				row.createCell(i+3+datosDeEntrada.length).setCellValue(nombreDatosEntrada[datosDeEntrada[i]-1]);
			
			// Pesos capa entrada a capa oculta
			for(int i=0; i<pesosSinapsisIntermedia1[0].length; i++){
				row = sheet_output.createRow(2+i);
				row.createCell(datosDeEntrada.length+2).setCellValue("N. oculto "+i);
				for(int j=0; j<pesosSinapsisIntermedia1.length; j++){

					row.createCell(datosDeEntrada.length+3+j).setCellValue(pesosSinapsisIntermedia1[j][i]);
				}
			}
			
			// For h hidden neurons the input weights fill rows 2 to 1+h, row 2+h is blank, this
			// row names the hidden neurons, and output weights start at row 4+h.
			row = sheet_output.createRow(3+pesosSinapsisIntermedia1[0].length);
			for(int i=0; i<capasOcultas[0].getDimension(); i++){
				row.createCell(i+3+datosDeEntrada.length).setCellValue("N. oculto "+i);
			}
			
			// Pesos capas ocultas a capa salida
			for(int i=0; i<pesosSinapsisIntermedia2[0].length; i++){
				row = sheet_output.createRow(4+pesosSinapsisIntermedia1[0].length+i);
				row.createCell(datosDeEntrada.length+2).setCellValue(nombreDatosSalida[datosDeSalida[i]-1]);
				for(int j=0; j<pesosSinapsisIntermedia2.length; j++){
					row.createCell(datosDeEntrada.length+3+j).setCellValue(pesosSinapsisIntermedia2[j][i]);
				}
			}
			
			
			// Capa de entrada:
			// Cálculo de capa de entrada
			row = sheet_output.getRow(1);
			// Row 1 already holds weight headers from column n+3; its left cells are created empty
			// for the input values the formulas read.
			row.createCell(0).setCellValue("Valor:");
			for(int i=0; i<datosDeEntrada.length; i++)
				row.createCell(i+1);
			
			row = sheet_output.getRow(2);
			if(row==null) row = sheet_output.createRow(3);
			row.createCell(0).setCellValue("Sesgo:");
			double [][] bias = capaDeEntrada.getBias().getValue();
			for(int i=0; i<bias.length; i++){
				row.createCell(i+1).setCellValue(bias[i][0]);
			}
			
			//Capa oculta
			row = sheet_output.getRow(4);
			// Rows 4 to 10 may already carry weight cells on the right, so each is fetched first
			// and created only when missing.
			if(row==null) row = sheet_output.createRow(4);
			for(int i=0; i<capasOcultas[0].getDimension(); i++){
				row.createCell(i+1).setCellValue("N. oculto "+(i+1)); // Nombre de neurona
			}
			
			row = sheet_output.getRow(5);
			if(row==null) row = sheet_output.createRow(5);
			row.createCell(0).setCellValue("Sesgo:");
			bias = capasOcultas[0].getBias().getValue();
			for(int i=0; i<bias.length; i++){
				row.createCell(i+1).setCellValue(bias[i][0]);
			}

			row = sheet_output.getRow(6);
			if(row==null) row = sheet_output.createRow(6);
			row.createCell(0).setCellValue("Valor:");
			
			// Función de activación
			for(int i=0; i<capasOcultas[0].getDimension(); i++){
				// With two inputs, weights start at column F, so hidden neuron 0 gets
				// TANH(B6+((B2*F3)+(C2*G3))).
				cell = row.createCell(i+1);
				String ref_sesgo = sheet_output.getRow(5).getCell(i+1).getReference();
				String formula = "TANH("+ref_sesgo+"+(";
				for(int j=0; j<datosDeEntrada.length; j++){
					String ref_conección = sheet_output.getRow(2+i).getCell(j+3+datosDeEntrada.length).getReference();
					String ref_dato = sheet_output.getRow(1).getCell(j+1).getReference();
					if(j>0) formula+="+";
					formula+="("+ref_dato+"*"+ref_conección+")";
				}
				formula+="))";
				cell.setCellFormula(formula);
			}
			
			
			// Capa de salida
			row = sheet_output.getRow(8);
			if(row==null) row = sheet_output.createRow(8);
			for(int i=0; i<datosDeSalida.length; i++){
				row.createCell(i+1).setCellValue(nombreDatosSalida[datosDeSalida[i]-1]); // Nombre de neurona
			}
			
			row = sheet_output.getRow(9);
			if(row==null) row = sheet_output.createRow(9);
			row.createCell(0).setCellValue("Sesgo:");
			bias = capaDeSalida.getBias().getValue();
			for(int i=0; i<bias.length; i++){
				row.createCell(i+1).setCellValue(bias[i][0]);
			}

			row = sheet_output.getRow(10);
			if(row==null) row = sheet_output.createRow(10);
			row.createCell(0).setCellValue("Valor:");
			
			// Función de activación
			int offset = 0;
			// offset is the total of hidden neurons, which with one hidden layer equals h, so row
			// 4+offset+i is output i's weight row.
			for(int i=0; i<capasOcultas.length; i++)
				offset += capasOcultas[i].getDimension();
			
			for(int i=0; i<datosDeSalida.length; i++){
				cell = row.createCell(i+1);
				String ref_sesgo = sheet_output.getRow(9).getCell(i+1).getReference();
				// A linear output (BiasedLinearLayer) is bias + Σ, without TANH.
				String formula = (tipoDeRed == SALIDA_LINEAL ? "(" : "TANH(")+ref_sesgo+"+(";
				// Reads the hidden values from row 6 and weights from the output weight rows; a
				// linear output gives the same sum without TANH.
				for(int j=0; j<capasOcultas[capasOcultas.length-1].getDimension(); j++){
					String ref_conección = sheet_output.getRow(4+offset+i).getCell(j+3+datosDeEntrada.length).getReference();
					String ref_dato = sheet_output.getRow(6).getCell(j+1).getReference();
					if(j>0) formula+="+";
					formula+="("+ref_dato+"*"+ref_conección+")";
				}
				formula+="))";
				cell.setCellFormula(formula);
			}
			
			// Datos de entrenamiento
			sheet_output = wb.createSheet("Datos");
			// One row per year, starting at row 2.
			row = sheet_output.createRow(0);
			row.createCell(0).setCellValue("Datos de entrada");
			row.createCell(datosDeEntrada.length+2).setCellValue("Datos de salida");

			row = sheet_output.createRow(1);
			for(int i=0; i<datosDeEntrada.length; i++)
				row.createCell(i+1).setCellValue(nombreDatosEntrada[datosDeEntrada[i]-1]);
			for(int i=0; i<datosDeSalida.length; i++)
				row.createCell(i+datosDeEntrada.length+2).setCellValue(nombreDatosSalida[datosDeSalida[i]-1]);
			
			for(int i=0; i<añosDatos.length; i++){
				row = sheet_output.createRow(i+2);
				row.createCell(0).setCellValue(añosDatos[i]);
				for(int j=0; j<datosDeEntrada.length; j++)					
					row.createCell(j+1).setCellValue(matrizDeDatosEntrada[i][datosDeEntrada[j]-1]);
				// Years past the output sheet's last row have no known outputs.
				for(int j=0; j<datosDeSalida.length && i<matrizDeDatosSalida.length; j++)					
					row.createCell(j+datosDeEntrada.length+2).setCellValue(matrizDeDatosSalida[i][datosDeSalida[j]-1]);
			}
			
			// The relevance row sits two rows below the last year.
			row = sheet_output.createRow(row.getRowNum()+2);

			row.createCell(0).setCellValue("Relevancia:");
			
			double[] relevancias = obtenerRelevancias();

			for(int i=0; i<relevancias.length; i++){
				cell = row.createCell(i+1);
				cell.setCellValue(relevancias[i]);
			}

	        // try-with-resources closes the stream even when writing fails.
	        try(FileOutputStream fileOut = new FileOutputStream(archivo)){
	        	wb.write(fileOut);
	        }
			
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	

	
	@Override
	public void cicleTerminated(NeuralNetEvent arg0) {
		Monitor mon = (Monitor)arg0.getSource();
		long c = mon.getCurrentCicle();
		// Progress is reported every ciclosDeEntrenamiento/100 cycles, and every cycle below 100
		// cycles. With 1000 cycles the step is 10, and the reported percentage is 100 - c/10, so
		// c=1000 gives 0 and c=10 gives 99.
		int paso = Math.max(1, ciclosDeEntrenamiento/100);
		if(c%paso==0){
			notificarProgresoEntrenamiento((int)(100-c/paso),mon.getGlobalError());
		}
		// Stops on a NaN error, or during learning after the first tenth of the cycles, before the
		// last cycle, once the error is below errorGlobalMinimo. With 1000 cycles this can first
		// happen at cycle 101.
		if(Double.isNaN(mon.getGlobalError()) || (c!=ciclosDeEntrenamiento && c>ciclosDeEntrenamiento/10 && mon.isLearning() && mon.getGlobalError()<errorGlobalMinimo)){
			mon.Stop();
		}
	}

	@Override
	public void errorChanged(NeuralNetEvent arg0) {
	}

	@Override
	public void netStarted(NeuralNetEvent arg0) {
	}

	@Override
	public void netStopped(NeuralNetEvent event) { // Al detener aprendizaje
		// Acts only when learning is on, so the stop after a test leaves weights and estado alone.
		Monitor mon = (Monitor)event.getSource();
		if(mon.isLearning()){
			entrenando=false;
			pesosSinapsisIntermedia1 = sinapsisIntermedia1.getWeights().value;
			pesosSinapsisIntermedia2 = sinapsisIntermedias[0].getWeights().value;			
			estado = ESTADO_ENTRENADA;
			capaDeEntrada.stop();
			capaDeSalida.stop();
			for(SimpleLayer capaOculta:capasOcultas)
				capaOculta.stop();
			notificarFinDeEntrenamiento();
		}
	}
	
	/**
	 * 1 returns the input-to-hidden weights; any other value returns the second array. Both stay
	 * null until training stops or a relevance method runs.
	 */
	public double[][] getPesosSinapsisIntermedia(int sinapsis){
		if(sinapsis ==1)
			return pesosSinapsisIntermedia1;
		else
			return pesosSinapsisIntermedia2;
	}
	
	/**
	 * 0 selects the input layer, 1 to capasOcultas.length select hidden layer capa-1, and higher
	 * values select the output layer.
	 */
	public double[] getSesgosNeuronas(int capa){
		Layer lacapa = null;
		if(capa == 0)
			lacapa = this.capaDeEntrada;
		else if(capa == 1)
			lacapa = this.capasOcultas[0];
		else if(capa <= capasOcultas.length)
			lacapa = this.capasOcultas[capa-1];
		else
			lacapa = this.capaDeSalida;
		double[] ret = new double[lacapa.getBias().getValue().length];
		for(int i=0; i<ret.length; i++)
			ret[i] = lacapa.getBias().getValue()[i][0];
		// An empty bias array throws here.
		double min = ret[0];
		double max = ret[0];
		for(int i=0; i<ret.length; i++){
			if(ret[i]>max)
				max=ret[i];
			if(ret[i]<min)
				min=ret[i];
		}
		// Positives are divided by the largest and negatives by the absolute smallest, giving
		// [-1,1]: {2,-4,1} becomes {1,-1,0.5}, and zeros stay 0.
		for(int i=0; i<ret.length; i++){
			if(ret[i]>0)
				ret[i]/=max;
			else if(ret[i]<0)
				ret[i] = ret[i]/min*-1;
		}
		return ret;
		
	}
	
	/**
	 * Reads the current weights and scores each input as Σ|w1·w2| over every path through the
	 * first hidden layer. It returns the input column numbers scoring at least the value at sorted
	 * index n*(1-porcentaje), in their original order.
	 */
	public ArrayList<Integer> obtenerEslabonesMasFuertes(
	        double porcentaje){

		pesosSinapsisIntermedia1 = sinapsisIntermedia1.getWeights().value;
		pesosSinapsisIntermedia2 = sinapsisIntermedias[0].getWeights().value;
		
		ArrayList<Integer> eslabones = new ArrayList<Integer>();
		
		double[] relevancia_neurona = new double[datosDeEntrada.length];
		
		for(int i=0; i<pesosSinapsisIntermedia1.length; i++){
			relevancia_neurona[i]=0;
			for(int j=0; j<pesosSinapsisIntermedia1[i].length; j++){
				for(int k=0; k<pesosSinapsisIntermedia2[j].length; k++){
					relevancia_neurona[i]+=Math.abs((pesosSinapsisIntermedia1[i][j]
							*pesosSinapsisIntermedia2[j][k]));
				}
			}
		}
		double[] peso_promedio_sinapsis_ordenados = Arrays.copyOf(relevancia_neurona, relevancia_neurona.length);
		Arrays.sort(peso_promedio_sinapsis_ordenados);
		
		// With 20 inputs and porcentaje 0.25, the index is 15, so the top five are kept, plus any
		// ties; porcentaje 0 makes the index equal the length and throws.
		double peso_mínimo = peso_promedio_sinapsis_ordenados[(int)(peso_promedio_sinapsis_ordenados.length*(1-porcentaje))];
		
		for(int i=0; i<relevancia_neurona.length; i++){
			if(relevancia_neurona[i]>=peso_mínimo){
				eslabones.add(datosDeEntrada[i]);
			}
		}
		        
        return eslabones;
	}
	
	/**
	 * Like obtenerEslabonesMasFuertes, but every path is also weighted by the hidden neuron's bias
	 * and each input's sum by its own bias. The results are divided by their total, so they add up
	 * to 1.
	 */
	public double[] obtenerRelevancias(){
		double ret[] = new double[datosDeEntrada.length];
		pesosSinapsisIntermedia1 = sinapsisIntermedia1.getWeights().value;
		pesosSinapsisIntermedia2 = sinapsisIntermedias[0].getWeights().value;
		
		double[][] sesgos_capa_entrada = capaDeEntrada.getBias().value;
		double[][] sesgos_capa_oculta = capasOcultas[0].getBias().value;
		
		double relevancia_total = 0;
		
		double[] relevancia_neurona = new double[datosDeEntrada.length];

		for(int i=0; i<pesosSinapsisIntermedia1.length; i++){
			relevancia_neurona[i]=0;
			for(int j=0; j<pesosSinapsisIntermedia1[i].length; j++){
				for(int k=0; k<pesosSinapsisIntermedia2[j].length; k++){
					relevancia_neurona[i]+=Math.abs((pesosSinapsisIntermedia1[i][j]
							*pesosSinapsisIntermedia2[j][k]*sesgos_capa_oculta[j][0]));
				}
			}
			relevancia_neurona[i]=Math.abs(relevancia_neurona[i]*sesgos_capa_entrada[i][0]);
			relevancia_total+=relevancia_neurona[i];
		}
		
		// Scores {3,1} become {0.75,0.25}; a total of 0 gives NaN everywhere.
		for(int i=0; i<relevancia_neurona.length; i++)
			ret[i] = relevancia_neurona[i]/relevancia_total;
		return ret;
	}
	
	/**
	 * peso_mínimo is a share of the total: 0.1 keeps inputs with at least 10% of the relevance.
	 */
	public ArrayList<Integer> obtenerNeuronasRelevantes(
	        double peso_mínimo){

		double[] relevancias = obtenerRelevancias();
		
		ArrayList<Integer> eslabones = new ArrayList<Integer>();
		
		for(int i=0; i<relevancias.length; i++){
			if(relevancias[i]>=peso_mínimo){
				eslabones.add(datosDeEntrada[i]);
			}
		}
		        
        return eslabones;
	}



	@Override
	public void netStoppedError(NeuralNetEvent arg0, String arg1) {
		// Only prints; estado and listeners are not touched.
		System.out.println("ERROR!! "+arg1);
	}
	
	/**
	 * Needs the monitor from Entrenar; listeners get aborto, not entrenamientoTerminado.
	 */
	public void detenerRed(){
		capaDeEntrada.stop();
		capaDeSalida.stop();
		for(SimpleLayer capaOculta:capasOcultas)
			capaOculta.stop();
		monitor.Stop();
		entrenando=false;
		estado = ESTADO_FALLIDO;
		notificarAborto();
	}
	
	public double getGlobalError(){
		return monitor.getGlobalError();
	}
	
	/**
	 * -1 after a failure; otherwise the summed absolute divergence of the last test, or 99
	 * (0.00001 for a linear structure) before any test.
	 */
	public double getErrorTotal(){
		if(estado==ESTADO_FALLIDO)
			return -1;
		return this.error;
	}

	public String[] getAñosDatos() {
		return añosDatos;
	}

	public void setAñosDatos(String[] añosDatos) {
		this.añosDatos = añosDatos;
	}
	
	/**
	 * Must be set before EstablecerEstructuraInterna and the first Entrenar to change the layer
	 * type and starting error; crearExcel reads it when exporting.
	 */
	public void setTipoDeSalida(int tipo){
		tipoDeRed = tipo;
	}
	
	public int getTipoDeSalida(){
		return tipoDeRed;
	}
	
}
