/*
 * Runs a genetic algorithm over a population of Organismo instances whose networks are trained on
 * data loaded from an Excel workbook through LectorDeExcel. iniciarAlgoritmo builds or rebuilds
 * the population, optionally seeds species, and starts a thread that trains every organism. Each
 * call to notificarPruebaTerminada counts one organism, and when the count reaches the population
 * size PruebasFinalizadas regroups species, sorts the population, records statistics, notifies
 * listeners, optionally saves, and then stops or calls continuarPruebas to breed and train the
 * next generation. configurar must run before the first generation finishes, since it allocates
 * the statistics table, and cargarDesdeArchivo resumes a run saved by guardarEnArchivo.
 */
package edu.sydavio.feco.akrym;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Runnable so EntrenarYProbar can hand this instance to a fresh thread for each generation;
 * Serializable so guardarEnArchivo can write the whole run, population and species included,
 * except the transient fields.
 */
public class AlgoritmoGenue9tico implements Serializable, Runnable {


    /**
     * Sample run of 200 generations of 128 organisms, with species and sexual selection on and no
     * save file, because archivo_guardar is null. The call order matters: configurar allocates
     * stats before iniciarAlgoritmo starts training.
     */
    public static void main(String[] args) {
        System.out.println("Iniciando");
        int tamaño_de_generaciones = 128;
        int número_de_generaciones = 200;
        String archivo_datos = "DatosCompletos.xlsx";
        String hoja_datos_entrada = "Datos de Entrada";
        String hoja_datos_salida = "Datos de Salida";

        // Holds the values 1 to 798, which are handed to every new Organismo. The single output
        // value 9 goes to datosDeSalida.
        int[] datos_entrada = new int[798];
        for (int i = 0; i < datos_entrada.length; i++) datos_entrada[i] = i + 1;
        int[] datos_salida = {9};
        int ciclos = 3000;
        int filas_de_entrenamiento = 8;
        int primer_fila_de_entrenamiento = 1;
        int filas_prueba = 2;
        // Test rows start right after the training rows: with 8 training rows from row 1, testing
        // starts at row 9.
        int primer_fila_de_prueba = filas_de_entrenamiento + 1;
        double error_global_minimo = 0.001;
        boolean hijos_mutantes = false;
        boolean herencia_lamarckeana = false;
        boolean selección_sexual = true;
        boolean especiación = true;
        String archivo_guardar = null;

        // The constructor already reads the workbook, so a missing file or sheet shows up here
        // rather than at iniciarAlgoritmo.
        AlgoritmoGenue9tico alg = new AlgoritmoGenue9tico(archivo_datos, hoja_datos_entrada, hoja_datos_salida, tamaño_de_generaciones, número_de_generaciones, ciclos, error_global_minimo, primer_fila_de_entrenamiento, filas_de_entrenamiento, primer_fila_de_prueba, filas_prueba, datos_entrada, datos_salida);
        alg.configurar(hijos_mutantes, herencia_lamarckeana, selección_sexual, especiación, archivo_guardar);
        alg.fijarErrorGlobalMínimo(error_global_minimo);
        alg.fijarInercia(0.4);
        alg.fijarTasaDeEntrenamiento(0.07);
        alg.setNúmeroDeMutaciones(1);
        alg.iniciarAlgoritmo();
    }

    /**
     * Static switches shared by every instance. DEBUG prints progress to standard output and LOG
     * sends it through the global Logger.
     */
    static boolean DEBUG = false;
    static boolean LOG = false;
    /**
     * Created lazily by log or logNoFormat. PruebasFinalizadas calls LOGGER.info directly and
     * relies on a log call from iniciarAlgoritmo having set it first when LOG is on.
     */
    private static Logger LOGGER = null;


