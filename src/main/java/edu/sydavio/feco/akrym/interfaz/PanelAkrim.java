package edu.sydavio.feco.akrym.interfaz;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.PlainDocument;

/**
 * Esta clase es la clase base para todos los paneles de Akrim. Provee métodos
 * de ayuda para realizar operaciones que comunes en la interfaz de Akrim.
 */
public abstract class PanelAkrim extends JLayeredPane implements MouseListener {


	private static final long serialVersionUID = -6286688314460069617L;

	/**
	 * Color del texto
	 */
	final static Color color_letras_activas = Color.BLACK;

	/**
	 * Color del texto desactivado
	 */
	final static Color color_letras_desactivadas = Color.DARK_GRAY;

	/**
	 * Translucent white, alpha 100 of 255.
	 */
	final static Color color_blanco_transparentoso = new Color(255, 255, 255,
			100);

	/**
	 * Color resaltado
	 */
	final static Color color_resaltado = new Color(0, 153, 255);

	final static Color color_fondo = new Color(255, 255, 255, 255);

	/**
	 * fuente para los campos de texto
	 */
	final static Font fuente_campo_texto = obtenerFuente("Courier New", 16);

	/**
	 * Fuente normal
	 */
	final static Font fuente_normal = obtenerFuente("Century Gothic", 18);

	/**
	 * Fuente para los encabezados
	 */
	final static Font fuente_encabezado = obtenerFuente("Century Gothic", 24);

	/**
	 * Fuente para decorar
	 */
	final static Font fuente_fancy = obtenerFuente("Century Gothic", 24);

	/**
	 * Imagen de fondo
	 */
	String archivoFondo = "FondoBlanco1024x768.png";

	/**
	 * Dimension del panel
	 */
	Dimension dim = new Dimension(1000, 750);

