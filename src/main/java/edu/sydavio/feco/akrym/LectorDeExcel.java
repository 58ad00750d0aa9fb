package edu.sydavio.feco.akrym;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class LectorDeExcel {
	double[][] matrizDatosEntrada;
	double[][] matrizDatosSalida;
	String[] nombreDatosEntrada;
	String[] añosDatosEntrada;
	boolean datosCargados;
	private String[] nombreDatosSalida;
	private String[] añosDatosSalida;
	
	/**
	 * Both sheets must share one layout: row 0 holds a label in column A and the series names
	 * after it, and each later row holds a numeric year in A and its values to the right. Every
	 * data row and its A cell must exist.
	 */
	public void CargarDatos(String archivo_datos, String hoja_datos_entrada, String hoja_datos_salida) {		
		datosCargados = false;
		try (InputStream flujoExcel = new FileInputStream(archivo_datos)) {
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			//se crea un objeto XSSFSheet para la manipulación de la hoja de entrada
			XSSFSheet sheet_input = wb.getSheet(hoja_datos_entrada);
			//se recupera el numero de filas usadas 
			int filas = sheet_input.getLastRowNum();
			//se recupera la primer fila
			XSSFRow fila = sheet_input.getRow(0);
			//se recupera el numero de celdas en la fila y se reduce -1 porque el primer campo es el año
			int columnas = fila.getLastCellNum()-1;
			//copio el nombre de las columnas de datos de entrada
			nombreDatosEntrada = new String[columnas];
			// getLastCellNum is the last cell index plus one, so a header filling A..D gives 4,
			// minus the year column leaves 3 names. getLastRowNum is zero-based, so a header plus
			// 12 data rows gives 12, the exact data row count.
			for(int i=0;i<columnas;i++) {
				nombreDatosEntrada[i] = fila.getCell(i+1).getStringCellValue();
			}
			//creo matriz de datos
			matrizDatosEntrada = new double[filas][columnas];
			//copio los años del archivo
			añosDatosEntrada = new String[filas];
			//para cada fila
			for(int i=0;i<filas;i++) {
				//recupero línea
				fila = sheet_input.getRow(i+1);
				//suponiendo que la primer columna es el año fiscal
				//copio el año
				añosDatosEntrada[i] = "" + (int) fila.getCell(0).getNumericCellValue();
				//loop para cada columna
				for(int j=0;j<columnas;j++) {
					//recupero la celda
					XSSFCell celda = fila.getCell(j+1);
					//copio el valor en la matriz
					if(celda != null) {
						// Absent cells are skipped and stay 0.0, the default of a new double
						// array.
						matrizDatosEntrada[i][j] = celda.getNumericCellValue();
					}
				}
			}
			/*****PARA EL ARCHIVO DE SALIDA*******/
			//se crea un objeto XSSFSheet para la manipulación de la hoja de salida
			XSSFSheet sheet_output = wb.getSheet(hoja_datos_salida);
			//se recupera el numero de filas usadas 
			int filas_salida = sheet_output.getLastRowNum();
			//se recupera la primer fila
			XSSFRow fila_salida = sheet_output.getRow(0);
			//se recupera el numero de celdas en la fila y se elimina la primera 
			int columnas_salida = fila_salida.getLastCellNum()-1;
			//copio el nombre de las columnas de datos de salida
			nombreDatosSalida = new String[columnas_salida];
			for(int i=0;i<columnas_salida;i++) {
				nombreDatosSalida[i] = fila_salida.getCell(i+1).getStringCellValue();
			}
			//creo matriz de datos
			matrizDatosSalida = new double[filas_salida][columnas_salida];
			//copio los años del archivo
			añosDatosSalida = new String[filas_salida];
			//para cada fila
			for(int i=0;i<filas_salida;i++) {
				//recupero línea
				fila_salida = sheet_output.getRow(i+1);
				//suponiendo que la primer columna es el año fiscal
				//copio el año
				añosDatosSalida[i] = "" + (int) fila_salida.getCell(0).getNumericCellValue();
				//loop para cada columna
				for(int j=0;j<columnas_salida;j++) {
					//recupero la celda
					XSSFCell celda = fila_salida.getCell(j+1);
					//copio el valor en la matriz
					if(celda != null) {
						matrizDatosSalida[i][j] = celda.getNumericCellValue();
					}
				}
			}
			pkg.close();
			// This is set only after both sheets are read. When a caught exception occurs it stays
			// false, and fields assigned before the failure may already hold the new file's data.
			datosCargados = true;
		} catch (FileNotFoundException fnfe){
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or is not a valid workbook.
	 */
	public static String[] cargarNombreHojasExcel(String archivo_datos) {
		String[] nombres_hojas = null;
		try (InputStream flujoExcel = new FileInputStream(archivo_datos)) {
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			int numHojas = wb.getNumberOfSheets();
			nombres_hojas = new String[numHojas];
			for(int i=0;i<numHojas;i++) {
				nombres_hojas[i] = wb.getSheetName(i);
			}
			pkg.close();
		} catch (FileNotFoundException fnfe){
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}
		
		return nombres_hojas;
	}
	
	/**
	 * Reads only the header row of the named sheet, skipping column A. Returns null on read or
	 * format errors.
	 */
	public static String[] cargarNombresDatos(String archivo_datos, String hoja_datos) {
		String[] nombresDatos = null;
		try (InputStream flujoExcel = new FileInputStream(archivo_datos)) {
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			//se crea un objeto XSSFSheet para la manipulación de la hoja indicada
			XSSFSheet sheet = wb.getSheet(hoja_datos);
			//se recupera la primer fila
			XSSFRow fila = sheet.getRow(0);
			//se recupera el numero de celdas en la fila y se reduce -1 porque el primer campo es el año
			int columnas = fila.getLastCellNum()-1;
			//copio el nombre de las columnas de datos
			nombresDatos = new String[columnas];
			for(int i=0;i<columnas;i++) {
				nombresDatos[i] = fila.getCell(i+1).getStringCellValue();
			}
			pkg.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		}
		return nombresDatos;
	}
	
	@Override
	public String toString() {
		String ret = "Columnas: \n";
		// Needs a successful CargarDatos first, since the entry arrays start out null.
		for(String nombre : nombreDatosEntrada) {
			ret += ("\n\t" + nombre);
		}
		ret += "\nAños: \n";
		for(String año : añosDatosEntrada)
			ret += (año + "\t");
		return ret;
	}
	
	public String toHTML() {
		String ret = "Columnas: <br>";
		int i=1;
		for(String nombre : nombreDatosEntrada) {
			ret += "&nbsp;&nbsp;&nbsp;(" + (i++) + ") " + StringEscapeUtils.escapeHtml4(StringEscapeUtils.unescapeJava(nombre)) +"<br>";
		}
		ret += "<br>A&ntilde;os: <br>";
		for(String año : añosDatosEntrada)
			ret += "&nbsp;&nbsp;&nbsp;" + StringEscapeUtils.escapeHtml4(StringEscapeUtils.unescapeJava(año)) + "<br>";
		return ret;
	}

	/**
	 * The internal array is returned, not a copy, so changes by the caller affect this reader.
	 */
	public double[][] getMatrizDatosEntrada() {
		return matrizDatosEntrada;
	}

	public String[] getNombreDatosEntrada() {
		return nombreDatosEntrada;
	}

	public String[] getAñosDatosEntrada() {
		return añosDatosEntrada;
	}

	public boolean DatosCargados() {
		return datosCargados;
	}

	public double[][] getMatrizDatosSalida() {
		return matrizDatosSalida;
	}

	public String[] getNombreDatosSalida() {
		return nombreDatosSalida;
	}

	public String[] getAñosDatosSalida() {
		return añosDatosSalida;
	}
}
