package edu.sydavio.feco.akrym.interfaz;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Hace que un clic sobre el botón de una celda lo dispare: el escuchador recibe un evento cuyo
 * origen es ese botón y cuyo comando es el del botón.
 */
class ButtonEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;
	private JButton botónEditor;
	private JButton botónCelda;

	public ButtonEditor(JCheckBox checkBox, final ActionListener escuchador) {
		super(checkBox);
		botónEditor = new JButton();
		botónEditor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
				escuchador.actionPerformed(new ActionEvent(botónCelda, ActionEvent.ACTION_PERFORMED, botónCelda.getActionCommand()));
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Las filas de especie no tienen botón y no se editan.
		if(!(value instanceof JButton)){
			return null;
		}
		botónCelda = (JButton) value;
		botónEditor.setText(botónCelda.getText());
		return botónEditor;
	}

	@Override
	public Object getCellEditorValue() {
		return botónCelda;
	}
}
