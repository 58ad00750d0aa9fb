/*
 * Shows a neural network on a Swing layered panel and lets the user train and test it. The user
 * picks training and test year ranges and sets the learning rate, momentum (inercia), cycle count
 * and minimum global error. inicializarRed reads the column names, builds a RedNeuronal, lays out
 * the diagram with sacarCoordenadas and fills the four year combos. The buttons start training,
 * testing, input pruning, saving or a report. The network's listener callbacks, on which this
 * panel registers itself, copy weights, biases, relevances and test results into fields that
 * dibujar reads. Mouse movement sets the highlighted layer and neuron. Clicks or Depurar mark
 * inputs, which are dropped the next time the network is rebuilt.
 */
package edu.sydavio.feco.akrym.interfaz;

import edu.sydavio.feco.akrym.EscuchadorDeRedNeuronal;
import edu.sydavio.feco.akrym.LectorDeExcel;
import edu.sydavio.feco.akrym.RedNeuronal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The panel is its own listener for mouse motion, wheel and clicks, for every button and combo
 * action, and for network events. actionPerformed therefore tells sources apart by comparing
 * e.getSource() with each field.
 */
public class PanelRedNeuronal extends PanelAkrim implements MouseMotionListener, MouseWheelListener, ActionListener, MouseListener, EscuchadorDeRedNeuronal{

	private static final long serialVersionUID = -1446879763975476067L;
	/**
	 * Number of train-and-test rounds in report mode. It sizes the rows of datosReporte and gives
	 * the report's round columns 1 to 10.
	 */
	private static final int NUM_PRUEBAS_REPORTE = 10;
	/**
	 * Paneles
	 */
	private JPanel panelBotónRegresar;
	private JPanel panelEntrenarProbar;
	private JPanel panelEntrenar;
	private JPanel panelAñosEntrenar;
	private JPanel panelProbar;
	private JPanel panelAñosProbar;
	private JPanel panelBotónEntrenar;
	private JPanel panelBotónProbar;
	private JPanel panelConfig;
	private JPanel panelMostrarAño;
	/**
	 * Its bounds (960 by 500) are the canvas size that sacarCoordenadas lays neurons into. The
	 * info boxes are placed against its right edge.
	 */
	private PanelDibujar panelDiagramaRedNeuronal;
	
	/**
	 * Componentes
	 */
	private JButton botónRegresar;
	private JButton botónReporte;
	private JButton botónGuardarXLSX;
	private JLabel etiquetaEntrenar;
	private JLabel etiquetaProbar;
	private JButton botónEntrenar;
	private JLabel etiquetaErrorGlobalMínimo;
	private JTextField campoErrorGlobalMínimo;
	private JLabel etiquetaErrorGlobal;
	private JLabel etiquetaErrorGlobalResultado;
	private JButton botónProbar;
	private JLabel etiquetaMostrarAño;
	private JSpinner spinnerMostrarAño;
	
	private JLabel etiquetaAñosEntrenamientoInicio;
	private JComboBox<String> CBAñosEntrenamientoInicio;
	private JLabel etiquetaAñosEntrenamientoFin;
	private JComboBox<String> CBAñosEntrenamientoFin;
	private JLabel etiquetaAñosPruebaInicio;
	private JComboBox<String> CBAñosPruebaInicio;
	private JLabel etiquetaAñosPruebaFin;
	private JComboBox<String> CBAñosPruebaFin;
		
	private JLabel etiquetaTasaEntrenamiento;
	private JTextField campoTasaEntrenamiento;
	private JLabel etiquetaInercia;
	private JTextField campoInercia;
	private JLabel etiquetaCiclos;
	private JTextField campoCiclos;
	
	/**
	 * Overlay with the label, the bar and the live training error. It is added on a higher layer
	 * than the other panels and is visible only while training runs.
	 */
	private JPanel panelBarraProgreso;
	private JLabel etiquetaBarraProgreso;
	private JProgressBar barraProgreso;
	
	//ÁREA DE DIBUJO
	//coordenadas x,y,ancho,alto de cada neurona
	private int[][] coordenadas_neuronas_entrada;
	/**
	 * Filled by entrenamientoTerminado from getSesgosNeuronas(0), (1) and (2). Only the
	 * finished-state branch of dibujar reads them, to colour the circle outlines.
	 */
	private double[] sesgos_neuronas_entrada;
	private int[][] coordenadas_neuronas_ocultas;
	private double[] sesgos_neuronas_ocultas;
	private int[][] coordenadas_neuronas_salida;
	private double[] sesgos_neuronas_salida;
	//nodo a ser pintado con otro color
	private int capaResaltada;
	/**
	 * Row index, in the coordinate array of the layer held in capaResaltada, of the neuron under
	 * the mouse. capaResaltada is 1 for input, 2 for hidden, 3 for output and -1 for none; both
	 * are -1 when nothing is under the mouse.
	 */
	private int neuronaResaltada;
	
	//Matrices de sinapsis: [neurona origen][neurona destino][x1,y1,x2,y2]
	private RedNeuronal redNeuronal;
	/**
	 * Input names in the same order as datosDeEntrada, so index i names input neuron i in the
	 * diagram, the info box and the report.
	 */
	ArrayList<String> nombresDatosDeEntrada;
	ArrayList<String> nombresDatosDeSalida;
	/**
	 * The hidden-layer size returned by EstablecerEstructuraInterna. It fixes the row count of the
	 * hidden coordinates and of both synapse arrays.
	 */
	int númeroDeNeuronasIntermedias;
	/**
	 * Indexed [input][hidden][x1,y1,x2,y2], with each line running from the centre of one circle
	 * to the centre of the other. coordenadas_sinapsis_2 is indexed the same way as
	 * [hidden][output].
	 */
	private int[][][] coordenadas_sinapsis_1;
	private int[][][] coordenadas_sinapsis_2;
	/**
	 * Weights from getPesosSinapsisIntermedia(1) and (2), indexed like the matching coordinate
	 * arrays. They are set only after a training has finished.
	 */
	private double[][] pesos_sinapsis_1;
	private double[][] pesos_sinapsis_2;
	/**
	 * Recomputed by sacarMinMaxSinapsis on every finished-state paint. Because each starts at 0, a
	 * max is never negative and a min never positive.
	 */
	private double max_peso_sinapsis_1;
	private double min_peso_sinapsis_1;
	private double max_peso_sinapsis_2;
	private double min_peso_sinapsis_2;
	/**
	 * Indexed [test year][output]. The info box reads element 0 as the obtained value, element 1
	 * as the expected value and element 2 as the divergence; an element 1 equal to
	 * Double.MIN_VALUE means no expected value.
	 */
	private double[][][] resultados_prueba;
	/**
	 * Year labels matching the spinner's list. indexOf on the spinner's value gives the row in
	 * datos_entrada_prueba and resultados_prueba.
	 */
	ArrayList<String> añosPrueba;
	/**
	 * Indexed [test year][input]. It is shown as "Valor" when an input neuron is highlighted after
	 * a test.
	 */
	private double[][] datos_entrada_prueba;
	private Ventana padre;
	
	/**
	 * Values for accion_regresar that choose which screen of Ventana the Regresar button shows.
	 */
	public static int ACCION_SELECCIONAR_DATOS = 1;
	public static int ACCION_ALGORITMO_GENÃ_TICO = 2;

	private int accion_regresar;
	/**
	 * One value per current input, taken from obtenerRelevancias after every training. It is
	 * displayed as a truncated percentage and compared with 0.01 by Depurar.
	 */
	private double[] relevancias;
	
	private String archivoDeDatos;
	private String hojaDatosDeEntrada;
	private String hojaDatosDeSalida;
	/**
	 * Holds 1-based sheet column numbers. It shrinks when marked inputs are removed before a
	 * rebuild.
	 */
	private int[] datosDeEntrada;
	private int[] datosDeSalida;
	/**
	 * Once true, a removal pass runs before each later rebuild. reiniciarRed resets the flags to
	 * all false, so a later pass with nothing marked just copies the array.
	 */
	private boolean cambiarDatosDeEntrada;
	/**
	 * One flag per current input. A true flag is drawn grey and is dropped at the next rebuild.
	 */
	private boolean[] nodosDeEntradaEliminados;
	private JButton botónDepurar;
	private boolean salidaLineal = false;
	private JLabel etiquetaErrorEntrenamiento;
	private JLabel etiquetaErrorEntrenamientoValor;
	
	/**
	 * Report mode state: the count of finished rounds, whether the train-test chain is running,
	 * one row of relevances and outputs per round, and the target file.
	 */
	private int contadorReporte;
	private boolean creandoReporte;
	private double[][] datosReporte;
	private String nombreArchivoReporte;
	
