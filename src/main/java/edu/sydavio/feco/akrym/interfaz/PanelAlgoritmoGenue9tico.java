/*
 * Swing panel that collects the settings of a genetic algorithm over spreadsheet data, runs it,
 * shows its progress and charts its per-generation statistics. One of the inicializar overloads
 * must run first: it loads the data source and fills the year combos, or restores a saved
 * AlgoritmoGenue9tico. correr reads the form, builds or resumes the algorithm and registers this
 * panel as its listener, and the notificar callbacks then update the progress overlay and repaint
 * the chart. dibujar and sacarCoordenadas turn the statistics into scaled polylines, and mouse
 * movement highlights points. seleccionarRed lists organisms whose Crear buttons send one to the
 * parent window to build a neural network.
 */
package edu.sydavio.feco.akrym.interfaz;

import static edu.sydavio.feco.akrym.AlgoritmoGenue9tico.STAT_DP;
import static edu.sydavio.feco.akrym.AlgoritmoGenue9tico.STAT_DPEE;
import static edu.sydavio.feco.akrym.AlgoritmoGenue9tico.STAT_REMPU;
import static edu.sydavio.feco.akrym.AlgoritmoGenue9tico.STAT_REMQU;

import edu.sydavio.feco.akrym.AlgoritmoGenue9tico;
import edu.sydavio.feco.akrym.EscuchadorAlgoritmoGenue9tico;
import edu.sydavio.feco.akrym.Especie;
import edu.sydavio.feco.akrym.LectorDeExcel;
import edu.sydavio.feco.akrym.Organismo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

public class PanelAlgoritmoGenue9tico extends PanelAkrim implements ActionListener, EscuchadorAlgoritmoGenue9tico, MouseMotionListener {


	private static final long serialVersionUID = -5184995928348870909L;
	/**
	 * Durations in milliseconds of the last three generations, oldest first. A value of -1 marks a
	 * slot not yet filled, which lets sacaTiempoRestanteEstimado average over fewer entries.
	 */
	private long[] tiempo_ultimas_tres={-1,-1,-1};
	/**
	 * panelconfig stacks the seven row panels held in panelesconfig in a one-column grid.
	 */
	private JPanel panelconfig,panelesconfig[];
	private JLabel etiquetaEncabezado;
	private JTextField campoGeneraciones;
	private JLabel etiquetaGeneraciones;
	private JTextField campoTamaño;
	private JLabel etiquetaTamaño;
	private JTextField campoCiclos;
	private JLabel etiquetaCiclos;
	private JLabel etiquetaAñosEntrenamiento;
	private JLabel etiquetaAñosPrueba;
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
	private JCheckBox opciónTasaEntrenamiento;
	private JLabel etiquetaInercia;
	private JTextField campoInercia;
	private JCheckBox opciónInercia;
	private JLabel etiquetaErrorGlobalMínimo;
	private JTextField campoErrorGlobalMínimo;
	private JCheckBox opciónErrorGlobalMínimo;
	private JCheckBox cbMutación;
	private JTextField campoMutación;
	private JCheckBox herenciaLamarckeana;
	private JCheckBox selecciónSexual;
	private JCheckBox cb_especiación;
	private JTextField campoArchivoGuardar;
	private JButton botónArchivoGuardar;
	private JButton botónCorrer;
	private JButton botónRed;
	private JPanel panelRedes;
	private JScrollPane panelSeleccionarRed;
	private JTable tablaRedes;
	private LectorDeExcel lector;
	/**
	 * Year labels read from the input sheet; every year combo starts from this list.
	 */
	private String[] totalAñosDatos;
	/**
	 * Current algorithm, created by correr or test or restored by inicializar(File). It is null
	 * until then, and botónRed and the save handler check for that.
	 */
	private AlgoritmoGenue9tico alg;
	private String hojaDeDatosDeEntrada;
	private String hojaDeDatosDeSalida;
	private String archivoDeDatos;
	/**
	 * Indexes of the chosen input and output columns, passed unchanged to the algorithm
	 * constructor.
	 */
	private  int[] datosDeEntrada;
	private int[] datosDeSalida;
	private JPanel panelBarraProgreso;
	private JLabel etiquetaBarraProgreso;
	private JProgressBar barraProgresoGeneración;
	private JProgressBar barraProgresoAlgoritmo;
	/**
	 * Generation count of the current run; the progress arithmetic and the chart's x spacing
	 * divide by it.
	 */
	private int número_de_generaciones;
	private JLabel etiquetaTiempoRecorrido;
	private JLabel etiquetaValorTiempoRecorrido;
	private JLabel etiquetaTiempoRestante;
	private JLabel etiquetaValorTiempoRestante;
	private JLabel etiquetaProgresoAlgoritmo;
	private JLabel etiquetaProgresoGeneración;
	private JLabel etiquetaValorProgresoGeneración;
	private JButton botónDetenerAlgoritmo;
	private PanelDibujar panelDibujar;
	/**
	 * Number of generations to chart; sacarCoordenadas rebuilds its coordinates whenever this no
	 * longer matches their length.
	 */
	private int generación_actual;
	/**
	 * Pixel points indexed [statistic][generation][0 for x, 1 for y].
	 */
	private int[][][] coord_stats;
	/**
	 * One colour per statistic index, used both for its line and for its info box.
	 */
	private Color[] colores_stats={new Color(0xFF0000),new Color(0x00CC00),new Color(0x47FF47),new Color(0x6699CC),new Color(0x9966CC),new Color(0x5C2E8A)};
	private String[] nombres_stats;
	/**
	 * Whether each statistic is drawn; sacarCoordenadas hides statistics whose minimum equals
	 * their maximum.
	 */
	private boolean[] desplegar_stats;
	/**
	 * Index of the generation under the mouse, shown in the info boxes.
	 */
	private int generación_resaltada;
	/**
	 * Which statistics have a point under the mouse; null until the first chart is built.
	 */
	private boolean[] stat_resaltada=null;
	/**
	 * When set through setTest, the Correr button runs test() with fixed settings instead of the
	 * form.
	 */
	private boolean test=false;
	/**
	 * Names of the input columns, indexed by input number minus one. seleccionarRed loads them
	 * lazily, and both inicializar overloads clear them whenever the data source changes.
	 */
	private String[] nombres_datos_entrada;
	private Ventana ventanaPadre;
	private JButton botónCancelar;
	/**
	 * Speciation flag of the last configured run, copied from the checkbox or from the restored
	 * algorithm.
	 */
	private boolean especiación;
	/**
	 * Per-statistic series taken from the algorithm, indexed [statistic][generation]; stats_format
	 * holds one DecimalFormat per statistic for the info boxes.
	 */
	private double[][] stats=null;
	private DecimalFormat[] stats_format=null;
	/**
	 * Output mode passed to the algorithm through setSalidaLineal; set by the first inicializar
	 * overload.
	 */
	private boolean salidaLineal=false;
	/**
	 * Wall-clock time at which the last generation ended or the run started, the base for
	 * measuring the next generation's duration.
	 */
	private long momento_última_generación; 

