package edu.sydavio.feco.akrym.interfaz;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Filtro de un campo de texto: una inserción, un reemplazo o un borrado (los tres como reemplazo)
 * se aplica sólo cuando el texto que resulta pasa test.
 */
class MyIntFilter extends DocumentFilter {

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		replace(fb, offset, 0, string, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		StringBuilder texto = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
		texto.replace(offset, offset + length, text == null ? "" : text);
		if(test(texto.toString())){
			super.replace(fb, offset, length, text, attrs);
		}
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		replace(fb, offset, length, "", null);
	}

	protected boolean test(String text) {
		try {
			// Empty text is valid; anything else must parse as an integer.
			if(!text.equals("")){
				Integer.parseInt(text);
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
