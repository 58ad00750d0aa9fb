/*
 * Trains RedNeuronal on Libros workbooks with the test as listener. Training ends asynchronously,
 * so entrenar waits on a latch that entrenamientoTerminado releases, while every progress
 * percentage is recorded. The tests cover tangential and linear output, testing rows past the end
 * of the output sheet, an exported workbook whose formulas must reproduce the network's result,
 * bias scaling, and the output printed by main.
 */
package edu.sydavio.feco.akrym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class RedNeuronalTest implements EscuchadorDeRedNeuronal {
	private CountDownLatch entrenada;
	private List<Integer> porcentajes = new ArrayList<Integer>();

	/**
	 * Crea la red como PanelRedNeuronal, la entrena con las filas 1 a 8 y espera el fin.
	 */
	private RedNeuronal entrenar(File libro, int[] entrada, int tipo, int ciclos) throws Exception {
		// The setup order is load, choose inputs, choose output column 1, set the output type, and
		// build the internal structure; Entrenar comes last.
		RedNeuronal red = new RedNeuronal();
		red.addEscuchadorDeRedNeuronal(this);
		red.CargarDesdeExcel(libro.getPath(), "Entrada", "Salida");
		red.EstablecerDatosDeEntrada(entrada);
		red.EstablecerDatosDeSalida(new int[] { 1 });
		red.setTipoDeSalida(tipo);
		red.EstablecerEstructuraInterna();
		// A new latch for each training, since a counted-down latch cannot be reused.
		entrenada = new CountDownLatch(1);
		red.Entrenar(1, 8, 0.1, 0.1, ciclos, 0.0001);
		assertTrue(entrenada.await(60, TimeUnit.SECONDS));
		return red;
	}

	@Test
	public void entrenaYPruebaConSalidaTangencial() throws Exception {
		File libro = Libros.crear(new File("tangencial.xlsx"), "Entrada", 4, "Salida", 1, 10, 10);
		RedNeuronal red = entrenar(libro, new int[] { 1, 2, 3, 4 }, RedNeuronal.SALIDA_TANGENCIAL, 3000);
		assertEquals(RedNeuronal.ESTADO_ENTRENADA, red.getEstado());
		assertTrue("error global " + red.getGlobalError(), red.getGlobalError() < 0.01);
		// Progreso de 0 a 99 % en pasos de un ciclo de cada cien.
		assertEquals(0, (int) porcentajes.get(0));
		assertTrue(porcentajes.get(porcentajes.size() - 1) > 90);

		// Tests two rows starting at 9, so rows 9 and 10. Each res[i][0] holds the obtained value,
		// the expected value and the relative error (obtained - expected) / expected.
		red.Probar(2, 9);
		assertEquals(RedNeuronal.ESTADO_PROBADO, red.getEstado());
		double[][][] res = red.obtenerResultadosPrueba();
		double suma = 0;
		for (int i = 0; i < 2; i++) {
			double esperado = Libros.salida(9 + i, 1);
			assertEquals(esperado, res[i][0][1], 0);
			assertEquals((res[i][0][0] - esperado) / esperado, res[i][0][2], 1e-12);
			assertEquals(esperado, res[i][0][0], 0.2);
			suma += Math.abs(res[i][0][2]);
		}
		// The total error is the sum of the absolute relative errors over the tested rows.
		assertEquals(suma, red.getErrorTotal(), 1e-12);
		// Test input [1][2] is row 10, input column 3.
		assertEquals(Libros.entrada(10, 3), red.obtenerDatosEntradaPrueba()[1][2], 0);

		// Entrenar otra vez vuelve a las filas 1 a 8: sin aprendizaje el error sigue bajo.
		entrenada = new CountDownLatch(1);
		// A second Entrenar call on an already trained network must still end and notify the
		// listener.
		red.Entrenar(1, 8, 0, 0, 100, 0.0001);
		assertTrue(entrenada.await(10, TimeUnit.SECONDS));
		assertTrue("error global " + red.getGlobalError(), red.getGlobalError() < 0.01);
	}

	@Test
	public void salidaLinealPruebaUnaFilaMasAllaDeLaHojaDeSalida() throws Exception {
		// The output sheet has 9 rows and the input sheet 10, so row 10 has inputs but no expected
		// value.
		File libro = Libros.crear(new File("lineal.xlsx"), "Entrada", 3, "Salida", 1, 10, 9);
		RedNeuronal red = entrenar(libro, new int[] { 1, 2, 3 }, RedNeuronal.SALIDA_LINEAL, 2000);
		red.Probar(2, 9);
		assertEquals(RedNeuronal.ESTADO_PROBADO, red.getEstado());
		double[][][] res = red.obtenerResultadosPrueba();
		assertEquals(Libros.salida(9, 1), res[0][0][1], 0);
		// La fila 10 no tiene valor esperado: no suma al error.
		assertEquals(Double.MIN_VALUE, res[1][0][1], 0);
		assertEquals(Double.MIN_VALUE, res[1][0][2], 0);
		assertEquals(Math.abs(res[0][0][2]), red.getErrorTotal(), 1e-12);
		// The network still gives a value for the row with no expected output.
		assertTrue(res[1][0][0] != 0);
	}

	@Test
	public void crearExcelCalculaLoMismoQueLaRed() throws Exception {
		// La hoja de salida no tiene el último año.
		File libro = Libros.crear(new File("excel.xlsx"), "Entrada", 5, "Salida", 1, 10, 9);
		int[] entrada = { 1, 3, 4, 5 };
		for (int tipo : new int[] { RedNeuronal.SALIDA_TANGENCIAL, RedNeuronal.SALIDA_LINEAL }) {
			// Checked for both output types, since the exported formulas must follow each one.
			RedNeuronal red = entrenar(libro, entrada, tipo, 500);
			red.Probar(1, 9);
			double obtenido = red.obtenerResultadosPrueba()[0][0][0];
			red.crearExcel("red.xlsx");

			XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream("red.xlsx"));
			XSSFSheet cálculo = wb.getSheet("Cálculo");
			// Writes the row 9 input values into row 1 of "Cálculo", from column 1 on, and
			// evaluates the formula in row 10, column 1. It must match the network's own result
			// for that row within 1e-9.
			for (int j = 0; j < entrada.length; j++)
				cálculo.getRow(1).getCell(j + 1).setCellValue(Libros.entrada(9, entrada[j]));
			XSSFFormulaEvaluator evaluador = new XSSFFormulaEvaluator(wb);
			assertEquals("tipo " + tipo, obtenido, evaluador.evaluate(cálculo.getRow(10).getCell(1)).getNumberValue(), 1e-9);

			// El último año no tiene salida, y la última fila de "Datos" tiene las relevancias, que
			// suman 1.
			XSSFSheet datos = wb.getSheet("Datos");
			assertNull(datos.getRow(11).getCell(entrada.length + 2));
			double[] relevancias = red.obtenerRelevancias();
			double suma = 0;
			for (int i = 0; i < entrada.length; i++) {
				// The last row of "Datos" holds one relevance per input from column 1 on, equal to
				// obtenerRelevancias.
				assertEquals(relevancias[i], datos.getRow(datos.getLastRowNum()).getCell(i + 1).getNumericCellValue(), 0);
				suma += relevancias[i];
			}
			assertEquals(1, suma, 1e-9);
			wb.close();
		}
	}

	@Test
	public void sesgosEscaladosEntreMenosUnoYUno() throws Exception {
		File libro = Libros.crear(new File("sesgos.xlsx"), "Entrada", 6, "Salida", 1, 10, 10);
		RedNeuronal red = entrenar(libro, new int[] { 1, 2, 3, 4, 5, 6 }, RedNeuronal.SALIDA_TANGENCIAL, 200);
		for (int capa = 0; capa < 3; capa++) {
			// Starting max at -1 and min at 1 means any bias in range moves them.
			double max = -1, min = 1;
			for (double sesgo : red.getSesgosNeuronas(capa)) {
				max = Math.max(max, sesgo);
				min = Math.min(min, sesgo);
			}
			assertTrue(max <= 1 && min >= -1);
			// Within each of layers 0 to 2, some bias reaches exactly 1 or -1.
			assertTrue(max == 1 || min == -1);
		}
		// Con 6 entradas y 0.5 se queda al menos la mitad más relevante.
		assertTrue(red.obtenerEslabonesMasFuertes(0.5).size() >= 3);
	}

	@Test
	public void mainImprimeLaVarianzaDelError() throws Exception {
		// Creates the workbook that main is expected to read, with 713 input columns.
		Libros.crear(new File("Preprocesados Bianual 3.xlsx"), "Entrada", 713, "Salida", 1, 10, 10);
		PrintStream salidaEstándar = System.out;
		RedNeuronalTester repetido;
		ByteArrayOutputStream impreso = new ByteArrayOutputStream();
		// Standard output is captured with autoflush so polling sees each line, and it is restored
		// in finally.
		System.setOut(new PrintStream(impreso, true));
		try {
			RedNeuronal.main(new String[0]);
			// Polls up to 600 times at 100 ms for the first variance line.
			for (int i = 0; i < 600 && !impreso.toString().contains("Varianza de error:"); i++)
				Thread.sleep(100);
			// Con dos repeticiones, la segunda red también tiene salida lineal.
			repetido = new RedNeuronalTester(2, new int[] { 1, 43, 57 }, new int[] { 1 });
			// A split into fewer than three parts means the variance line has appeared fewer than
			// two times.
			for (int i = 0; i < 600 && impreso.toString().split("Varianza de error:").length < 3; i++)
				Thread.sleep(100);
		} finally {
			System.setOut(salidaEstándar);
		}
		String texto = impreso.toString();
		assertTrue(texto, texto.contains("Entrenamiento terminado"));
		assertTrue(texto, texto.contains("Varianza de error:0.0"));
		// Checks the output type of the second tester's network after its run.
		assertEquals(RedNeuronal.SALIDA_LINEAL, repetido.rene.getTipoDeSalida());
	}

	@Override
	public void entrenamientoTerminado(RedNeuronal red) {
		entrenada.countDown();
	}

	@Override
	public void notificarProgresoEntrenamiento(RedNeuronal red, int porcentaje, double error) {
		// Records each progress report, so the first and last values can be checked after
		// training.
		porcentajes.add(porcentaje);
	}

	@Override
	public void pruebaTerminada(RedNeuronal red) {
	}

	@Override
	public void entrenamientoIniciado(RedNeuronal red) {
	}

	@Override
	public void pruebaIniciada(RedNeuronal red) {
	}

	@Override
	public void aborto(RedNeuronal red) {
	}
}