	/**
	 * Builds the fixed-position form, the progress overlay, the chart area and the hidden network
	 * list, and registers this panel as listener of its buttons and checkboxes. The year combos
	 * get their real contents and their listeners only in inicializar.
	 */
	public PanelAlgoritmoGenue9tico(Ventana ventana){



		this.ventanaPadre=ventana;
		// The seven rows are: heading, generation settings, training parameters, genetic options,
		// year headings, year combos, and the file and run buttons.
		panelconfig= new JPanel(new GridLayout(7,1,30,0));
		panelconfig.setOpaque(false);
		panelconfig.setBounds(20,20,960,318);



		panelesconfig=new JPanel[7];
		etiquetaEncabezado=getLabel("ALGORITMO GENÉTICO");
		etiquetaEncabezado.setFont(fuente_encabezado);
		etiquetaEncabezado.setForeground(color_resaltado);
		
		etiquetaGeneraciones=getLabel("Número de generaciones:");
		campoGeneraciones=getCampoInt(4,50);
		campoTamaño=getCampoInt(4,128);
		etiquetaTamaño=getLabel("Tamaño de generaciones:");
		campoCiclos=getCampoInt(6,10000);
		etiquetaCiclos=getLabel("Ciclos:");
		etiquetaAñosEntrenamiento=getLabel("Años de Entrenamiento");
		etiquetaAñosEntrenamiento.setFont(fuente_encabezado);
		etiquetaAñosPrueba=getLabel("Años de Prueba");
		etiquetaAñosPrueba.setFont(fuente_encabezado);
		etiquetaAñosEntrenamientoInicio=getLabel("Desde:");
		etiquetaAñosEntrenamientoFin=getLabel("Hasta:");
		etiquetaAñosPruebaInicio=getLabel("Desde:");
		etiquetaAñosPruebaFin=getLabel("Hasta:");
		// inicializar replaces these models with the years of the loaded data.
		CBAñosEntrenamientoInicio=new JComboBox<String>(new String[]{"9999","9999"});
		CBAñosEntrenamientoInicio.setFont(fuente_normal);
		CBAñosEntrenamientoFin=new JComboBox<String>(new String[]{"9999","9999"});
		CBAñosEntrenamientoFin.setFont(fuente_normal);
		CBAñosPruebaInicio=new JComboBox<String>(new String[]{"9999","9999"});
		CBAñosPruebaInicio.setFont(fuente_normal);
		CBAñosPruebaFin=new JComboBox<String>(new String[]{"9999","9999"});
		CBAñosPruebaFin.setFont(fuente_normal);
		etiquetaTasaEntrenamiento=getLabel("Tasa de Entrenamiento:");
		campoTasaEntrenamiento=getCampoDouble(5,0.01);
		// Each parameter has a checkbox that enables or disables its field. With the box cleared,
		// correr skips that field's validation and does not take its value, and the minimum error
		// becomes 0.
		opciónTasaEntrenamiento=new JCheckBox();
		opciónTasaEntrenamiento.setOpaque(false);
		opciónTasaEntrenamiento.setSelected(true);
		opciónTasaEntrenamiento.addActionListener(this);
		etiquetaInercia=getLabel("Inercia:");
		campoInercia=getCampoDouble(5,0.01);
		opciónInercia=new JCheckBox();
		opciónInercia.setOpaque(false);
		opciónInercia.setSelected(true);
		opciónInercia.addActionListener(this);
		etiquetaErrorGlobalMínimo=getLabel("Error Global Mínimo:");
		campoErrorGlobalMínimo=getCampoDouble(5,0.001);
		opciónErrorGlobalMínimo=new JCheckBox();
		opciónErrorGlobalMínimo.setOpaque(false);
		opciónErrorGlobalMínimo.setSelected(true);
		opciónErrorGlobalMínimo.addActionListener(this);
		cbMutación=new JCheckBox("Mutación:");
		cbMutación.setOpaque(false);
		cbMutación.setFont(fuente_normal);
		cbMutación.setForeground(color_letras_activas);
		cbMutación.addActionListener(this);
		campoMutación=getCampoInt(3,1);
		selecciónSexual=new JCheckBox("Selección Sexual");
		selecciónSexual.setOpaque(false);
		selecciónSexual.setFont(fuente_normal);
		selecciónSexual.setForeground(color_letras_activas);
		selecciónSexual.addActionListener(this);
		herenciaLamarckeana=new JCheckBox("Herencia Lamarckeana");
		herenciaLamarckeana.setOpaque(false);
		herenciaLamarckeana.setFont(fuente_normal);
		herenciaLamarckeana.setForeground(color_letras_activas);
		herenciaLamarckeana.addActionListener(this);
		cb_especiación=new JCheckBox("Especiación");
		cb_especiación.setOpaque(false);
		cb_especiación.setFont(fuente_normal);
		cb_especiación.setForeground(color_letras_activas);
		cb_especiación.addActionListener(this);
		botónArchivoGuardar=new JButton("Guardar en archivo:");
		botónArchivoGuardar.setFont(fuente_normal);
		botónArchivoGuardar.addActionListener(this);
		campoArchivoGuardar=new JTextField(35);
		campoArchivoGuardar.setFont(fuente_campo_texto);
		campoArchivoGuardar.setEditable(false);
		botónCorrer=new JButton("Correr");
		botónCorrer.setFont(fuente_normal);
		botónCorrer.addActionListener(this);
		botónRed=new JButton("Seleccionar Red");
		botónRed.setFont(fuente_normal);
		botónRed.addActionListener(this);
		// Stays disabled until a run ends or a saved algorithm is loaded, because the list needs
		// an algorithm with organisms.
		botónRed.setEnabled(false);
		
		// Twelve FlowLayout cells, each grouping a label with its control so that the grid rows
		// below keep them together.
		JPanel[] paneles_temp;
		paneles_temp=new JPanel[12];
		for(int i=0;i<paneles_temp.length;i++){
			paneles_temp[i]=new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			paneles_temp[i].setOpaque(false);
		}
		
		panelesconfig[0]=new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));

		panelesconfig[0].add(etiquetaEncabezado);
		
		panelesconfig[1]=new JPanel(new GridLayout(1,3,0,0));
		paneles_temp[0].add(etiquetaGeneraciones);
		paneles_temp[0].add(campoGeneraciones);
		panelesconfig[1].add(paneles_temp[0]);
		paneles_temp[1].add(etiquetaTamaño);
		paneles_temp[1].add(campoTamaño);
		panelesconfig[1].add(paneles_temp[1]);
		paneles_temp[2].add(etiquetaCiclos);
		paneles_temp[2].add(campoCiclos);
		panelesconfig[1].add(paneles_temp[2]);
		
		
		panelesconfig[2]=new JPanel(new GridLayout(1,3,0,0));

		paneles_temp[3].add(etiquetaTasaEntrenamiento);
		paneles_temp[3].add(campoTasaEntrenamiento);
		paneles_temp[3].add(opciónTasaEntrenamiento);
		panelesconfig[2].add(paneles_temp[3]);
		paneles_temp[4].add(etiquetaInercia);
		paneles_temp[4].add(campoInercia);
		paneles_temp[4].add(opciónInercia);
		panelesconfig[2].add(paneles_temp[4]);
		paneles_temp[5].add(etiquetaErrorGlobalMínimo);
		paneles_temp[5].add(campoErrorGlobalMínimo);
		paneles_temp[5].add(opciónErrorGlobalMínimo);
		panelesconfig[2].add(paneles_temp[5]);
		
		// A BoxLayout row with 90-pixel rigid gaps spaces the mutation controls and the three
		// option checkboxes.
		panelesconfig[3]=new JPanel();
		panelesconfig[3].setLayout(new BoxLayout(panelesconfig[3],BoxLayout.LINE_AXIS));
		panelesconfig[3].add(cbMutación);
		panelesconfig[3].add(campoMutación);
		int speis=90;
		panelesconfig[3].add(Box.createRigidArea(new Dimension(speis,0)));
		panelesconfig[3].add(selecciónSexual);
		panelesconfig[3].add(Box.createRigidArea(new Dimension(speis,0)));
		panelesconfig[3].add(herenciaLamarckeana);
		panelesconfig[3].add(Box.createRigidArea(new Dimension(speis,0)));
		panelesconfig[3].add(cb_especiación);

		
		panelesconfig[4]=new JPanel(new GridLayout(1,2,0,0));
		paneles_temp[6].add(etiquetaAñosEntrenamiento);
		panelesconfig[4].add(paneles_temp[6]);
		paneles_temp[7].add(etiquetaAñosPrueba);
		panelesconfig[4].add(paneles_temp[7]);
		
		panelesconfig[5]=new JPanel(new GridLayout(1,4,0,0));
		paneles_temp[8].add(etiquetaAñosEntrenamientoInicio);
		paneles_temp[8].add(CBAñosEntrenamientoInicio);
		panelesconfig[5].add(paneles_temp[8]);
		paneles_temp[9].add(etiquetaAñosEntrenamientoFin);
		paneles_temp[9].add(CBAñosEntrenamientoFin);
		panelesconfig[5].add(paneles_temp[9]);
		paneles_temp[10].add(etiquetaAñosPruebaInicio);
		paneles_temp[10].add(CBAñosPruebaInicio);
		panelesconfig[5].add(paneles_temp[10]);
		paneles_temp[11].add(etiquetaAñosPruebaFin);
		paneles_temp[11].add(CBAñosPruebaFin);
		panelesconfig[5].add(paneles_temp[11]);
		
		panelesconfig[6]=new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		panelesconfig[6].add(botónArchivoGuardar);
		panelesconfig[6].add(campoArchivoGuardar);
		panelesconfig[6].add(botónCorrer);
		panelesconfig[6].add(botónRed);
		


		for(int i=0;i<panelesconfig.length;i++){
			panelesconfig[i].setOpaque(false);
			panelconfig.add(panelesconfig[i]);
		}

		
		JPanel [] panelesProgresoTemp;
		panelesProgresoTemp=new JPanel[5];
		// Progress overlay with one grid row each for the title, the elapsed and remaining time,
		// the total bar, the per-generation bar and the stop button.
		panelBarraProgreso=new JPanel();
		panelBarraProgreso.setLayout(new GridLayout(panelesProgresoTemp.length,1,0,0));
		panelBarraProgreso.setBackground(Color.WHITE);
		panelBarraProgreso.setBounds(300,166,400,150);

		for(int i=0;i<panelesProgresoTemp.length;i++){
			panelesProgresoTemp[i]=new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
			panelesProgresoTemp[i].setOpaque(false);
			panelBarraProgreso.add(panelesProgresoTemp[i]);
		}
		etiquetaBarraProgreso=new JLabel("Corriendo...");
		etiquetaBarraProgreso.setForeground(color_letras_activas);
		etiquetaBarraProgreso.setFont(fuente_encabezado);
		panelesProgresoTemp[0].add(etiquetaBarraProgreso);
		etiquetaTiempoRecorrido=getLabel("Tiempo Recorrido: ");
		etiquetaValorTiempoRecorrido=getLabel("--:--:--");
		etiquetaTiempoRestante=getLabel("    Tiempo Restante: ");
		etiquetaValorTiempoRestante=getLabel("--:--:--");
		panelesProgresoTemp[1].add(etiquetaTiempoRecorrido);
		panelesProgresoTemp[1].add(etiquetaValorTiempoRecorrido);
		panelesProgresoTemp[1].add(etiquetaTiempoRestante);
		panelesProgresoTemp[1].add(etiquetaValorTiempoRestante);
		etiquetaProgresoAlgoritmo=getLabel("Progreso Total:");
		panelesProgresoTemp[2].add(etiquetaProgresoAlgoritmo);
		barraProgresoAlgoritmo=new JProgressBar(0,100);
		barraProgresoAlgoritmo.setValue(0);
		barraProgresoAlgoritmo.setStringPainted(true);
		barraProgresoAlgoritmo.setSize(new Dimension(200,20));
		panelesProgresoTemp[2].add(barraProgresoAlgoritmo);
		// The row's layout is switched after its components are added; from then on it
		// right-aligns them with 5-pixel gaps.
		panelesProgresoTemp[2].setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		etiquetaProgresoGeneración=getLabel("Progreso Generación ");
		etiquetaValorProgresoGeneración=getLabel("1:");
		panelesProgresoTemp[3].add(etiquetaProgresoGeneración);
		panelesProgresoTemp[3].add(etiquetaValorProgresoGeneración);
		barraProgresoGeneración=new JProgressBar(0,100);
		barraProgresoGeneración.setValue(0);
		barraProgresoGeneración.setStringPainted(true);
		barraProgresoGeneración.setSize(new Dimension(200,20));
		panelesProgresoTemp[3].add(barraProgresoGeneración);
		panelesProgresoTemp[3].setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		botónDetenerAlgoritmo=new JButton("Detener");
		botónDetenerAlgoritmo.addActionListener(this);
		panelesProgresoTemp[4].add(botónDetenerAlgoritmo);
		
		// Hidden until a run starts; the notificar callbacks update it only while it is visible.
		panelBarraProgreso.setVisible(false);


		
		// Black chart area below the form; mouse motion over it drives the hover highlighting in
		// checarSiCoincide.
		this.panelDibujar=new PanelDibujar(this);
		panelDibujar.setBackground(Color.BLACK);
		panelDibujar.setBounds(20,358,960,372);
		panelDibujar.addMouseMotionListener(this);
		
		// Overlay that holds the organism table built by seleccionarRed, hidden until then.
		this.panelRedes=new JPanel();
		panelRedes.setBounds(40,40,920,620);
		panelRedes.setBackground(Color.WHITE);
		panelRedes.setVisible(false);
		
		// Not added here: seleccionarRed places it under the table each time the list is rebuilt,
		// and pressing it hides the list.
		botónCancelar=new JButton("Cancelar");
		botónCancelar.setFont(fuente_normal);
		botónCancelar.addActionListener(this);
		
		// Form and chart share depth constraint 3, while the progress overlay and the network
		// list, which overlap them, get 4 and 5.
		add(panelconfig,new Integer(3));
		add(panelDibujar,new Integer(3));
		add(panelBarraProgreso,new Integer(4));
		add(panelRedes,new Integer(5));
		refrescar();
	}



	@Override
	public void actionPerformed(ActionEvent evento) {
		// Dispatches on the event source. Every branch ends with refrescar except the organism
		// buttons, which hand control to the parent window.
		boolean refresh=true;
	    // The three parameter checkboxes only toggle their field; correr later reads the enabled
	    // state.
	    if (evento.getSource() == opciónInercia){
	    	campoInercia.setEnabled(opciónInercia.isSelected());
	    }else if (evento.getSource() == opciónTasaEntrenamiento){
	    	campoTasaEntrenamiento.setEnabled(opciónTasaEntrenamiento.isSelected());
	    }else if (evento.getSource() == opciónErrorGlobalMínimo){
	    	campoErrorGlobalMínimo.setEnabled(opciónErrorGlobalMínimo.isSelected());
	    }else if (evento.getSource() == CBAñosEntrenamientoInicio){
	    	int añoInicio=CBAñosEntrenamientoInicio.getSelectedIndex();
	    	DefaultComboBoxModel<String> model1 = (DefaultComboBoxModel<String>) CBAñosEntrenamientoInicio.getModel();
	    	DefaultComboBoxModel<String> model2 = new DefaultComboBoxModel<String>();
	    	for(int i=añoInicio;i<model1.getSize();i++){
	    		model2.addElement(model1.getElementAt(i));
	    	}
	    	CBAñosEntrenamientoFin.setModel(model2);
	    }else if (evento.getSource() == CBAñosPruebaInicio){
	    	int añoInicio=CBAñosPruebaInicio.getSelectedIndex();
	    	DefaultComboBoxModel<String> model1 = (DefaultComboBoxModel<String>) CBAñosPruebaInicio.getModel();
	    	DefaultComboBoxModel<String> model2 = new DefaultComboBoxModel<String>();
	    	for(int i=añoInicio;i<model1.getSize();i++){
	    		model2.addElement(model1.getElementAt(i));
	    	}
	    	CBAñosPruebaFin.setModel(model2);
	    }else if(evento.getSource() == botónCorrer){
	    	if(test){
	    		test();
	    	}else{
	    		correr();
	    	}
	    }else if(evento.getSource() == botónDetenerAlgoritmo){
	    	// Asks the running algorithm to stop; correr resumes a stopped algorithm through
	    	// continuarPruebas.
	    	alg.detener();
	    }else if(evento.getSource() ==botónArchivoGuardar ){
			// The chooser opens in the working directory and offers only .obj files.
			String currentDirectoryPath=Paths.get("").toAbsolutePath().toString();
			JFileChooser fileChooser = new JFileChooser(currentDirectoryPath);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo Obj", "obj");
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setFileHidingEnabled(true);
			int result = JFileChooser.APPROVE_OPTION;
			boolean archivocorrecto=false;
			// Vuelve a mostrar el diálogo mientras el archivo aprobado no pase el filtro
			while(!archivocorrecto && result == JFileChooser.APPROVE_OPTION){
				result = fileChooser.showSaveDialog(this);
				archivocorrecto=fileChooser.accept(fileChooser.getSelectedFile());
			}
			refrescar();
			// A cancelled dialog leaves both the field and the algorithm untouched.
			if (result == JFileChooser.APPROVE_OPTION) {
				campoArchivoGuardar.setText(fileChooser.getSelectedFile().getAbsolutePath());
			    // A finished or stopped algorithm is saved at once. Otherwise the path only waits
			    // in the field until correr passes it to configurar.
			    if(alg!=null && (alg.getEstado()==AlgoritmoGenue9tico.ESTADO_TERMINADO || alg.getEstado()==AlgoritmoGenue9tico.ESTADO_DETENIDO)){
			    	alg.guardarEnArchivo(fileChooser.getSelectedFile().getAbsolutePath());
			    }
			}
	    }else if (evento.getSource() == botónRed){
	    	if(alg!=null){
	    		seleccionarRed();
	    	}
	    }else if (evento.getSource() == botónCancelar){
	    	panelRedes.setVisible(false);
	    }else if (evento.getSource().getClass().equals(JButton.class) && evento.getActionCommand().matches("\\d+")){
	    	Organismo org=null;
	    	int numorg=Integer.parseInt(evento.getActionCommand());
	    	// Linear search of the current generation; if numbers repeat, the last match wins.
	    	for(Organismo organismo : alg.getGeneración()){
	    		if(organismo.getNumeroOrganismo()==numorg){
	    			org=organismo;
	    		}
	    	}
	    	panelRedes.setVisible(false);
	    	// The chosen organism's inputs, inertia and training rate go to the parent window
	    	// together with the algorithm's minimum error and output mode, and the window builds
	    	// the network from them.
	    	ventanaPadre.crearRedNeuronal(archivoDeDatos, hojaDeDatosDeEntrada, org.getDatosDeEntrada(), hojaDeDatosDeSalida, datosDeSalida, org.getValorInercia(), org.getValorTasaEntrenamiento(), alg.getErrorGlobalMinimo(), alg.isSalidaLineal());
	    	refresh=false;
	    }
		if (refresh){
			refrescar();
		}
		
	}
	


	/**
	 * Builds and shows a table of the current organisms, each with its errors, its input columns
	 * in a tooltip and a Crear button. With speciation, organisms are grouped under one header row
	 * per species; without it, the whole generation is listed after ordenarPorAptitud. It also
	 * counts how often each input appears among the listed organisms and prints the counts.
	 */
	void seleccionarRed() {
		// Input names are loaded once per data source and reused on later openings.
		if(nombres_datos_entrada==null){
			nombres_datos_entrada=LectorDeExcel.cargarNombresDatos(alg.getArchivoDeDatos(), alg.getHojaDeDatosEntrada());
		}
		this.panelRedes.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
    	HashMap<String,Integer> ranking_datos_entrada=new HashMap<String,Integer>();
		// Inertia and training-rate columns appear only when their checkbox is cleared, the case
		// in which correr passes no fixed value to the algorithm. The checkboxes are read now, not
		// when the run was configured.
		boolean desp_inercia=!opciónInercia.isSelected();
		boolean desp_tasa=!opciónTasaEntrenamiento.isSelected();
		// Header texts hold line breaks so that MultiLineHeaderRenderer can split them, and
		// getColumn below looks columns up by these exact strings.
		Vector <String> nombres_columnas=new Vector<String>();
		nombres_columnas.add("Organismo");
		nombres_columnas.add("Error Total");
		nombres_columnas.add("Error de \nEntrenamiento");
		if(desp_inercia){
			nombres_columnas.add("Inercia");
		}
		if(desp_tasa){
			nombres_columnas.add("Tasa de \nEntrenamiento");
		}
		nombres_columnas.add("Datos de \nEntrada");
		nombres_columnas.add("Crear Red");
		Vector <Vector<Object>> valores_columnas=new Vector<Vector<Object>>();

	    if (alg.isEspeciación()){
		    ArrayList<Especie> especies=alg.getEspecies();
		    
		    for(Especie esp : especies){
		    	Vector <Object> filaEspecie=new Vector<Object>();
		    	filaEspecie.add("Especie:"+esp.getId());
		    	filaEspecie.add("Diámetro:"+esp.getDiámetro());
		    	// Blank cells under the error and optional columns keep the species label in the
		    	// Datos de Entrada column.
		    	filaEspecie.add("");
		    	if(desp_inercia){
			    	filaEspecie.add("");
		    	}
		    	if(desp_tasa){
			    	filaEspecie.add("");
		    	}
		    	JLabel etiquetaDef=getLabel("Características", color_resaltado, Color.DARK_GRAY);
		    	int [] definicion=esp.obtenerDefinición();
		    	String ttip="<html>Datos de entrada comunes:<br>";
		    	for(int j=0;j<definicion.length;j++){
		    		ttip+=(j==0)?"":"<br>";
					// Input numbers start at 1, so input n is named by nombres_datos_entrada[n-1];
					// input 3, for example, reads entry 2.
					ttip+=" ["+(definicion[j])+"]"+nombres_datos_entrada[definicion[j]-1];
		    	}
		    	ttip+="</html>";
		    	etiquetaDef.setToolTipText(ttip);
		    	filaEspecie.add(etiquetaDef);

		    	valores_columnas.add(filaEspecie);
		    	
		    	
		    	// Members follow their species' header row in the order getMiembros returns them.
		    	for(Organismo org : esp.getMiembros()){
			    	Vector <Object> fila=new Vector<Object>();
			    	
			    	fila.add(org.getNumeroOrganismo()+"");
			    	fila.add(org.getStringErrorTotal());
			    	fila.add(org.getStringErrorEntrenamiento());
					if(desp_inercia){
						fila.add(org.getStringInercia());
					}
					if(desp_tasa){
						fila.add(org.getStringTasaDeEntrenamiento());
					}
			    	JLabel etiquetaDatosEntrada=getLabel("Revisar");
			    	int [] datos_entrada=org.getDatosDeEntrada();
			    	String tooltip="<html>Datos de Entrada:<br>";
			    	for(int j=0;j<datos_entrada.length;j++){
			    		tooltip+=(j==0)?"":"<br>";
			    		tooltip+=" ["+(datos_entrada[j])+"]"+nombres_datos_entrada[datos_entrada[j]-1];
			    		String dato = nombres_datos_entrada[datos_entrada[j]-1];
			    		Integer valor=ranking_datos_entrada.get(dato);
			    		if (valor==null){
			    			valor=0;
			    		}
			    		// Adds one to an input's count for each listed organism that uses it;
			    		// species header rows do not add to the counts.
			    		ranking_datos_entrada.put(dato, ++valor);
			    	}
			    	tooltip+="</html>";
			    	etiquetaDatosEntrada.setToolTipText(tooltip);
			    	fila.add(etiquetaDatosEntrada);
			    	JButton boton_red=new JButton("Crear");
			    	boton_red.addActionListener(this);
			    	boton_red.setActionCommand(org.getNumeroOrganismo()+"");
			    	fila.add(boton_red);
			    	valores_columnas.add(fila);
					
				}
	    	}


			
	    } else{
	    	Organismo [] generación=alg.getGeneración();
	    	// Sorted with ordenarPorAptitud so that the rows follow that order.
	    	AlgoritmoGenue9tico.ordenarPorAptitud(generación);
	    	int tamaño=alg.getTamañoDeGeneraciones();
	    	// Exactly getTamañoDeGeneraciones rows are taken from the sorted array.
	    	for(int i=0;i<tamaño;i++){
		    	Vector <Object> fila=new Vector<Object>();
		    	fila.add(generación[i].getNumeroOrganismo()+"");
		    	fila.add(generación[i].getStringErrorTotal());
		    	fila.add(generación[i].getStringErrorEntrenamiento());
				if(desp_inercia){
					fila.add(generación[i].getStringInercia());
				}
				if(desp_tasa){
					fila.add(generación[i].getStringTasaDeEntrenamiento());
				}
		    	JLabel etiquetaDatosEntrada=getLabel("Revisar");
		    	int [] datos_entrada=generación[i].getDatosDeEntrada();
		    	String tooltip="<html>Datos de Entrada:<br>";
		    	for(int j=0;j<datos_entrada.length;j++){
		    		tooltip+=(j==0)?"":"<br>";
		    		tooltip+=" ["+(datos_entrada[j])+"]"+nombres_datos_entrada[datos_entrada[j]-1];
		    		String dato = nombres_datos_entrada[datos_entrada[j]-1];
		    		Integer valor=ranking_datos_entrada.get(dato);
		    		if (valor==null){
		    			valor=0;
		    		}
		    		ranking_datos_entrada.put(dato, ++valor);
		    	}
		    	tooltip+="</html>";
		    	etiquetaDatosEntrada.setToolTipText(tooltip);
		    	fila.add(etiquetaDatosEntrada);
		    	JButton boton_red=new JButton("Crear");
		    	boton_red.addActionListener(this);
		    	boton_red.setActionCommand(generación[i].getNumeroOrganismo()+"");
		    	fila.add(boton_red);
				valores_columnas.add(fila);
	    	}
	    }

	    
	    // The table is rebuilt from scratch on every call, so it shows the algorithm's state at
	    // the moment of opening.
	    tablaRedes= new JTable(valores_columnas,nombres_columnas);
	    panelSeleccionarRed=new JScrollPane(tablaRedes);
	    
	    tablaRedes.setFillsViewportHeight(true);
	    tablaRedes.setFont(tablaRedes.getFont().deriveFont(12f));
	    tablaRedes.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		MultiLineHeaderRenderer renderer;
	    Enumeration<TableColumn> enumeracion;
		
		
        renderer= new MultiLineHeaderRenderer();
        enumeracion = tablaRedes.getColumnModel().getColumns();
        while (enumeracion.hasMoreElements()) {
            enumeracion.nextElement().setHeaderRenderer(renderer);
        }
        
        // Cells in these columns hold Swing components, so custom renderers paint the JLabel and
        // the JButton. ButtonEditor, given this panel, makes the buttons respond to clicks inside
        // the table.
        tablaRedes.getColumn("Datos de \nEntrada").setCellRenderer(new LabelRenderer());
        tablaRedes.getColumn("Crear Red").setCellRenderer(new ButtonRenderer());
        tablaRedes.getColumn("Crear Red").setCellEditor(new ButtonEditor(new JCheckBox(),this));

        
	    panelSeleccionarRed.setPreferredSize(new Dimension(910,570));
	    // The earlier table and cancel button are removed before the new ones are added.
	    if (panelRedes.getComponentCount()!=0){
	    	panelRedes.removeAll();
	    }
        panelRedes.add(panelSeleccionarRed);
	    panelRedes.add(botónCancelar);
	    panelRedes.setVisible(true);

	    
    	// Prints each input's usage count and name, separated by a tab, to standard output;
    	// HashMap iteration order is unspecified.
    	for (String nombre : ranking_datos_entrada.keySet()) {
    	  System.out.println(ranking_datos_entrada.get(nombre)+"\t"+nombre);
    	}
    	
		
	}

	
	/**
	 * Validates the form, then either resumes or restarts an existing unfinished algorithm or
	 * builds a new one from the form values. momento_última_generación is reset first, so the
	 * first generation's duration is measured from this click.
	 */
	public void correr(){
		momento_última_generación=System.currentTimeMillis();
		String mensaje_error="";
	 	// Only enabled fields are required, and all missing values are collected into one dialog.
	 	if(campoGeneraciones.isEnabled() && campoGeneraciones.getText().equals("")){
		   	mensaje_error+="Favor de indicar el número de Generaciones\n";
	 	}
	    if(campoTamaño.isEnabled() && campoTamaño.getText().equals("")){
	    	mensaje_error+="Favor de indicar el tamaño de las Generaciones\n";
	    }
		if(campoCiclos.isEnabled() && campoCiclos.getText().equals("")){
		   	mensaje_error+="Favor de indicar el número de ciclos de entrenamiento\n";
		}
	    if(campoTasaEntrenamiento.isEnabled() && campoTasaEntrenamiento.getText().equals("")){
	    	mensaje_error+="Favor de indicar la tasa de entrenamiento\n";
	    }
	    if(campoInercia.isEnabled() && campoInercia.getText().equals("")){
	    	mensaje_error+="Favor de indicar el valor de la inercia\n";
	    }
	    if(campoErrorGlobalMínimo.isEnabled() && campoErrorGlobalMínimo.getText().equals("")){
	    	mensaje_error+="Favor de indicar el valor del error global mínimo\n";
	    }
	    if(!mensaje_error.equals("")){
	    	JOptionPane.showMessageDialog(this,mensaje_error, "Error", JOptionPane.ERROR_MESSAGE);
	    }else{
	    	// An algorithm that has not finished is continued rather than replaced: a stopped one
	    	// resumes through continuarPruebas, and a running one is registered again and
	    	// restarted. A finished algorithm, or none at all, falls through to building a new
	    	// one.
	    	if(alg!=null && alg.getEstado()!=AlgoritmoGenue9tico.ESTADO_TERMINADO){
	    		if(alg.getEstado()==AlgoritmoGenue9tico.ESTADO_DETENIDO){
	    			panelBarraProgreso.setVisible(true);
	    			alg.continuarPruebas();
	    		}else if(alg.getEstado()==AlgoritmoGenue9tico.ESTADO_CORRIENDO){
	    			panelBarraProgreso.setVisible(true);
					alg.agregarEscuchador(this);
			    	refrescar();
	    			alg.iniciarAlgoritmo();
	    		}else{
	    			System.out.println("algo inesperado"+alg.getEstado());
	    		}
	    	}else{
		    	int tamaño_de_generaciones        = Integer.parseInt(campoTamaño.getText());
		    	número_de_generaciones                  = Integer.parseInt(campoGeneraciones.getText());
		    	int ciclos                        = Integer.parseInt(campoCiclos.getText());
		    	// Combo indexes start at 0 while the algorithm takes rows starting at 1. The end
		    	// combos list years from their start onward, so their index plus one is a row
		    	// count: start index 0 with end index 7 gives rows 1 to 8.
		    	int primer_fila_de_entrenamiento  = CBAñosEntrenamientoInicio.getSelectedIndex()+1;
		    	int filas_de_entrenamiento        = CBAñosEntrenamientoFin.getSelectedIndex()+1;
		    	int primer_fila_de_prueba         = CBAñosPruebaInicio.getSelectedIndex()+1;
		    	int filas_de_prueba               = CBAñosPruebaFin.getSelectedIndex()+1;
		    	boolean hijos_mutantes            = cbMutación.isSelected();
		    	boolean herencia_lamarckeana      = herenciaLamarckeana.isSelected();
		    	boolean selección_sexual          = selecciónSexual.isSelected();
		    	especiación                       = cb_especiación.isSelected();
		    	String archivo_guardar            = campoArchivoGuardar.getText();
		    	// A cleared minimum-error option sends 0, which inicializar(File) reads back as
		    	// the option being off.
		    	double error_global_mínimo        = 0;
		    	if(opciónErrorGlobalMínimo.isSelected()){
		    		error_global_mínimo        = Double.parseDouble(campoErrorGlobalMínimo.getText());
		    	}
		    	// A new algorithm may have another number of statistics (6 with speciation, 3
		    	// without), so sacarCoordenadas rebuilds these arrays from generation 0.
		    	nombres_stats=null; stat_resaltada=null; desplegar_stats=null; stats_format=null; generación_actual=0;
		    	// The constructor takes the numbers; configurar then sets the genetic options and
		    	// the save path, and the optional fixed values follow.
		    	alg= new AlgoritmoGenue9tico(archivoDeDatos, hojaDeDatosDeEntrada, hojaDeDatosDeSalida, tamaño_de_generaciones, número_de_generaciones, ciclos, error_global_mínimo, primer_fila_de_entrenamiento, filas_de_entrenamiento, primer_fila_de_prueba, filas_de_prueba, datosDeEntrada, datosDeSalida);
		    	alg.configurar(hijos_mutantes,herencia_lamarckeana,selección_sexual,especiación,archivo_guardar);
				if(opciónTasaEntrenamiento.isSelected()){
					alg.fijarTasaDeEntrenamiento(Double.parseDouble(campoTasaEntrenamiento.getText()));
				}
				if(opciónInercia.isSelected()){
					alg.fijarInercia(Double.parseDouble(campoInercia.getText()));
				}
				if(cbMutación.isSelected()){
					alg.setNúmeroDeMutaciones(Integer.parseInt(campoMutación.getText()));
				}
				alg.setSalidaLineal(salidaLineal);
				// The listener and the visible overlay must be in place before iniciarAlgoritmo:
				// callbacks reach this panel only once it is registered, and they update only
				// while the overlay is visible.
				alg.agregarEscuchador(this);
				panelBarraProgreso.setVisible(true);
		    	refrescar();
				alg.iniciarAlgoritmo();
	    	}
	    }
	}



	/**
	 * Starts a run with hard-coded settings and data source instead of the form, for test mode. It
	 * overwrites the data-source fields, so later runs from the form use this data until
	 * inicializar is called again.
	 */
	public void test() {
		int tamaño_de_generaciones        = 32;
		número_de_generaciones                  = 20;
		int ciclos                        = 100;
		int primer_fila_de_entrenamiento  = 1;
		int filas_de_entrenamiento        = 8;
		int primer_fila_de_prueba         = 9;
		int filas_de_prueba               = 2;
		boolean hijos_mutantes            = false;
		boolean selección_lamarkeana      = false;
		boolean selección_sexual          = false;
		boolean especiación               = true;
		String archivo_guardar            = "";
		double error_global_mínimo        = 0.01;
		double tasaDeEntrenamiento        = 0.05;
		double inercia                    = 0.1;

		// These fixed column lists replace whatever inicializar stored.
		datosDeEntrada=new int[]{1,2,3,4,5,7,8,12,14,17,22,24,25,26,27,36,38,44,45,46,49,53,54,55,58,61,64,68,70,72,75,78,79};
		datosDeSalida=new int[]{84};
		archivoDeDatos    = "DatosCompletos.xlsx"; 
		hojaDeDatosDeEntrada  = "Datos de Entrada";
		hojaDeDatosDeSalida = "Datos de Salida";

    	alg= new AlgoritmoGenue9tico(archivoDeDatos, hojaDeDatosDeEntrada, hojaDeDatosDeSalida, tamaño_de_generaciones, número_de_generaciones, ciclos, error_global_mínimo, primer_fila_de_entrenamiento, filas_de_entrenamiento, primer_fila_de_prueba, filas_de_prueba, datosDeEntrada, datosDeSalida);
    	alg.configurar(hijos_mutantes,selección_lamarkeana,selección_sexual,especiación,archivo_guardar);
    	alg.fijarTasaDeEntrenamiento(tasaDeEntrenamiento);
    	alg.fijarInercia(inercia);
		alg.agregarEscuchador(this);
		panelBarraProgreso.setVisible(true);
    	refrescar();
		alg.setSalidaLineal(salidaLineal);
		alg.iniciarAlgoritmo();
	}


	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}


	/**
	 * Sets the data source for a fresh run. It stores the sheet names, column lists and output
	 * mode, loads the data with LectorDeExcel, fills all four year combos with the full year list,
	 * and only then attaches this panel as their listener. Start and end combos begin identical,
	 * and the start handlers narrow the end lists once a start is picked.
	 */
	public void inicializar(String archivoDeDatos,String hojaDeDatosDeEntrada,String hojaDeDatosDeSalida,int [] datosDeEntrada,int [] datosDeSalida, boolean salida_lineal){
		this.hojaDeDatosDeEntrada=hojaDeDatosDeEntrada;
		this.hojaDeDatosDeSalida=hojaDeDatosDeSalida;
		this.archivoDeDatos=archivoDeDatos;
		this.datosDeEntrada=datosDeEntrada;
		this.datosDeSalida=datosDeSalida;
		this.salidaLineal=salida_lineal;
		// Input names belong to the data source, so they are read again for a new one.
		nombres_datos_entrada=null;
		// One reader is created on first use and reused for every later data source.
		if(lector==null){
			lector = new LectorDeExcel();
		}
		lector.CargarDatos(archivoDeDatos,hojaDeDatosDeEntrada,hojaDeDatosDeSalida);
		totalAñosDatos  = lector.getAñosDatosEntrada();
		CBAñosEntrenamientoInicio.setModel( new DefaultComboBoxModel<String>( totalAñosDatos ) );
		CBAñosEntrenamientoFin.setModel( new DefaultComboBoxModel<String>( totalAñosDatos ) );
		CBAñosPruebaInicio.setModel( new DefaultComboBoxModel<String>( totalAñosDatos ) );
		CBAñosPruebaFin.setModel( new DefaultComboBoxModel<String>( totalAñosDatos ) );
		CBAñosEntrenamientoInicio.addActionListener(this);
		CBAñosEntrenamientoFin.addActionListener(this);
		CBAñosPruebaInicio.addActionListener(this);
		CBAñosPruebaFin.addActionListener(this);
	}





	/**
	 * Restores a saved algorithm from a file and mirrors its settings in the form, so that correr
	 * can continue it or the network list can browse it.
	 */
	public void inicializar(File archivo) {
		alg=AlgoritmoGenue9tico.cargarDesdeArchivo(archivo.getAbsolutePath());
		hojaDeDatosDeEntrada=alg.getHojaDeDatosEntrada();
		hojaDeDatosDeSalida=alg.getHojaDeDatosSalida();
		archivoDeDatos=alg.getArchivoDeDatos();
		datosDeEntrada=alg.getDatosDeEntrada();
		datosDeSalida=alg.getDatosDeSalida();
		// Cleared so that seleccionarRed reads the input names of the restored data source.
		nombres_datos_entrada=null;
		if(lector==null){
			lector = new LectorDeExcel();
		}
		lector.CargarDatos(archivoDeDatos,hojaDeDatosDeEntrada,hojaDeDatosDeSalida);
		totalAñosDatos  = lector.getAñosDatosEntrada();
		// The end combos are rebuilt by hand in the same way the start-combo handlers do it, so
		// saved row counts map directly to end indexes. With first training row 3 and 4 rows,
		// start index 2 is selected, and end index 3 lands on the sixth year overall.
		DefaultComboBoxModel<String> modelo1 = new DefaultComboBoxModel<String>( totalAñosDatos );
		CBAñosEntrenamientoInicio.setModel( modelo1 );
		CBAñosEntrenamientoInicio.setSelectedIndex(alg.getPrimerFilaDeEntrenamiento()-1);
		
		DefaultComboBoxModel<String> modelo2 = new DefaultComboBoxModel<String>();
		for(int i=alg.getPrimerFilaDeEntrenamiento()-1;i<modelo1.getSize();i++){
			modelo2.addElement(modelo1.getElementAt(i));
		}
		CBAñosEntrenamientoFin.setModel( modelo2 );
		
		CBAñosEntrenamientoFin.setSelectedIndex(alg.getNúmeroDeFilasDeEntrenamiento()-1);

		DefaultComboBoxModel<String> modelo3 = new DefaultComboBoxModel<String>( totalAñosDatos );
		CBAñosPruebaInicio.setModel( modelo3 );
		CBAñosPruebaInicio.setSelectedIndex(alg.getPrimerFilaDePrueba()-1);

		DefaultComboBoxModel<String> modelo4 = new DefaultComboBoxModel<String>();
		for(int i=alg.getPrimerFilaDePrueba()-1;i<modelo1.getSize();i++){
			modelo4.addElement(modelo1.getElementAt(i));
		}
		CBAñosPruebaFin.setModel( modelo4 );
		CBAñosPruebaFin.setSelectedIndex(alg.getNúmeroDeFilasDePrueba()-1);
		
		CBAñosEntrenamientoInicio.addActionListener(this);
		CBAñosEntrenamientoFin.addActionListener(this);
		CBAñosPruebaInicio.addActionListener(this);
		CBAñosPruebaFin.addActionListener(this);

		campoGeneraciones.setText(alg.getNúmeroDeGeneraciones()+"");
		campoTamaño.setText(alg.getTamañoDeGeneraciones()+"");
		campoCiclos.setText(alg.getCiclos()+"");
		// A fixed training rate or inertia fills its field and checks its option; otherwise the
		// option is cleared and the field keeps its current text.
		if(alg.isTasaDeEntrenamientoFija()){
			campoTasaEntrenamiento.setText((alg.getTasaDeEntrenamiento())+"");
			opciónTasaEntrenamiento.setSelected(true);
		}else{
			opciónTasaEntrenamiento.setSelected(false);
		}
		if(alg.isInerciaFija()){
			campoInercia.setText(alg.getInercia()+"");
			opciónInercia.setSelected(true);
		}else{
			opciónInercia.setSelected(false);
		}
		// A saved minimum error of 0 is the value correr sends when the option is off, so it
		// clears the option; the field shows the value in either case.
		if(alg.getErrorGlobalMinimo()==0){
			opciónErrorGlobalMínimo.setSelected(false);
		}
		campoErrorGlobalMínimo.setText(alg.getErrorGlobalMinimo()+"");
		campoArchivoGuardar.setText(alg.getArchivo_guardar());
		cbMutación.setSelected(alg.isHijos_mutantes());
		campoMutación.setText(alg.getNúmeroDeMutaciones()+"");
		herenciaLamarckeana.setSelected(alg.isHerencia_lamarckeana());
		selecciónSexual.setSelected(alg.isSelección_sexual());
		cb_especiación.setSelected(alg.isEspeciación());
		especiación=alg.isEspeciación();
		// Generation and count come from the saved run, so the chart and the progress arithmetic
		// start where that run left off.
		generación_actual=alg.getGeneraciónActual();
		número_de_generaciones=alg.getNúmeroDeGeneraciones();
		botónRed.setEnabled(true);
		// correr's branch for a stopped algorithm does not register the panel again, so resuming
		// relies on this call.
		alg.agregarEscuchador(this);
		
	}



	/**
	 * Called after each generation. It replaces the algorithm's own remaining-time estimate with
	 * one built from this panel's measured generation durations. It then advances the labels and
	 * the total bar, resets the generation bar, and repaints the chart with the new generation
	 * count.
	 */
	@Override
	public void notificarGeneraciónTerminada(int número_generación, long tiempo_recorrido, long tiempo_restante_estimado) {
		if(panelBarraProgreso.isVisible()){
			tiempo_restante_estimado=sacaTiempoRestanteEstimado(System.currentTimeMillis()-momento_última_generación, número_de_generaciones-número_generación);
			momento_última_generación=System.currentTimeMillis();
			// The label names the next generation, numbered from 1.
			etiquetaValorProgresoGeneración.setText((número_generación+1)+":");
			etiquetaValorTiempoRecorrido.setText(AlgoritmoGenue9tico.millisToSecondsMinutesHours(tiempo_recorrido));
			etiquetaValorTiempoRestante.setText(AlgoritmoGenue9tico.millisToSecondsMinutesHours(tiempo_restante_estimado));
			// Integer percentage: generation 5 of 20 gives 5*100/20 = 25.
			barraProgresoAlgoritmo.setValue(número_generación*100/número_de_generaciones);
			barraProgresoGeneración.setValue(0);
			// A new generación_actual makes the next paint rebuild the chart coordinates.
			generación_actual=número_generación;
			panelDibujar.repaint();
		}
		
	}
	

	
	// Estima el tiempo restante con el promedio de las últimas tres generaciones
	private long sacaTiempoRestanteEstimado(long tiempo_última_generación, int generaciones_pendientes) {
		long ret=0;
		// Shifts the window one place toward the oldest slot and stores the latest duration last.
		tiempo_ultimas_tres[0]=tiempo_ultimas_tres[1];
		tiempo_ultimas_tres[1]=tiempo_ultimas_tres[2];
		tiempo_ultimas_tres[2]=tiempo_última_generación;
		// One sample gives the latest duration, two give their average, and three or more give the
		// average of the last three. Durations of 1200 and 1500 ms with 8 generations pending give
		// (1500+1200)/2 = 1350, times 8, which is 10800 ms.
		if(tiempo_ultimas_tres[1]==-1){
			ret=(tiempo_ultimas_tres[2]);
		}else if(tiempo_ultimas_tres[0]==-1){
			ret=((tiempo_ultimas_tres[2]+tiempo_ultimas_tres[1])/2);
		}else{
			ret=((tiempo_ultimas_tres[2]+tiempo_ultimas_tres[1]+tiempo_ultimas_tres[0])/3);
		}
		return (ret*generaciones_pendientes);

	}



	/**
	 * Sets the generation bar, and estimates the total bar from the generation number and its
	 * percentage, using integer divisions. Generation 3 of 10 at 50% gives (2*100)/10 = 20 plus
	 * 50/10 = 5, so the total bar shows 25.
	 */
	@Override
	public void notificarProgresoGeneración(int número_generación, int porcentaje) {
		if(panelBarraProgreso.isVisible()){
			barraProgresoGeneración.setValue(porcentaje);
			int progreso_algoritmo=(((número_generación-1)*100)/número_de_generaciones);
			int progreso_generación=( porcentaje/ número_de_generaciones);
			barraProgresoAlgoritmo.setValue(progreso_algoritmo+progreso_generación);
		}
	}



	/**
	 * Hides the overlay, which also stops further progress updates, and enables the network list.
	 */
	@Override
	public void notificarAlgoritmoTerminado() {
		panelBarraProgreso.setVisible(false);
		botónRed.setEnabled(true);
	}
	
	/**
	 * Restarts the duration measurement from the moment the algorithm reports its start.
	 */
	@Override
	public void notificarAlgoritmoIniciado() {
		momento_última_generación=System.currentTimeMillis();
		
	}



	/**
	 * Paints the axes. Once an algorithm is running, finished or stopped, it also paints one
	 * vertical grid line per generation, the statistics lines and the info boxes for highlighted
	 * points. sacarCoordenadas must run before the drawing loops, because it creates coord_stats,
	 * desplegar_stats and stat_resaltada.
	 */
	@Override
	public void dibujar(Graphics graficos) {
		// Default generation count, replaced by the algorithm's count once an algorithm exists.
		int número_de_generaciones=50;
		Rectangle limites=panelDibujar.getBounds();
		Graphics2D g = (Graphics2D) graficos;
		g.setColor(color_letras_activas);
		// The axes run 10 pixels inside the panel edges, and the plot area below uses the same
		// margin.
		g.drawLine(10, 10, 10, limites.height-10);
		g.drawLine(10, limites.height-10, limites.width-10, limites.height-10);
		if(alg!=null && (alg.getEstado()==AlgoritmoGenue9tico.ESTADO_CORRIENDO ||alg.getEstado()==AlgoritmoGenue9tico.ESTADO_TERMINADO || alg.getEstado()==AlgoritmoGenue9tico.ESTADO_DETENIDO)){
			número_de_generaciones=alg.getNúmeroDeGeneraciones();
			g.setColor(color_letras_desactivadas);
			for(int i=1;i<=número_de_generaciones-1;i++){
				// Uses the same x formula as sacarCoordenadas, so each grid line passes through
				// one generation's points. With a panel width of 960 and 50 generations,
				// generation 10 sits at (int)(940*10/49)+10 = 201.
				int x=((int) ((limites.width-20)*((double)i/(número_de_generaciones-1)))+10);
				g.drawLine(x, 10, x, limites.height-11);

			}
			// The plot is 11 pixels shorter than the axis span, so zero values land one pixel
			// above the horizontal axis line.
			sacarCoordenadas(10, 10, limites.width-20, limites.height-21);
			for(int i=0;i<coord_stats.length;i++){
				if(desplegar_stats[i]){
					dibujarLínea(g,coord_stats[i],colores_stats[i],stat_resaltada[i],generación_resaltada);
				}
			}
			// Info boxes are numbered only among drawn, highlighted statistics, which stacks them
			// without gaps.
			int cuadros_a_pintar=0;
			for(int i=0;i<coord_stats.length;i++){
				if(desplegar_stats[i]){
					if(stat_resaltada[i]){
						dibujaCuadroInformación(nombres_stats[i],stats_format[i].format(stats[i][generación_resaltada]),g,colores_stats[i],cuadros_a_pintar++);
					}
				}
			}
			
			
		}				

		
	}



	/**
	 * Draws one statistic as a polyline through its generation points. When highlighted, each
	 * segment goes through pintaLíneaBrillante, and a 10x10 marker is centred on the point of
	 * generation año.
	 */
	private void dibujarLínea(Graphics2D g, int[][] coordenadas, Color color, boolean resaltado, int año) {
	
		g.setColor(color);
		for(int i=1;i<coordenadas.length;i++){
			if(resaltado){
				pintaLíneaBrillante(g, coordenadas[i-1][0], coordenadas[i-1][1], coordenadas[i][0], coordenadas[i][1], 10,color);
			}else{
				g.drawLine(coordenadas[i-1][0], coordenadas[i-1][1], coordenadas[i][0], coordenadas[i][1]);
			}
		}
		if(resaltado){
			pintaÃ_baloBrillante(g, coordenadas[año][0]-5, coordenadas[año][1]-5, 10, 10, 10,color);
		}

	}




	/**
	 * Draws one info box with the statistic's name, its formatted value and its generation counted
	 * from 1. Boxes stack 70 pixels apart according to número_recuadro.
	 */
	private void dibujaCuadroInformación(String nombre_dato, String info_dato, Graphics2D g,Color color,int número_recuadro) {
		// The box goes to the side away from the highlighted point: with 50 generations,
		// generation 30 is past 25 and gives x = 20, while generation 10 gives x = 450.
		int x=(generación_resaltada>(alg.getNúmeroDeGeneraciones()/2))?20:450;
		pintaRecuadroBrillante(g, x, 10+70*número_recuadro, 310, 60, 10,color);
		g.drawString(nombre_dato, x+10, 30+70*número_recuadro);
		g.drawString("Valor: "+info_dato, x+10, 44+70*número_recuadro);
		g.drawString("Generación: "+(generación_resaltada+1), x+10, 58+70*número_recuadro);
		
	}



	/**
	 * Converts the algorithm's statistics into pixel coordinates inside the rectangle at (x, y)
	 * with the given size. It fetches or creates statistics, formats and flags as needed, then
	 * recomputes every point.
	 */
	private void sacarCoordenadas(int x, int y, int width, int height) {
		if(nombres_stats==null){
			nombres_stats=alg.getNombresStats();
		}
		// Recomputed only when the generation count has changed, so repaints driven by the mouse
		// reuse the previous coordinates.
		if(coord_stats==null || coord_stats[0].length!=generación_actual){
			stats=alg.getStats();
			if(stat_resaltada==null){
				stat_resaltada=new boolean[stats.length];
				for(int i=0;i<stat_resaltada.length;i++){
					stat_resaltada[i]=false;
				}
			}
			if(desplegar_stats==null){
				desplegar_stats=new boolean[stats.length];
			}
			if(stats_format==null){
				stats_format=alg.getFormatosStats();
			}
			// Each statistic's minimum and maximum start at its first generation's value and are
			// widened over all generations.
			double [] stats_maxs=new double[stats.length];
			double [] stats_mins=new double[stats.length];
			for(int i=0;i<stats.length;i++){
				stats_maxs[i]=stats_mins[i]=stats[i][0];
			}
			for(int i=0;i<stats.length;i++){
				// STAT_REMQU and STAT_REMPU are scaled against the population size rather than
				// their observed range.
				if(i==STAT_REMQU|| i==STAT_REMPU){
					stats_mins[i]=0;
					stats_maxs[i]=alg.getTamañoDeGeneraciones();
				}else{
					for(int j=0;j<stats[i].length;j++){
						stats_maxs[i]=(stats[i][j]>stats_maxs[i])?stats[i][j]:stats_maxs[i];
						stats_mins[i]=(stats[i][j]<stats_mins[i])?stats[i][j]:stats_mins[i];
					}
				}
			}
			// STAT_DP and STAT_DPEE share one range so their lines use the same scale. The second
			// comparison sees the already updated value, so both end with the larger maximum and
			// the smaller minimum.
			if(stats.length>STAT_DPEE){
				stats_maxs[STAT_DP]=(stats_maxs[STAT_DP]>stats_maxs[STAT_DPEE])?stats_maxs[STAT_DP]:stats_maxs[STAT_DPEE];
				stats_maxs[STAT_DPEE]=(stats_maxs[STAT_DP]>stats_maxs[STAT_DPEE])?stats_maxs[STAT_DP]:stats_maxs[STAT_DPEE];
				stats_mins[STAT_DP]=(stats_mins[STAT_DP]<stats_mins[STAT_DPEE])?stats_mins[STAT_DP]:stats_mins[STAT_DPEE];
				stats_mins[STAT_DPEE]=(stats_mins[STAT_DP]<stats_mins[STAT_DPEE])?stats_mins[STAT_DP]:stats_mins[STAT_DPEE];
			}
			// Only the first generación_actual generations are charted, even if the series are
			// longer.
			coord_stats=new int[stats.length][generación_actual][2];
			// A generation is flagged when every statistic is exactly zero for it.
			boolean []lostgens=new boolean[generación_actual];
			for(int i=0;i<generación_actual;i++){
				lostgens[i]=true;
				for(int j=0;j<stats.length;j++){
					lostgens[i]&=stats[j][i]==0;
				}
			}
			for(int i=0;i<coord_stats.length;i++){
				for(int j=0;j<coord_stats[i].length;j++){
					// x spreads generations evenly over the width according to the run's full
					// generation count, so a partial run fills only the left part of the chart.
					coord_stats[i][j][0] = ((int) (width*((double)j/(número_de_generaciones-1)))+x);
					if(lostgens[j] && j>0){
						// A generation whose statistics are all zero is treated as lost. It is
						// drawn at the previous generation's value instead of dropping to the
						// axis. The first generation has none before it and keeps its zeros.
						coord_stats[i][j][1] = (int) (height-(stats[i][j-1]/stats_maxs[i]*height)+y);
					}else{
						// y scales by the maximum alone, so 0 lands at the bottom (y + height) and
						// the maximum at the top. With height 351, a maximum of 2.0 and a value of
						// 0.5, y = 351 - 87.75 + 10, truncated to 273.
						coord_stats[i][j][1] = (int) (height-(stats[i][j]/stats_maxs[i]*height)+y);
					}
				}
			}
			// A statistic whose minimum equals its maximum would draw a flat line and is hidden.
			// STAT_REMQU and STAT_REMPU, ranged from 0 to the population size, stay visible
			// whenever that size is positive.
			for(int i=0;i<desplegar_stats.length;i++){
				desplegar_stats[i] = (stats_mins[i]!=stats_maxs[i]);
			}
		}
	}





	/**
	 * Dragging is ignored; only plain movement highlights points.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		
		
	}



	/**
	 * Hover checks start only once a chart has been built.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (coord_stats !=null){
			checarSiCoincide(e.getX(),e.getY());
		}
		
	}

	/**
	 * Clears every highlight, then highlights each statistic that has a point within 5 pixels of
	 * the mouse. When several generations match, the last one found becomes generación_resaltada.
	 * It repaints if something is highlighted now or was highlighted before, so moving off a point
	 * clears its box.
	 */
	private void checarSiCoincide(int x, int y) {
		boolean refrescar=false;
		boolean desactivar=false;
		for(int i=0;i<stat_resaltada.length;i++){
			desactivar|=stat_resaltada[i];
			stat_resaltada[i]=false;
		}
		for(int i=0;i<coord_stats.length;i++){
			for(int j=0;j<coord_stats[i].length;j++){
				if (coincideCon(coord_stats[i][j][0],coord_stats[i][j][1],x,y,5)){
					stat_resaltada[i]=true;
					generación_resaltada=j;
					refrescar=true;
				}
			}

		}
		if(refrescar||desactivar){
			panelDibujar.repaint();
		}
		
	}
	
	/**
	 * Square hit test with a strict bound, so margin 5 accepts offsets of up to 4 pixels on each
	 * axis. A point at (201, 273) matches the mouse at (205, 270) but not at (206, 270).
	 */
	private static boolean coincideCon(int x, int y, int x2, int y2, int margen) {
	
		if( Math.abs(x-x2)<margen && Math.abs(y-y2)<margen ){
			return true;
		}
		return false;
	}


}
