/*
 * Lets the user pick an .xlsx workbook, choose an input sheet and an output sheet from it, and
 * tick which data columns of each to use. It then hands those choices to the parent window to
 * build a neural network or a genetic algorithm. The file button's handler reads sheet names and
 * column names through LectorDeExcel, rebuilds two scrollable checkbox tables, and only then
 * enables the two create buttons. The create handler turns the ticked boxes into 1-based column
 * numbers. It passes them to Ventana along with the file path, both sheet names and the state of
 * the Indicadores radio. The checkbox arrays and the two "select all" boxes are rebuilt on each
 * successful load, so they describe the last sheets loaded.
 */
package edu.sydavio.feco.akrym.interfaz;

import edu.sydavio.feco.akrym.LectorDeExcel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The panel is its own listener for the buttons, the radio buttons, the two "select all" boxes,
 * clicks on the panel and the file chooser's resize events; actionPerformed tells them apart by
 * event source.
 */
class PanelCargarDatos extends PanelAkrim implements ActionListener, MouseListener, ComponentListener
{
	private static final long serialVersionUID = 2522646525581264676L;
	
	private Ventana padre;
	
	private JLabel etiquetaArchivoDatos, etiquetaDatosEntrada, etiquetaHojaDatosEntrada, etiquetaHojaDatosSalida;
	private JTextField campoArchivoDatos, campoHojaDatosDeEntrada, campoHojaDatosDeSalida;
	private JButton botónElegirArchivo;
	private JFileChooser fileChooser;
	private JPanel tablaDatosDeEntrada;
	private JScrollPane scrollPaneDatosDeEntrada;
	private JPanel tablaDatosDeSalida;
	private JScrollPane scrollPaneDatosDeSalida;
	/**
	 * One box per column name of the loaded input or output sheet, in sheet order; box i stands
	 * for column number i + 1. Both arrays stay null until a file has been loaded.
	 */
	private JCheckBox CBDatosDeEntrada[], CBDatosDeSalida[];
	private JPanel panelBotónCrearRedNeuronal;
	/**
	 * Rebuilt on each create click from the ticked boxes, holding 1-based column numbers.
	 */
	private ArrayList<Integer> listaDatosEntrada, listaDatosSalida;
	private JButton botónCrearRedNeuronal;
	private JButton botónRegresarMenúPrincipal;
	private JPanel panelArchivoDeDatos;
	private JButton botónCrearAlgoritmoGenético;
	private JCheckBox cBTodosDatosSalida;
	private JCheckBox cBTodosDatosEntrada;
	/**
	 * Its selected state is the last argument passed to Ventana; if neither radio has been chosen,
	 * false is passed, the same as for Cambios.
	 */
	private JRadioButton BotónIndicador;
	private JRadioButton BotónCambio;
	private ButtonGroup BGtipoDeDatos;
	
