/*
 * Builds the start screen, with a title, two buttons and a logo loaded from the classpath, and
 * routes button clicks to the parent Ventana. One button switches to the data-loading screen. The
 * other opens a file chooser limited to .obj files and passes the chosen file to Ventana to open a
 * saved genetic algorithm.
 */
package edu.sydavio.feco.akrym.interfaz;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class PanelInicio extends PanelAkrim implements ActionListener
{

	private static final long serialVersionUID = 1106825781363286325L;
	private Ventana padre;
	private JButton botónCrearRedDesdeExcel, botónAbrirRedDesdeArchivo;
	private JTextPane etiquetaTítulo;
	private JPanel panelPrincipal;
	private JLabel logo;
	public PanelInicio(Ventana padre)
	{
		super();

		this.padre = padre;
		
		// Two equal rows: the top one holds the title and buttons, the bottom one the logo.
		panelPrincipal = new JPanel(new GridLayout(2, 1, 10, 10));
		
		panelPrincipal.setBounds(50, 50, 900, 650);
		panelPrincipal.setOpaque(false);
		
		JPanel panelSuperior = new JPanel(new GridLayout(2, 1, 10, 10));
		
		panelSuperior.setOpaque(false);
		
		JPanel panelBotones = new JPanel(new GridLayout(2, 1, 10, 10));
		
		panelBotones.setOpaque(false);
		
		
		botónCrearRedDesdeExcel = new JButton("Crear Nueva Red Neuronal o Algoritmo Genético");
		botónCrearRedDesdeExcel.addActionListener(this);
		botónCrearRedDesdeExcel.setFont(fuente_encabezado);
		botónCrearRedDesdeExcel.setVerticalAlignment(SwingConstants.CENTER);

		botónAbrirRedDesdeArchivo = new JButton("Abrir archivo de Algoritmo Genético");
		
		botónAbrirRedDesdeArchivo.setFont(fuente_encabezado);
		botónAbrirRedDesdeArchivo.addActionListener(this);
		
		
		// A non-editable, transparent JTextPane shows the title; unlike a JLabel it wraps long
		// text, and the paragraph attributes below centre each line.
		etiquetaTítulo = new JTextPane();
		etiquetaTítulo.setText("Sistema de Inteligencia Artificial para el Análisis y Predicción de Indicadores Económicos");
		
		etiquetaTítulo.setForeground(color_resaltado);
		etiquetaTítulo.setFont(fuente_fancy.deriveFont(40F));
		etiquetaTítulo.setOpaque(false);
		etiquetaTítulo.setEditable(false);
		
		StyledDocument doc = etiquetaTítulo.getStyledDocument();
	    SimpleAttributeSet center = new SimpleAttributeSet();
	    StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER );
	    // Centring applies to the text present at this point, so it has to run after setText.
	    doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
		BufferedImage img = null;
		// The logo is read from the classpath root, and try-with-resources closes the stream; an
		// IOException is only printed, leaving img null.
		try (InputStream flujo = getClass().getClassLoader().getResourceAsStream("logo3.png")) {
			img = ImageIO.read(flujo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		logo = new JLabel( new ImageIcon(img) );
		logo.setOpaque(false);

		panelSuperior.add(etiquetaTítulo);
		// The open-file button is added first, so it sits above the create button.
		panelBotones.add(botónAbrirRedDesdeArchivo);
		panelBotones.add(botónCrearRedDesdeExcel);
		panelSuperior.add(panelBotones);
		
		panelPrincipal.add(panelSuperior);
		panelPrincipal.add(logo);
		
		
		this.add(panelPrincipal, new Integer(2));

		refrescar();
		
		
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		
		if(e.getSource() == botónCrearRedDesdeExcel)
		{
			padre.mostrarPanelCargarDatos();
		}
		else if(e.getSource() == botónAbrirRedDesdeArchivo)
		{
			String currentDirectoryPath = Paths.get("").toAbsolutePath().toString();

			JFileChooser fileChooser = new JFileChooser(currentDirectoryPath);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Archivo Obj", "obj");
			// With the accept-all filter off and the .obj filter selected, only .obj files and
			// folders are listed.
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(filter); 
			fileChooser.setFileFilter(filter);
			fileChooser.setFileHidingEnabled(true);
			
			// Se vuelve a mostrar el diálogo mientras se apruebe un archivo que el filtro no acepta
			boolean archivocorrecto = false;
			// result starts as APPROVE_OPTION just to enter the loop; cancelling ends the loop
			// with a non-approve result, so nothing is opened.
			int result = JFileChooser.APPROVE_OPTION;
			while(!archivocorrecto && result == JFileChooser.APPROVE_OPTION){
				result = fileChooser.showOpenDialog(this);
				// A typed name without the .obj extension is approved by the dialog but fails
				// accept, which reopens the chooser.
				archivocorrecto = fileChooser.accept(fileChooser.getSelectedFile());
			}
			refrescar();
			if(result == JFileChooser.APPROVE_OPTION)
				padre.abrirAlgoritmoGenético(fileChooser.getSelectedFile());
		}
	}
	
}
