package edu.sydavio.feco.akrym;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Libros de prueba con el formato que lee LectorDeExcel: en la fila 0 una etiqueta en A y los
 * nombres de las series; en cada fila siguiente un año en A y sus valores.
 */
public class Libros {

	/**
	 * Valor de la columna (desde 1) de entrada en la fila (desde 1), entre 0.1 y 0.9.
	 */
	public static double entrada(int fila, int columna) {
		double x = Math.sin(fila * 12.9898 + columna * 78.233) * 43758.5453;
		return 0.1 + 0.8 * (x - Math.floor(x));
	}

	/**
	 * Salida que depende de las dos primeras entradas, nunca cero.
	 */
	public static double salida(int fila, int columna) {
		return 0.2 + 0.3 * entrada(fila, 1) + 0.2 * entrada(fila, 2) + 0.05 * columna;
	}

	public static File crear(File archivo, String hojaEntrada, int columnasEntrada, String hojaSalida,
			int columnasSalida, int años, int filasSalida) throws IOException {
		XSSFWorkbook libro = new XSSFWorkbook();
		llenar(libro.createSheet(hojaEntrada), "Entrada", columnasEntrada, años, false);
		llenar(libro.createSheet(hojaSalida), "Salida", columnasSalida, filasSalida, true);
		FileOutputStream salida = new FileOutputStream(archivo);
		libro.write(salida);
		salida.close();
		return archivo;
	}

	private static void llenar(XSSFSheet hoja, String nombre, int columnas, int filas, boolean esSalida) {
		XSSFRow fila = hoja.createRow(0);
		fila.createCell(0).setCellValue("Año");
		for (int j = 1; j <= columnas; j++)
			fila.createCell(j).setCellValue(nombre + " " + j);
		for (int i = 1; i <= filas; i++) {
			fila = hoja.createRow(i);
			fila.createCell(0).setCellValue(1990 + i);
			for (int j = 1; j <= columnas; j++)
				fila.createCell(j).setCellValue(esSalida ? salida(i, j) : entrada(i, j));
		}
	}
}