	public PanelRedNeuronal(Ventana padre){
		// Clicks reach mouseClicked from this panel and from the canvas alike. The click acts on
		// whatever neuron mouseMoved last highlighted.
		addMouseListener(this);
		// -1 in both fields means no neuron is highlighted.
		capaResaltada = -1;
		neuronaResaltada = -1;
		//inicializar componentes

		panelBotónRegresar = new JPanel(new FlowLayout());
		panelBotónRegresar.setBackground(color_blanco_transparentoso);
		panelBotónRegresar.setBounds(20,710, 960, 40);
		
		panelEntrenarProbar = new JPanel(new GridLayout(1, 3, 0, 0));
		panelEntrenarProbar.setBackground(color_blanco_transparentoso);
		panelEntrenarProbar.setBounds(20,20,960,170);
		
		panelEntrenar = new JPanel();
		BoxLayout layoutEntrenar = new BoxLayout(panelEntrenar, BoxLayout.Y_AXIS);
		panelEntrenar.setLayout(layoutEntrenar);
		panelEntrenar.setOpaque(false);
		
		panelAñosEntrenar = new JPanel(new FlowLayout());
		panelAñosEntrenar.setOpaque(false);
		
		panelProbar = new JPanel();
		panelProbar.setLayout(new BoxLayout(panelProbar, BoxLayout.Y_AXIS));
		panelProbar.setOpaque(false);
		
		panelAñosProbar = new JPanel(new FlowLayout());
		panelAñosProbar.setOpaque(false);
		panelAñosProbar.setMinimumSize(new Dimension(355,20));
		
		panelBotónEntrenar = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panelBotónEntrenar.setOpaque(false);
		
		panelBotónProbar = new JPanel(new FlowLayout());
		panelBotónProbar.setOpaque(false);
		
		FlowLayout flowConfig = new FlowLayout();
		flowConfig.setVgap(0);
		panelConfig = new JPanel(flowConfig);
		panelConfig.setOpaque(false);
		
		panelMostrarAño = new JPanel(new FlowLayout());
		panelMostrarAño.setOpaque(false);
		panelMostrarAño.setAlignmentX(Component.CENTER_ALIGNMENT);
		

		// The canvas gets motion, wheel and click listeners. Hover highlighting, year scrolling
		// and node removal all work against its coordinates.
		panelDiagramaRedNeuronal = new PanelDibujar(this);
		panelDiagramaRedNeuronal.setBackground(Color.BLACK);
		panelDiagramaRedNeuronal.setBounds(20,210,960,500);
		panelDiagramaRedNeuronal.addMouseMotionListener(this);
		panelDiagramaRedNeuronal.addMouseWheelListener(this);
		panelDiagramaRedNeuronal.addMouseListener(this);
		
		botónRegresar = new JButton("Regresar");
		botónRegresar.addActionListener(this);
		botónRegresar.setFont(fuente_normal);
		panelBotónRegresar.add(botónRegresar);
		
		botónGuardarXLSX = new JButton("Guardar en XLSX");
		botónGuardarXLSX.addActionListener(this);
		// Saving, pruning and reporting need a trained network, so they stay disabled until
		// entrenamientoTerminado enables them.
		botónGuardarXLSX.setEnabled(false);
		botónGuardarXLSX.setFont(fuente_normal);
		panelBotónRegresar.add(botónGuardarXLSX);
		
		botónDepurar = new JButton("Depurar");
		botónDepurar.addActionListener(this);
		botónDepurar.setEnabled(false);
		botónDepurar.setFont(fuente_normal);
		panelBotónRegresar.add(botónDepurar);
		
		botónReporte = new JButton("Crear Reporte");
		botónReporte.addActionListener(this);
		botónReporte.setEnabled(false);
		botónReporte.setFont(fuente_normal);
		panelBotónRegresar.add(botónReporte);

		etiquetaEntrenar = new JLabel("Entrenamiento");
		etiquetaEntrenar.setFont(fuente_encabezado);
		etiquetaEntrenar.setForeground(color_letras_activas);
		etiquetaEntrenar.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		etiquetaProbar = new JLabel("Prueba");
		etiquetaProbar.setFont(fuente_encabezado);
		etiquetaProbar.setAlignmentX(Component.CENTER_ALIGNMENT);
		etiquetaProbar.setForeground(color_letras_activas);
				
		botónEntrenar = new JButton("Entrenar");
		botónEntrenar.addActionListener(this);
		botónEntrenar.setAlignmentX(Component.CENTER_ALIGNMENT);
		botónEntrenar.setFont(fuente_normal);
		
		etiquetaErrorGlobalMínimo = getLabel("   E. Global Min.");
		
		campoErrorGlobalMínimo = new JTextField("0.001");
		campoErrorGlobalMínimo.setFont(fuente_campo_texto);
		
		etiquetaErrorGlobal = new JLabel("   Error Global:");
		etiquetaErrorGlobal.setFont(fuente_normal);
		etiquetaErrorGlobal.setForeground(color_letras_activas);
		etiquetaErrorGlobalResultado = new JLabel("");
		etiquetaErrorGlobalResultado.setFont(fuente_normal);
		etiquetaErrorGlobalResultado.setForeground(color_resaltado);
		
		botónProbar = new JButton("Probar");
		botónProbar.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Testing needs a trained network and is enabled in entrenamientoTerminado.
		botónProbar.setEnabled(false);
		botónProbar.addActionListener(this);
		botónProbar.setFont(fuente_normal);
		
		etiquetaMostrarAño = new JLabel("Mostrar Resultados Año:");
		etiquetaMostrarAño.setFont(fuente_normal);
		etiquetaMostrarAño.setForeground(color_letras_activas);
		
		// Temporary contents only: inicializarRed replaces the combo models with the data years,
		// and pruebaTerminada replaces the spinner model with the tested years.
		String[] placeholder1 = {"9999","9998"};
		String[] placeholder2 = {"9999","9998"};
		String[] placeholder3 = {"9999","9998"};
		String[] placeholder4 = {"9999","9998"};
		
		SpinnerListModel spinmodel = new SpinnerListModel(placeholder1); 
		spinnerMostrarAño = new JSpinner(spinmodel);
		spinnerMostrarAño.setEnabled(false);
	
		etiquetaAñosEntrenamientoInicio = new JLabel("Desde:");
		etiquetaAñosEntrenamientoInicio.setFont(fuente_normal);
		etiquetaAñosEntrenamientoInicio.setForeground(color_letras_activas);
		
		CBAñosEntrenamientoInicio = new JComboBox<String>(placeholder1);
		// Selecting a start year sends an ActionEvent that rebuilds the matching end-year list, so
		// the end list never holds years before the start.
		CBAñosEntrenamientoInicio.addActionListener(this);
		CBAñosEntrenamientoInicio.setFont(fuente_normal);
		
		etiquetaAñosEntrenamientoFin = new JLabel("Hasta:");
		etiquetaAñosEntrenamientoFin.setFont(fuente_normal);
		etiquetaAñosEntrenamientoFin.setForeground(color_letras_activas);
		
		CBAñosEntrenamientoFin = new JComboBox<String>(placeholder2);
		CBAñosEntrenamientoFin.addActionListener(this);
		CBAñosEntrenamientoFin.setFont(fuente_normal);
		
		etiquetaAñosPruebaInicio = new JLabel("Desde:");
		etiquetaAñosPruebaInicio.setFont(fuente_normal);
		etiquetaAñosPruebaInicio.setForeground(color_letras_activas);
		CBAñosPruebaInicio = new JComboBox<String>(placeholder3);
		// The test-range combos open only once a training has finished.
		CBAñosPruebaInicio.setEnabled(false);
		CBAñosPruebaInicio.addActionListener(this);
		CBAñosPruebaInicio.setFont(fuente_normal);
		
		etiquetaAñosPruebaFin = new JLabel("Hasta:");
		etiquetaAñosPruebaFin.setFont(fuente_normal);
		etiquetaAñosPruebaFin.setForeground(color_letras_activas);
		CBAñosPruebaFin = new JComboBox<String>(placeholder4);
		CBAñosPruebaFin.setEnabled(false);
		CBAñosPruebaFin.addActionListener(this);
		CBAñosPruebaFin.setFont(fuente_normal);
		
		etiquetaTasaEntrenamiento = new JLabel("T. Entr.:");
		etiquetaTasaEntrenamiento.setFont(fuente_normal);
		etiquetaTasaEntrenamiento.setForeground(color_letras_activas); 
		
		campoTasaEntrenamiento = new JTextField(6);
		campoTasaEntrenamiento.setText("0.02");
		campoTasaEntrenamiento.setFont(fuente_campo_texto);
		
		etiquetaInercia = new JLabel("Inercia");
		etiquetaInercia.setFont(fuente_normal);
		etiquetaInercia.setForeground(color_letras_activas); 
		
		campoInercia = new JTextField(6);
		campoInercia.setText("0.02");
		campoInercia.setFont(fuente_campo_texto);
		
		etiquetaCiclos = new JLabel("Ciclos");
		etiquetaCiclos.setFont(fuente_normal);
		etiquetaCiclos.setForeground(color_letras_activas); 
		
		campoCiclos = new JTextField(7);
		campoCiclos.setText("10000");
		campoCiclos.setFont(fuente_campo_texto);	
		
		
		//Barra de Progreso
		
		panelBarraProgreso = new JPanel();
		// Three rows: the heading, the bar, and the label pair showing the current training error.
		panelBarraProgreso.setLayout(new GridLayout(3,1));
		panelBarraProgreso.setBackground(Color.BLACK);
		panelBarraProgreso.setBounds(275,250,250,85);
		panelBarraProgreso.setBorder(new AkrimBorder(color_letras_activas,5));
		etiquetaBarraProgreso= new JLabel("Entrenando...");
		etiquetaBarraProgreso.setForeground(color_letras_activas);
		etiquetaBarraProgreso.setFont(fuente_encabezado);
		// The 0 to 100 range matches the porcentaje passed to notificarProgresoEntrenamiento.
		barraProgreso= new JProgressBar(0, 100);
		barraProgreso.setValue(0);
		barraProgreso.setStringPainted(true);
		barraProgreso.setPreferredSize(new Dimension(200, 20));
		
		etiquetaErrorEntrenamiento = getLabel("Error de Entrenamiento:", color_letras_activas);
		etiquetaErrorEntrenamientoValor = getLabel("", color_resaltado);
		JPanel panelErrorProgreso = new JPanel(new FlowLayout());
		panelErrorProgreso.add(etiquetaErrorEntrenamiento);
		panelErrorProgreso.add(etiquetaErrorEntrenamientoValor);
		panelErrorProgreso.setOpaque(false);
		
		panelBarraProgreso.add(etiquetaBarraProgreso);
		panelBarraProgreso.add(barraProgreso);
		panelBarraProgreso.add(panelErrorProgreso);
		
		// Hidden until a training starts. actionPerformed and pruebaTerminada show it just before
		// calling Entrenar, and entrenamientoTerminado hides it.
		panelBarraProgreso.setVisible(false);
		
		//añadir elementos
		panelConfig.add(etiquetaTasaEntrenamiento);
		panelConfig.add(campoTasaEntrenamiento);
		panelConfig.add(etiquetaInercia);
		panelConfig.add(campoInercia);
		panelConfig.add(etiquetaCiclos);
		panelConfig.add(campoCiclos);
		
		panelEntrenar.add(etiquetaEntrenar);
		panelProbar.add(etiquetaProbar);	
		panelAñosEntrenar.add(etiquetaAñosEntrenamientoInicio);
		panelAñosEntrenar.add(CBAñosEntrenamientoInicio);
		panelAñosEntrenar.add(etiquetaAñosEntrenamientoFin);
		panelAñosEntrenar.add(CBAñosEntrenamientoFin);
		panelEntrenar.add(panelAñosEntrenar);
		panelAñosProbar.add(etiquetaAñosPruebaInicio);
		panelAñosProbar.add(CBAñosPruebaInicio);
		panelAñosProbar.add(etiquetaAñosPruebaFin);
		panelAñosProbar.add(CBAñosPruebaFin);
		panelProbar.add(panelAñosProbar);
		panelEntrenar.add(panelConfig);
		panelMostrarAño.add(etiquetaMostrarAño);
		panelMostrarAño.add(spinnerMostrarAño);
		panelProbar.add(botónProbar);
		panelProbar.add(panelMostrarAño);
		panelBotónEntrenar.add(botónEntrenar);
		panelBotónEntrenar.add(etiquetaErrorGlobalMínimo);
		panelBotónEntrenar.add(campoErrorGlobalMínimo);
		panelBotónEntrenar.add(etiquetaErrorGlobal);
		panelBotónEntrenar.add(etiquetaErrorGlobalResultado);
		panelEntrenar.add(panelBotónEntrenar);
		panelEntrenarProbar.add(panelEntrenar);
		panelEntrenarProbar.add(panelProbar);
		

		
		this.padre = padre;
		// las constantes Integer indican la capa del panel
		add(panelBotónRegresar, Integer.valueOf(2));
		add(panelDiagramaRedNeuronal, Integer.valueOf(2));
		add(panelEntrenarProbar, Integer.valueOf(2));
		add(panelBarraProgreso, Integer.valueOf(3));

	}
	
