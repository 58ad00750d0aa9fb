package edu.sydavio.feco.akrym;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Dirige el logger "global" de AlgoritmoGenue9tico a un archivo HTML, Log.html, en el directorio de
 * trabajo: sus mensajes ya vienen en HTML y se separan con <br>.
 */
class MyLogger {
	private static FileHandler archivo;

	static void setup() throws IOException {
		// Una sola vez, aunque se inicien varios algoritmos.
		if (archivo != null)
			return;
		archivo = new FileHandler("Log.html");
		archivo.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord registro) {
				return registro.getMessage() + "<br>\n";
			}

			@Override
			public String getHead(Handler h) {
				return "<html><body>\n";
			}

			@Override
			public String getTail(Handler h) {
				return "</body></html>\n";
			}
		});
		Logger.getLogger("global").addHandler(archivo);
	}
}
