/*
 * Drives the program's main window as a user would, clicking its buttons, filling its fields and
 * answering its dialogs, then checks what each screen shows and which files it writes. Each test
 * gets a fresh Ventana, built and shown on the Swing thread before it and disposed after it.
 * Helpers read or change components only through enEDT, and find them by walking the showing part
 * of the current content pane. Clicks are queued with invokeLater, so a modal dialog they open
 * doesn't block the test thread, and esperar polls until the program's background work shows on
 * screen. The tests write xlsx and obj files in the working directory.
 */
package edu.sydavio.feco.akrym.interfaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import edu.sydavio.feco.akrym.AlgoritmoGenue9tico;
import edu.sydavio.feco.akrym.Libros;

/**
 * Usa el programa como una persona: desde Ventana, con los botones de cada pantalla y
 * contestando sus diálogos.
 */
public class VentanaTest {
	/**
	 * The window under test; its content pane changes from screen to screen, so enPantalla reads
	 * it afresh on each call.
	 */
	private Ventana ventana;

	@Before
	public void abrir() throws Exception {
		// enEDT waits for the window to be built and shown, so ventana is set before the test body
		// runs.
		ventana = enEDT(() -> {
			Ventana v = new Ventana();
			v.setVisible(true);
			return v;
		});
	}

	@After
	public void cerrar() throws Exception {
		enEDT(() -> {
			ventana.dispose();
			return null;
		});
	}

	/**
	 * Runs the task on the Swing thread and blocks until it ends; an Exception thrown there is
	 * kept and rethrown on the calling thread as it is. Must not be called from the Swing thread
	 * itself, where invokeAndWait throws an Error.
	 */
	static <T> T enEDT(Callable<T> tarea) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ret.set(tarea.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return ret.get();
	}

	interface Condición {
		boolean cumplida() throws Exception;
	}

	/**
	 * Espera hasta un minuto a que la condición, vista desde el hilo de Swing, se cumpla.
	 */
	static void esperar(Condición condición) throws Exception {
		// 1200 tries with 50 ms sleeps give about a minute; the condition is checked once more
		// after the loop, so one that never held fails the test through assertTrue.
		for (int i = 0; i < 1200 && !enEDT(condición::cumplida); i++)
			Thread.sleep(50);
		assertTrue(enEDT(condición::cumplida));
	}

	/**
	 * Walks the tree depth first, each parent before its children, so a list index such as get(1)
	 * always means the same component on a given screen; hidden components are left out.
	 */
	static <T extends Component> List<T> buscar(Container raíz, Class<T> clase) {
		List<T> ret = new ArrayList<T>();
		for (Component c : raíz.getComponents()) {
			if (clase.isInstance(c) && c.isShowing())
				ret.add(clase.cast(c));
			if (c instanceof Container)
				ret.addAll(buscar((Container) c, clase));
		}
		return ret;
	}

	<T extends Component> List<T> enPantalla(Class<T> clase) {
		return buscar(ventana.getContentPane(), clase);
	}

	/**
	 * Gives the first match in walk order, or null; callers use null to tell which screen is
	 * showing.
	 */
	AbstractButton botón(String texto) {
		for (AbstractButton b : enPantalla(AbstractButton.class))
			if (texto.equals(b.getText()))
				return b;
		return null;
	}