	public PanelCargarDatos(Ventana padre)
	{
		
		super();
		
		this.padre = padre;
		
		this.addMouseListener(this);
		
		this.setPreferredSize(dim);
		
		panelBotónCrearRedNeuronal = new JPanel();
		
		tablaDatosDeEntrada = new JPanel();
		scrollPaneDatosDeEntrada = new JScrollPane(tablaDatosDeEntrada);
		tablaDatosDeSalida = new JPanel();
		scrollPaneDatosDeSalida = new JScrollPane(tablaDatosDeSalida);
		
		
		campoArchivoDatos = new JTextField(60);
		// The path and sheet fields are read-only for the user; the file dialog flow fills them,
		// and the getters below hand their text to Ventana.
		campoArchivoDatos.setEditable(false);
		campoArchivoDatos.setForeground(color_letras_activas);
		campoArchivoDatos.setFont(fuente_campo_texto);

		campoHojaDatosDeEntrada = new JTextField(21);
		campoHojaDatosDeEntrada.setEditable(false);
		campoHojaDatosDeEntrada.setForeground(color_letras_activas);
		campoHojaDatosDeEntrada.setFont(fuente_campo_texto);
		
		campoHojaDatosDeSalida = new JTextField(21);
		campoHojaDatosDeSalida.setEditable(false);
		campoHojaDatosDeSalida.setForeground(color_letras_activas);
		campoHojaDatosDeSalida.setFont(fuente_campo_texto);

		etiquetaHojaDatosEntrada = this.getLabel("Hoja de datos de entrada: ");
		etiquetaHojaDatosSalida = this.getLabel("Hoja de datos de salida: ");

		etiquetaDatosEntrada = new JLabel("DATOS DE ENTRADA Y DE SALIDA");
		etiquetaDatosEntrada.setForeground(color_resaltado);
		etiquetaDatosEntrada.setFont(fuente_encabezado);

		etiquetaArchivoDatos = new JLabel("Archivo:");
		etiquetaArchivoDatos.setForeground(color_letras_activas);
		etiquetaArchivoDatos.setFont(fuente_normal);

		botónElegirArchivo = new JButton();
		botónElegirArchivo.addActionListener(this);
		botónElegirArchivo.setFocusable(false);
		botónElegirArchivo.setIcon(UIManager.getIcon("FileChooser.newFolderIcon"));
		botónCrearRedNeuronal = new JButton("Crear Red Neuronal");
		botónCrearRedNeuronal.addActionListener(this);
		botónCrearRedNeuronal.setFont(fuente_normal);
		botónCrearRedNeuronal.setFocusable(false);
		// Both create buttons start disabled and are enabled only after a workbook has been loaded
		// with both sheets chosen, so the create handler never loops over the checkbox arrays
		// while they are null.
		botónCrearRedNeuronal.setEnabled(false);
		botónCrearAlgoritmoGenético = new JButton("Crear Algoritmo Genético");
		botónCrearAlgoritmoGenético.addActionListener(this);
		botónCrearAlgoritmoGenético.setFont(fuente_normal);
		botónCrearAlgoritmoGenético.setFocusable(false);
		botónCrearAlgoritmoGenético.setEnabled(false);
		botónRegresarMenúPrincipal = new JButton("Regresar al Menú Principal");
		botónRegresarMenúPrincipal.addActionListener(this);
		botónRegresarMenúPrincipal.setFont(fuente_normal);
		botónRegresarMenúPrincipal.setVerticalAlignment(SwingConstants.BOTTOM);
		
		panelBotónCrearRedNeuronal.setLayout(new BoxLayout(panelBotónCrearRedNeuronal, BoxLayout.X_AXIS));
		panelBotónCrearRedNeuronal.setOpaque(false);
		// Fixed bounds put this row at y 640, just under the output table, which ends at y 630
		// (530 + 100); the 167-pixel rigid areas space the three buttons apart.
		panelBotónCrearRedNeuronal.setBounds(20, 640, 960, 40);
		botónRegresarMenúPrincipal.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelBotónCrearRedNeuronal.add(botónRegresarMenúPrincipal);
		panelBotónCrearRedNeuronal.add(Box.createRigidArea(new Dimension(167, 0)));
		panelBotónCrearRedNeuronal.add(botónCrearRedNeuronal);
		botónCrearRedNeuronal.setAlignmentX(Component.CENTER_ALIGNMENT);
		panelBotónCrearRedNeuronal.add(Box.createRigidArea(new Dimension(167, 0)));
		panelBotónCrearRedNeuronal.add(botónCrearAlgoritmoGenético);
		botónCrearAlgoritmoGenético.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		// The header block covers y 20–240, the input table y 250–520 and the output table y
		// 530–630; horizontal scrolling is turned off for both tables.
		scrollPaneDatosDeEntrada.setBounds(20, 250, 960, 270);
		scrollPaneDatosDeEntrada.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPaneDatosDeSalida.setBounds(20, 530, 960, 100);
		scrollPaneDatosDeSalida.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		panelArchivoDeDatos = new JPanel();
		
		// Four rows: the heading, the file path with its chooser button, the two sheet names, and
		// the data-type radios.
		panelArchivoDeDatos.setLayout(new GridLayout(4, 1, 1, 1));
		
		JPanel panelArch1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		JPanel panelArch2 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		JPanel panelArch3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		JPanel panelArch4 = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		
		panelArchivoDeDatos.setOpaque(false);
		
		panelArch1.add(etiquetaDatosEntrada);
		panelArch1.setOpaque(false);
		
		panelArch2.add(etiquetaArchivoDatos);
		panelArch2.add(campoArchivoDatos);
		panelArch2.add(botónElegirArchivo); 
		panelArch2.setOpaque(false);
		
		panelArch3.setOpaque(false);
		panelArch3.add(etiquetaHojaDatosEntrada);
		panelArch3.add(campoHojaDatosDeEntrada);
		panelArch3.add(etiquetaHojaDatosSalida);
		panelArch3.add(campoHojaDatosDeSalida);
		
		BotónIndicador = new JRadioButton("Indicadores");
		BotónIndicador.setFont(fuente_normal);
		BotónIndicador.addActionListener(this);
		BotónIndicador.setOpaque(false);
		BotónCambio = new JRadioButton("Cambios");
		BotónCambio.setFont(fuente_normal);
		BotónCambio.addActionListener(this);
		BotónCambio.setOpaque(false);
		// Grouping makes the two radios mutually exclusive; neither starts selected.
		BGtipoDeDatos = new ButtonGroup();
		BGtipoDeDatos.add(BotónIndicador);
		BGtipoDeDatos.add(BotónCambio);
		

		panelArch4.add(this.getLabel("Tipo de Datos:"));
		panelArch4.add(BotónIndicador);
		panelArch4.add(BotónCambio);
		
		panelArch4.setOpaque(false);

		
		
		panelArchivoDeDatos.add(panelArch1);
		panelArchivoDeDatos.add(panelArch2);
		panelArchivoDeDatos.add(panelArch3);
		panelArchivoDeDatos.add(panelArch4);
		panelArchivoDeDatos.setBounds(20, 20, 960, 220);
		
		this.add(panelArchivoDeDatos, new Integer(2));
		this.add(scrollPaneDatosDeEntrada, new Integer(2));
		this.add(scrollPaneDatosDeSalida, new Integer(2));
		this.add(panelBotónCrearRedNeuronal, new Integer(2));
		
		this.refrescar();
	
	}