	/**
	 * Entry point from data selection. datosDeEntrada and datosDeSalida hold 1-based column
	 * numbers, hence the -1 when looking up names. A linear output sets SALIDA_LINEAL on the
	 * network.
	 */
	public void inicializarRed(String archivoDeDatos, String hojaDatosDeEntrada, String hojaDatosDeSalida, int[] datosDeEntrada, int[] datosDeSalida, boolean salida_lineal){
		this.archivoDeDatos = archivoDeDatos;
		this.hojaDatosDeEntrada = hojaDatosDeEntrada;
		this.hojaDatosDeSalida = hojaDatosDeSalida;
		this.datosDeEntrada = datosDeEntrada;
		this.datosDeSalida = datosDeSalida;
		// Fresh all-false flags, one per chosen input, so no input starts out marked.
		nodosDeEntradaEliminados = new boolean[datosDeEntrada.length];
		
		// Resets the controls to the untrained state: training is allowed, while testing, the year
		// spinner and the test range wait for a finished training.
		botónEntrenar.setEnabled(true);
		botónProbar.setEnabled(false);
		spinnerMostrarAño.setEnabled(false);
		CBAñosPruebaInicio.setEnabled(false);
		CBAñosPruebaFin.setEnabled(false);
		
		
		// nombres de los datos de entrada y salida
		String[] nombresDatosEntrada;
		nombresDatosDeEntrada = new ArrayList<String>();
		nombresDatosDeSalida = new ArrayList<String>();
		// cargarNombresDatos returns the sheet's column names. For example, datosDeEntrada {2,5}
		// takes names[1] and names[4].
		nombresDatosEntrada = LectorDeExcel.cargarNombresDatos(archivoDeDatos, hojaDatosDeEntrada);
		for (int entrada: datosDeEntrada) {
			nombresDatosDeEntrada.add(nombresDatosEntrada[entrada-1]);
		}
		
		String[] nombresDatosSalida;
		nombresDatosSalida = LectorDeExcel.cargarNombresDatos(archivoDeDatos, hojaDatosDeSalida);
		for (int salida: datosDeSalida) {
			nombresDatosDeSalida.add(nombresDatosSalida[salida-1]);
		}
		
		
		redNeuronal = new RedNeuronal();
		// Registered before any loading or training, so every later callback reaches this panel.
		redNeuronal.addEscuchadorDeRedNeuronal(this);
		redNeuronal.CargarDesdeExcel(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida);
		redNeuronal.EstablecerDatosDeEntrada(datosDeEntrada);
		redNeuronal.EstablecerDatosDeSalida(datosDeSalida);
		salidaLineal = salida_lineal;
		if (salidaLineal) {
			redNeuronal.setTipoDeSalida(RedNeuronal.SALIDA_LINEAL);
		}
		// The data columns and output type must be set before EstablecerEstructuraInterna, whose
		// return value sizes the hidden layer. sacarCoordenadas needs that count, so it must come
		// after.
		númeroDeNeuronasIntermedias = redNeuronal.EstablecerEstructuraInterna();
		sacarCoordenadas(datosDeEntrada, datosDeSalida);
		
		
		
		// Each combo gets its own model because DefaultComboBoxModel stores the selected item. A
		// shared model would force all four combos to show the same selection.
		DefaultComboBoxModel<String> model1 = new DefaultComboBoxModel<String>(redNeuronal.getAñosDatos());
		DefaultComboBoxModel<String> model2 = new DefaultComboBoxModel<String>(redNeuronal.getAñosDatos());
		DefaultComboBoxModel<String> model3 = new DefaultComboBoxModel<String>(redNeuronal.getAñosDatos());
		DefaultComboBoxModel<String> model4 = new DefaultComboBoxModel<String>(redNeuronal.getAñosDatos());
		CBAñosEntrenamientoInicio.setModel(model1);
		CBAñosEntrenamientoFin.setModel(model2);
		CBAñosPruebaInicio.setModel(model3);
		CBAñosPruebaFin.setModel(model4);
		
		// A network set up from data selection returns to that screen. setAccionRegresar can point
		// Regresar elsewhere afterwards.
		accion_regresar = ACCION_SELECCIONAR_DATOS;
	}
	
	/**
	 * Rebuilds the network for the given columns and keeps the current network's output type.
	 * Unlike inicializarRed, it leaves the year combos and accion_regresar as they are, so the
	 * chosen ranges survive a retrain.
	 */
	private void reiniciarRed(String archivoDeDatos, String hojaDatosDeEntrada, String hojaDatosDeSalida, int[] datosDeEntrada, int[] datosDeSalida) {
		this.archivoDeDatos = archivoDeDatos;
		this.hojaDatosDeEntrada = hojaDatosDeEntrada;
		this.hojaDatosDeSalida = hojaDatosDeSalida;
		this.datosDeEntrada = datosDeEntrada;
		this.datosDeSalida = datosDeSalida;
		nodosDeEntradaEliminados = new boolean[datosDeEntrada.length];
		
		botónEntrenar.setEnabled(true);
		botónProbar.setEnabled(false);
		spinnerMostrarAño.setEnabled(false);
		CBAñosPruebaInicio.setEnabled(false);
		CBAñosPruebaFin.setEnabled(false);
		
		
		// nombres de los datos de entrada y salida
		String[] nombresDatosEntrada;
		nombresDatosDeEntrada = new ArrayList<String>();
		nombresDatosDeSalida = new ArrayList<String>();
		nombresDatosEntrada = LectorDeExcel.cargarNombresDatos(archivoDeDatos, hojaDatosDeEntrada);
		for (int entrada: datosDeEntrada) {
			nombresDatosDeEntrada.add(nombresDatosEntrada[entrada-1]);
		}
		
		String[] nombresDatosSalida;
		nombresDatosSalida = LectorDeExcel.cargarNombresDatos(archivoDeDatos, hojaDatosDeSalida);
		for (int salida: datosDeSalida) {
			nombresDatosDeSalida.add(nombresDatosSalida[salida-1]);
		}
		
		// Read before redNeuronal is replaced, since the new instance would otherwise start with
		// its default output type.
		int tipo_red = redNeuronal.getTipoDeSalida();
		redNeuronal = new RedNeuronal();
		redNeuronal.addEscuchadorDeRedNeuronal(this);
		redNeuronal.CargarDesdeExcel(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida);
		redNeuronal.EstablecerDatosDeEntrada(datosDeEntrada);
		redNeuronal.EstablecerDatosDeSalida(datosDeSalida);
		redNeuronal.setTipoDeSalida(tipo_red);
		númeroDeNeuronasIntermedias = redNeuronal.EstablecerEstructuraInterna();
		// Coordinates are recomputed because removing inputs changes the input count and can
		// change the hidden count too.
		sacarCoordenadas(datosDeEntrada, datosDeSalida);
	}
	
	/**
	 * Only marks the input. The network keeps it until the next training or report rebuilds the
	 * network from the unmarked columns.
	 */
	private void eliminarNodoDeEntrada(int nodo) {
		cambiarDatosDeEntrada = true;
		nodosDeEntradaEliminados[nodo] = true;
	}

	/**
	 * The removal prompt appears only for an input neuron after a test. Any other click just
	 * refreshes.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// responder clic sobre la gráfica... el único caso válido es cuando
		// hay un resultado para explorar
		if (capaResaltada == 1 && redNeuronal.getEstado() == RedNeuronal.ESTADO_PROBADO) {
			// preguntar si se elimina el nodo
			Object[] options = {"Sí", "No"};
			int respuesta =  JOptionPane.showOptionDialog(this,
					"Â¿Eliminar el nodo de entrada " + nombresDatosDeEntrada.get(neuronaResaltada) + "?",
					"Eliminar nodo"
					, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);
			if (respuesta == JOptionPane.YES_OPTION) {
				eliminarNodoDeEntrada(neuronaResaltada);
			}
		}
		refrescar(this);
	}

	/**
	 * Presses, releases, entering and exiting need no response; these methods exist only to
	 * satisfy MouseListener.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * After a test, scrolling down moves the spinner to the next tested year and scrolling up to
	 * the previous one. SpinnerListModel returns null past either end, so scrolling stops there.
	 * The repaint updates the info box for the new year.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.getSource() == panelDiagramaRedNeuronal && redNeuronal.getEstado() == RedNeuronal.ESTADO_PROBADO){
			if ((e.getWheelRotation()) > 0 && spinnerMostrarAño.getNextValue() != null){
				spinnerMostrarAño.setValue(spinnerMostrarAño.getNextValue());
			}else if ((e.getWheelRotation() < 0 && spinnerMostrarAño.getPreviousValue() != null)){
				spinnerMostrarAño.setValue(spinnerMostrarAño.getPreviousValue());
			}	
			repaint();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	/**
	 * Motion events come from the canvas, so the coordinates match the neuron coordinates computed
	 * for it.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// revisar si está sobre una neurona
		revisarPosiciónRatón(e.getX(),  e.getY());
		
	}
	
	/**
	 * Tests the input column first, then hidden, then output, and the first hit wins. capa is 1, 2
	 * or 3 for those columns; a position outside all circles clears the highlight.
	 */
	private void revisarPosiciónRatón(int x, int y){
		int capa = -1;
		int neurona = -1;
		//Revisar si está en una neurona de Entrada
		neurona = estáEn(coordenadas_neuronas_entrada, x, y);
		if (neurona == -1){
			//Revisar si está en una neurona Intermedia
			neurona = estáEn(coordenadas_neuronas_ocultas, x, y);
			if (neurona == -1){
				//revisar si está en una neurona Salida
				neurona = estáEn(coordenadas_neuronas_salida, x, y);
				if (neurona != -1){
					capa= 3;
				}
			}
			else{
				capa = 2;
			}
		}
		else{
			capa = 1;
		}
		if (capa != -1){
			resaltarNeurona(capa, neurona);
		}
		else{
			resaltarNeurona(-1, -1);
		}
	}
	
