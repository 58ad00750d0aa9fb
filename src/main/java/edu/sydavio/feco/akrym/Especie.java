/*
 * Groups organisms into a species around a champion, which after elegirCampeón is the member with
 * the lowest errorTotal. Spread is measured through organism distances, both to that champion and
 * between members. A species breeds as many children as it has members from paired members, can
 * split off its farthest member as a new species, and can absorb another species. Organisms keep a
 * back-reference to their species; the constructor, agregarMiembro and absorbe set it, but
 * removerMiembro does not clear it.
 */
package edu.sydavio.feco.akrym;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class Especie implements Comparable<Especie>, Serializable{
	private static final long serialVersionUID = -5094336746915769543L;
	private ArrayList<Organismo> miembros;
	private Organismo campeón;
	private int id_especie;
	/**
	 * Set only by calcularDiámetro and zero until then. calcularSimilitud divides by diámetro, so
	 * calcularDiámetro must run first.
	 */
	private int diámetro;
	private int radio;
	private double dist_int_prom;
	private static final boolean DEBUG =false ;
	
	public Especie(Organismo campeón, int id){
		
		id_especie = id;
		this.campeón = campeón;
		miembros = new ArrayList<>();
		miembros.add(campeón);
		campeón.especie = this;
	}
	
	/**
	 * A member replaces the champion only with a strictly lower errorTotal. On ties, or when no
	 * member is lower, the current champion stays, even if it is no longer in miembros.
	 */
	public void elegirCampeón(){
		
		for(Organismo o: miembros)
			if(o.errorTotal < campeón.errorTotal)
				campeón = o;
		Collections.sort(miembros);
		calcularDistanciaInternaPromedio();
	}
	
	public void agregarMiembro(Organismo miembro){
		// contains relies on Organismo equality, so adding the same organism twice leaves one
		// entry.
		if(!miembros.contains(miembro)){
			miembros.add(miembro);
			miembro.especie = this;
		}
	}
	
	public void removerMiembro(Organismo miembro){
		miembros.remove(miembro);
	}
	
	public int getOcupación(){
		return miembros.size();
	}
	/*
	 * Distancia entre el organismo y el campeón de la especie
	 */
	public int distancia(Organismo org){
		return campeón.distancia(org);
	}
	
	/**
	 * Mean distance over unordered member pairs; for example, 4 members give 6 pairs. With 0 or 1
	 * member there are no pairs and the mean is 0.
	 */
	public void calcularDistanciaInternaPromedio(){
		double prom = 0;
		for(int i=0; i<miembros.size(); i++)
			for(int j=i+1; j<miembros.size(); j++)
				prom += miembros.get(i).distancia(miembros.get(j));
		int permutaciones = miembros.size()*(miembros.size()-1)/2;
		dist_int_prom = permutaciones == 0 ? 0 : prom/permutaciones;
	}
	/**
	 * diámetro is the largest distance between any two members, and radio the largest distance
	 * from a member to the champion.
	 */
	public void calcularDiámetro(){
		int dist_max = 0;
		int rad_max = 0;
		for(Organismo t: miembros){
			rad_max = t.distancia(this.campeón)>rad_max?t.distancia(this.campeón):rad_max;
			for(Organismo w: miembros){
			int dist = t.distancia(w);
			
			dist_max = dist>dist_max?dist:dist_max;
			}
		}
		diámetro= dist_max;
		radio = rad_max;
	}
	
	/**
	 * For example, distance 2 with diámetro 8 gives 0.75. With diámetro 0 the double division
	 * yields NaN or Infinity.
	 */
	public double calcularSimilitud(Organismo t, Organismo w){
		return 1 - (double)t.distancia(w)/(diámetro);
	}
	
	/**
	 * Sums the similarity of t to every member, including t itself when t belongs to this species.
	 */
	public double conteoNicho(Organismo t){
		double cuenta = 0;
		for(Organismo w: miembros)
			cuenta += calcularSimilitud(t, w);
		return cuenta;
	}
	
	public boolean seSalvóTuCampeón(){
		return miembros.contains(campeón);
	}
	
	public boolean seExtinguieronTodas(){
		if(miembros.size() == 0)
			return true;
		return false;
	}
	
	public Organismo getCampeón(){
		return campeón;
	}

	@Override
	public int compareTo(Especie o) {
		return this.campeón.compareTo(o.getCampeón());
	}

	/**
	 * Returns exactly one child per member. Consecutive members (0,1), (2,3) and so on each give
	 * two children with the parent order swapped. With an odd count the last member is paired with
	 * itself; for example, 5 members give pairs (0,1), (2,3) and a child of member 4 alone.
	 */
	public Organismo[] reproducción(boolean selección_sexual, boolean hijos_mutantes, boolean herencia_lamarckeana) {
		Organismo[] nuevos = new Organismo[miembros.size()];
		if(selección_sexual)
			Collections.sort(miembros);
		else
			Collections.shuffle(miembros);
		for(int i=0; i+1<nuevos.length; i+=2){
			nuevos[i] = new Organismo(miembros.get(i), miembros.get(i+1), hijos_mutantes, herencia_lamarckeana);
			nuevos[i+1] = new Organismo(miembros.get(i+1), miembros.get(i), hijos_mutantes, herencia_lamarckeana);
		}
		if(nuevos.length%2 == 1)
			nuevos[nuevos.length-1] = new Organismo(miembros.get(miembros.size()-1), miembros.get(miembros.size()-1), hijos_mutantes, herencia_lamarckeana);
		return nuevos;
	}
	public String toString(){
		// Sorting here reorders the member list as a side effect of printing.
		Collections.sort(miembros);
		String ret = new StringBuilder("Especie ").append(id_especie).append(" \tDiámetro:")
				.append(diámetro).append("\t Radio:")
				.append(radio).append(" \tCampeón:")
				.append(campeón.numeroOrganismo).append("\t Miembros:")
				.append(miembros.size())
				.append("\t DIP:")
				.append(new DecimalFormat("#.####").format(dist_int_prom)).toString();
		for(Organismo o: miembros)
			ret += "\n \t" + o.toString();
		return ret;
	}
	
	public String toHTML(){
		String ret = new StringBuilder("Especie ").append(id_especie).append(" Diámetro:")
				.append(diámetro).append(" Campeón:")
				.append(campeón.numeroOrganismo).append("<br>").toString();
		for(Organismo o: miembros)
			ret += o.toHTML()+"<br>";
		return ret;
	}

	/**
	 * The founder is removed before the new species is built, and the new id comes from
	 * incrementing alg.especiesTotales. This species' own champion is not recomputed here.
	 */
	public void separación(ArrayList<Especie> especies, AlgoritmoGenue9tico alg) {
		//El miembro más lejano al campeón funda una nueva especie y los demás eligen entre ambas
		Organismo nuevo_campeón = miembros.get(0);
		int dist_temp = nuevo_campeón.distancia(campeón);
		for(Organismo o: miembros){
			if(o.distancia(campeón)> dist_temp){
				dist_temp = o.distancia(campeón);
				nuevo_campeón = o;
			}
		}
		miembros.remove(nuevo_campeón);
		Especie nueva_especie = new Especie(nuevo_campeón, ++alg.especiesTotales);
		especies.add(nueva_especie);
		ArrayList<Organismo> miembros_temp = new ArrayList<>(miembros);
		ArrayList<Especie> especies_temp = new ArrayList<>();
		especies_temp.add(this);especies_temp.add(nueva_especie);
		for(Organismo o:miembros_temp){
			o.eligeEspecie(especies_temp);
		}
		nueva_especie.elegirCampeón();
	}

	public int getId() {
		return id_especie;
	}

	public int númeroDeMiembros() {
		return miembros.size();
	}

	/**
	 * Distance from e's champion to this species' champion.
	 */
	public int distancia(Especie e) {
		return e.distancia(this.campeón);
	}

	/**
	 * Adds every member without a duplicate check and leaves the other species' list unchanged.
	 */
	public void absorbe(Especie maschica) {
		for(Organismo o: maschica.miembros){
			miembros.add(o);
			o.especie = this;
		}
		
	}

	public double getDiámetro() {
		return diámetro;
	}

	public int tamaño() {
		return miembros.size();
	}

	/**
	 * Returns the live list after sorting it, so changes made by the caller affect the species.
	 */
	public ArrayList<Organismo> getMiembros() {
		Collections.sort(miembros);
		return miembros;
	}

	/**
	 * Keeps only the input indexes shared by every member; for example, {1,2,3} and {2,3,5} give
	 * {2,3}. The result's order follows HashSet iteration, and an empty species throws on get(0).
	 */
	public int[] obtenerDefinición() {
		Set<Integer> ret = new HashSet<Integer>(Arrays.asList(ArrayUtils.toObject(miembros.get(0).getDatosDeEntrada())));
		for(Organismo org: miembros)
			ret.retainAll(new HashSet<Integer>(Arrays.asList(ArrayUtils.toObject(org.getDatosDeEntrada()))));
		return ArrayUtils.toPrimitive(ret.toArray(new Integer[0]));
	}
	

}