    /**
     * Returns null if the file can't be read or its class can't be found; the error is only
     * printed. reiniciar is set so that iniciarAlgoritmo keeps the loaded population and only
     * calls crearRedNeuronal on each member instead of creating new organisms.
     */
    public static AlgoritmoGenue9tico cargarDesdeArchivo(String archivo) {
        AlgoritmoGenue9tico ret = null;

        try (FileInputStream fin = new FileInputStream(archivo)) {
            ObjectInputStream ois = new ObjectInputStream(fin);
            ret = (AlgoritmoGenue9tico) ois.readObject();
            ret.reiniciar = true;
            // escuchadores is transient and comes back null from deserialization, so a new empty
            // list is needed before agregarEscuchador or any notification runs.
            ret.escuchadores = new ArrayList<EscuchadorAlgoritmoGenue9tico>();
            ois.close();
        } catch (IOException ioe) {
            System.out.println(ioe.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (ret == null) return null;
        // If the saved workbook path no longer exists but a file with the same name sits in the
        // working directory, the bare name is used instead. The run is re-saved to the same file,
        // and guardarEnArchivo also turns saving on for later generations.
        File original = new File(ret.archivoDeDatos);
        File nuevo = new File(original.getName());
        if (!original.exists() && nuevo.exists()) {
            System.out.println("Ruta original de archivo erronea, corrigiendo...");
            ret.archivoDeDatos = original.getName();
            ret.guardarEnArchivo(archivo);
        }
        return ret;
    }

    /**
     * Java escape sequences in the message are unescaped first and the result is then
     * HTML-escaped, so the logged text is safe to embed in HTML output.
     */
    static void log(String mssg) {
        if (LOGGER == null) LOGGER = Logger.getLogger("global");
        mssg = StringEscapeUtils.escapeHtml4(StringEscapeUtils.unescapeJava(mssg));
        LOGGER.info(mssg);
    }

    /**
     * Passes the message through unchanged, for text that is already HTML, such as the table from
     * lde.toHTML().
     */
    static void logNoFormat(String mssg) {
        if (LOGGER == null) LOGGER = Logger.getLogger("global");
        LOGGER.info(mssg);
    }

    /**
     * Fixed so that saved runs stay readable by cargarDesdeArchivo as long as the class stays
     * serialization-compatible.
     */
    private static final long serialVersionUID = -3626956983428734989L;


    int tamañoDePoblación;

    int númeroDeGeneraciones;
    Organismo[] población;
    /**
     * Not serialized. It is reloaded in iniciarAlgoritmo, and also in continuarPruebas when it is
     * null.
     */
    transient LectorDeExcel lde;
    String archivoDeDatos;
    String hojaDatosEntrada;
    String hojaDatosSalida;
    private int[] datosDeEntrada;
    int[] datosDeSalida;
    int númeroDeFilasDeEntrenamiento;
    int númeroDeFilasDePrueba;
    int ciclos;
    double errorGlobalMinimo;
    /**
     * Counts from 1. Statistics for generation g live in column g - 1 of stats.
     */
    int generaciónActual;
    /**
     * Last percentage of finished organisms reported for this generation, so each percentage step
     * is reported once.
     */
    int contadorAvancePrueba;
    /**
     * Reset to zero at the start of each generation and incremented by notificarPruebaTerminada.
     */
    AtomicInteger contadorOrganismosListos;
    boolean hijos_mutantes = false;
    boolean herencia_lamarckeana = false;
    boolean selección_sexual = false;
    boolean especiación = false;
    ArrayList<Especie> especies;
    boolean guardar;
    String archivo_guardar = "AlgGen.obj";
    /**
     * True only for an instance from cargarDesdeArchivo; it decides whether iniciarAlgoritmo keeps
     * the population or builds a new one.
     */
    private boolean reiniciar;
    long starttime;
    boolean tasaDeEntrenamientoFija = false;
    double tasaDeEntrenamiento;
    boolean inerciaFija = false;
    double inercia;
    public int organismosTotales;
    public int especiesTotales;
    /**
     * Transient, so cargarDesdeArchivo recreates it empty after a load.
     */
    private transient ArrayList<EscuchadorAlgoritmoGenue9tico> escuchadores;
    //ESTADISTICAS
    private double stats[][];
    /**
     * Indexed by the STAT_* constants, in the same order as formatos_stats and the rows of stats.
     */
    private String[] nombres_stats = {"Error total promedio", "Redes con error < 1", "Redes con error < 0.1", "Número de especies", "Diámetro Promedio", "Distancia promedio entre especies"};
    private DecimalFormat[] formatos_stats = {new DecimalFormat("#.####"), new DecimalFormat("#"), new DecimalFormat("#"), new DecimalFormat("#"), new DecimalFormat("#.#"), new DecimalFormat("#.#")};
    /**
     * Row indices into stats. Without species only the rows below STAT_NE exist, because
     * configurar allocates STAT_NE rows, which is 3.
     */
    public static final int STAT_ETP = 0;
    public static final int STAT_REMQU = 1;
    public static final int STAT_REMPU = 2;
    public static final int STAT_NE = 3;
    public static final int STAT_DP = 4;
    public static final int STAT_DPEE = 5;


    /**
     * estado moves from INICIADO to CORRIENDO when continuarPruebas starts generation 2 or later,
     * and ends as TERMINADO or DETENIDO in PruebasFinalizadas. It stays INICIADO throughout
     * generation 1.
     */
    public static int ESTADO_INICIADO = 0;
    public static int ESTADO_CORRIENDO = 1;
    public static int ESTADO_TERMINADO = 2;
    public static int ESTADO_DETENIDO = 3;
    private static final boolean MULTIHILO = false;
    private int estado;
    /**
     * Checked only when a generation finishes, so a stop takes effect after the current training
     * pass. continuarPruebas clears it again.
     */
    private boolean detener = false;
    private int primerFilaDeEntrenamiento;
    private int primerFilaDePrueba;
    private int númeroDeMutaciones = 1;
    /**
     * Upper bound on the species size below which a species is merged into its nearest neighbour.
     * PruebasFinalizadas lowers it to population size divided by species count when that is
     * smaller.
     */
    private int tamaño_mínimo_especie = 4;
    private boolean forzarSelecciónPorError = false;
    private boolean salidaLineal = false;


    /**
     * Stores the run parameters, reads the workbook, and sets the state to INICIADO at generation
     * 1. stats stays null until configurar is called.
     */
    public AlgoritmoGenue9tico(String archivo_datos, String hoja_datos_entrada, String hoja_datos_salida, int tamaño_de_generaciones, int número_de_generaciones, int ciclos, double error_global_mínimo, int primer_fila_de_entrenamiento, int filas_de_entrenamiento, int primer_fila_de_prueba, int filas_prueba, int[] datos_entrada, int[] datos_salida) {
        super();
        this.archivoDeDatos = archivo_datos;
        this.hojaDatosEntrada = hoja_datos_entrada;
        this.hojaDatosSalida = hoja_datos_salida;
        this.tamañoDePoblación = tamaño_de_generaciones;
        this.númeroDeGeneraciones = número_de_generaciones;
        this.ciclos = ciclos;
        this.primerFilaDeEntrenamiento = primer_fila_de_entrenamiento;
        this.primerFilaDePrueba = primer_fila_de_prueba;
        this.númeroDeFilasDeEntrenamiento = filas_de_entrenamiento;
        this.númeroDeFilasDePrueba = filas_prueba;
        this.datosDeSalida = datos_salida;
        this.datosDeEntrada = datos_entrada;
        this.errorGlobalMinimo = error_global_mínimo;
        this.organismosTotales = 0;
        guardar = false;
        lde = new LectorDeExcel();
        lde.CargarDatos(archivoDeDatos, hojaDatosEntrada, hojaDatosSalida);
        escuchadores = new ArrayList<EscuchadorAlgoritmoGenue9tico>();
        estado = ESTADO_INICIADO;
        reiniciar = false;
        generaciónActual = 1;

    }

    /**
     * Must be called before the first generation finishes, because PruebasFinalizadas writes into
     * stats.
     */
    public void configurar(boolean hijos_mutantes, boolean herencia_lamarckeana, boolean selección_sexual, boolean especiación, String archivo_guardar) {
        this.hijos_mutantes = hijos_mutantes;
        this.herencia_lamarckeana = herencia_lamarckeana;
        this.selección_sexual = selección_sexual;
        this.archivo_guardar = archivo_guardar;
        this.especiación = especiación;
        // One row per statistic and one column per generation. Without species the three species
        // rows are left out.
        if (especiación)
            stats = new double[nombres_stats.length][númeroDeGeneraciones];
        else
            stats = new double[STAT_NE][númeroDeGeneraciones];
        // Saving after each generation is on only for a non-null, non-empty file name.
        guardar = archivo_guardar != null && !archivo_guardar.equals("");

    }

    /**
     * Logs the configuration, reloads the workbook, prepares the population, seeds species if
     * enabled, notifies listeners and starts training on a new thread, then returns without
     * waiting for it.
     */
    public void iniciarAlgoritmo() {
        if (LOG) {
            try {
                MyLogger.setup();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("Problems with creating the log files");
            }
            Logger.getLogger("global").setLevel(Level.INFO);
        }
        starttime = System.currentTimeMillis();
        // Recreated on every start, so a loaded run begins its first generation with a zero count.
        contadorOrganismosListos = new AtomicInteger(0);
        contadorAvancePrueba = 0;
        if (DEBUG) {
            System.out.println(now() + " Iniciando Algoritmo Genético");
            String dsalida = "";
            for (int d : datosDeSalida)
                dsalida += " " + d;
            String conf = "Opciones activadas:" + (hijos_mutantes ? "Hijos mutantes " : "") + (herencia_lamarckeana ? "Hijos Mejorados " : "") + (selección_sexual ? "Selección sexual " : "");
            System.out.println(now() + conf);
            System.out.println(now() + " Archivo de Datos:\"" + archivoDeDatos + "\" Hoja de datos de Entrada:\"" + hojaDatosEntrada + "\" Hoja de datos de Salida:\"" + hojaDatosSalida + "\" Datos de Salida: " + dsalida + " Número de datos de Entrada:" + datosDeEntrada.length);
            System.out.println(now() + " Filas De Entrenamiento:" + númeroDeFilasDeEntrenamiento + " FilasDePrueba:" + númeroDeFilasDePrueba);
            System.out.println(now() + " Tamaño de Generaciones:" + tamañoDePoblación + " Número de Generaciones:" + númeroDeGeneraciones + " Ciclos: " + ciclos);
        }
        if (LOG) {
            log("Iniciando Algoritmo Genético");
            String dsalida = "";
            for (int d : datosDeSalida)
                dsalida += " " + d;
            String conf = "Opciones activadas:" + (hijos_mutantes ? "Hijos mutantes " : "") + (herencia_lamarckeana ? "Hijos Mejorados " : "") + (selección_sexual ? "Selección sexual " : "");
            log(conf);
            log("Archivo de Datos:\"" + archivoDeDatos + "\" Hoja de datos de Entrada:\"" + hojaDatosEntrada + "\" Hoja de datos de Salida:\"" + hojaDatosSalida + "\" Datos de Salida: " + dsalida + " Número de datos de Entrada;" + datosDeEntrada.length);
            log("Filas De Entrenamiento:" + númeroDeFilasDeEntrenamiento + " FilasDePrueba:" + númeroDeFilasDePrueba);
            log("Tamaño de Generaciones:" + tamañoDePoblación + " Número de Generaciones:" + númeroDeGeneraciones + " Ciclos: " + ciclos);
        }
        if (DEBUG)
            System.out.println(now() + "Cargando datos Excel");
        if (LOG)
            log("Cargando datos Excel");
        // Read again here because lde is transient, so an instance from cargarDesdeArchivo has no
        // reader yet.
        lde = new LectorDeExcel();
        lde.CargarDatos(archivoDeDatos, hojaDatosEntrada, hojaDatosSalida);
        if (DEBUG)
            System.out.println(now() + "Datos Cargados:\n" + lde.toString());
        if (LOG)
            logNoFormat("Datos Cargados:<br>" + lde.toHTML());
        // A loaded population keeps its organisms and only calls crearRedNeuronal on each.
        // Otherwise tamañoDePoblación new organisms are built from datosDeEntrada.
        if (reiniciar) {
            for (Organismo org : población)
                org.crearRedNeuronal();
        } else {
            if (DEBUG)
                System.out.println(now() + "Creando " + tamañoDePoblación + " organismos, generación:" + generaciónActual);
            if (LOG)
                log("Creando " + tamañoDePoblación + " organismos, generación:" + generaciónActual);
            población = new Organismo[tamañoDePoblación];
            for (int i = 0; i < tamañoDePoblación; i++)
                población[i] = new Organismo(datosDeEntrada, this);
        }
        if (especiación) {
            // Species size starts at the rounded square root and grows until it divides the
            // population evenly. For 128: sqrt gives 11.31, rounded to 11; 11 to 15 leave
            // remainders, 16 divides, so 128 / 16 = 8 species.
            int tamaño_especies = (int) Math.round(Math.sqrt(tamañoDePoblación));
            while (tamañoDePoblación % tamaño_especies != 0) tamaño_especies++;
            int número_especies = tamañoDePoblación / tamaño_especies;
            if (DEBUG)
                System.out.println("Especiación: " + número_especies + " especies de " + tamaño_especies);
            especies = new ArrayList<Especie>();
            RandomIntPool pool = new RandomIntPool();
            for (int i = 0; i < tamañoDePoblación; i++)
                pool.add(i);
            for (int i = 0; i < número_especies; i++) {
                // Each species is seeded with one organism whose index comes from removeRandom on
                // a pool filled with every index 0 to n-1. especiesTotales keeps rising across
                // calls, so the ids it gives are not reused.
                especies.add(new Especie(población[pool.removeRandom()], ++especiesTotales));

            }
        }
        if (DEBUG) {
            System.out.println(now() + "Entrenando y probando, generación:" + generaciónActual);
            System.out.println("Progreso:");
            System.out.println("\u00e2\u0086\u0093                                                                                                    \u00e2\u0086\u0093");
            System.out.print(" ");
        }
        if (LOG)
            log("Entrenando y probando, generación:" + generaciónActual);
        // Listeners are told the run has started before the training thread exists.
        notificarAlgoritmoIniciado();
        EntrenarYProbar();
    }

    /**
     * synchronized so the counter check, progress report and end-of-generation handling are not
     * interleaved between callers.
     */
    public synchronized void notificarPruebaTerminada() {
        contadorOrganismosListos.incrementAndGet();
        // Integer percentage of finished organisms, reported only when it rises. For 128 organisms
        // the first call gives 100 / 128 = 0, so nothing is reported; the second gives 200 / 128 =
        // 1, reported as 1.
        if ((100 * contadorOrganismosListos.get() / tamañoDePoblación) > contadorAvancePrueba) {
            if (DEBUG) {
                int dif = (100 * contadorOrganismosListos.get() / tamañoDePoblación) - contadorAvancePrueba;
                for (int i = 0; i < dif; i++)
                    System.out.print("\u00e2\u0096\u0088");
            }
            contadorAvancePrueba = 100 * contadorOrganismosListos.get() / tamañoDePoblación;
            notificarProgresoGeneración(contadorAvancePrueba);
        }
        // When the count reaches the population size, PruebasFinalizadas runs on the calling
        // thread. If it throws, the next generation still starts, unless this was the last one or a
        // stop was asked for.
        if (contadorOrganismosListos.intValue() >= tamañoDePoblación) {
            if (DEBUG)
                System.out.println();
            try {
                PruebasFinalizadas();
            } catch (Exception e) {
                e.printStackTrace();
                if (!detener && generaciónActual < númeroDeGeneraciones) continuarPruebas();
            }
        }
    }

    /**
     * Runs once per generation after every organism is counted, on the thread that made the last
     * notificarPruebaTerminada call. It ends the run or chains into continuarPruebas, so the next
     * generation starts from inside this call.
     */
    public void PruebasFinalizadas() {

        if (DEBUG)
            System.out.println(now() + "Pruebas Finalizadas " + tamañoDePoblación + " Organismos, generación: " + generaciónActual);
        if (LOG)
            log("Pruebas Finalizadas " + tamañoDePoblación + " Organismos, generación: " + generaciónActual);
        // Column index for this generation: generation 1 writes column 0.
        int gen = generaciónActual - 1;
        if (especiación) {
            // Each organism first picks its species from the current list. Species left without
            // members are dropped before champions and distances are computed.
            for (Organismo o : población)
                o.eligeEspecie(especies);
            ArrayList<Especie> especiesExtintas = new ArrayList<Especie>();
            for (Especie e : especies)
                if (e.seExtinguieronTodas()) especiesExtintas.add(e);
            especies.removeAll(especiesExtintas);
            for (Especie e : especies) e.elegirCampeón();
            // Mean distance over all distinct species pairs, kept in an int so the division
            // truncates. With 8 species there are 8 × 7 / 2 = 28 pairs. With a single species
            // there are no pairs, and the sum stays 0.
            int dpee = 0;
            for (int i = 0; i < especies.size(); i++)
                for (int j = i + 1; j < especies.size(); j++)
                    dpee += especies.get(i).distancia(especies.get(j));

            int permutaciones = especies.size() * (especies.size() - 1) / 2;
            if (permutaciones != 0)
                dpee /= permutaciones;

            ArrayList<Especie> nuevas_especies = new ArrayList<Especie>();
            // Species wider than that mean split, and the new species are only added after the
            // loop, so the list is not changed while it is being iterated.
            for (Especie e : especies)
                if (e.getDiámetro() > dpee)
                    e.separación(nuevas_especies, this);
            especies.addAll(nuevas_especies);
            // Smaller of population per species and tamaño_mínimo_especie. For 128 organisms in 8
            // species this is min(16, 4) = 4; with 40 species it is min(3, 4) = 3.
            int min = (población.length / especies.size()) < tamaño_mínimo_especie ? (población.length / especies.size()) : tamaño_mínimo_especie;
            ArrayList<Especie> aRemover = new ArrayList<Especie>();
            for (Especie e : especies)
                if (e.númeroDeMiembros() < min) {
                    // Starts from the first species other than e. The loop then moves to any
                    // closer species that isn't already scheduled for removal, and replaces the
                    // starting one outright if it is scheduled.
                    Especie mascercana = especies.get(0) == e ? especies.get(1) : especies.get(0);
                    int dist_cercana = mascercana.distancia(e);
                    for (Especie es : especies)
                        if (es != e && !aRemover.contains(es) && (aRemover.contains(mascercana) || es.distancia(e) < dist_cercana)) {
                            mascercana = es;
                            dist_cercana = mascercana.distancia(e);
                        }
                    // The absorbing species picks its champion again because its membership
                    // changed. Removal waits until after the loop so the list is not changed while
                    // iterating.
                    mascercana.absorbe(e);
                    aRemover.add(e);
                    mascercana.elegirCampeón();
                }
            for (Especie e : aRemover)
                especies.remove(e);
            // Diameters and shared fitness are recomputed only after all splits and merges, and
            // species are then sorted in their natural order.
            for (Especie e : especies)
                e.calcularDiámetro();
            for (Organismo o : población)
                o.calculaAptitudCompartida();
            Collections.sort(especies);

        }
        // Sorted in Organismo's natural order. nuevaGeneración keeps the first half of this order
        // and replaces the rest.
        Arrays.sort(población);
        // This generation's column is zeroed first because the sums below add into it, and the
        // column can be written again after reiniciar() resets the generation counter.
        for (int i = 0; i < stats.length; i++) stats[i][gen] = 0;
        for (int i = 0; i < población.length; i++) {
            // Counts networks with total error below 1 and below 0.1. The error sum becomes a mean
            // over the population after the loop.
            if (población[i].getErrorTotal() < 1) stats[STAT_REMQU][gen]++;
            if (población[i].getErrorTotal() < 0.1) stats[STAT_REMPU][gen]++;
            stats[STAT_ETP][gen] += población[i].getErrorTotal();
            if (DEBUG && especiación == false)
                System.out.println(población[i]);
            if (LOG && especiación == false)
                LOGGER.info(población[i].toHTML());
        }
        // Species statistics are only filled when species are on, since those rows exist only
        // then.
        stats[STAT_ETP][gen] = stats[STAT_ETP][gen] / población.length;
        if (especiación) {
            stats[STAT_NE][gen] = especies.size();
            for (Especie e : especies) stats[STAT_DP][gen] += e.getDiámetro();
            stats[STAT_DP][gen] = stats[STAT_DP][gen] / especies.size();
            for (int i = 0; i < especies.size(); i++)
                for (int j = i + 1; j < especies.size(); j++) stats[STAT_DPEE][gen] += especies.get(i).distancia(especies.get(j));
            int permutaciones = especies.size() * (especies.size() - 1) / 2;
            if (permutaciones != 0)
                stats[STAT_DPEE][gen] = stats[STAT_DPEE][gen] / permutaciones;
        }

        // Species are printed from the last position of the sorted list to the first.
        if (especiación && (DEBUG || LOG)) for (int i = especies.size() - 1; i >= 0; i--) {
            if (DEBUG) System.out.println(especies.get(i).toString());
            if (LOG) LOGGER.info(especies.get(i).toHTML());
        }
        // tiempo_recorrido counts from the latest iniciarAlgoritmo, so for a resumed run it covers
        // only the generations since resuming.
        long tiempo_recorrido = System.currentTimeMillis() - starttime;
        // Average time per finished generation times the generations left, in whole milliseconds.
        // For example, 60 000 ms after gen 2 of 200 gives 30 000 × 198 = 5 940 000 ms, shown as
        // 01:39:00.
        long tiempo_restante_estimado = ((System.currentTimeMillis() - starttime) / (gen + 1) * (númeroDeGeneraciones - gen - 1));
        if (DEBUG) {
            String out = "";
            for (int i = 0; i < stats.length; i++) {
                if (i % 4 == 0) out += "\n";
                out += ("\t" + nombres_stats[i] + ": " + formatos_stats[i].format(stats[i][gen]));
            }
            System.out.println(now() + out);
            System.out.println(now() + "Tiempo recorrido: " + millisToSecondsMinutesHours(tiempo_recorrido) + " \tTiempo restante estimado: " + millisToSecondsMinutesHours(tiempo_restante_estimado));
        }
        if (LOG) {
            String out = "";
            for (int i = 0; i < stats.length; i++) {
                if (i % 4 == 0) out += "<br>";
                out += (" " + nombres_stats[i] + ": " + formatos_stats[i].format(stats[i][gen]));
            }
            LOGGER.info(out);
            LOGGER.info("Tiempo recorrido: " + millisToSecondsMinutesHours(System.currentTimeMillis() - starttime) + " Tiempo restante estimado: " + millisToSecondsMinutesHours(tiempo_restante_estimado));
        }
        // Listeners get the generation number before continuarPruebas increments it, and before
        // the save.
        notificarGeneraciónTerminada(tiempo_recorrido, tiempo_restante_estimado);
        // Saves after every generation, so a run stopped or ended early can resume from the last
        // finished generation.
        if (guardar) guardarEnArchivo(archivo_guardar);
        // Ends on a stop request or once the configured number of generations is reached;
        // otherwise the next generation is built.
        if (detener || (generaciónActual >= númeroDeGeneraciones)) {
            if (LOG) log("Algoritmo terminado; Generaciones:" + númeroDeGeneraciones + " Ciclos:" + ciclos + " Tamaño generación: " + tamañoDePoblación);
            if (DEBUG)
                System.out.println(now() + "Algoritmo terminado; Generaciones:" + númeroDeGeneraciones + " Ciclos: " + ciclos + " Tamaño generación: " + tamañoDePoblación);
            estado = detener ? ESTADO_DETENIDO : ESTADO_TERMINADO;
            notificarAlgoritmoTerminado();
        } else continuarPruebas();
    }


    /**
     * Breeds the next generation and starts training it on a new thread. Callable after a stop to
     * resume, because detener is cleared first.
     */
    public void continuarPruebas() {
        detener = false;
        if (DEBUG)
            System.out.println(now() + "Creando nueva generación ");
        if (LOG)
            log("Creando nueva generación ");
        if (lde == null) {
            lde = new LectorDeExcel();
            lde.CargarDatos(archivoDeDatos, hojaDatosEntrada, hojaDatosSalida);
        }
        contadorAvancePrueba = 0;
        generaciónActual++;
        población = nuevaGeneración();
        estado = ESTADO_CORRIENDO;
        // The counter is cleared before training starts so that notificarPruebaTerminada counts
        // only this generation.
        contadorOrganismosListos.getAndSet(0);

        if (DEBUG) {
            System.out.println(now() + "Entrenando y probando, generación: " + generaciónActual);
            System.out.println("Progreso:");
            System.out.println("\u00e2\u0086\u0093                                                                                                    \u00e2\u0086\u0093");
            System.out.print(" ");
        }
        if (LOG)
            log("Entrenando y probando, generación: " + generaciónActual);
        EntrenarYProbar();
    }

    /**
     * Each call starts a separate thread that runs run(). The caller does not wait for it.
     */
    private void EntrenarYProbar() {
        Thread t = new Thread(this);
        t.setName("ThreadAlgen ");
        t.start();
    }

    /**
     * The first half of the sorted population survives, and crearRedNeuronal is called on each
     * survivor. The second half is filled with offspring whose source depends on the enabled
     * options.
     */
    private Organismo[] nuevaGeneración() {
        Organismo[] nuevaGeneración = new Organismo[tamañoDePoblación];
        if (especiación) {
            // Steps by two over pairs (0,1), (2,3), and so on below half, so for 128 organisms
            // indices 0 to 63 survive in place.
            for (int i = 0; i < población.length / 2; i += 2) {
                Organismo pa = población[i];
                Organismo ma = población[i + 1];
                pa.crearRedNeuronal();
                ma.crearRedNeuronal();
                nuevaGeneración[i] = pa;
                nuevaGeneración[i + 1] = ma;
            }
            // The replaced half leaves its species, and species with no members left are removed
            // before reproduction runs.
            for (int i = (población.length / 2); i < población.length; i++)
                población[i].especie.removerMiembro(población[i]);
            ArrayList<Especie> especies_a_extinguirse = new ArrayList<Especie>();
            for (Especie e : especies)
                if (e.seExtinguieronTodas()) especies_a_extinguirse.add(e);
            for (Especie e : especies_a_extinguirse) {
                especies.remove(e);
                if (DEBUG) System.out.println("Extinción: " + e.toString());
            }
            // Offspring fill positions from half onward in species-list order. Once the array is
            // full, species further down the list add nothing, and any gap left is filled with new
            // random organisms.
            int offset = población.length / 2;
            for (Especie e : especies) {
                Organismo[] orgs = e.reproducción(selección_sexual, hijos_mutantes, herencia_lamarckeana);
                for (int i = 0; i < orgs.length && offset < población.length; i++)
                    nuevaGeneración[offset++] = orgs[i];
            }
            // Los lugares que queden libres se llenan con organismos nuevos
            while (offset < nuevaGeneración.length)
                nuevaGeneración[offset++] = new Organismo(datosDeEntrada, this);
            return nuevaGeneración;
        } else if (selección_sexual) {
            for (int i = 0; i < población.length / 2; i += 2) {
                Organismo pa = población[i];
                Organismo ma = población[i + 1];
                // Each adjacent pair of survivors yields two children with the parent order
                // swapped. For 128 organisms, the pair at 0 and 1 gives children at 64 and 65.
                Organismo hijo = new Organismo(pa, ma, this.hijos_mutantes, this.herencia_lamarckeana);
                Organismo hija = new Organismo(ma, pa, this.hijos_mutantes, this.herencia_lamarckeana);
                pa.crearRedNeuronal();
                ma.crearRedNeuronal();
                nuevaGeneración[i] = pa;
                nuevaGeneración[i + 1] = ma;
                nuevaGeneración[tamañoDePoblación / 2 + i] = hijo;
                nuevaGeneración[tamañoDePoblación / 2 + i + 1] = hija;

            }
        } else {

            // The pool holds each survivor index once, and the second loop draws two indices per
            // pair of children, so parents are paired through the pool rather than by position.
            RandomIntPool rip = new RandomIntPool();
            for (int i = 0; i < población.length / 2; i += 2) {
                Organismo pa = población[i];
                Organismo ma = población[i + 1];
                pa.crearRedNeuronal();
                ma.crearRedNeuronal();
                nuevaGeneración[i] = pa;
                nuevaGeneración[i + 1] = ma;
                rip.add(i);
                rip.add(i + 1);
            }
            for (int i = población.length / 2; i < población.length; i += 2) {
                int pa = rip.removeRandom();
                int ma = rip.removeRandom();
                nuevaGeneración[i] = new Organismo(población[pa], población[ma], this.hijos_mutantes, this.herencia_lamarckeana);
                nuevaGeneración[i + 1] = new Organismo(población[ma], población[pa], this.hijos_mutantes, this.herencia_lamarckeana);
            }
        }
        return nuevaGeneración;
    }

    /**
     * Writes this object and everything it references, except transient fields, and turns saving
     * on for later generations under this name. Missing parent folders are created. I/O errors are
     * printed, not thrown.
     */
    public void guardarEnArchivo(String archivo) {
        archivo_guardar = archivo;
        guardar = true;
        try {
            File parent = new File(archivo).getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (FileOutputStream fout = new FileOutputStream(archivo)) {
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(this);
                oos.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }



    /**
     * Only the generation counter is reset. Population, species and stats are kept, and later
     * generations overwrite stats columns from 0.
     */
    public void reiniciar() {
        generaciónActual = 1;
    }


    /**
     * Static and shared by all instances. It is true only while ordenarPorAptitud is sorting, so
     * comparisons that read it can tell that sort apart from Arrays.sort elsewhere.
     */
    static boolean ordenando_por_aptitud = false;

    public static void ordenarPorAptitud(Organismo[] orgs) {
        ordenando_por_aptitud = true;
        Arrays.sort(orgs);
        ordenando_por_aptitud = false;
    }

    /**
     * Hours are not wrapped, and each field is zero-padded to two digits. For example, 3 723 000
     * ms gives 3723 s, which is 1 hour, 2 minutes and 3 seconds, shown as 01:02:03.
     */
    public static String millisToSecondsMinutesHours(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) (millis / (1000 * 60)) % 60;
        int hours = (int) (millis / (1000 * 60 * 60));
        return (hours > 9 ? hours : "0" + hours) + ":" +
                (minutes > 9 ? minutes : "0" + minutes) + ":" +
                (seconds > 9 ? seconds : "0" + seconds);
    }

    /**
     * Seconds since the run started, as a prefix: 1500 ms gives "1.5: ".
     */
    private String now() {
        return ((System.currentTimeMillis() - starttime) / 1000.0) + ": ";
    }

    /**
     * The check uses equals, so a listener equal to one already present is not added again.
     */
    public void agregarEscuchador(EscuchadorAlgoritmoGenue9tico escuchador) {
        // Duplicate listeners are ignored.
        if (!escuchadores.contains(escuchador)) escuchadores.add(escuchador);
    }

    private void notificarGeneraciónTerminada(long tiempo_recorrido, long tiempo_restante_estimado) {
        for (EscuchadorAlgoritmoGenue9tico escuchador : escuchadores)
            escuchador.notificarGeneraciónTerminada(generaciónActual, tiempo_recorrido, tiempo_restante_estimado);
    }

    private void notificarProgresoGeneración(int porcentaje) {
        for (EscuchadorAlgoritmoGenue9tico escuchador : escuchadores)
            escuchador.notificarProgresoGeneración(generaciónActual, porcentaje);
    }

    private void notificarAlgoritmoTerminado() {
        for (EscuchadorAlgoritmoGenue9tico escuchador : escuchadores)
            escuchador.notificarAlgoritmoTerminado();
    }

    private void notificarAlgoritmoIniciado() {
        for (EscuchadorAlgoritmoGenue9tico escuchador : escuchadores)
            escuchador.notificarAlgoritmoIniciado();
    }

    public void fijarErrorGlobalMínimo(double error) {
        errorGlobalMinimo = error;
    }

    /**
     * Also sets the matching flag, so later code can tell a chosen rate from the default zero.
     */
    public void fijarTasaDeEntrenamiento(double tasa) {
        tasaDeEntrenamientoFija = true;
        tasaDeEntrenamiento = tasa;
    }

    /**
     * Like fijarTasaDeEntrenamiento, this sets inerciaFija alongside the value.
     */
    public void fijarInercia(double inercia) {
        this.inercia = inercia;
        inerciaFija = true;
    }

    public int getEstado() {
        return estado;
    }

    public int getNúmeroDeGeneraciones() {
        return númeroDeGeneraciones;
    }

    /**
     * Only sets the flag; the current generation finishes training before PruebasFinalizadas stops
     * the run with state DETENIDO.
     */
    public void detener() {
        detener = true;
    }

    public int getTamañoDeGeneraciones() {
        return tamañoDePoblación;
    }

    public Organismo[] getGeneración() {
        return población;
    }

    public String getArchivoDeDatos() {
        return archivoDeDatos;
    }

    public String getHojaDeDatosEntrada() {
        return hojaDatosEntrada;
    }

    public String getHojaDeDatosSalida() {
        return hojaDatosSalida;
    }

    public int[] getDatosDeSalida() {
        return datosDeSalida;
    }

    public int getCiclos() {
        return ciclos;
    }

    public int getGeneraciónActual() {
        return generaciónActual;
    }

    public boolean isHijos_mutantes() {
        return hijos_mutantes;
    }

    public boolean isHerencia_lamarckeana() {
        return herencia_lamarckeana;
    }

    public boolean isSelección_sexual() {
        return selección_sexual;
    }

    public String getArchivo_guardar() {
        return archivo_guardar;
    }

    public double getTasaDeEntrenamiento() {
        return tasaDeEntrenamiento;
    }

    public double getInercia() {
        return inercia;
    }

    public int[] getDatosDeEntrada() {
        return datosDeEntrada;
    }

    public double getErrorGlobalMinimo() {
        return errorGlobalMinimo;
    }

    public boolean isTasaDeEntrenamientoFija() {
        return tasaDeEntrenamientoFija;
    }

    public boolean isInerciaFija() {
        return inerciaFija;
    }

    public int getPrimerFilaDeEntrenamiento() {
        return primerFilaDeEntrenamiento;
    }

    public int getPrimerFilaDePrueba() {
        return primerFilaDePrueba;
    }

    public int getNúmeroDeFilasDeEntrenamiento() {
        return númeroDeFilasDeEntrenamiento;
    }

    public int getNúmeroDeFilasDePrueba() {
        return númeroDeFilasDePrueba;
    }


    public int getNúmeroDeMutaciones() {
        return númeroDeMutaciones;
    }

    public void setNúmeroDeMutaciones(int númeroDeMutaciones) {
        this.númeroDeMutaciones = númeroDeMutaciones;
    }

    public boolean isEspeciación() {
        return especiación;
    }

    public double[][] getStats() {
        return stats;
    }

    public String[] getNombresStats() {
        return nombres_stats;
    }

    public DecimalFormat[] getFormatosStats() {
        return formatos_stats;
    }

    /**
     * Sorts the live list in place and returns that same list, not a copy.
     */
    public ArrayList<Especie> getEspecies() {
        Collections.sort(especies);
        return especies;
    }

    public boolean isForzarSelecciónPorError() {
        return forzarSelecciónPorError;
    }

    public void setForzarSelecciónPorError(boolean var) {
        this.forzarSelecciónPorError = var;
    }

    public boolean isSalidaLineal() {
        return salidaLineal;
    }

    public void setSalidaLineal(boolean salidaLineal) {
        this.salidaLineal = salidaLineal;
    }

    /**
     * Trains each organism in turn on this thread.
     */
    @Override
    public void run() {
        for (Organismo org : población)
            org.Entrenar();
    }
}
