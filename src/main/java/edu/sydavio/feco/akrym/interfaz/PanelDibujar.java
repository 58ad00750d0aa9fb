package edu.sydavio.feco.akrym.interfaz;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Área de dibujo de un PanelAkrim: pinta su fondo y después deja que su dueño dibuje en ella.
 */
class PanelDibujar extends JPanel {

	private static final long serialVersionUID = 1L;
	private PanelAkrim dueño;

	public PanelDibujar(PanelAkrim dueño) {
		this.dueño = dueño;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		dueño.dibujar(g);
	}
}
