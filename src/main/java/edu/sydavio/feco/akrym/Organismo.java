/*
 * Represents one candidate in a genetic search over neural network setups: three binary
 * chromosomes choose which input columns feed the network and encode its inertia and learning
 * rate. An organism is built either at random or by crossing two parents, and both constructors
 * decode the chromosomes before building the network, because crearRedNeuronal reads the decoded
 * input list. The organism listens to its own network, and the callbacks move estado from new
 * through training and testing to finished or failed, store the errors and notify the algorithm.
 * Sorting through compareTo uses either the total error or the shared fitness, which depends on
 * the species chosen in eligeEspecie.
 */
package edu.sydavio.feco.akrym;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class Organismo implements EscuchadorDeRedNeuronal, Comparable<Organismo>, Serializable, Runnable{
	private static final long serialVersionUID = -6840021505097031197L;
	/**
	 * Not serialized, so after deserialization it is null until crearRedNeuronal builds a new
	 * network.
	 */
	transient RedNeuronal red;
	//Cromosomas
		// Datos de entrada e Interconexiones
		int DatosEntradaPosibles [];
		/**
		 * One gene per entry of DatosEntradaPosibles; a 1 selects that candidate input.
		 */
		int CromosomaDatosEntrada [];
		/**
		 * Decoded by sacarDatosDeCromosomas: the selected candidate values, in their original
		 * order.
		 */
		int[] ValorDatosEntrada;
		
		// Inercia
		int CromosomaInercia [];
		/**
		 * Decoded from the four-bit CromosomaInercia, or copied from the algorithm when inertia is
		 * fixed.
		 */
		double valorInercia;
		
		// Tasa de Entrenamiento
		int CromosomaTasaDeEntrenamiento [];
		double valorTasaDeEntrenamiento;
		
	AlgoritmoGenue9tico alg;
	static final boolean DEBUG = false;
	private static final double RELEVANCIA_MÍNIMA = 0.01;
	
	/**
	 * Static, so the switch and the limit apply to every organism built by the random constructor.
	 */
	static boolean DATOS_DE_ENTRADA_LIMITADOS = true;
	static int LIMITE_DATOS_DE_ENTRADA = 40;
	boolean tasaDeEntrenamientoFijo= false;
	boolean inerciaFija = false;
	
	// Ascendencia
	int numeroOrganismo;
	/**
	 * Stays -1 for random organisms, and toString and toHTML then leave out the parents section.
	 */
	int numeroPadre = -1;
	int numeroMadre = -1;
	int generación;

	// Estado
	public static int ESTADO_NUEVO = 1;
	public static int ESTADO_ENTRENANDO = 2;
	public static int ESTADO_PROBANDO = 3;
	public static int ESTADO_FINALIZADO = 4;
	public static int ESTADO_FALLIDO = 5;
		
	/**
	 * Holds one of the ESTADO_* values and is set by the constructors and the network callbacks.
	 */
	int estado;
	
	// Error de Entrenamiento
	double errorEntrenamiento;
	
	// Error total
	double errorTotal;
	
	// Tiempos
	long entrenamiento_inicio;
	long prueba_incio;

	/**
	 * Set by eligeEspecie; it must be set before calculaAptitudCompartida runs, or before toString
	 * runs with speciation on.
	 */
	Especie especie = null;
	
	/**
	 * errorTotal multiplied by the niche count; compared instead of errorTotal when speciation
	 * drives selection.
	 */
	private double aptitudCompartida;
	private double conteoNicho;
	
	// Métodos para acceso a variables internas
	public int getEstado(){
		return estado;
	}
	
	public double getErrorEntrenamiento(){
		return errorEntrenamiento;
	}
	
	public double getErrorTotal(){
		return errorTotal;	
	}
	
	// Método que saca los datos reales a partir de los cromosomas
	void sacarDatosDeCromosomas(){
		// Datos de entrada
		int counter = 0;
		// The first pass counts the selected genes to size the array, and the second copies the
		// matching candidates; chromosome [0,1,1] over candidates [4,7,9] gives [7,9].
		for (int i = 0; i < CromosomaDatosEntrada.length; i++) {
			counter = counter + (CromosomaDatosEntrada[i] ==1 ? 1: 0);
		}
		ValorDatosEntrada = new int[counter];
		int j = 0;
		for (int i = 0; i < CromosomaDatosEntrada.length; i++) {
			if (CromosomaDatosEntrada[i] == 1){
				ValorDatosEntrada[j++] = DatosEntradaPosibles[i];
			}
		}
		
		// Inercia
		// Si la inercia no está fija obtiene la inercia utilizandola como codificación binaria
		if (!alg.inerciaFija){
			// Starting at 1 lets the four bits give 1 to 16, so the result lies between 1/17 and
			// 16/17; bit i weighs 2^i, so bits [1,0,1,0] give (1+1+4)/17 ≈ 0.353.
			valorInercia = 1;
			for (int i = 0; i < CromosomaInercia.length; i++) {
				valorInercia = valorInercia + (CromosomaInercia[i] == 1 ? Math.pow(2, i) : 0) ;
			}
			valorInercia = valorInercia / 17;
		}else{
			valorInercia = alg.inercia;
		}
		// Tasa de entrenamiento
		// Si la tasa de entrenamiento no está fija obtiene la tasa utilizandola como codificación binaria
		if (!alg.tasaDeEntrenamientoFija){
			// Same decoding as the inertia, again giving 1/17 to 16/17.
			valorTasaDeEntrenamiento = 1;
			for (int i = 0; i < CromosomaTasaDeEntrenamiento.length; i++) {
				valorTasaDeEntrenamiento = valorTasaDeEntrenamiento + (CromosomaTasaDeEntrenamiento[i] == 1 ? Math.pow(2, i) : 0) ;
			}
			valorTasaDeEntrenamiento = valorTasaDeEntrenamiento / 17;
		}else{
			valorTasaDeEntrenamiento = alg.tasaDeEntrenamiento;
		}
	}
	
	/**
	 * Takes its number from the algorithm's shared counter and records the current generation.
	 */
	public Organismo(int DatosDeEntradaPosibles[], AlgoritmoGenue9tico algoritmoGenético){
		this.alg = algoritmoGenético; 
		estado = ESTADO_NUEVO; 
		this.numeroOrganismo = algoritmoGenético.organismosTotales++;
		this.generación = algoritmoGenético.generaciónActual;
	
		// matriz de datos de entrada posibles
		this.DatosEntradaPosibles = DatosDeEntradaPosibles;
		
		// Creación del cromosoma de datos de entrada
			CromosomaDatosEntrada = new int[DatosEntradaPosibles.length];
			for (int i = 0; i < CromosomaDatosEntrada.length; i++){
					// The sum of two uniforms minus 0.10 lies in [-0.1, 1.9), and truncation turns
					// it into 0 or 1; it is 1 when the sum reaches 1.1, with a chance of 0.9²/2 =
					// 0.405.
					CromosomaDatosEntrada[i] =(int)(Math.random()+ Math.random() - .10);
			}
			// Caps the number of selected inputs at LIMITE_DATOS_DE_ENTRADA.
			if (DATOS_DE_ENTRADA_LIMITADOS)
				CromosomaDatosEntrada = acotar(CromosomaDatosEntrada);
			
		// Creación de Cromosoma de Inercia
		CromosomaInercia = new int[4];
		for (int i = 0; i < CromosomaInercia.length; i++){
			CromosomaInercia[i] = (int)(Math.random() + Math.random() - .10);
		}
		
		// Creación de Cromosoma de Tasa de Entrenamiento
		CromosomaTasaDeEntrenamiento = new int[4];
		for (int i = 0; i < CromosomaTasaDeEntrenamiento.length; i++){
			CromosomaTasaDeEntrenamiento[i] = (int)(Math.random() + Math.random() - .10);
		}
		
		// A partir de los datos de los cromosomas, se obtienen los datos reales
		sacarDatosDeCromosomas();
			
		// Instancia la red neuronal con estos datos
		crearRedNeuronal();
	}
	
	/**
	 * Changes the given array in place and returns it. With 45 ones and a limit of 40, the pool
	 * holds the 45 set positions and five distinct ones are drawn and cleared, leaving exactly 40;
	 * at or under the limit nothing changes.
	 */
	private static int[] acotar(int[] cromosomaDatosEntrada) {
		int count = 0;
		for (int i = 0; i < cromosomaDatosEntrada.length; i++) {
			if (cromosomaDatosEntrada[i] == 1)
				count ++;
		}
		if (count > LIMITE_DATOS_DE_ENTRADA){
			RandomIntPool pool = new RandomIntPool();
			for (int i = 0; i < cromosomaDatosEntrada.length; i++) {
				if (cromosomaDatosEntrada[i] == 1)
					pool.add(i);
			}
			for (int i = 0; i < count - LIMITE_DATOS_DE_ENTRADA; i++) {
				cromosomaDatosEntrada[pool.removeRandom()] = 0;
			}
		}
		count = 0;
		for (int i = 0; i < cromosomaDatosEntrada.length; i++) {
			if (cromosomaDatosEntrada[i] == 1)
				count ++;
		}
		return cromosomaDatosEntrada;
	}
	/**
	 * Single-point crossover: the break point p runs from 0 to length-1, genes up to p come from
	 * the mother and later ones from the father, so length 4 with p = 1 gives [m0, m1, f2, f3].
	 * Each mutation flips one random gene, and two draws on the same position cancel out.
	 */
	static int[] combinarCromosomas(int[] cromosoma_padre, int[] cromosoma_madre, boolean mutante, int número_mutaciones){
		int nuevoCromosoma[] = new int[cromosoma_padre.length];
		int puntoDequiebre = (int)(Math.random() * (nuevoCromosoma.length));
		for (int i = 0; i < nuevoCromosoma.length; i++) {
			nuevoCromosoma[i] = i > puntoDequiebre ? cromosoma_padre[i] : cromosoma_madre[i];
		}
		if (mutante){
			for (int k = 0; k < número_mutaciones; k++) {
				// Se determina en donde mutar el cromosoma
				int puntoDeMutación = (int)(Math.random() * nuevoCromosoma.length);
				// Se cambia el bit de esa posición en el cromosoma
				nuevoCromosoma[puntoDeMutación] = nuevoCromosoma[puntoDeMutación] == 0? 1 : 0; 
			}
		}
		return nuevoCromosoma;
	}
	/**
	 * Takes the algorithm and the candidate inputs from the father and records both parents'
	 * numbers.
	 */
	public Organismo(Organismo padre, Organismo madre, boolean mutante, boolean lamarckeano){
		this.estado = ESTADO_NUEVO;
		this.alg = padre.alg; 
		this.numeroOrganismo = alg.organismosTotales++;
		this.DatosEntradaPosibles = padre.DatosEntradaPosibles;
		this.numeroPadre = padre.numeroOrganismo;
		this.numeroMadre = madre.numeroOrganismo;
		this.generación = alg.generaciónActual;
		
		// Combinación de Cromosomas
		if (lamarckeano && padre.getEstado() == ESTADO_FINALIZADO && madre.estado == ESTADO_FINALIZADO ){
			CromosomaDatosEntrada = combinarCromosomas(sacarCromosomaDesdeDatosEntrada(padre.red.obtenerNeuronasRelevantes(RELEVANCIA_MÍNIMA), padre.DatosEntradaPosibles),
					sacarCromosomaDesdeDatosEntrada(madre.red.obtenerNeuronasRelevantes(RELEVANCIA_MÍNIMA), madre.DatosEntradaPosibles), mutante, alg.getNúmeroDeMutaciones());
		}else{
			// Crossing an organism with itself would copy its genes unchanged, so mutation is
			// forced here with one extra flip.
			if (padre == madre){
				CromosomaDatosEntrada = combinarCromosomas(padre.CromosomaDatosEntrada, madre.CromosomaDatosEntrada, true, alg.getNúmeroDeMutaciones() + 1);				
			}else{
				CromosomaDatosEntrada = combinarCromosomas(padre.CromosomaDatosEntrada, madre.CromosomaDatosEntrada, mutante, alg.getNúmeroDeMutaciones());
			}
		}
		// Inertia and learning-rate genes are only crossed, never mutated.
		CromosomaInercia = combinarCromosomas(padre.CromosomaInercia, madre.CromosomaInercia, false,0);
		CromosomaTasaDeEntrenamiento = combinarCromosomas(padre.CromosomaTasaDeEntrenamiento, madre.CromosomaTasaDeEntrenamiento, false,0);
		// A partir de los datos de los cromosomas, se obtienen los datos reales
		sacarDatosDeCromosomas();
		// Se instancia la red neuronal con estos datos
		crearRedNeuronal();
	}
	
	/**
	 * Picks the species at the smallest distance; the strict comparison keeps the earliest one on
	 * ties, and the list must not be empty. Membership moves only when the chosen species differs
	 * from the current one.
	 */
	public void eligeEspecie(ArrayList<Especie> especies){
		Especie e_temp = especies.get(0);
		int dist_temp = e_temp.distancia(this);
		for (Especie esp : especies){
			if (esp.distancia(this) < dist_temp){
				e_temp = esp;
				dist_temp = e_temp.distancia(this);
			}
		}
		if (especie == null){
			especie = e_temp;
			especie.agregarMiembro(this);
		}else{
			if (especie != e_temp){
				especie.removerMiembro(this);
				e_temp.agregarMiembro(this);
				especie = e_temp;
			}
		}

	}
	/**
	 * Método Estático que convierte un vector de datos de entrada reales a un cromosoma.
	 */
	private static int[] sacarCromosomaDesdeDatosEntrada(ArrayList<Integer> datosEntrada, int[] DatosDeEntradaPosibles) {
		int ret[] = new int[DatosDeEntradaPosibles.length];
		for (int i = 0; i < ret.length; i++) {
			// Gene i is 1 when candidate value i appears in the list, so the result lines up with
			// DatosDeEntradaPosibles.
			ret[i] = datosEntrada.contains(DatosDeEntradaPosibles[i]) ? 1 : 0;
		}
		return ret;
	}

	/**
	 * Needs ValorDatosEntrada already decoded. Registering this organism as a listener is what
	 * lets the network's callbacks update its state and errors.
	 */
	void crearRedNeuronal(){
		red = new RedNeuronal(alg);
		
			red.setNum(this.numeroOrganismo);
			red.addEscuchadorDeRedNeuronal(this);
			
			// Datos de entrada y salida
 			red.EstablecerDatosDeEntrada(ValorDatosEntrada);
 			red.EstablecerDatosDeSalida(alg.datosDeSalida);
				
 			// Definir estructura interna
 			red.EstablecerEstructuraInterna(1);
	}

	
	/**
	 * Blocking form: starts training, then polls every 10 ms until pruebaTerminada or aborto sets
	 * prueba_terminada; wait releases this object's monitor between polls.
	 */
	synchronized void Entrenar(){
		prueba_terminada = false;
		red.Entrenar(alg.getPrimerFilaDeEntrenamiento(), alg.númeroDeFilasDeEntrenamiento, valorInercia, valorTasaDeEntrenamiento, alg.ciclos, alg.errorGlobalMinimo);
		while (!prueba_terminada){
			synchronized(this){
				try {
					wait(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private boolean prueba_terminada;
	/**
	 * Non-blocking form: run makes the same training call on a new thread named after the
	 * organism, and the results arrive through the listener callbacks.
	 */
	void EntrenarYProbar(){
		Thread t = new Thread (this);
		t.setName("ThreadOrganismo " + this.numeroOrganismo);
		t.start();
	}
	@Override
	public void run() {	
		red.Entrenar(alg.getPrimerFilaDeEntrenamiento(), alg.númeroDeFilasDeEntrenamiento, valorInercia, valorTasaDeEntrenamiento, alg.ciclos, alg.errorGlobalMinimo);
	}

	/**
	 * Stores the network's global error as the training error, then tests over the algorithm's
	 * test rows, which leads on to pruebaTerminada.
	 */
	@Override
	public void entrenamientoTerminado(RedNeuronal red) {
		errorEntrenamiento = red.getGlobalError();
		RedNeuronal.PruebasSíncronas(red, alg.númeroDeFilasDePrueba, alg.getPrimerFilaDePrueba());
	}

	@Override
	public void pruebaTerminada(RedNeuronal red) {
		// A failed network marks the organism failed; any other outcome counts as finished.
		estado = red.getEstado() == RedNeuronal.ESTADO_FALLIDO ? ESTADO_FALLIDO : ESTADO_FINALIZADO;
		errorTotal = red.getErrorTotal();
		red.Diagnóstico();
		// Ends the polling loop in Entrenar.
		prueba_terminada = true;
		alg.notificarPruebaTerminada();
	}

	@Override
	public void notificarProgresoEntrenamiento(RedNeuronal red, int porcentaje, double error_global) {
	}

	@Override
	public void entrenamientoIniciado(RedNeuronal red) {
		entrenamiento_inicio = System.currentTimeMillis();
		estado = ESTADO_ENTRENANDO;
	}

	@Override
	public void pruebaIniciada(RedNeuronal red) {
		prueba_incio = System.currentTimeMillis();
		estado = ESTADO_PROBANDO;
	}
	
	/**
	 * Ascending order on shared fitness when speciation is on, selection is not forced by error
	 * and the static ordenando_por_aptitud flag is off; otherwise ascending on errorTotal, so
	 * errors 0.2 and 0.5 compare as -1.
	 */
	@Override
	public int compareTo(Organismo o) {
		int ret = 0 ;
		if (alg.especiación && !alg.isForzarSelecciónPorError() && !AlgoritmoGenue9tico.ordenando_por_aptitud ){
			if (this.aptitudCompartida > o.aptitudCompartida)
				ret = 1;
			else{
				if (this.aptitudCompartida == o.aptitudCompartida)
					ret = 0;
				else
					ret = -1;
			}		
		}else{	
			if (this.errorTotal > o.errorTotal)
				ret = 1;
			else{
				if (this.errorTotal == o.errorTotal)
					ret = 0;
				else
					ret = -1;
			}
		}
		return ret;
	} 
	
	/**
	 * Compares the same quantity as compareTo, except that it ignores ordenando_por_aptitud.
	 */
	public boolean equals(Organismo o){
		boolean ret=false;
		if (alg.especiación && !alg.isForzarSelecciónPorError()){
			ret = this.aptitudCompartida == o.aptitudCompartida;
		}else{
			ret = this.errorTotal == o.errorTotal;
		}
		return ret;
	}
	/**
	 * Gives a line such as (12)[(3)(7)]{2} followed by tab-separated errors to four decimals.
	 * Inertia and learning rate appear only when they are not fixed, and species data only with
	 * speciation. Failed organisms show only their number, their parents and Error.
	 */
	@Override
	public String toString(){
		String ret ="";
		if (this.estado != ESTADO_FALLIDO){
			DecimalFormat format = new DecimalFormat("#.####");
			ret = "(" + numeroOrganismo + ")" +
					(this.numeroPadre != -1 ? "["+ "(" + numeroPadre+")(" + numeroMadre + ")]" : "" ) +
					"{" + generación + "}\t Error Total:"+format.format(errorTotal)+"\t Error Entrenamiento:"+format.format(errorEntrenamiento);
			if (!alg.inerciaFija )
				ret += "\t Inercia:" +format.format(valorInercia);
			if (!alg.tasaDeEntrenamientoFija)
				ret += "\t Tasa de Entrenamiento:" + valorTasaDeEntrenamiento;
			if (alg.especiación)
				ret += "\t Especie:" + especie.getId() + "\t Aptitud Compartida:" + format.format(aptitudCompartida) +
						"\t Conteo Nicho:" + format.format(conteoNicho);
			ret += "\t Datos de Entrada:";
			for (int i = 0; i < ValorDatosEntrada.length; i++) {
				ret += ValorDatosEntrada[i];
					if (i < ValorDatosEntrada.length - 1)
						ret += ",";
			}
		}else{
			ret = "(" + numeroOrganismo + ")" +
					(this.numeroPadre != -1 ? "["+ "(" + numeroPadre+")(" + numeroMadre + ")]" : "" ) +
					"Error";
		}
		return ret;
	}

	/**
	 * Compact form that always includes inertia and learning rate; failed organisms end in Falló.
	 */
	public String toHTML(){
		String ret ="";
		if (this.estado != ESTADO_FALLIDO){
			DecimalFormat format = new DecimalFormat("#.####");
			ret = "(" + numeroOrganismo + ")" +
					(this.numeroPadre != -1 ? "["+ "(" + numeroPadre+")(" + numeroMadre + ")]" : "" ) +
					" E. Total:"+format.format(errorTotal)+" E. Entr.: "+format.format(errorEntrenamiento)+" Imp.:" +format.format(valorInercia)+
					" Tasa Entr.: " + format.format(valorTasaDeEntrenamiento)+" Datos Entrada: ";
			for (int i = 0; i < ValorDatosEntrada.length; i++) {
				ret += ValorDatosEntrada[i];
				if (i < ValorDatosEntrada.length - 1)
					ret += ",";
			}
		}else{
			ret = "(" + numeroOrganismo + ")" +
					(this.numeroPadre != -1 ? "["+ "(" + numeroPadre+")(" + numeroMadre + ")]" : "" ) +
					"Falló";
		}
		return ret;
	}
	/**
	 * Records an aborted network as finished with a fixed error of 99, which in the error ordering
	 * places it after any organism with a smaller error.
	 */
	@Override
	public void aborto(RedNeuronal redNeuronal) {
		estado = ESTADO_FINALIZADO;
		errorTotal = 99;
		// Releases a waiting Entrenar, as pruebaTerminada does.
		prueba_terminada = true;
		alg.notificarPruebaTerminada();
	}
	private static String doubleToString(double val){
		DecimalFormat format = new DecimalFormat("#.####");
		return format.format(val);
	}
	public String getLabel(){
		DecimalFormat format = new DecimalFormat("#.####");
		String ret = "Organismo " + numeroOrganismo + ": "
				+" Error Total:"+format.format(errorTotal)+" Error de Entrenamiento: "+format.format(errorEntrenamiento)+" Inercia:" +format.format(valorInercia)+
				" Tasa de entrenamiento: "+ format.format(valorTasaDeEntrenamiento);
		return ret;
	}
	public int[] getDatosDeEntrada() {
		return ValorDatosEntrada;
	}
	public double getValorInercia() {
		return valorInercia;
	}
	public double getValorTasaEntrenamiento() {
		return valorTasaDeEntrenamiento;
	}
	public String getStringInercia() {
		return doubleToString(this.valorInercia);
	}
	public String getStringTasaDeEntrenamiento() {
		return doubleToString(this.valorTasaDeEntrenamiento);
	}
	public String getStringErrorTotal() {
		return doubleToString(this.errorTotal);
	}
	public String getStringErrorEntrenamiento() {
		return doubleToString(this.errorEntrenamiento);
	}
	public int getNumeroOrganismo() {
		return numeroOrganismo;
	}
	/**
	 * Hamming distance between input chromosomes, which must have the same length; [1,0,1] against
	 * [0,0,1] gives 1.
	 */
	public int distancia(Organismo org){
		int distancia = 0;
		for (int i = 0; i < CromosomaDatosEntrada.length; i++) {
			if (CromosomaDatosEntrada[i] != org.CromosomaDatosEntrada[i])
				distancia ++;
		}
		return distancia;
	}

	/**
	 * Needs especie set and errorTotal measured; an error of 0.2 with a niche count of 3 gives
	 * 0.6.
	 */
	void calculaAptitudCompartida(){
		conteoNicho = especie.conteoNicho(this);
		this.aptitudCompartida = this.errorTotal * conteoNicho;
	}
}