	/**
	 * Hace clic fuera de esta espera, porque el botón puede abrir un diálogo modal.
	 */
	void clic(String texto) throws Exception {
		AbstractButton b = botón(texto);
		// The button's text is the failure message, naming the button that was not found.
		assertNotNull(texto, b);
		// Only queued: the click runs later on the Swing thread, so a modal dialog it opens can't
		// stop this method from returning.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Looks in every open window, not the main one, because dialogs are windows of their own; if
	 * several showing dialogs hold such a component, the last one found is kept.
	 */
	static <T extends Component> T enDiálogo(Class<T> clase) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		esperar(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !buscar((JDialog) w, clase).isEmpty())
					ret.set(buscar((JDialog) w, clase).get(0));
			return ret.get() != null;
		});
		return ret.get();
	}

	static void elegirArchivo(File archivo) throws Exception {
		JFileChooser selector = enDiálogo(JFileChooser.class);
		enEDT(() -> {
			// The absolute path keeps the choice independent of the chooser's current folder;
			// approveSelection then accepts it as the Accept button would.
			selector.setSelectedFile(archivo.getAbsoluteFile());
			selector.approveSelection();
			return null;
		});
	}

	/**
	 * Contesta el diálogo de JOptionPane que está abierto y devuelve lo que ofrecía.
	 */
	static JOptionPane responder(Object entrada, Object valor) throws Exception {
		// entrada, when given, becomes the typed or chosen value of an input dialog; setting valor
		// is the pressed option and closes a dialog made by JOptionPane's static methods.
		JOptionPane panel = enDiálogo(JOptionPane.class);
		enEDT(() -> {
			if (entrada != null)
				panel.setInputValue(entrada);
			panel.setValue(valor);
			return null;
		});
		// Waits until the dialog is gone, so the next responder can't find this same panel again;
		// it is returned so the caller can read its message or choices afterwards.
		esperar(() -> !panel.isShowing());
		return panel;
	}

	static void escribir(JTextField campo, String texto) throws Exception {
		enEDT(() -> {
			campo.setText(texto);
			return null;
		});
	}

	JTextField campoDe(String etiqueta) {
		for (JLabel l : enPantalla(JLabel.class))
			if (etiqueta.equals(l.getText())) {
				Container padre = l.getParent();
				// Stops one short of the last child so i + 1 is always a child; the component
				// after the label is cast to a text field.
				for (int i = 0; i < padre.getComponentCount() - 1; i++)
					if (padre.getComponent(i) == l)
						return (JTextField) padre.getComponent(i + 1);
			}
		return null;
	}

	void elegirAños(int entrenamientoInicio, int entrenamientoFin, int pruebaInicio, int pruebaFin) throws Exception {
		// The first four combos in walk order get the four indices, in the order of the
		// parameters.
		List<JComboBox> combos = enPantalla(JComboBox.class);
		int[] índices = { entrenamientoInicio, entrenamientoFin, pruebaInicio, pruebaFin };
		for (int i = 0; i < 4; i++) {
			JComboBox combo = combos.get(i);
			int índice = índices[i];
			enEDT(() -> {
				combo.setSelectedIndex(índice);
				return null;
			});
		}
	}

	/**
	 * Pinta el área de dibujo en una imagen: una falla al dibujar hace fallar la prueba.
	 */
	PanelDibujar dibujar() throws Exception {
		PanelDibujar panel = enPantalla(PanelDibujar.class).get(0);
		enEDT(() -> {
			// Paints into an image of the panel's own size, so an exception while drawing surfaces
			// here and fails the test.
			panel.paint(new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			return null;
		});
		return panel;
	}

	static void ratón(Component c, int tipo, int x, int y) throws Exception {
		enEDT(() -> {
			// A left-button event with no modifiers and one click, dispatched at once on the Swing
			// thread.
			c.dispatchEvent(new MouseEvent(c, tipo, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * Desde la pantalla de inicio o la de datos, elige el libro con el botón sin texto.
	 */
	void elegirLibro(File libro) throws Exception {
		// Only the data screen has "Crear Red Neuronal"; from the home screen it must first be
		// opened.
		if (botón("Crear Red Neuronal") == null)
			clic("Crear Nueva Red Neuronal o Algoritmo Genético");
		esperar(() -> botón("Crear Red Neuronal") != null);
		JButton elegir = null;
		// The book is chosen with the last button in walk order that has empty text.
		for (JButton b : enPantalla(JButton.class))
			if ("".equals(b.getText()))
				elegir = b;
		SwingUtilities.invokeLater(elegir::doClick);
		elegirArchivo(libro);
	}

	/**
	 * Elige el libro y sus hojas de entrada y de salida.
	 */
	void cargarDatos(File libro, String entrada, String salida) throws Exception {
		elegirLibro(libro);
		// The program asks for the input sheet first and the output sheet second; the wait then
		// makes sure the data screen has been rebuilt.
		responder(entrada, JOptionPane.OK_OPTION);
		responder(salida, JOptionPane.OK_OPTION);
		esperar(() -> botón("DATOS DE ENTRADA") != null);
	}

	void marcar(String... casillas) throws Exception {
		for (String casilla : casillas) {
			AbstractButton b = botón(casilla);
			enEDT(() -> {
				b.setSelected(true);
				return null;
			});
		}
	}

	@Test
	public void inicioYPantallaDeDatos() throws Exception {
		// Adds a third sheet, "Plan", with one cell, and writes the book back over the same file.
		File libro = Libros.crear(new File("ventana.xlsx"), "Entrada", 3, "Salida", 2, 6, 6);
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(libro));
		wb.createSheet("Plan").createRow(0).createCell(0).setCellValue("Año");
		wb.write(new FileOutputStream(libro));
		wb.close();

		// The home screen shows the introduction text, the button to open a saved algorithm and
		// exactly two labels with an image.
		assertTrue(enPantalla(JTextPane.class).get(0).getText().startsWith("Sistema de Inteligencia Artificial"));
		assertNotNull(botón("Abrir archivo de Algoritmo Genético"));
		int imágenes = 0;
		for (JLabel l : enPantalla(JLabel.class))
			imágenes += l.getIcon() != null ? 1 : 0;
		assertEquals(2, imágenes);

		elegirLibro(libro);
		// The input dialog offers all three sheets, and "Plan" is taken as the input sheet.
		assertArrayEquals(new Object[] { "Entrada", "Salida", "Plan" }, responder("Plan", 0).getSelectionValues());
		// La hoja de entrada ya no se ofrece para la salida.
		assertArrayEquals(new Object[] { "Entrada", "Salida" }, responder("Salida", 0).getSelectionValues());
		esperar(() -> botón("DATOS DE ENTRADA") != null);
		// The second text field holds the chosen input sheet; the first one holds the book's path.
		assertEquals("Plan", enPantalla(JTextField.class).get(1).getText());
		assertNotNull(botón("Salida 2"));

		clic("Crear Red Neuronal");
		// With no box marked, creating the network gives a warning instead of a new screen.
		assertEquals("Favor de Elegir Datos de Entrada y de Salida", responder(null, 0).getMessage());

		// Otra elección deja solo las casillas de las hojas nuevas: 1 + 3 de entrada y 1 + 2 de salida.
		cargarDatos(libro, "Entrada", "Salida");
		assertEquals(7, enPantalla(JCheckBox.class).size());

		// Un libro de una sola hoja no deja hoja de salida, y la pantalla sigue con el libro anterior.
		XSSFWorkbook unaHoja = new XSSFWorkbook();
		unaHoja.createSheet("Entrada");
		unaHoja.write(new FileOutputStream("unahoja.xlsx"));
		unaHoja.close();
		elegirLibro(new File("unahoja.xlsx"));
		responder("Entrada", 0);
		// With the only sheet taken for input, the output dialog offers nothing.
		assertEquals(0, responder(null, 0).getSelectionValues().length);
		assertEquals(libro.getAbsolutePath(), enPantalla(JTextField.class).get(0).getText());
		assertEquals(7, enPantalla(JCheckBox.class).size());
		clic("Regresar al Menú Principal");
		esperar(() -> botón("Abrir archivo de Algoritmo Genético") != null);
	}

	@Test
	public void pantallaDeRedNeuronal() throws Exception {
		File libro = Libros.crear(new File("red.xlsx"), "Entrada", 2, "Salida", 2, 10, 10);
		cargarDatos(libro, "Entrada", "Salida");
		marcar("[1] Entrada 1", "[2] Entrada 2", "Salida 1", "Salida 2");
		clic("Crear Red Neuronal");
		esperar(() -> botón("Entrenar") != null);

		elegirAños(0, 7, 8, 1);
		clic("Entrenar");
		esperar(() -> botón("Probar").isEnabled());
		// The content pane is the network screen itself, so the test can read its list of input
		// names.
		PanelRedNeuronal panel = (PanelRedNeuronal) ventana.getContentPane();
		// El error global aparece con cuatro decimales a lo más.
		assertTrue(enPantalla(JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).matches("0?[.,]\\d{1,4}")));
		dibujar();

		clic("Probar");
		JSpinner año = enPantalla(JSpinner.class).get(0);
		esperar(() -> año.isEnabled());
		// The spinner holds years as strings; one wheel step on the diagram moves it from "1999"
		// to "2000".
		assertEquals("1999", año.getValue());
		PanelDibujar diagrama = dibujar();
		enEDT(() -> {
			// One unit of scroll with a rotation of 1, dispatched straight to the diagram.
			diagrama.dispatchEvent(new MouseWheelEvent(diagrama, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			return null;
		});
		assertEquals("2000", año.getValue());

		// Con dos entradas el nodo 0 está centrado en (96, 135).
		ratón(diagrama, MouseEvent.MOUSE_MOVED, 96, 135);
		dibujar();
		// Queued, because the click opens a confirmation dialog; answering "Sí" removes the input
		// Entrada 1, and the next training leaves one input.
		SwingUtilities.invokeLater(() -> diagrama.dispatchEvent(new MouseEvent(diagrama, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 96, 135, 1, false, MouseEvent.BUTTON1)));
		assertTrue(((String) responder(null, "Sí").getMessage()).endsWith("nodo de entrada Entrada 1?"));
		clic("Entrenar");
		esperar(() -> panel.nombresDatosDeEntrada.size() == 1 && botón("Probar").isEnabled());

		// Old files are deleted first, so exists() can only pass once this run has written them.
		new File("guardada.xlsx").delete();
		new File("reporte.xlsx").delete();
		clic("Guardar en XLSX");
		elegirArchivo(new File("guardada.xlsx"));
		esperar(() -> new File("guardada.xlsx").exists());
		clic("Crear Reporte");
		elegirArchivo(new File("reporte.xlsx"));
		// El archivo existe desde que se abre para escribir: se espera a que se lea entero.
		esperar(() -> {
			// Any exception means the file is not whole yet, so the poll keeps waiting.
			try (FileInputStream f = new FileInputStream("reporte.xlsx"); XSSFWorkbook r = new XSSFWorkbook(f)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		XSSFWorkbook reporte = new XSSFWorkbook(new FileInputStream("reporte.xlsx"));
		assertEquals(100, reporte.getSheet("Reporte").getRow(1).getCell(10).getNumericCellValue(), 1e-9);
		// Cada salida tiene su valor en la primera prueba de cada corrida.
		assertTrue(reporte.getSheet("Reporte").getRow(4).getCell(10).getNumericCellValue() != 0);
		reporte.close();

		clic("Regresar");
		// "Regresar" leads back to the data screen, where "Crear Algoritmo Genético" is shown.
		esperar(() -> botón("Crear Algoritmo Genético") != null);
		// Una red nueva empieza en una pantalla nueva.
		clic("Crear Red Neuronal");
		esperar(() -> botón("Entrenar") != null);
		for (String b : new String[] { "Guardar en XLSX", "Depurar", "Crear Reporte" })
			assertTrue(b, !botón(b).isEnabled());
	}

	@Test
	public void depurarQuitaLasEntradasPocoRelevantes() throws Exception {
		// After "DATOS DE ENTRADA" is clicked, the network gets all 150 inputs, as asserted below.
		File libro = Libros.crear(new File("depurar.xlsx"), "Entrada", 150, "Salida", 1, 10, 10);
		cargarDatos(libro, "Entrada", "Salida");
		marcar("Salida 1");
		clic("DATOS DE ENTRADA");
		clic("Crear Red Neuronal");
		esperar(() -> botón("Entrenar") != null);
		PanelRedNeuronal panel = (PanelRedNeuronal) ventana.getContentPane();
		assertEquals(150, panel.nombresDatosDeEntrada.size());
		// Training for 200 cycles enables "Depurar", which must leave fewer than 150 inputs.
		escribir(campoDe("Ciclos"), "200");
		clic("Entrenar");
		esperar(() -> botón("Depurar").isEnabled());
		clic("Depurar");
		esperar(() -> panel.nombresDatosDeEntrada.size() < 150 && botón("Probar").isEnabled());
		dibujar();
	}

	void correrHastaTerminar() throws Exception {
		clic("Correr");
		// Waiting first for the label to appear keeps the second wait from passing before the run
		// has started.
		esperar(() -> enPantalla(JLabel.class).stream().anyMatch(l -> "Corriendo...".equals(l.getText())));
		esperar(() -> !enPantalla(JLabel.class).stream().anyMatch(l -> "Corriendo...".equals(l.getText())));
	}

	@Test
	public void pantallaDeAlgoritmoGenético() throws Exception {
		File libro = Libros.crear(new File("algoritmo.xlsx"), "Entrada", 8, "Salida", 1, 10, 10);
		File guardado = new File("ventana.obj");
		// Deleted so the file read back below can only come from this run.
		guardado.delete();
		cargarDatos(libro, "Entrada", "Salida");
		marcar("Salida 1");
		clic("DATOS DE ENTRADA");
		clic("Crear Algoritmo Genético");
		esperar(() -> botón("Correr") != null);

		escribir(campoDe("Número de generaciones:"), "");
		clic("Correr");
		// An empty number of generations is refused with a warning.
		assertTrue(((String) responder(null, 0).getMessage()).contains("Favor de indicar el número de Generaciones"));
		escribir(campoDe("Número de generaciones:"), "3");
		escribir(campoDe("Tamaño de generaciones:"), "8");
		escribir(campoDe("Ciclos:"), "3000");
		elegirAños(0, 7, 8, 1);
		// The chooser opened by this button sets the file where each generation is saved.
		clic("Guardar en archivo:");
		elegirArchivo(guardado);

		clic("Correr");
		esperar(() -> botón("Detener") != null);
		clic("Detener");
		esperar(() -> botón("Seleccionar Red").isEnabled());
		// Se detiene al terminar la primera generación, ya guardada.
		assertEquals(1, AlgoritmoGenue9tico.cargarDesdeArchivo(guardado.getPath()).getGeneraciónActual());
		dibujar();

		correrHastaTerminar();
		// Run to the end, the saved algorithm reaches the 3 generations typed above.
		assertEquals(3, AlgoritmoGenue9tico.cargarDesdeArchivo(guardado.getPath()).getGeneraciónActual());
		dibujar();

		// Un algoritmo nuevo con especiación tiene seis estadísticas, no tres.
		marcar("Especiación");
		correrHastaTerminar();
		dibujar();

		clic("Seleccionar Red");
		esperar(() -> !enPantalla(JTable.class).isEmpty());
		JTable tabla = enPantalla(JTable.class).get(0);
		// The first cell of the first row starts with "Especie:"; substring throws if that text is
		// shorter than 8 characters.
		assertEquals("Especie:", ((String) tabla.getValueAt(0, 0)).substring(0, 8));
		// The centre of the last column's cell in row 1; pressing and releasing there opens the
		// network screen.
		Rectangle celda = tabla.getCellRect(1, tabla.getColumnCount() - 1, true);
		int x = celda.x + celda.width / 2, y = celda.y + celda.height / 2;
		ratón(tabla, MouseEvent.MOUSE_PRESSED, x, y);
		ratón(tabla, MouseEvent.MOUSE_RELEASED, x, y);
		esperar(() -> botón("Entrenar") != null);
		assertEquals("0.01", campoDe("T. Entr.:").getText());
		clic("Regresar");
		esperar(() -> botón("Correr") != null);
	}

	@Test
	public void abrirArchivoDeAlgoritmoGenético() throws Exception {
		File libro = Libros.crear(new File("abrir.xlsx"), "Entrada", 6, "Salida", 1, 10, 10);
		// The algorithm is saved to abrir.obj and then opened through the home button; the fields
		// checked below must show what was saved.
		AlgoritmoGenue9tico alg = new AlgoritmoGenue9tico(libro.getPath(), "Entrada", "Salida", 4, 7, 100, 0.001, 2, 5,
				8, 3, new int[] { 1, 2, 3 }, new int[] { 1 });
		alg.configurar(false, false, false, false, null);
		alg.guardarEnArchivo("abrir.obj");

		clic("Abrir archivo de Algoritmo Genético");
		elegirArchivo(new File("abrir.obj"));
		esperar(() -> botón("Correr") != null);
		assertEquals("7", campoDe("Número de generaciones:").getText());
		assertEquals("4", campoDe("Tamaño de generaciones:").getText());
		// The eighth text field in walk order shows the path of the opened file as it was given.
		assertEquals("abrir.obj", enPantalla(JTextField.class).get(7).getText());
		List<JComboBox> años = enPantalla(JComboBox.class);
		assertEquals("1992", años.get(0).getSelectedItem());
		assertEquals("1996", años.get(1).getSelectedItem());
		assertEquals("2000", años.get(3).getSelectedItem());
		assertTrue(botón("Seleccionar Red").isEnabled());
		assertTrue(!((JCheckBox) botón("Especiación")).isSelected());
	}
}