	/**
	 * Repaints only when the highlighted neuron changes, so moving within one circle does not
	 * trigger repeated paints.
	 */
	private void resaltarNeurona(int capa, int neurona){
		if (capa != capaResaltada || neurona != neuronaResaltada){
			capaResaltada = capa;
			neuronaResaltada = neurona;
			repaint();
		}
	}
	
	/**
	 * Checks x against row 0 only, since sacarCoordenadas gives every circle in a column the same
	 * x and width. It then returns the first row whose y range contains the point, or -1. The
	 * bounds are strict and square: with x=61 and width 71, the range is x 62 to 131, including
	 * the corners outside the circle.
	 */
	private static int estáEn(int[][] coordenadas, int x, int y){
		int j = -1;
		if (x > (coordenadas[0][0]) && x < (coordenadas[0][0] + coordenadas[0][2])){
			for (int i = 0; j == -1 && i < coordenadas.length; i++){
				if (y > coordenadas[i][1] && y < (coordenadas[i][1] + coordenadas[i][3])){
					j = i;
				}
			}
		}
		return j;
	}
	
	/**
	 * Scales a weight against the extreme of its own layer. A positive weight becomes green with
	 * peso/max*255; a negative one becomes red with peso/min*255, and since both are negative the
	 * ratio is positive. The rest goes to blue. With max 2, a weight of 1 gives 127.5, so
	 * Color(0,127,127). The strongest weight is pure green or red, and zero is pure blue.
	 */
	private Color colorSinapsis(double peso, int sinapsis){
		Color ret;
		double min = (sinapsis == 1) ?  min_peso_sinapsis_1 : min_peso_sinapsis_2;
		double max = (sinapsis == 1) ?  max_peso_sinapsis_1 : max_peso_sinapsis_2;
		if (peso > 0){
			peso = peso /max * 255;
			ret = new Color(0, (int) peso, (int)(255 - peso));
		}
		else if (peso < 0){
			peso = peso/min * 255;
			ret = new Color((int)peso,0, (int)(255 - peso));
		}
		else{
			ret = Color.BLUE;
		}
		return ret;
	}
	
	/**
	 * Removed inputs are grey. Otherwise the bias is multiplied by 255 with no normalising, so the
	 * colour runs from blue to green for positive biases and from blue to red for negative ones.
	 * For example, 0.5 gives Color(0,127,127) and -0.5 gives Color(127,0,127).
	 */
	private static Color colorNodo(double sesgo, boolean eliminada){
		if (eliminada) return Color.GRAY;
		Color ret;
		if (sesgo > 0){
			sesgo *= 255;
			ret = new Color(0, (int) sesgo, (int)(255 - sesgo));
		}
		else if (sesgo < 0){
			sesgo *= -255;
			ret = new Color((int)sesgo,0, (int)(255 - sesgo));
		}
		else{
			ret = Color.BLUE;
		}
		return ret;
	}
	
	//Método para obtener valor mínimo y máximo de las sinapsis
	private void sacarMinMaxSinapsis(){
		// Starting from 0 keeps max at or above 0 and min at or below 0. If every weight is
		// positive, min stays 0, but colorSinapsis divides by min only for negative weights, so
		// that zero is never a divisor there.
		max_peso_sinapsis_1 = 0;
		min_peso_sinapsis_1 = 0;
		max_peso_sinapsis_2 = 0;
		min_peso_sinapsis_2 = 0;
		for(int i = 0; i < pesos_sinapsis_1.length; i++){
			for (int j = 0; j < pesos_sinapsis_1[i].length; j++){
				if (pesos_sinapsis_1[i][j] > max_peso_sinapsis_1){
					max_peso_sinapsis_1 = pesos_sinapsis_1[i][j];
				}
				else if (pesos_sinapsis_1[i][j] < min_peso_sinapsis_1){
					min_peso_sinapsis_1 = pesos_sinapsis_1[i][j];
				}
			}
		}
		
		for(int i = 0; i < pesos_sinapsis_2.length; i++){
			for (int j = 0; j < pesos_sinapsis_2[i].length; j++){
				if (pesos_sinapsis_2[i][j] > max_peso_sinapsis_2){
					max_peso_sinapsis_2 = pesos_sinapsis_2[i][j];
				}
				else if (pesos_sinapsis_2[i][j] < min_peso_sinapsis_2){
					min_peso_sinapsis_2 = pesos_sinapsis_2[i][j];
				}
			}
		}
		
	}
	