	public String getArchivoDeDatos()
	{
		return campoArchivoDatos.getText();
	}

	public void setArchivoDeDatos(String archivo)
	{
		campoArchivoDatos.setText(archivo);
	}
	
	public String getHojaDeDatosDeEntrada()
	{
		return campoHojaDatosDeEntrada.getText();
	}
	
	public String getHojaDeDatosDeSalida()
	{
		return campoHojaDatosDeSalida.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Order of steps: pick a file, then an input sheet, then an output sheet. Cancelling any
		// step leaves the earlier path, sheet names and tables untouched.
		if(e.getSource() == botónElegirArchivo)
		{
			refrescar();
			// Resolving an empty path to an absolute one gives the process's working directory,
			// where browsing starts.
			String currentDirectoryPath = Paths.get("").toAbsolutePath().toString();
			fileChooser = new JFileChooser(currentDirectoryPath);
			// A new chooser is created on each click, and this panel listens to it so that
			// resizing the dialog reaches componentResized.
			fileChooser.addComponentListener(this);
			
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo Excel", "xlsx");
			
			// With the accept-all filter removed, the .xlsx filter is the only one offered.
			fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
			fileChooser.addChoosableFileFilter(filter);

			int result = fileChooser.showOpenDialog(this);
			refrescar();
			if(result == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = fileChooser.getSelectedFile();
				
				String[] hojas = LectorDeExcel.cargarNombreHojasExcel(selectedFile.getAbsolutePath());
				// Elegir hoja de datos de entrada
				String hoja_elegida_entrada = (String)JOptionPane.showInputDialog(this, "Elija hoja de datos de entrada",
						"Elegir hoja de datos", JOptionPane.INFORMATION_MESSAGE, UIManager.getIcon("FileChooser.newFolderIcon"),
						hojas, hojas[0]);

				// Elegir hoja de datos de salida, sin la hoja ya elegida como entrada
				String hoja_elegida_salida = null;
				// showInputDialog returns null when cancelled, in which case the output-sheet
				// dialog is skipped.
				if(hoja_elegida_entrada != null)
				{
					// The input sheet is removed from the choices, so the same sheet cannot also
					// be picked as output. A workbook with one sheet leaves no choice, and the
					// dialog then gives no sheet.
					String[] hojas2 = ArrayUtils.remove(hojas, ArrayUtils.indexOf(hojas, hoja_elegida_entrada) );
					
					hoja_elegida_salida = (String) JOptionPane.showInputDialog(this,
							"Elija hoja de datos de salida", "Elegir hoja de datos", JOptionPane.INFORMATION_MESSAGE,
							UIManager.getIcon("FileChooser.newFolderIcon"), hojas2, hojas2.length > 0 ? hojas2[0] : null);
				}

				// Nothing is stored unless both sheets were chosen.
				if(hoja_elegida_entrada != null && hoja_elegida_salida != null )
				{
					this.setArchivoDeDatos(selectedFile.getAbsolutePath());
					campoHojaDatosDeEntrada.setText(hoja_elegida_entrada);
					campoHojaDatosDeSalida.setText(hoja_elegida_salida);
					String nombres_datos_entrada[] = LectorDeExcel.cargarNombresDatos(selectedFile.getAbsolutePath(),
							hoja_elegida_entrada);
					String nombres_datos_salida[] = LectorDeExcel.cargarNombresDatos(selectedFile.getAbsolutePath(),
							hoja_elegida_salida);
					
					// Old boxes are discarded, and the grid gets one row per column name plus a
					// header row for the select-all box; for example, 5 names give a 6×1 grid.
					CBDatosDeEntrada = new JCheckBox[nombres_datos_entrada.length];
					tablaDatosDeEntrada.removeAll();
					tablaDatosDeEntrada.setLayout(new GridLayout(nombres_datos_entrada.length + 1, 1, 0, 0));
					
					cBTodosDatosEntrada  = new JCheckBox("DATOS DE ENTRADA");
					cBTodosDatosEntrada.setForeground(color_resaltado);
					cBTodosDatosEntrada.setFont(fuente_normal);
					cBTodosDatosEntrada.setMargin(new Insets(1, 1, 1, 1));
					cBTodosDatosEntrada.addActionListener(this);
					tablaDatosDeEntrada.add(cBTodosDatosEntrada);

					for(int i = 0; i < nombres_datos_entrada.length; i++)
					{
						// Input boxes are labelled with their 1-based position (the third name
						// shows as "[3] name"), which is the number later sent to Ventana.
						CBDatosDeEntrada[i] = new JCheckBox("[" + (i + 1) + "] " + nombres_datos_entrada[i]);
						CBDatosDeEntrada[i].setForeground(color_letras_activas);
						CBDatosDeEntrada[i].setFont(fuente_normal);
						CBDatosDeEntrada[i].setMargin(new Insets(1, 1, 1, 1));
						tablaDatosDeEntrada.add(CBDatosDeEntrada[i]);
					}

					CBDatosDeSalida = new JCheckBox[nombres_datos_salida.length];
					tablaDatosDeSalida.removeAll();

					
					
					
					// Same layout as the input table, but the output boxes have no number prefix
					// and keep the default margins.
					tablaDatosDeSalida.setLayout(new GridLayout(nombres_datos_salida.length + 1, 1));
					cBTodosDatosSalida  = new JCheckBox("DATOS DE SALIDA");
					cBTodosDatosSalida.setForeground(color_resaltado);
					cBTodosDatosSalida.setFont(fuente_normal);
					cBTodosDatosSalida.addActionListener(this);
					tablaDatosDeSalida.add(cBTodosDatosSalida);
					for(int i = 0; i < nombres_datos_salida.length; i++)
					{
						CBDatosDeSalida[i] = new JCheckBox(nombres_datos_salida[i]);
						CBDatosDeSalida[i].setForeground(color_letras_activas);
						CBDatosDeSalida[i].setFont(fuente_normal);
						tablaDatosDeSalida.add(CBDatosDeSalida[i]);
					}

					scrollPaneDatosDeEntrada.getVerticalScrollBar().setUnitIncrement(10);
					scrollPaneDatosDeSalida.getVerticalScrollBar().setUnitIncrement(10);

					// Enabling the buttons here, after both arrays are filled, is what lets the
					// create handler loop over them.
					botónCrearRedNeuronal.setEnabled(true);
					botónCrearAlgoritmoGenético.setEnabled(true);
					refrescar(scrollPaneDatosDeEntrada);
				}
				refrescar();
			}
		}
		else if(e.getSource() == botónCrearRedNeuronal || e.getSource() == botónCrearAlgoritmoGenético)
		{
			// Fresh lists on each click, so earlier selections do not carry over.
			listaDatosEntrada = new ArrayList<Integer>();
			listaDatosSalida = new ArrayList<Integer>();

			// Box i becomes column i + 1; for example, ticking the first and fourth input boxes
			// gives [1, 4].
			for(int i = 0; i < CBDatosDeEntrada.length; i++)
			
				if(CBDatosDeEntrada[i].isSelected())
				
					listaDatosEntrada.add(i + 1);
			

			for(int i = 0; i < CBDatosDeSalida.length; i++)
			
				if(CBDatosDeSalida[i].isSelected())
				
					listaDatosSalida.add(i + 1);
			

			// Both lists must be non-empty; otherwise a message is shown and Ventana is not
			// called.
			if(listaDatosEntrada.isEmpty() || listaDatosSalida.isEmpty())
			{
				JOptionPane.showMessageDialog(this, "Favor de Elegir Datos de Entrada y de Salida");
			}
			else
			{
				// Copied into int arrays in ascending order, the order in which the boxes were
				// scanned.
				int[] datosDeEntrada = new int[listaDatosEntrada.size()];
				int[] datosDeSalida = new int[listaDatosSalida.size()];

				for(int i = 0; i < datosDeEntrada.length; i++)
				{
					datosDeEntrada[i] = listaDatosEntrada.get(i);
				}
				for(int i = 0; i < datosDeSalida.length; i++)
				{
					datosDeSalida[i] = listaDatosSalida.get(i);
				}
				// Both targets get the same arguments; the event source alone decides which
				// Ventana method runs.
				if(e.getSource() == botónCrearRedNeuronal) 
					padre.crearRedNeuronal(getArchivoDeDatos(),getHojaDeDatosDeEntrada(), getHojaDeDatosDeSalida(), datosDeEntrada, datosDeSalida, BotónIndicador.isSelected());
				else
					padre.crearAlgoritmoGenético(getArchivoDeDatos(),getHojaDeDatosDeEntrada(), getHojaDeDatosDeSalida(), datosDeEntrada, datosDeSalida, BotónIndicador.isSelected());
			}
		}
		else if(e.getSource() == botónRegresarMenúPrincipal)
		{
			padre.regresarAPanelInicio();
		}
		else if(e.getSource() == cBTodosDatosEntrada)
		{
			// The header box's new state is copied to every input box; ticking boxes one by one
			// does not update the header box, since they have no listener.
			boolean checked = cBTodosDatosEntrada.isSelected();
			for(JCheckBox jcb: CBDatosDeEntrada){
				jcb.setSelected(checked);
			}
		}
		else if(e.getSource() == cBTodosDatosSalida)
		{
			boolean checked = cBTodosDatosSalida.isSelected();
			for(JCheckBox jcb: CBDatosDeSalida){
				jcb.setSelected(checked);
			}
		}	
		else
		{
			// Any other source, such as the two radio buttons, only calls refrescar.
			this.refrescar();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Clicks on the panel call refrescar; the other mouse callbacks do nothing.
		this.refrescar();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	
		
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	
		
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	
		
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	
		
	}
	@Override
	public void componentResized(ComponentEvent e)
	{
		// The file chooser dialog registers this panel as its component listener, so resizing it
		// calls refrescar.
		this.refrescar();
	}
	@Override
	public void componentMoved(ComponentEvent e)
	{
	
		
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	
		
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	
		
	}
}
