package edu.sydavio.feco.akrym.interfaz;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Muestra el botón que guarda la celda; una celda sin botón queda vacía.
 */
class ButtonRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if(value instanceof JButton){
			return (JButton) value;
		}
		return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
	}
}
