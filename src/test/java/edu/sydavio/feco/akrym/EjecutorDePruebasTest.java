/*
 * Writes a two-row test plan workbook, runs EjecutorDePruebas.main on it and polls the plan file
 * until both rows show the finished state in column 23. It then checks that state, a value in
 * column 24 between 0 and 8, and that each row's save file exists. Reads swallow exceptions
 * because the runner may be rewriting the plan while it is read.
 */
package edu.sydavio.feco.akrym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class EjecutorDePruebasTest {

	/**
	 * Una fila del plan, en el orden de las columnas COL_ de EjecutorDePruebas.
	 */
	private static void fila(XSSFSheet hoja, int número, double especiación, String archivo) {
		// Plan rows share every value except the speciation flag at index 19 (0 for row 1, 1 for
		// row 2) and the save file at index 22. The plan row number equals the test number, and
		// row 0 is the header.
		Object[] valores = { número, "plandatos.xlsx", "Entrada", "Salida", 8, 2, 100, 0.001, 1, 8, 9, 2, 10, 1, 0.1,
				0.1, 1, 0, 1, especiación, 0, 1, archivo };
		XSSFRow fila = hoja.createRow(número);
		for (int i = 0; i < valores.length; i++) {
			// Strings go in as text cells and every other value as a numeric cell, because Excel
			// stores numbers as doubles.
			if (valores[i] instanceof String)
				fila.createCell(i).setCellValue((String) valores[i]);
			else
				fila.createCell(i).setCellValue(((Number) valores[i]).doubleValue());
		}
	}

	private static XSSFRow leerFila(int número) {
		try {
			// The file is reopened on every call so each poll sees what the runner last wrote.
			XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream("plan.xlsx"));
			XSSFRow fila = wb.getSheet("Pruebas").getRow(número);
			wb.close();
			return fila;
		} catch (Exception e) {
			// El plan se está escribiendo.
			return null;
		}
	}

	/**
	 * A missing row or a missing state cell counts as not finished.
	 */
	private static boolean terminada(int número) {
		XSSFRow fila = leerFila(número);
		XSSFCell estado = fila == null ? null : fila.getCell(23);
		return estado != null && estado.getNumericCellValue() == AlgoritmoGenue9tico.ESTADO_TERMINADO;
	}

	@Test
	public void correLasDosPruebasDelPlan() throws Exception {
		Libros.crear(new File("plandatos.xlsx"), "Entrada", 10, "Salida", 1, 10, 10);
		new File("prueba1.obj").delete();
		new File("prueba2.obj").delete();
		XSSFWorkbook plan = new XSSFWorkbook();
		XSSFSheet hoja = plan.createSheet("Pruebas");
		hoja.createRow(0).createCell(0).setCellValue("No. Prueba");
		fila(hoja, 1, 0, "prueba1.obj");
		fila(hoja, 2, 1, "prueba2.obj");
		FileOutputStream salida = new FileOutputStream("plan.xlsx");
		plan.write(salida);
		salida.close();

		EjecutorDePruebas.main(new String[] { "plan.xlsx", "Pruebas" });
		// Waits up to 1200 polls of 100 ms, about 120 s, for both rows.
		for (int i = 0; i < 1200 && !(terminada(1) && terminada(2)); i++)
			Thread.sleep(100);
		// A short extra pause before the final reads.
		Thread.sleep(500);
		for (int número = 1; número <= 2; número++) {
			XSSFRow fila = leerFila(número);
			assertEquals(AlgoritmoGenue9tico.ESTADO_TERMINADO, fila.getCell(23).getNumericCellValue(), 0);
			double redes = fila.getCell(24).getNumericCellValue();
			assertTrue(redes >= 0 && redes <= 8);
			assertTrue(new File("prueba" + número + ".obj").exists());
		}
	}
}