	/**
	 * Crea un PanelAkrim
	 */
	public PanelAkrim() {
		// archivoFondo is read after this class's field initializers but before any subclass
		// initializer runs, so a subclass cannot change the loaded image by reassigning it.
		BufferedImage img = null;
		try (InputStream flujo = getClass().getClassLoader().getResourceAsStream(archivoFondo)) {
			img = ImageIO.read(flujo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		JLabel etiquetaFondo = new JLabel(new ImageIcon(img));
		etiquetaFondo.setBounds(0, 0, 1024, 768);
		addMouseListener(this);
		// The background is fixed at 1024x768, larger than dim, and sits on layer 1 so components
		// on higher layers paint above it.
		add(etiquetaFondo, new Integer(1));
		setBackground(Color.CYAN);

	}

	/**
	 * Obtiene la fuente ya derivada
	 * 
	 * @param nombre_fuente
	 *            El nombre de la fuente
	 * @param tamaño
	 *            El tamaño en puntos que se quiere derivar
	 * @return La fuente derivada
	 */
	private static Font obtenerFuente(String nombre_fuente, int tamaño) {
		// Falls back to Lucida Grande at the same size when no installed font has exactly this
		// face name; if several match, the last one wins. Each font constant scans every installed
		// font once at class loading.
		Font ret = new Font("Lucida Grande", Font.PLAIN, tamaño);
		for (Font fuente : GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAllFonts()) {
			if (fuente.getFontName().equals(nombre_fuente)) {
				ret = fuente.deriveFont(Font.PLAIN, tamaño);
			}
		}
		return ret;

	}

	/**
	 * Refresca la interfaz
	 */
	void refrescar() {
		// Any exception from the look-and-feel update is swallowed, so a failed refresh leaves the
		// panel as it was.
		try {
			SwingUtilities.updateComponentTreeUI(this);

		} catch (NullPointerException e) {
			// no pasa nada
		} catch (Exception e) {
			// no pasa nada
		}
	}

	/**
	 * Refresca la interfaz
	 * 
	 * @param componente
	 *            La componente que se refrescará.
	 */
	void refrescar(Component componente) {
		try {
			SwingUtilities.updateComponentTreeUI(componente);

		} catch (NullPointerException e) {
			// no pasa nada
		} catch (Exception e) {
			// no pasa nada
		}
	}

	

	@Override
	public void mouseClicked(MouseEvent e) {
		
		// Every click on the panel reapplies the look and feel to its whole component tree.
		refrescar();
	}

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
	 * Genera un campo de texto.
	 * 
	 * @param tamaño
	 *            El número de columnas del campo de texto
	 * @return EL campo de texto ya dado de alta
	 */
	public JTextField getCampo(int tamaño) {
		JTextField ret = new JTextField(tamaño);
		ret.setForeground(color_letras_activas);
		ret.setFont(fuente_campo_texto);
		ret.setSelectedTextColor(color_resaltado);
		ret.setCaretColor(color_resaltado);
		// With no highlighter, selected text gets no highlight band.
		ret.setHighlighter(null);
		return ret;
	}

	/**
	 * Genera un campo de texto que admite enteros.
	 * 
	 * @param tamaño
	 *            El número de columnas del campo de texto.
	 * @param valor
	 *            El valor con que inicializará el campo.
	 * @return El campo de texto con su nuevo valor.
	 */
	public JTextField getCampoInt(int tamaño, int valor) {
		// The filter is installed before setText, so the initial value also passes through it.
		JTextField ret = getCampoInt(tamaño);
		ret.setText("" + valor);
		return ret;
	}

	/**
	 * Genera un campo de texto que únicamente acepta enteros.
	 * 
	 * @param tamaño
	 *            El número de columnas del campo de texto.
	 * @return El campo de texto ya dado de alta y únicamente admitirá enteros.
	 */
	public JTextField getCampoInt(int tamaño) {
		JTextField ret = getCampo(tamaño);
		((PlainDocument) ret.getDocument()).setDocumentFilter(new MyIntFilter());
		return ret;
	}

	/**
	 * Genera un campo de texto que admite números flotantes.
	 * 
	 * @param tamaño
	 *            El número de columnas del campo de texto.
	 * @param valor
	 *            El valor con que inicializará el campo de texto.
	 * @return El campo de texto ya dado de alta.
	 */
	public JTextField getCampoDouble(int tamaño, double valor) {
		JTextField ret = getCampoDouble(tamaño);
		// "" + valor gives text such as "1.5" or "1.0E10", both of which parse as doubles.
		ret.setText("" + valor);
		return ret;
	}

	/**
	 * Genera un campo de texto que admite números flotantes.
	 * 
	 * @param tamaño
	 *            El número de columnas del campo de texto.
	 * @return El campo de texto ya dado de alta y únicamente admitirá números
	 *         flotantes
	 */
	public JTextField getCampoDouble(int tamaño) {
		JTextField ret = getCampo(tamaño);
		((PlainDocument) ret.getDocument()).setDocumentFilter(new MyDoubleFilter());
		return ret;
	}

	/**
	 * Genera una etiqueta.
	 * 
	 * @param text
	 *            El texto que tendrá la etiqueta
	 * @param background
	 *            El color de fondo de la etiqueta.
	 * @param foreground
	 *            El color de letra de la etiqueta.
	 * @return La etiqueta ya dada de alta.
	 */
	public JLabel getLabel(String text, Color foreground, Color background) {
		JLabel ret = getLabel(text, foreground);
		// JLabel is not opaque by default, so this background only shows if the caller makes the
		// label opaque.
		ret.setBackground(background);
		return ret;
	}

	/**
	 * genera una etiqueta.
	 * 
	 * @param text
	 *            El texto de la etiqueta.
	 * @param color
	 *            El color de las letras.
	 * @return La etiqueta ya dada de alta.
	 */
	public JLabel getLabel(String text, Color color) {
		JLabel ret = new JLabel(text);
		ret.setForeground(color);
		ret.setFont(fuente_normal);
		return ret;
	}

	/**
	 * genera una etiqueta.
	 * 
	 * @param text
	 *            El texto de la etiqueta.
	 * @return La etiqueta ya dada de alta.
	 */
	public JLabel getLabel(String text) {
		JLabel ret = new JLabel(text);
		ret.setForeground(color_letras_activas);
		ret.setFont(fuente_normal);
		return ret;
	}

	
	/**
	 * Dibuja la interfaz.
	 * 
	 * @param g
	 *            El componente gráfico donde se pintará la interfaz
	 */
	public void dibujar(Graphics g) {

	}

	/**
	 * Pinta una línea brillante de un color
	 */
	public void pintaLíneaBrillante(Graphics2D g, int x1, int y1, int x2, int y2, int stroke,
			Color color_fondo) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color_fondo);

		// Rings go from wide and faint to thin and opaque: stroke 10 gives widths 9 down to 1 at
		// alpha 25 up to 225, each channel lightened by 30 and capped at 255. A stroke of 0 or
		// less draws nothing.
		for (int i = 1; i <= stroke; i += 2) {
			int alphalevel = 255 / (stroke) * i;

			Color c2 = new Color(
					color_fondo.getRed() + 30 < 255 ? color_fondo.getRed() + 30
							: 255,
					color_fondo.getGreen() + 30 < 255 ? color_fondo.getGreen() + 30
							: 255,
					color_fondo.getBlue() + 30 < 255 ? color_fondo.getBlue() + 30
							: 255, alphalevel);
			g.setColor(c2);
			g.setStroke(new BasicStroke(stroke - i));
			g.drawLine(x1, y1, x2, y2);

		}
	}

