/*
 * All tests share one AlgoritmoGenue9tico, built once in @BeforeClass over 300 input columns. The
 * organismo helper builds organisms from a six-bit input chromosome. The tests check how
 * chromosomes decode into inputs, inertia and rate, the founder's input limit, crossover and
 * mutation, and species definition, diameter, niche count and reproduction. They also check how
 * PruebasFinalizadas regroups small species. Because alg is static, setting its inertia in one
 * test carries over to the tests after it.
 */
package edu.sydavio.feco.akrym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reglas de los cromosomas y las especies.
 */
public class OrganismoTest {
	private static AlgoritmoGenue9tico alg;

	@BeforeClass
	public static void crearAlgoritmo() throws Exception {
		Libros.crear(new File("org.xlsx"), "Entrada", 300, "Salida", 1, 10, 10);
		alg = new AlgoritmoGenue9tico("org.xlsx", "Entrada", "Salida", 8, 2, 100, 0.001, 1, 8, 9, 2,
				AlgoritmoGenue9ticoTest.columnas(300), new int[] { 1 });
	}

	/**
	 * Sets bit e - 1 for each 1-based input e. For example organismo(1, 3) has chromosome {1, 0,
	 * 1, 0, 0, 0}, which decodes to inputs {1, 3}.
	 */
	private static Organismo organismo(int... entrada) {
		Organismo org = new Organismo(AlgoritmoGenue9ticoTest.columnas(6), alg);
		org.CromosomaDatosEntrada = new int[6];
		for (int e : entrada)
			org.CromosomaDatosEntrada[e - 1] = 1;
		org.sacarDatosDeCromosomas();
		return org;
	}

	@Test
	public void cromosomasDanEntradasInerciaYTasa() {
		Organismo org = organismo(1, 3);
		assertArrayEquals(new int[] { 1, 3 }, org.getDatosDeEntrada());
		org.CromosomaInercia = new int[] { 1, 0, 1, 0 };
		org.CromosomaTasaDeEntrenamiento = new int[] { 1, 1, 1, 1 };
		org.sacarDatosDeCromosomas();
		// Four-bit chromosomes decode to values in seventeenths; all ones gives 16/17.
		assertEquals(6 / 17.0, org.getValorInercia(), 1e-12);
		assertEquals(16 / 17.0, org.getValorTasaEntrenamiento(), 1e-12);
		// Once inertia is fixed on the algorithm, the organism's chromosome no longer decides it,
		// while the rate still comes from the chromosome.
		alg.fijarInercia(0.3);
		org.sacarDatosDeCromosomas();
		assertEquals(0.3, org.getValorInercia(), 0);
		assertEquals(16 / 17.0, org.getValorTasaEntrenamiento(), 1e-12);
	}

	@Test
	public void fundadorUsaALoMásElLímiteDeEntradas() {
		// Out of 300 candidate columns, a founder takes exactly LIMITE_DATOS_DE_ENTRADA inputs.
		Organismo org = new Organismo(AlgoritmoGenue9ticoTest.columnas(300), alg);
		assertEquals(Organismo.LIMITE_DATOS_DE_ENTRADA, org.getDatosDeEntrada().length);
	}

	@Test
	public void cruceTomaElPrincipioDeLaMadreYElFinalDelPadre() {
		int[] padre = new int[20], madre = new int[20];
		Arrays.fill(padre, 1);
		// The mother is all zeros and the father all ones. A child that starts at 0 and never
		// decreases is a run of the mother's bits followed by the father's.
		int[] hijo = Organismo.combinarCromosomas(padre, madre, false, 0);
		assertEquals(0, hijo[0]);
		for (int i = 1; i < hijo.length; i++)
			assertTrue(hijo[i] >= hijo[i - 1]);
		// Una mutación cambia un solo bit.
		int[] mutante = Organismo.combinarCromosomas(madre, madre, true, 1);
		assertEquals(1, Arrays.stream(mutante).sum());
	}

	@Test
	public void especieDefineSusEntradasComunesYTieneUnHijoPorMiembro() {
		// The sets are {1,2,3}, {2,3,4} and {2,3,5,6}. Their intersection {2,3} is the expected
		// definition.
		Organismo a = organismo(1, 2, 3), b = organismo(2, 3, 4), c = organismo(2, 3, 5, 6);
		Especie especie = new Especie(a, 1);
		especie.agregarMiembro(b);
		especie.agregarMiembro(c);
		// Adding c again must not grow the species, as the size of 3 shows.
		especie.agregarMiembro(c);
		assertEquals(3, especie.tamaño());
		int[] definición = especie.obtenerDefinición();
		// Sorted because the order of the definition is not part of the rule.
		Arrays.sort(definición);
		assertArrayEquals(new int[] { 2, 3 }, definición);

		especie.calcularDiámetro();
		assertEquals(3, especie.getDiámetro(), 0);
		// a cuenta 1 por sí mismo, 1 - 2/3 por b y 1 - 3/3 por c.
		assertEquals(4 / 3.0, especie.conteoNicho(a), 1e-12);
		assertEquals(3, especie.reproducción(true, false, false).length);

		ArrayList<Especie> especies = new ArrayList<Especie>();
		especies.add(especie);
		especies.add(new Especie(organismo(4, 5, 6), 2));
		Organismo d = organismo(4, 5);
		// d, with {4,5}, must join the species founded by {4,5,6} rather than the one whose
		// definition is {2,3}.
		d.eligeEspecie(especies);
		assertEquals(2, d.especie.getId());
	}

	@Test
	public void especiePequeñaNoSeUneAOtraYaAbsorbida() throws Exception {
		AlgoritmoGenue9tico ag = new AlgoritmoGenue9tico("org.xlsx", "Entrada", "Salida", 8, 1, 100, 0.001, 1, 8, 9, 2,
				AlgoritmoGenue9ticoTest.columnas(300), new int[] { 1 });
		ag.configurar(false, false, false, true, null);
		// A y C quedan con un solo miembro: A está más cerca de B, y C está más cerca de A.
		Organismo a = organismo(1, 2), b = organismo(1, 2, 3), c = organismo(1, 2, 4, 5), d = organismo(6);
		// Eight organisms with error 0.5; the four founders below get 0.1.
		ag.población = new Organismo[] { a, b, c, d, organismo(1, 2, 3, 4), organismo(1, 3), organismo(5, 6),
				organismo(3, 6) };
		for (Organismo o : ag.población)
			o.errorTotal = 0.5;
		ag.especies = new ArrayList<Especie>();
		for (Organismo campeón : new Organismo[] { a, b, c, d }) {
			campeón.errorTotal = 0.1;
			ag.especies.add(new Especie(campeón, ag.especies.size() + 1));
		}
		// After regrouping only two species may remain, and every organism must point to one of
		// them, never to a dropped species.
		ag.PruebasFinalizadas();
		assertEquals(2, ag.getEspecies().size());
		for (Organismo o : ag.población)
			assertTrue(ag.getEspecies().contains(o.especie));
	}
}
