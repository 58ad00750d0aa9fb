package edu.sydavio.feco.akrym.interfaz;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Encabezado de tabla que muestra cada parte de su texto separada por "\n" en su propia línea.
 */
class MultiLineHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public MultiLineHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText("<html><center>" + String.valueOf(value).replace("\n", "<br>") + "</center></html>");
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
