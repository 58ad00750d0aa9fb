/*
 * Overrides the inherited test so text passes when it is empty or parses as a double.
 */
package edu.sydavio.feco.akrym.interfaz;

class MyDoubleFilter extends MyIntFilter {
	
	@Override
	protected boolean test(String text) {
		try {			
			if(!text.equals("")){
				Double.parseDouble(text);			
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