	/**
	 * Pinta un óvalo brillante de un color
	 */
	public void pintaÃ_baloBrillante(Graphics2D g, int x, int y, int height,
			int width, int stroke, Color color_fondo) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color_fondo);

		for (int i = 1; i <= stroke; i += 2) {
			int alphalevel = 255 / (stroke) * i;

			Color c2 = new Color(
					color_fondo.getRed() + 30 < 255 ? color_fondo.getRed() + 30
							: 255,
					color_fondo.getGreen() + 30 < 255 ? color_fondo.getGreen() + 30
							: 255,
					color_fondo.getBlue() + 30 < 255 ? color_fondo.getBlue() + 30
							: 255, alphalevel);
			g.setColor(c2);
			g.setStroke(new BasicStroke(stroke - i));
			// The parameters give height before width, while drawOval takes width first; the size
			// shrinks by 1 + stroke/2.
			g.drawOval(x + 1, y + 1, width - 1 - stroke / 2, height - 1
					- stroke / 2);

		}
	}

	/**
	 * Fills the round rectangle black, then draws the rings over its border; corners use an arc of
	 * stroke * 3.
	 */
	public void pintaRecuadroBrillante(Graphics2D g, int x, int y, int width,
			int height, int stroke, Color color_fondo) {
		g.setColor(Color.BLACK);
		g.fillRoundRect(x, y, width, height, stroke * 3, stroke * 3);

		g.setColor(color_fondo);

		for (int i = 1; i <= stroke; i += 2) {
			int alphalevel = 255 / (stroke) * i;

			Color c2 = new Color(
					color_fondo.getRed() + 30 < 255 ? color_fondo.getRed() + 30
							: 255,
					color_fondo.getGreen() + 30 < 255 ? color_fondo.getGreen() + 30
							: 255,
					color_fondo.getBlue() + 30 < 255 ? color_fondo.getBlue() + 30
							: 255, alphalevel);
			g.setColor(c2);
			g.setStroke(new BasicStroke(stroke - i));
			g.drawRoundRect(x + 1, y + 1, width - 1 - stroke / 2, height - 1
					- stroke / 2, stroke * 3, stroke * 3);

		}
	}
}
