package edu.sydavio.feco.akrym.interfaz;

import java.awt.Color;

import javax.swing.border.LineBorder;

/**
 * Borde de un color y un ancho dados.
 */
class AkrimBorder extends LineBorder {

	private static final long serialVersionUID = 1L;

	public AkrimBorder(Color color, int ancho) {
		super(color, ancho);
	}
}
