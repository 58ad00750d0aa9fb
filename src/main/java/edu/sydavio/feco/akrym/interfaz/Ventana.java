/*
 * Main window and program start. main builds the window on the Swing event thread. The constructor
 * creates the start, data-loading and genetic algorithm screens once and shows the start screen.
 * Every public method then swaps the content pane through mostrar. The genetic algorithm panel is
 * one shared instance used by crearAlgoritmoGenético, abrirAlgoritmoGenético and
 * mostrarAlgoritmoGenético. Each crearRedNeuronal call builds a new PanelRedNeuronal.
 */
package edu.sydavio.feco.akrym.interfaz;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Ventana principal y arranque del programa. Crea las pantallas (una de red neuronal nueva por
 * cada red) y muestra una a la vez, empezando por PanelInicio.
 */
public class Ventana extends JFrame {

	private static final long serialVersionUID = 1L;
	private PanelInicio panelInicio;
	private PanelCargarDatos panelCargarDatos;
	private PanelAlgoritmoGenue9tico panelAlgoritmoGenético;

	/**
	 * invokeLater runs construction and setVisible on the event dispatch thread, as Swing requires
	 * for creating and showing components.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new Ventana().setVisible(true);
			}
		});
	}

	public Ventana() {
		super("Akrim");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		panelInicio = new PanelInicio(this);
		panelCargarDatos = new PanelCargarDatos(this);
		panelAlgoritmoGenético = new PanelAlgoritmoGenue9tico(this);
		// Las pantallas están hechas para 1000x750.
		panelInicio.setPreferredSize(panelInicio.dim);
		// The start panel is installed before pack, so pack sizes the frame from that panel's
		// preferred size.
		mostrar(panelInicio);
		pack();
		// Centering with null uses the screen, and it comes after pack so the final frame size is
		// known.
		setLocationRelativeTo(null);
	}

	/**
	 * Replaces the content pane. validate lays out the new panel's children, and repaint redraws
	 * the frame; without them the new screen can show unlaid or stale.
	 */
	private void mostrar(PanelAkrim panel) {
		setContentPane(panel);
		validate();
		repaint();
	}

	public void mostrarPanelCargarDatos() {
		mostrar(panelCargarDatos);
	}

	public void regresarAPanelInicio() {
		mostrar(panelInicio);
	}

	/**
	 * Builds a new panel for each network, and Ventana keeps no reference to it, so each network
	 * screen starts independent of earlier ones.
	 */
	public void crearRedNeuronal(String archivo, String hojaEntrada, String hojaSalida, int[] entrada, int[] salida, boolean salidaLineal) {
		PanelRedNeuronal panelRedNeuronal = new PanelRedNeuronal(this);
		panelRedNeuronal.inicializarRed(archivo, hojaEntrada, hojaSalida, entrada, salida, salidaLineal);
		mostrar(panelRedNeuronal);
	}

	/**
	 * Passes the data selection to the single shared genetic algorithm panel before showing it.
	 */
	public void crearAlgoritmoGenético(String archivo, String hojaEntrada, String hojaSalida, int[] entrada, int[] salida, boolean salidaLineal) {
		panelAlgoritmoGenético.inicializar(archivo, hojaEntrada, hojaSalida, entrada, salida, salidaLineal);
		mostrar(panelAlgoritmoGenético);
	}

	/**
	 * Uses the same shared panel, this time set up from a saved file.
	 */
	public void abrirAlgoritmoGenético(File archivo) {
		panelAlgoritmoGenético.inicializar(archivo);
		mostrar(panelAlgoritmoGenético);
	}

	/**
	 * Red de un organismo del algoritmo genético: Regresar vuelve al algoritmo.
	 */
	public void crearRedNeuronal(String archivo, String hojaEntrada, int[] entrada, String hojaSalida, int[] salida, double inercia, double tasa, double errorGlobalMínimo, boolean salidaLineal) {
		// This overload takes input sheet, inputs, output sheet, outputs in that order, and
		// reorders them for inicializarRed.
		PanelRedNeuronal panelRedNeuronal = new PanelRedNeuronal(this);
		panelRedNeuronal.inicializarRed(archivo, hojaEntrada, hojaSalida, entrada, salida, salidaLineal);
		// Inertia, rate and minimum global error are set only after inicializarRed has built the
		// network.
		panelRedNeuronal.fijarInerciaTasaDeEntrenamiento(inercia, tasa, errorGlobalMínimo);
		panelRedNeuronal.setAccionRegresar(PanelRedNeuronal.ACCION_ALGORITMO_GENÃ_TICO);
		mostrar(panelRedNeuronal);
	}

	/**
	 * Shows the shared panel as it is, without initializing it again.
	 */
	public void mostrarAlgoritmoGenético() {
		mostrar(panelAlgoritmoGenético);
	}
}
