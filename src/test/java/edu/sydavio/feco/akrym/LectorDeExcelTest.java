/*
 * Checks LectorDeExcel against a Libros workbook with 3 input and 2 output series. It checks
 * series names from row 0, years from column A, values by year row, that a removed cell reads as
 * 0, and that a missing file gives null names and no loaded data.
 */
package edu.sydavio.feco.akrym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class LectorDeExcelTest {

	@Test
	public void leeNombresAñosYValores() throws Exception {
		File libro = Libros.crear(new File("lector.xlsx"), "Entrada", 3, "Salida", 2, 4, 3);
		// Una celda ausente se lee como 0.
		XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(libro));
		// Removes column 3 of row 2 (year 1992, "Entrada 3"). Data rows start at year 1991, so the
		// reader should return this cell at [1][2].
		wb.getSheet("Entrada").getRow(2).removeCell(wb.getSheet("Entrada").getRow(2).getCell(3));
		wb.write(new FileOutputStream(libro));
		wb.close();

		LectorDeExcel lector = new LectorDeExcel();
		lector.CargarDatos(libro.getPath(), "Entrada", "Salida");
		assertTrue(lector.DatosCargados());
		assertArrayEquals(new String[] { "Entrada 1", "Entrada 2", "Entrada 3" }, lector.getNombreDatosEntrada());
		// Libros writes 1990 + i for rows 1 to 4; the reader returns them as text.
		assertArrayEquals(new String[] { "1991", "1992", "1993", "1994" }, lector.getAñosDatosEntrada());
		assertEquals(4, lector.getMatrizDatosEntrada().length);
		// Matrix index [3][1] is sheet row 4, input column 2.
		assertEquals(Libros.entrada(4, 2), lector.getMatrizDatosEntrada()[3][1], 0);
		assertEquals(0, lector.getMatrizDatosEntrada()[1][2], 0);
		assertArrayEquals(new String[] { "Salida 1", "Salida 2" }, lector.getNombreDatosSalida());
		// The output sheet has 3 rows against 4 input years, so the two matrices can differ in
		// length.
		assertEquals(3, lector.getMatrizDatosSalida().length);
		assertEquals(Libros.salida(3, 2), lector.getMatrizDatosSalida()[2][1], 0);

		assertArrayEquals(new String[] { "Entrada", "Salida" }, LectorDeExcel.cargarNombreHojasExcel(libro.getPath()));
		assertArrayEquals(new String[] { "Salida 1", "Salida 2" }, LectorDeExcel.cargarNombresDatos(libro.getPath(), "Salida"));
	}

	@Test
	public void archivoInexistenteNoDaNombres() {
		// A missing file gives null instead of an exception.
		assertNull(LectorDeExcel.cargarNombreHojasExcel("no existe.xlsx"));
		assertNull(LectorDeExcel.cargarNombresDatos("no existe.xlsx", "Entrada"));
		LectorDeExcel lector = new LectorDeExcel();
		lector.CargarDatos("no existe.xlsx", "Entrada", "Salida");
		assertTrue(!lector.DatosCargados());
	}
}
