/*
 * Renders JLabel cell values by copying their text, tooltip and colors into one shared opaque
 * label, using the table's selection colors for selected cells.
 */
package edu.sydavio.feco.akrym.interfaz;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderiza una etiqueta en un pedazo de tabla.
 */
class LabelRenderer extends JLabel implements TableCellRenderer {


	private static final long serialVersionUID = 1558134425626767713L;

	/**
	 * Crea un LabelRenderer
	 */
	public LabelRenderer() {
		// Without opacity the copied background would not be painted.
		this.setOpaque(true);
	}
	
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected,
			boolean hasFocus,
			int row, int column
	    ) {
		// The exact class is compared, so JLabel subclasses are not copied; such cells get the
		// shared label still showing the previous cell's content.
		if(value==null || !value.getClass().equals(JLabel.class)) {
			return this;
		}
		JLabel etiqueta = (JLabel) value;
		if(isSelected){
			this.setForeground(table.getSelectionForeground());
			this.setBackground(table.getSelectionBackground());
		} else {
			this.setForeground(etiqueta.getForeground());
			this.setBackground(etiqueta.getBackground());
		}
		this.setText(value==null?"":etiqueta.getText());
		this.setToolTipText(value==null?"":etiqueta.getToolTipText());
		return this;
	}

}
