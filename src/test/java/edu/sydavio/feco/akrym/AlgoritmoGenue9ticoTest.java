/*
 * Runs the genetic algorithm end to end on workbooks generated by Libros in the working directory,
 * with the test class as the algorithm's listener. iniciarAlgoritmo returns before the run ends,
 * so the tests wait on a CountDownLatch that notificarAlgoritmoTerminado releases, or they poll
 * getEstado. Each notificarGeneraciónTerminada call increments generaciones, which the tests check
 * after the run. The tests cover logging, speciation, saving and reloading with a corrected data
 * path, runs without a listener, and a listener that throws.
 */
package edu.sydavio.feco.akrym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AlgoritmoGenue9ticoTest implements EscuchadorAlgoritmoGenue9tico {
	private CountDownLatch terminado = new CountDownLatch(1);
	private int generaciones = 0;
	private boolean fallar = false;

	/**
	 * Returns 1-based column numbers, for example columnas(3) gives {1, 2, 3}.
	 */
	static int[] columnas(int n) {
		int[] ret = new int[n];
		for (int i = 0; i < n; i++)
			ret[i] = i + 1;
		return ret;
	}

	/**
	 * Builds the algorithm with inputs from columns 1 to 10 and output column 2, runs it, and
	 * returns it only after checking that it ended, that there were exactly two generation
	 * notifications, and that every organism finished.
	 */
	private AlgoritmoGenue9tico correr(String datos, boolean mutantes, boolean lamarckeana, boolean sexual,
			boolean especiación, String guardar) throws Exception {
		AlgoritmoGenue9tico alg = new AlgoritmoGenue9tico(datos, "Entrada", "Salida", 8, 2, 100, 0.001, 1, 8, 9, 2,
				columnas(10), new int[] { 2 });
		alg.configurar(mutantes, lamarckeana, sexual, especiación, guardar);
		alg.fijarInercia(0.1);
		alg.fijarTasaDeEntrenamiento(0.1);
		alg.agregarEscuchador(this);
		alg.iniciarAlgoritmo();
		// The 120-second timeout makes a stalled run fail the test instead of hanging.
		assertTrue(terminado.await(120, TimeUnit.SECONDS));
		assertEquals(AlgoritmoGenue9tico.ESTADO_TERMINADO, alg.getEstado());
		assertEquals(2, generaciones);
		for (Organismo org : alg.getGeneración())
			assertEquals(Organismo.ESTADO_FINALIZADO, org.getEstado());
		return alg;
	}

	@Test
	public void corridaSinEspeciaciónEscribeElRegistro() throws Exception {
		Libros.crear(new File("ag.xlsx"), "Entrada", 10, "Salida", 2, 10, 10);
		new File("ag.obj").delete();
		// LOG is static and shared by every test, so it is reset in finally even when the run
		// fails.
		AlgoritmoGenue9tico.LOG = true;
		try {
			AlgoritmoGenue9tico alg = correr("ag.xlsx", false, false, true, false, "ag.obj");
			// Without speciation there are three statistic series; with speciation the next test
			// expects six.
			assertEquals(3, alg.getStats().length);
			double[] errores = alg.getStats()[AlgoritmoGenue9tico.STAT_ETP];
			// Each series has one value per generation, and both generations must report a
			// positive error.
			assertTrue(errores[0] > 0 && errores[1] > 0);
			// La población queda ordenada por error.
			Organismo[] población = alg.getGeneración();
			for (int i = 1; i < población.length; i++)
				assertTrue(población[i - 1].getErrorTotal() <= población[i].getErrorTotal());
		} finally {
			AlgoritmoGenue9tico.LOG = false;
		}
		// MyLogger's handler writes Log.html. The message is checked in its HTML-escaped form with
		// the separator the handler adds.
		String registro = new String(Files.readAllBytes(new File("Log.html").toPath()), "UTF-8");
		assertTrue(registro, registro.contains("Iniciando Algoritmo Gen&eacute;tico<br>"));
		assertTrue(new File("ag.obj").exists());
	}

	@Test
	public void corridaConEspeciación() throws Exception {
		Libros.crear(new File("agesp.xlsx"), "Entrada", 10, "Salida", 2, 10, 10);
		// Mutants, Lamarckian learning and speciation are on, sexual reproduction is off, and
		// there is no save path.
		AlgoritmoGenue9tico alg = correr("agesp.xlsx", true, true, false, true, null);
		assertEquals(6, alg.getStats().length);
		assertTrue(alg.getEspecies().size() > 0);
		// The species count in the second generation's STAT_NE entry must equal the final number
		// of species.
		assertEquals(alg.getEspecies().size(), alg.getStats()[AlgoritmoGenue9tico.STAT_NE][1], 0);
		for (Organismo org : alg.getGeneración())
			assertNotNull(org.especie);
		// With a null save path, no file under the default name may appear.
		assertTrue(!new File("AlgGen.obj").exists());
	}

	@Test
	public void guardaYCargaDesdeArchivoCorrigiendoLaRuta() throws Exception {
		new File("sub").mkdirs();
		File datos = Libros.crear(new File("sub/agdatos.xlsx"), "Entrada", 10, "Salida", 2, 10, 10);
		AlgoritmoGenue9tico alg = correr("sub/agdatos.xlsx", false, false, false, false, "ag2.obj");

		// El archivo de datos ya no está en su ruta, pero sí en el directorio de trabajo.
		Files.move(datos.toPath(), new File("agdatos.xlsx").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The stored data path no longer exists. Loading is expected to find the file by its name
		// in the working directory and keep that name as the new path.
		AlgoritmoGenue9tico cargado = AlgoritmoGenue9tico.cargarDesdeArchivo("ag2.obj");
		assertEquals("agdatos.xlsx", cargado.getArchivoDeDatos());
		assertEquals(2, cargado.getGeneraciónActual());
		assertArrayEquals(alg.getStats()[0], cargado.getStats()[0], 0);
		assertEquals(alg.getGeneración()[0].getNumeroOrganismo(), cargado.getGeneración()[0].getNumeroOrganismo());
		// A second load gives the same corrected name, so the correction is repeatable.
		assertEquals("agdatos.xlsx", AlgoritmoGenue9tico.cargarDesdeArchivo("ag2.obj").getArchivoDeDatos());

		// Una corrida cargada reconstruye sus redes y sigue.
		terminado = new CountDownLatch(1);
		// The old latch was already counted down, so a new one is needed; otherwise await would
		// return at once.
		cargado.agregarEscuchador(this);
		cargado.iniciarAlgoritmo();
		assertTrue(terminado.await(120, TimeUnit.SECONDS));
		assertEquals(AlgoritmoGenue9tico.ESTADO_TERMINADO, cargado.getEstado());

		// Sin escuchador también corre hasta el final.
		AlgoritmoGenue9tico sinEscuchador = AlgoritmoGenue9tico.cargarDesdeArchivo("ag2.obj");
		sinEscuchador.iniciarAlgoritmo();
		// With no listener there is nothing to wait on, so state is polled every 100 ms, up to
		// 1200 times, or about 120 s.
		for (int i = 0; i < 1200 && sinEscuchador.getEstado() != AlgoritmoGenue9tico.ESTADO_TERMINADO; i++)
			Thread.sleep(100);
		assertEquals(AlgoritmoGenue9tico.ESTADO_TERMINADO, sinEscuchador.getEstado());
	}

	@Test
	public void unEscuchadorQueFallaNoPasaDeLaÚltimaGeneración() throws Exception {
		Libros.crear(new File("agfalla.xlsx"), "Entrada", 10, "Salida", 2, 10, 10);
		AlgoritmoGenue9tico alg = new AlgoritmoGenue9tico("agfalla.xlsx", "Entrada", "Salida", 8, 2, 100, 0.001, 1, 8,
				9, 2, columnas(10), new int[] { 2 });
		alg.configurar(false, false, true, false, null);
		// From now on every generation notification throws.
		fallar = true;
		alg.agregarEscuchador(this);
		alg.iniciarAlgoritmo();
		for (int i = 0; i < 1200 && generaciones < 2; i++)
			Thread.sleep(100);
		// The extra second leaves room for any later generation to show up before the counts are
		// checked.
		Thread.sleep(1000);
		assertEquals(2, generaciones);
		// The algorithm's own generation count must also stop at two.
		assertEquals(2, alg.getGeneraciónActual());
	}

	@Test
	public void tiempoEnHorasMinutosYSegundos() {
		// 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s; 43209000 ms is 12 h, 0 min and 9 s.
		assertEquals("01:02:05", AlgoritmoGenue9tico.millisToSecondsMinutesHours(3725000));
		assertEquals("12:00:09", AlgoritmoGenue9tico.millisToSecondsMinutesHours(43209000));
	}

	@Override
	public void notificarGeneraciónTerminada(int número_generación, long tiempo_recorrido, long tiempo_restante_estimado) {
		generaciones++;
		if (fallar)
			throw new IllegalStateException("escuchador que falla");
	}

	@Override
	public void notificarAlgoritmoTerminado() {
		// Releases the test thread waiting in correr or in the reload test.
		terminado.countDown();
	}

	@Override
	public void notificarProgresoGeneración(int número_generación, int porcentaje) {
	}

	@Override
	public void notificarAlgoritmoIniciado() {
	}
}