	/**
	 * Decides whether a line touches the highlighted neuron. A highlighted input lights its
	 * outgoing layer-1 lines. A highlighted hidden neuron lights the layer-1 lines arriving at it
	 * (nodo2) and the layer-2 lines leaving it (nodo1). A highlighted output lights the layer-2
	 * lines arriving at it.
	 */
	boolean resaltarSinapsis(int capa, int nodo1, int nodo2){
		boolean ret = false;
		if (capaResaltada != -1 && neuronaResaltada != -1){
			if (capaResaltada == 1 && capa == 1){
				if (nodo1 == neuronaResaltada){
					ret = true;
				}
			}
			else if (capaResaltada == 2){
				if (capa == 1 && nodo2 == neuronaResaltada){
					ret = true;
				}
				else if (capa == 2 && nodo1 == neuronaResaltada){
					ret = true;
				}
			}
			else if (capaResaltada == 3 && capa == 2 && nodo2 == neuronaResaltada){
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * True only when both the index and the layer match, because the same index exists in every
	 * column.
	 */
	boolean resaltarNodo(int nodo, int capa){
		if (nodo == neuronaResaltada && capa == capaResaltada){
			return true;
		}
		return false;
	}
	
	/**
	 * Paints by network state: nothing before the structure exists, grey lines and white outlines
	 * while created or training, and weight and bias colours in any later state. The order is
	 * lines, then black filled circles that cover the line ends at the centres, then outlines. The
	 * info box is drawn last so it sits on top.
	 */
	@Override
	public void dibujar(Graphics gr){
		Graphics2D g = (Graphics2D) gr;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
		
		//no dibujar nada cuando no hay información
		if (redNeuronal == null || redNeuronal.getEstado() == RedNeuronal.ESTADO_NUEVO || redNeuronal.getEstado() == RedNeuronal.ESTADO_DATOS_CARGADOS){
			return;
		}
		//estados activos
		else if(redNeuronal.getEstado() == RedNeuronal.ESTADO_RED_CREADA || redNeuronal.getEstado() == RedNeuronal.ESTADO_ENTRENANDO){
			g.setColor(color_letras_desactivadas);
			//pintar sinapsis capa 1
			for(int i = 0; i < coordenadas_sinapsis_1.length; i++){
				for (int j = 0; j < coordenadas_sinapsis_1[i].length; j++){
					if (resaltarSinapsis(1, i, j)){
						pintaLíneaBrillante(g,coordenadas_sinapsis_1[i][j][0],coordenadas_sinapsis_1[i][j][1], coordenadas_sinapsis_1[i][j][2], coordenadas_sinapsis_1[i][j][3], 10,color_letras_desactivadas);
					}
					else{
						g.setColor(color_letras_desactivadas);
						g.drawLine(coordenadas_sinapsis_1[i][j][0],coordenadas_sinapsis_1[i][j][1], coordenadas_sinapsis_1[i][j][2], coordenadas_sinapsis_1[i][j][3]);					}
					}
				
			}
			//pintar sinapsis capa 2
			
			for(int i = 0; i < coordenadas_sinapsis_2.length; i++){
				for (int j = 0; j < coordenadas_sinapsis_2[i].length; j++){
					if (resaltarSinapsis(2, i, j)){
						pintaLíneaBrillante(g,coordenadas_sinapsis_2[i][j][0],coordenadas_sinapsis_2[i][j][1], coordenadas_sinapsis_2[i][j][2], coordenadas_sinapsis_2[i][j][3], 10,color_letras_desactivadas);
					}
					else{
						g.setColor(color_letras_desactivadas);
						g.drawLine(coordenadas_sinapsis_2[i][j][0],coordenadas_sinapsis_2[i][j][1], coordenadas_sinapsis_2[i][j][2], coordenadas_sinapsis_2[i][j][3]);					}
					}
				
			}
			//pintar neuronas
			g.setColor(Color.BLACK);
			for (int i = 0; i< coordenadas_neuronas_ocultas.length; i++){
				g.fillOval(coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1], coordenadas_neuronas_ocultas[i][2], coordenadas_neuronas_ocultas[i][3]);
			}
			for (int i = 0; i< coordenadas_neuronas_entrada.length; i++){
				g.fillOval(coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1], coordenadas_neuronas_entrada[i][2], coordenadas_neuronas_entrada[i][3]);
			}
			for (int i = 0; i< coordenadas_neuronas_salida.length; i++){
				g.fillOval(coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1], coordenadas_neuronas_salida[i][2], coordenadas_neuronas_salida[i][3]);
			}
			
			g.setColor(Color.WHITE);
			for (int i = 0; i< coordenadas_neuronas_ocultas.length; i++){
				if (resaltarNodo(i,2)){
					// The highlighted circle is drawn 5 pixels larger in each dimension with a
					// glow instead of a plain outline.
					pintaÃ_baloBrillante(g, coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1],coordenadas_neuronas_ocultas[i][2] + 5, coordenadas_neuronas_ocultas[i][3] + 5, 10, Color.WHITE);
				}
				else{
					g.drawOval(coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1], coordenadas_neuronas_ocultas[i][2], coordenadas_neuronas_ocultas[i][3]);
				}
			}
			for (int i = 0; i< coordenadas_neuronas_entrada.length; i++){
				if (resaltarNodo(i, 1)){
					pintaÃ_baloBrillante(g, coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1],coordenadas_neuronas_entrada[i][2] + 5, coordenadas_neuronas_entrada[i][3] + 5, 10, Color.WHITE);
				}
				else{
					g.drawOval(coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1], coordenadas_neuronas_entrada[i][2], coordenadas_neuronas_entrada[i][3]);
				}
			}
			
			for (int i = 0; i< coordenadas_neuronas_salida.length; i++){
				if (resaltarNodo(i,3)){
					pintaÃ_baloBrillante(g, coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1],coordenadas_neuronas_salida[i][2] + 5, coordenadas_neuronas_salida[i][3] + 5, 10, Color.WHITE);
				}
				else{
					g.drawOval(coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1], coordenadas_neuronas_salida[i][2], coordenadas_neuronas_salida[i][3]);
				}
			}
		}
		else{
			//estados terminados: colores según pesos y sesgos
			sacarMinMaxSinapsis();
			//pintar sinapsis capa 1
			for(int i = 0; i < coordenadas_sinapsis_1.length; i++){
				for (int j = 0; j < coordenadas_sinapsis_1[i].length; j++){
					if (resaltarSinapsis(1, i, j)){
						pintaLíneaBrillante(g,coordenadas_sinapsis_1[i][j][0],coordenadas_sinapsis_1[i][j][1], coordenadas_sinapsis_1[i][j][2], coordenadas_sinapsis_1[i][j][3], 10,colorSinapsis(pesos_sinapsis_1[i][j], 1));
					}
					else{
						g.setColor(colorSinapsis(pesos_sinapsis_1[i][j],1));
						g.drawLine(coordenadas_sinapsis_1[i][j][0],coordenadas_sinapsis_1[i][j][1], coordenadas_sinapsis_1[i][j][2], coordenadas_sinapsis_1[i][j][3]);
					}
				}
				
			}
			//pintar sinapsis capa 2
			
			for(int i = 0; i < coordenadas_sinapsis_2.length; i++){
				for (int j = 0; j < coordenadas_sinapsis_2[i].length; j++){
					if (resaltarSinapsis(2, i, j)){
						pintaLíneaBrillante(g,coordenadas_sinapsis_2[i][j][0],coordenadas_sinapsis_2[i][j][1], coordenadas_sinapsis_2[i][j][2], coordenadas_sinapsis_2[i][j][3], 10,colorSinapsis(pesos_sinapsis_2[i][j], 2));
					}
					else{
						g.setColor(colorSinapsis(pesos_sinapsis_2[i][j],2));
						g.drawLine(coordenadas_sinapsis_2[i][j][0],coordenadas_sinapsis_2[i][j][1], coordenadas_sinapsis_2[i][j][2], coordenadas_sinapsis_2[i][j][3]);
					}
				}
				
			}
			//pintar neuronas
			g.setColor(Color.BLACK);
			for (int i = 0; i< coordenadas_neuronas_ocultas.length; i++){
				g.fillOval(coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1], coordenadas_neuronas_ocultas[i][2], coordenadas_neuronas_ocultas[i][3]);
			}
			for (int i = 0; i< coordenadas_neuronas_entrada.length; i++){
				g.fillOval(coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1], coordenadas_neuronas_entrada[i][2], coordenadas_neuronas_entrada[i][3]);
			}
			for (int i = 0; i< coordenadas_neuronas_salida.length; i++){
				g.fillOval(coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1], coordenadas_neuronas_salida[i][2], coordenadas_neuronas_salida[i][3]);
			}
			
			for (int i = 0; i< coordenadas_neuronas_ocultas.length; i++){
				if (resaltarNodo(i,2)){
					pintaÃ_baloBrillante(g, coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1],coordenadas_neuronas_ocultas[i][2] + 5, coordenadas_neuronas_ocultas[i][3] + 5, 10, colorNodo(sesgos_neuronas_ocultas[i], false));
				}
				else{
					g.setColor(colorNodo(sesgos_neuronas_ocultas[i],false));
					g.drawOval(coordenadas_neuronas_ocultas[i][0], coordenadas_neuronas_ocultas[i][1], coordenadas_neuronas_ocultas[i][2], coordenadas_neuronas_ocultas[i][3]);
				}
			}
			for (int i = 0; i< coordenadas_neuronas_entrada.length; i++){
				if (resaltarNodo(i, 1)){
					// Marked inputs stay visible but turn grey, both when highlighted and when
					// not.
					pintaÃ_baloBrillante(g, coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1],coordenadas_neuronas_entrada[i][2] + 5, coordenadas_neuronas_entrada[i][3] + 5, 10, colorNodo(sesgos_neuronas_entrada[i], nodosDeEntradaEliminados[i]));
				}
				else{
					g.setColor(colorNodo(sesgos_neuronas_entrada[i], nodosDeEntradaEliminados[i]));
					g.drawOval(coordenadas_neuronas_entrada[i][0], coordenadas_neuronas_entrada[i][1], coordenadas_neuronas_entrada[i][2], coordenadas_neuronas_entrada[i][3]);
				}
			}
			
			for (int i = 0; i< coordenadas_neuronas_salida.length; i++){
				if (resaltarNodo(i,3)){
					pintaÃ_baloBrillante(g, coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1],coordenadas_neuronas_salida[i][2] + 5, coordenadas_neuronas_salida[i][3] + 5, 10, colorNodo(sesgos_neuronas_salida[i], false));												}
				else{
					g.setColor(colorNodo(sesgos_neuronas_salida[i], false));
					g.drawOval(coordenadas_neuronas_salida[i][0], coordenadas_neuronas_salida[i][1], coordenadas_neuronas_salida[i][2], coordenadas_neuronas_salida[i][3]);
				}
			}
		}
		

		// Chooses the info box by layer and state. An input shows its name, plus its relevance
		// once trained, plus its value for the spinner year once tested. An output shows its
		// tested values. A hidden neuron has no box.
		if (capaResaltada != -1 && neuronaResaltada != -1){
			switch(capaResaltada){
			case 1:
				g.setColor(color_resaltado);
				if (redNeuronal.getEstado() == RedNeuronal.ESTADO_PROBADO){
					// The spinner's values are the same strings as in añosPrueba, so indexOf gives
					// the year row in the test arrays.
					dibujaCuadroInformación(nombresDatosDeEntrada.get(neuronaResaltada), datos_entrada_prueba[añosPrueba.indexOf(spinnerMostrarAño.getValue())][neuronaResaltada], relevancias[neuronaResaltada], g);
					
				}
				else if (redNeuronal.getEstado() == RedNeuronal.ESTADO_ENTRENADA){
					dibujaCuadroInformación(nombresDatosDeEntrada.get(neuronaResaltada), relevancias[neuronaResaltada], g);
				}
				else{
					dibujaCuadroInformación(nombresDatosDeEntrada.get(neuronaResaltada), g);
				}
				break;
			case 3:
				g.setColor(color_resaltado);
				if (redNeuronal.getEstado() == RedNeuronal.ESTADO_PROBADO){
					dibujaCuadroInformación(nombresDatosDeSalida.get(neuronaResaltada), resultados_prueba[añosPrueba.indexOf(spinnerMostrarAño.getValue())][neuronaResaltada], g);
				}
				else{
					dibujaCuadroInformación(nombresDatosDeSalida.get(neuronaResaltada), g);
				}
		}
		
		
		}
	}
	
	/**
	 * Name-only box. Names over 38 characters are wrapped at 37 columns by inserting a separator
	 * string and splitting on it. The box is 290 wide, 300 pixels from the canvas's right edge,
	 * and 14*(lines+1)+4 high, so a one-line name gives a 32-pixel box.
	 */
	private void dibujaCuadroInformación(String nombre_dato, Graphics g){
		g.setFont(fuente_normal);
		String[] nombre_desp = {nombre_dato};
		if (nombre_dato.length() > 38){
			nombre_desp = WordUtils.wrap(nombre_dato, 37, "Ã§Ã§", true).split("Ã§Ã§");
		}
		
		pintaRecuadroBrillante((Graphics2D)g,panelDiagramaRedNeuronal.getBounds().width - 300,10, 290 , 14*(nombre_desp.length + 1 )+4, 5,color_resaltado);
		for (int i = 0; i < nombre_desp.length ; i++){
			g.drawString(nombre_desp[i], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + i * 14);
		}
	}
	
	/**
	 * Adds value and relevance lines below the name, so the box is two lines taller. Relevance is
	 * truncated to a whole percent: 0.256 shows as 25%.
	 */
	private void dibujaCuadroInformación(String nombre_dato, double info_dato, double relevancia, Graphics g){
		g.setFont(fuente_normal);
		String[] nombre_desp = {nombre_dato};
		if (nombre_dato.length() > 38){
			nombre_desp = WordUtils.wrap(nombre_dato, 37, "Ã§Ã§", true).split("Ã§Ã§");
		}
		pintaRecuadroBrillante((Graphics2D)g,panelDiagramaRedNeuronal.getBounds().width - 300,10, 290 , 14*(nombre_desp.length + 3) +4, 5,color_resaltado);
		for (int i = 0; i < nombre_desp.length ; i++){
			g.drawString(nombre_desp[i], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + i * 14);
		}
		
		g.drawString("Valor:"+  info_dato, panelDiagramaRedNeuronal.getBounds().width - 292, 29 + (nombre_desp.length) * 15 );
		g.drawString("Relevancia:"+ (int) (relevancia * 100) + "%", panelDiagramaRedNeuronal.getBounds().width - 292, 29 + (nombre_desp.length + 1) * 15 );
	}
	
	/**
	 * Used after training and before testing, when only the relevance is known. The box has room
	 * for the name plus one line.
	 */
	private void dibujaCuadroInformación(String nombre_dato, double relevancia,  Graphics g){
		g.setFont(fuente_normal);
		String[] nombre_desp = {nombre_dato};
		if (nombre_dato.length() > 38){
			nombre_desp = WordUtils.wrap(nombre_dato, 37, "Ã§Ã§", true).split("Ã§Ã§");
		}
		pintaRecuadroBrillante((Graphics2D)g,panelDiagramaRedNeuronal.getBounds().width - 300,10, 290 , 14*(nombre_desp.length + 2) +4, 5,color_resaltado);
		for (int i = 0; i < nombre_desp.length ; i++){
			g.drawString(nombre_desp[i], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + i * 14);
		}
		g.drawString("Relevancia:"+ (int) (relevancia * 100) + "%", panelDiagramaRedNeuronal.getBounds().width - 292, 29 + (nombre_desp.length) * 15 );
	}
	
	/**
	 * info_dato holds obtained, expected and divergence, in that order. An expected value equal to
	 * Double.MIN_VALUE skips the expected and divergence lines and leaves only the obtained value.
	 * Divergence is truncated to a whole percent.
	 */
	private void dibujaCuadroInformación(String nombre_dato, double[] info_dato, Graphics g){
		g.setColor(color_resaltado);
		g.setFont(fuente_normal);
		String[] nombre_desp = {nombre_dato};
		if (nombre_dato.length() > 38){
			nombre_desp = WordUtils.wrap(nombre_dato, 37, "Ã§Ã§", true).split("Ã§Ã§");
		}
		pintaRecuadroBrillante((Graphics2D)g,panelDiagramaRedNeuronal.getBounds().width - 300,10, 290 , 14*(nombre_desp.length + 4 ) + 4, 5,color_resaltado);
		for (int i = 0; i < nombre_desp.length ; i++){
			g.drawString(nombre_desp[i], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + i * 15);
		}
		if (info_dato[1] != Double.MIN_VALUE) {
			g.drawString("Valor Esperado:"+ info_dato[1], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + nombre_desp.length * 15 );
		}
		g.drawString("Valor Obtenido:"+  info_dato[0], panelDiagramaRedNeuronal.getBounds().width - 292, 29 + (nombre_desp.length + 1 )* 15);
		if (info_dato[1] != Double.MIN_VALUE) {
			g.drawString("Divergencia:"+  (int) (info_dato[2]*100) + "%", panelDiagramaRedNeuronal.getBounds().width - 292, 29 + (nombre_desp.length + 2) * 15);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e){
		if (e.getSource() == botónRegresar){
			// Chooses the screen from accion_regresar; any other value does nothing.
			if (accion_regresar == ACCION_SELECCIONAR_DATOS) {
				padre.mostrarPanelCargarDatos();
			} else if (accion_regresar == ACCION_ALGORITMO_GENÃ_TICO) {
				padre.mostrarAlgoritmoGenético();
			}
		}
		else if (e.getSource() == botónGuardarXLSX){
			// The chooser opens in the working directory and offers only an xlsx filter, with the
			// all-files option turned off.
			String currentDirectoryPath  = Paths.get("").toAbsolutePath().toString();
			JFileChooser fileChooser = new JFileChooser(currentDirectoryPath);
			int result;
			
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo XLSX", "xlsx");
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);            
			fileChooser.setFileHidingEnabled(true);
			
			boolean archivocorrecto = false;
			result = JFileChooser.APPROVE_OPTION;
			// Reopens the dialog until the chooser's filter accepts the chosen file or the user
			// cancels. For example, a name without the xlsx extension is rejected and asked for
			// again.
			while ((!archivocorrecto) && (result == JFileChooser.APPROVE_OPTION)) {
				result = fileChooser.showSaveDialog(this);
				archivocorrecto = fileChooser.accept(fileChooser.getSelectedFile());
			}
			refrescar();
			if (result == JFileChooser.APPROVE_OPTION) {
				// The network writes its own workbook to the chosen path.
				redNeuronal.crearExcel(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
		else if (e.getSource() == CBAñosEntrenamientoInicio){
			// Rebuilds the end list from the chosen start index onwards. With five years and start
			// index 2, the end list holds entries 2 to 4, so its index 0 is the start year itself.
			int añoInicio = CBAñosEntrenamientoInicio.getSelectedIndex();
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel<String>  model1 = (DefaultComboBoxModel<String>) CBAñosEntrenamientoInicio.getModel();
			DefaultComboBoxModel<String>  model2 = new DefaultComboBoxModel<String>();
			for (int i = añoInicio; i < model1.getSize(); i ++){
				model2.addElement(model1.getElementAt(i));
			}
			
			CBAñosEntrenamientoFin.setModel(model2);
			
			refrescar(panelEntrenar);
		}
		else if (e.getSource() == CBAñosPruebaInicio){
			int añoInicio = CBAñosPruebaInicio.getSelectedIndex();
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel<String>  model1 = (DefaultComboBoxModel<String>) CBAñosPruebaInicio.getModel();
			DefaultComboBoxModel<String>  model2 = new DefaultComboBoxModel<String>();
			for (int i = añoInicio; i < model1.getSize(); i ++){
				model2.addElement(model1.getElementAt(i));
			}
			
			CBAñosPruebaFin.setModel(model2);
			
			refrescar();
		}else if (e.getSource() == this.botónEntrenar){
			
			// Rows passed to Entrenar are 1-based. After a start selection, the end list begins at
			// the start year, so end index + 1 is the number of years in the range: start index 2
			// and end index 1 give row 3 and 2 rows.
			int primer_fila_de_entrenamiento = CBAñosEntrenamientoInicio.getSelectedIndex() + 1;
			int filas_de_entrenamiento = CBAñosEntrenamientoFin.getSelectedIndex()+1;
			
			// Text that is not a number makes these parses throw NumberFormatException before
			// anything is rebuilt or trained.
			double inercia = Double.parseDouble(campoInercia.getText());
			double tasa_de_aprendizaje  = Double.parseDouble(campoTasaEntrenamiento.getText());
			int ciclos = Integer.parseInt(campoCiclos.getText());
			double error_global_minimo = Double.parseDouble(campoErrorGlobalMínimo.getText());
			// Unless the network is in ESTADO_RED_CREADA, a new RedNeuronal is built before
			// training, and pending input removals are applied first. In ESTADO_RED_CREADA the
			// current network is reused as it is.
			if (redNeuronal.getEstado() != RedNeuronal.ESTADO_RED_CREADA) {
				if (cambiarDatosDeEntrada) {
					// procedimiento para depurar datos de entrada
					int datoseliminados = 0;
					for (int i = 0; i < datosDeEntrada.length; i++) {
						if (nodosDeEntradaEliminados[i]) {
							datoseliminados++;
						}
					}
					
					int[] nuevosDatosEntrada = new int[datosDeEntrada.length - datoseliminados];
					int j = 0;
					for (int i = 0; i < datosDeEntrada.length; i++) {
						if (!nodosDeEntradaEliminados[i]) {
							nuevosDatosEntrada[j++] = datosDeEntrada[i];
						}
					}
					datosDeEntrada = nuevosDatosEntrada;
				}
				reiniciarRed(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida,
				datosDeEntrada, datosDeSalida);
			}
			// The overlay is shown before Entrenar so that progress callbacks, which update only a
			// visible bar, take effect.
			panelBarraProgreso.setVisible(true);
			redNeuronal.Entrenar(primer_fila_de_entrenamiento, filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos, error_global_minimo);
		}else if (e.getSource() == this.botónProbar){
			// Probar takes the row count first and the 1-based first row second, the reverse of
			// Entrenar.
			int primer_fila_de_prueba = CBAñosPruebaInicio.getSelectedIndex() + 1;
			int filas_de_prueba = CBAñosPruebaFin.getSelectedIndex()+1;
			redNeuronal.Probar(filas_de_prueba, primer_fila_de_prueba);
		} else if (e.getSource() == botónDepurar) {
			// Depurar marks every input under the relevance threshold.
			boolean depurar = false;
			for (int i = 0; i < relevancias.length; i++) {
				// Relevance is shown as relevancia*100 %, so 0.01 marks every input below 1% for
				// removal. A retrain starts only when at least one input falls under the threshold
				// here; inputs marked by clicking stay marked for the next training either way.
				if (relevancias[i] < 0.01) {
					nodosDeEntradaEliminados[i] = true;
					cambiarDatosDeEntrada = true;
					depurar = true;
				}
			}
			
			if (depurar) {
				// volver a entrenar
				int primer_fila_de_entrenamiento = CBAñosEntrenamientoInicio.getSelectedIndex() + 1;
				int filas_de_entrenamiento = CBAñosEntrenamientoFin.getSelectedIndex()+1;
				
				double inercia = Double.parseDouble(campoInercia.getText());
				double tasa_de_aprendizaje  = Double.parseDouble(campoTasaEntrenamiento.getText());
				int ciclos = Integer.parseInt(campoCiclos.getText());
				double error_global_minimo = Double.parseDouble(campoErrorGlobalMínimo.getText());
				int datoseliminados = 0;
				for (int i = 0; i < datosDeEntrada.length; i++) {
					if (nodosDeEntradaEliminados[i]) {
						datoseliminados++;
					}
				}
				
				// The same compaction as for training, except that Depurar always rebuilds the
				// network before retraining, whatever its state.
				int[] nuevosDatosEntrada = new int[datosDeEntrada.length - datoseliminados];
				int j = 0;
				for (int i = 0; i < datosDeEntrada.length; i++) {
					if (!nodosDeEntradaEliminados[i]) {
						nuevosDatosEntrada[j++] = datosDeEntrada[i];
					}
				}
				datosDeEntrada = nuevosDatosEntrada;
				reiniciarRed(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida,
						datosDeEntrada, datosDeSalida);
						panelBarraProgreso.setVisible(true);
				redNeuronal.Entrenar(primer_fila_de_entrenamiento, filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos, error_global_minimo);
			}
			
		}  else if (e.getSource() == botónReporte) {
			// The same xlsx save dialog as the save button. Cancelling it starts no report.
			String currentDirectoryPath  = Paths.get("").toAbsolutePath().toString();
			JFileChooser fileChooser = new JFileChooser(currentDirectoryPath);
			int result;
			
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo XLSX", "xlsx");
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);            
			fileChooser.setFileHidingEnabled(true);
			
			boolean archivocorrecto = false;
			result = JFileChooser.APPROVE_OPTION;
			while ((!archivocorrecto) && (result == JFileChooser.APPROVE_OPTION)) {
				result = fileChooser.showSaveDialog(this);
				archivocorrecto = fileChooser.accept(fileChooser.getSelectedFile());
			}
			refrescar();
			if (result == JFileChooser.APPROVE_OPTION) {
				nombreArchivoReporte = fileChooser.getSelectedFile().getAbsolutePath();
				
				// Crear un reporte
				contadorReporte = 0;
				creandoReporte = true;
				// One row per round. The columns are the relevances of the current inputs followed
				// by one obtained value per output.
				datosReporte = new double[NUM_PRUEBAS_REPORTE][datosDeEntrada.length+datosDeSalida.length];
				
				// volver a entrenar
				int primer_fila_de_entrenamiento = CBAñosEntrenamientoInicio.getSelectedIndex() + 1;
				int filas_de_entrenamiento = CBAñosEntrenamientoFin.getSelectedIndex()+1;
				
				double inercia = Double.parseDouble(campoInercia.getText());
				double tasa_de_aprendizaje  = Double.parseDouble(campoTasaEntrenamiento.getText());
				int ciclos = Integer.parseInt(campoCiclos.getText());
				double error_global_minimo = Double.parseDouble(campoErrorGlobalMínimo.getText());
				if (redNeuronal.getEstado() != RedNeuronal.ESTADO_RED_CREADA) {
					if (cambiarDatosDeEntrada) {
						// procedimiento para depurar datos de entrada
						int datoseliminados = 0;
						for (int i = 0; i < datosDeEntrada.length; i++) {
							if (nodosDeEntradaEliminados[i]) {
								datoseliminados++;
							}
						}
						
						int[] nuevosDatosEntrada = new int[datosDeEntrada.length - datoseliminados];
						int j = 0;
						for (int i = 0; i < datosDeEntrada.length; i++) {
							if (!nodosDeEntradaEliminados[i]) {
								nuevosDatosEntrada[j++] = datosDeEntrada[i];
							}
						}
						datosDeEntrada = nuevosDatosEntrada;
					}
					reiniciarRed(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida,
					datosDeEntrada, datosDeSalida);
				}
				panelBarraProgreso.setVisible(true);
				redNeuronal.Entrenar(primer_fila_de_entrenamiento, filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos, error_global_minimo);
				
				
				
			}
			
		}
 	}
	
	/**
	 * Lays out three columns of circles on the canvas and the lines between them, writing every
	 * coordinate array that dibujar and estáEn read. Each column gets a circle diameter and a
	 * vertical spacing from its neuron count. The input diameter caps the other two columns.
	 */
	private void sacarCoordenadas(int[] datosDeEntrada, int[] datosDeSalida){
		/*
		 * NOTA: longitud de las variables representa el tamaño de las matrices
		 * en estos casos por la notación, el eje X es la cantidad de
		 * columnas y Y es la cantidad de reglones de la matriz
		 */
		int diametro_minimo = 10;
		int numero_neuronas_entrada = datosDeEntrada.length;
		int altura_lienzo = panelDiagramaRedNeuronal.getBounds().height;
		int base_lienzo = panelDiagramaRedNeuronal.getBounds().width;
		// On a 960-pixel-wide canvas this gives 186, the largest allowed diameter.
		int diametro_maximo = base_lienzo/5 - 6;  // un margen para dibujar la neurona al pintar
		int diametro_neuronas_entrada = diametro_maximo;
		int espaciado_neuronas_entrada = 2; /* Espacio entre las neuronas */
		// If circles this large fit with their gaps, the spacing is spread evenly. With 2 inputs,
		// 188*2+2=378 is under 500, so the spacing is (500-372)/3=42 and the circles sit at y 42
		// and 270.
		if ((diametro_neuronas_entrada + espaciado_neuronas_entrada)
				* numero_neuronas_entrada + espaciado_neuronas_entrada < altura_lienzo) {
			//centrar neuronas, agrandarlas o espaciar para que cubra el área vertical
			espaciado_neuronas_entrada = (altura_lienzo 
					- (diametro_neuronas_entrada * numero_neuronas_entrada)) 
					/ (numero_neuronas_entrada + 1);
		} else if (altura_lienzo / (2 * numero_neuronas_entrada + 1) > diametro_minimo) { // las neuronas pueden ser menores en altura
			diametro_neuronas_entrada = altura_lienzo / (2 * numero_neuronas_entrada + 1);
			espaciado_neuronas_entrada = altura_lienzo / (2 * numero_neuronas_entrada + 1);			
		} else { // usar tamaño minimo
			diametro_neuronas_entrada = diametro_minimo;
			espaciado_neuronas_entrada = (altura_lienzo 
					- numero_neuronas_entrada * diametro_minimo)
					/ numero_neuronas_entrada;
		}
		// The hidden and output columns start from the input diameter, so their circles are never
		// larger than the input ones.
		diametro_maximo = diametro_neuronas_entrada;
		// Column centres sit at 1/10, 5/10 and 9/10 of the width: 96, 480 and 864 on a 960 canvas.
		// Half the diameter is subtracted to get the left edge, so 71-pixel inputs start at x 61.
		int n_e_x = base_lienzo/10 - diametro_neuronas_entrada/2;
		coordenadas_neuronas_entrada = new int[datosDeEntrada.length][4];
		for (int i = 0;  i < datosDeEntrada.length; i++) {
			coordenadas_neuronas_entrada[i][0] = n_e_x;
			// Each circle is one gap below the previous circle's bottom edge, with one leading gap
			// above the first.
			coordenadas_neuronas_entrada[i][1] =  (i + 1)  * espaciado_neuronas_entrada + i * diametro_neuronas_entrada;
			coordenadas_neuronas_entrada[i][2] = diametro_neuronas_entrada;
			coordenadas_neuronas_entrada[i][3] = diametro_neuronas_entrada;
		}
		
		//neuronas ocultas
		// reutilizar variables relativas a las neuronas de entrada
		int diametro_neuronas_ocultas = diametro_maximo;
		int espaciado_neuronas_ocultas = 2; /* Espacio entre las neuronas */
		if ((diametro_neuronas_ocultas + espaciado_neuronas_ocultas) * númeroDeNeuronasIntermedias + espaciado_neuronas_ocultas< altura_lienzo) {
			espaciado_neuronas_ocultas = (altura_lienzo 
					- (diametro_neuronas_ocultas * númeroDeNeuronasIntermedias)) 
					/ (númeroDeNeuronasIntermedias + 1);
		} else if (altura_lienzo / (2 * númeroDeNeuronasIntermedias + 1) > diametro_minimo) { // las neuronas pueden ser menores en altura
			diametro_neuronas_ocultas = altura_lienzo / (2 * númeroDeNeuronasIntermedias + 1);
			espaciado_neuronas_ocultas = altura_lienzo / (2 *númeroDeNeuronasIntermedias + 1);			
		} else { // usar tamaño minimo
			diametro_neuronas_ocultas = diametro_minimo;
			espaciado_neuronas_ocultas = (altura_lienzo 
					- númeroDeNeuronasIntermedias * diametro_minimo)
					/ númeroDeNeuronasIntermedias;
		}
		int n_o_x = 5*base_lienzo/10 - diametro_neuronas_ocultas/2;
		coordenadas_neuronas_ocultas = new int[númeroDeNeuronasIntermedias][4];
		for (int i = 0; i < númeroDeNeuronasIntermedias; i++){
			coordenadas_neuronas_ocultas[i][0]= n_o_x;
			coordenadas_neuronas_ocultas[i][1] = (i + 1) * espaciado_neuronas_ocultas + i* diametro_neuronas_ocultas;
			coordenadas_neuronas_ocultas[i][2] = diametro_neuronas_ocultas;
			coordenadas_neuronas_ocultas[i][3] = diametro_neuronas_ocultas;
		}
		
		//Neuronas salida
		// reutilizar variables relativas a las neuronas de entrada
		int numero_neuronas_salida = datosDeSalida.length;
		int diametro_neuronas_salida = diametro_maximo;
		int espaciado_neuronas_salida = 2; /* Espacio entre las neuronas */
		if ((diametro_neuronas_salida + espaciado_neuronas_salida) * numero_neuronas_salida + espaciado_neuronas_salida < altura_lienzo) {
			espaciado_neuronas_salida = (altura_lienzo 
					- (diametro_neuronas_salida * numero_neuronas_salida)) 
					/ (numero_neuronas_salida + 1);
		} else if (altura_lienzo / (2 * numero_neuronas_salida + 1) > diametro_minimo) { // las neuronas pueden ser menores en altura
			diametro_neuronas_salida = altura_lienzo / (2 * numero_neuronas_salida + 1);
			espaciado_neuronas_salida = altura_lienzo / (2 *numero_neuronas_salida + 1);			
		} else { // usar tamaño minimo
			diametro_neuronas_salida = diametro_minimo;
			espaciado_neuronas_salida = (altura_lienzo 
					- numero_neuronas_salida * diametro_minimo)
					/ numero_neuronas_salida;
		}
		int n_s_x = 9*base_lienzo/10 - diametro_neuronas_salida/2;
		coordenadas_neuronas_salida = new int[numero_neuronas_salida][4];
		for (int i = 0; i < numero_neuronas_salida; i++){
			coordenadas_neuronas_salida[i][0]= n_s_x;
			coordenadas_neuronas_salida[i][1] = (i + 1) * espaciado_neuronas_salida + i * diametro_neuronas_salida;
			coordenadas_neuronas_salida[i][2] = diametro_neuronas_salida;
			coordenadas_neuronas_salida[i][3] = diametro_neuronas_salida;
		}
		
		//sinapsis 1
		coordenadas_sinapsis_1 = new int[numero_neuronas_entrada][númeroDeNeuronasIntermedias][4];
		for (int i = 0; i < numero_neuronas_entrada; i++){
			for (int j = 0; j < númeroDeNeuronasIntermedias; j++){
				coordenadas_sinapsis_1[i][j][0] = coordenadas_neuronas_entrada[i][0] + diametro_neuronas_entrada/2;
				coordenadas_sinapsis_1[i][j][1] = coordenadas_neuronas_entrada[i][1] + diametro_neuronas_entrada/2;
				coordenadas_sinapsis_1[i][j][2] = coordenadas_neuronas_ocultas[j][0] + diametro_neuronas_ocultas/2;
				coordenadas_sinapsis_1[i][j][3] = coordenadas_neuronas_ocultas[j][1] + diametro_neuronas_ocultas/2;
			}
		}
		//sinapsis 2
		coordenadas_sinapsis_2 = new int[númeroDeNeuronasIntermedias][numero_neuronas_salida][4];
		for(int i = 0; i < númeroDeNeuronasIntermedias; i++){
			for (int j = 0 ; j < numero_neuronas_salida; j++){
				coordenadas_sinapsis_2[i][j][0] = coordenadas_neuronas_ocultas[i][0] + diametro_neuronas_ocultas/2;
				coordenadas_sinapsis_2[i][j][1] = coordenadas_neuronas_ocultas[i][1] + diametro_neuronas_ocultas/2;
				coordenadas_sinapsis_2[i][j][2] = coordenadas_neuronas_salida[j][0] + diametro_neuronas_salida/2;
				coordenadas_sinapsis_2[i][j][3] = coordenadas_neuronas_salida[j][1] + diametro_neuronas_salida/2;
			}
		}

	}

	/**
	 * Runs when a training finishes. It copies layer-1 and layer-2 weights and the biases of all
	 * three layers before anything can repaint with them, then hides the overlay and enables the
	 * controls that need a trained network.
	 */
	@Override
	public void entrenamientoTerminado(RedNeuronal red) {
		
		pesos_sinapsis_1 = redNeuronal.getPesosSinapsisIntermedia(1);
		pesos_sinapsis_2 = redNeuronal.getPesosSinapsisIntermedia(2);
		sesgos_neuronas_entrada = redNeuronal.getSesgosNeuronas(0);
		sesgos_neuronas_ocultas = redNeuronal.getSesgosNeuronas(1);
		sesgos_neuronas_salida = redNeuronal.getSesgosNeuronas(2);

		panelBarraProgreso.setVisible(false);
		CBAñosPruebaInicio.setEnabled(true);
		CBAñosPruebaFin.setEnabled(true);
		botónProbar.setEnabled(true);
		botónDepurar.setEnabled(true);
		botónReporte.setEnabled(true);
		// Shows up to four decimals: 0.012345 shows as 0.0123.
		etiquetaErrorGlobalResultado.setText(new DecimalFormat("#.####").format(red.getGlobalError()));
		botónGuardarXLSX.setEnabled(true);
		
		relevancias = redNeuronal.obtenerRelevancias();
		// In report mode, a finished training goes straight to a test over the chosen test range
		// instead of repainting.
		if (creandoReporte && contadorReporte < NUM_PRUEBAS_REPORTE) {
			int primer_fila_de_prueba = CBAñosPruebaInicio.getSelectedIndex() + 1;
			int filas_de_prueba = CBAñosPruebaFin.getSelectedIndex()+1;
			redNeuronal.Probar(filas_de_prueba, primer_fila_de_prueba);
		} else {
			repaint();
		}
	}

	@Override
	public void pruebaTerminada(RedNeuronal red) {
		// The spinner's years are the end-list entries from its first entry up to the selected
		// one. When a test start was picked, this is exactly the tested range.
		int añoFin = CBAñosPruebaFin.getSelectedIndex();
		
		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<String>  model1 = (DefaultComboBoxModel<String>) CBAñosPruebaFin.getModel();
			
		añosPrueba = new ArrayList<String>();
		for (int i = 0; i <= añoFin; i ++){
			añosPrueba.add(model1.getElementAt(i));
		}
		
		// A new model replaces the spinner's list, and its values are the same strings held in
		// añosPrueba.
		spinnerMostrarAño.setModel(new SpinnerListModel(añosPrueba.toArray(new String[0])));
		
		spinnerMostrarAño.setEnabled(true);
		datos_entrada_prueba = redNeuronal.obtenerDatosEntradaPrueba();
		resultados_prueba = redNeuronal.obtenerResultadosPrueba();
		
		if (creandoReporte && contadorReporte < NUM_PRUEBAS_REPORTE) {
			// Stores this round's relevances in the first columns of its report row.
			double relev[] = red.obtenerRelevancias();
			for (int i = 0; i < relev.length; i++) {
				datosReporte[contadorReporte][i] = relev[i];
			}
			// The columns after the relevances hold resultados_prueba[0][k][0]: the first test
			// year, output k, element 0. The info box shows that element as "Valor Obtenido".
			for (int k = 0; k < datosDeSalida.length; k++)
				datosReporte[contadorReporte][relev.length + k] = resultados_prueba[0][k][0];
			contadorReporte++;
			
			
			// Each extra round starts a new training with the same settings. The counter decides
			// whether to retrain or write the file, and a dot is printed per round as console
			// progress.
			if (contadorReporte < NUM_PRUEBAS_REPORTE) {
				System.out.print(".");
				// volver a entrenar
				int primer_fila_de_entrenamiento = CBAñosEntrenamientoInicio.getSelectedIndex() + 1;
				int filas_de_entrenamiento = CBAñosEntrenamientoFin.getSelectedIndex()+1;
				
				double inercia = Double.parseDouble(campoInercia.getText());
				double tasa_de_aprendizaje  = Double.parseDouble(campoTasaEntrenamiento.getText());
				int ciclos = Integer.parseInt(campoCiclos.getText());
				double error_global_minimo = Double.parseDouble(campoErrorGlobalMínimo.getText());
				// When the state is not ESTADO_RED_CREADA, the round applies any pending input
				// removals and rebuilds a new network before training.
				if (redNeuronal.getEstado() != RedNeuronal.ESTADO_RED_CREADA) {
					if (cambiarDatosDeEntrada) {
						// procedimiento para depurar datos de entrada
						int datoseliminados = 0;
						for (int i = 0; i < datosDeEntrada.length; i++) {
							if (nodosDeEntradaEliminados[i]) {
								datoseliminados++;
							}
						}
						
						int[] nuevosDatosEntrada = new int[datosDeEntrada.length - datoseliminados];
						int j = 0;
						for (int i = 0; i < datosDeEntrada.length; i++) {
							if (!nodosDeEntradaEliminados[i]) {
								nuevosDatosEntrada[j++] = datosDeEntrada[i];
							}
						}
						datosDeEntrada = nuevosDatosEntrada;
					}
					reiniciarRed(archivoDeDatos, hojaDatosDeEntrada, hojaDatosDeSalida,
					datosDeEntrada, datosDeSalida);
				}
				panelBarraProgreso.setVisible(true);
				redNeuronal.Entrenar(primer_fila_de_entrenamiento, filas_de_entrenamiento, inercia, tasa_de_aprendizaje, ciclos, error_global_minimo);
			} else {
				// Clearing the flag before writing means a later training ends normally instead of
				// continuing the chain.
				creandoReporte = false;
				System.out.println("");
				System.out.println("Creando reporte...");
				crearReporte(nombreArchivoReporte);
			}
		} else {
			refrescar();
		}
	}
	
	/**
	 * Writes one sheet. Row 0 holds the heading and the round numbers 1 to 10. Then come one row
	 * per input with relevance*100 per round, a label row, and one row per output with the
	 * obtained value per round. With 3 inputs and 2 outputs, the inputs fill rows 1 to 3, the
	 * label row 4, and the outputs rows 5 and 6.
	 */
	private void crearReporte(String archivo) {
		try {
			File f = new File(archivo);
			// Any existing file at the path is deleted before the new workbook is written there.
			if(f.exists() && ! f.isDirectory()) { 
			    f.delete();
			}
			XSSFWorkbook wb = new XSSFWorkbook();
			XSSFSheet sheet_output = wb.createSheet("Reporte");
			// 1. Datos de entrada
			// 1a. Encabezado
			int i = 0;
			XSSFRow row = sheet_output.createRow(0);

			row.createCell(0).setCellValue("Relevancias de datos de Entrada");
			for(int j = 0; j < NUM_PRUEBAS_REPORTE; j++) {
				row.createCell(j+1).setCellValue(j+1);
			}
			
			// 1b. Datos
			for( ; i < nombresDatosDeEntrada.size(); i++) {
				row = sheet_output.createRow(i+1);
				row.createCell(0).setCellValue(nombresDatosDeEntrada.get(i));
				for(int j = 0; j < NUM_PRUEBAS_REPORTE; j++) {
					row.createCell(j+1).setCellValue(datosReporte[j][i]*100);
				}
			}
			
			// i equals the input count here. The label takes the next row, and output rows are
			// shifted down one more by the i+2 offset.
			row = sheet_output.createRow(i+1);
			row.createCell(0).setCellValue("Resultados datos de Salida");
			// 2. Datos de salida
			// 2b. Datos
			for( ; i < nombresDatosDeEntrada.size() + nombresDatosDeSalida.size(); i++) {
				row = sheet_output.createRow(i+2);
				row.createCell(0).setCellValue(nombresDatosDeSalida.get(i - nombresDatosDeEntrada.size()));
				for(int j = 0; j < NUM_PRUEBAS_REPORTE; j++) {
					row.createCell(j+1).setCellValue(datosReporte[j][i]);
				}
			}
			
			// try-with-resources closes the stream once the workbook is written. An IOException is
			// only printed, so the caller gets no signal of failure.
			try (FileOutputStream fileOut = new FileOutputStream(archivo)) {
				wb.write(fileOut);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Nothing is needed when training or testing starts or on abort. The overlay is shown by the
	 * code that calls Entrenar.
	 */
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
	public void notificarProgresoEntrenamiento(RedNeuronal red,int porcentaje, double error_global) {
		// Updates only while the overlay is visible. The error shows up to six decimals.
		if (barraProgreso != null && barraProgreso.isVisible()) {
			barraProgreso.setValue(porcentaje);
			etiquetaErrorEntrenamientoValor.setText(new DecimalFormat("#.######").format(error_global));
		}
		
	}

	/**
	 * Fills the three fields that the next training reads. The momentum and rate keep their full
	 * double text, while the minimum error is rounded to six decimals, so 1.0E-7 shows as 0.
	 */
	public void fijarInerciaTasaDeEntrenamiento(double inercia,
			double tasa_de_entrenamiento, double ErrorMínimo) {
		campoInercia.setText(inercia+ "");
		campoTasaEntrenamiento.setText(tasa_de_entrenamiento + "");
		campoErrorGlobalMínimo.setText(new DecimalFormat("#.######").format(ErrorMínimo));
	}

	/**
	 * Takes ACCION_SELECCIONAR_DATOS or ACCION_ALGORITMO_GENÃ_TICO; any other value makes Regresar
	 * do nothing.
	 */
	public void setAccionRegresar(int accion) {
		accion_regresar = accion;
	}

	/**
	 * Sets only the panel's flag. The network's output type comes from the salida_lineal argument
	 * of inicializarRed, and reiniciarRed carries it over.
	 */
	public void setSalidaLineal() {
		salidaLineal  = true;
	}
	
}
