/*
 * Runs a test plan kept in an Excel sheet, with one row per genetic-algorithm run, and writes each
 * run's state back into the same workbook. The constructor calls siguientePrueba, which finds the
 * first row that is not finished. That row is either resumed from its saved file or built as a new
 * AlgoritmoGenue9tico by probar from the row's cells. This object registers as the algorithm's
 * listener, and the start, generation-end and end callbacks each reopen the workbook, write the
 * state cell of row pruebaActual and save the file. The end callback calls siguientePrueba again,
 * so the plan moves on row by row.
 */
package edu.sydavio.feco.akrym;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class EjecutorDePruebas implements EscuchadorAlgoritmoGenue9tico{
	/**
	 * Path and sheet name of the plan workbook. Every read and write reopens this file instead of
	 * keeping a workbook open.
	 */
	private String archivoPlanDePruebas;
	private String hojaPlanDePruebas;
	/**
	 * Read from the No_Prueba cell and then used by the callbacks as the sheet row index, so each
	 * row's test number must equal its zero-based row index.
	 */
	private int pruebaActual;
	private AlgoritmoGenue9tico alg;
	/**
	 * Last percentage shown by the progress bar. A value of 0 means the bar header is printed on
	 * the next progress call.
	 */
	private int progreso;
	private final static boolean DEBUG = true;
	
	/**
	 * Zero-based column indexes of the plan sheet. probar reads its parameters from these columns,
	 * and the callbacks write to Estado and Redes_con_error_menorque_uno.
	 */
	private static int COL_No_Prueba = 0;
	private static int COL_Archivo_de_datos = 1;
	private static int COL_Hoja_de_datos_de_entrada = 2;
	private static int COL_Hoja_de_datos_de_salida = 3;
	private static int COL_Tamaño_de_población = 4;
	private static int COL_Número_de_generaciones = 5;
	private static int COL_Ciclos = 6;
	private static int COL_Error_global_mínimo = 7;
	private static int COL_Primer_Fila_de_Entrenamiento = 8;
	private static int COL_Número_de_filas_de_entrenamiento = 9;
	private static int COL_primer_fila_de_prueba = 10;
	private static int COL_Número_de_filas_de_prueba = 11;
	private static int COL_Datos_de_Entrada = 12;
	private static int COL_Datos_de_Salida = 13;
	private static int COL_tasa_de_entrenamiento = 14;
	private static int COL_inercia = 15;
	private static int COL_Hijos_mutantes = 16;
	private static int COL_selección_lamarckeana = 17;
	private static int COL_selección_sexual = 18;
	private static int COL_especiación = 19;
	private static int COL_forzar_selección_por_error = 20;
	private static int COL_Número_de_mutaciones = 21;
	private static int COL_Archivo = 22;
	private static int COL_Estado = 23;
	private static int COL_Redes_con_error_menorque_uno = 24;
	
	/**
	 * Starts the first pending test at once, so creating the object is what runs the plan.
	 */
	public EjecutorDePruebas(String archivo_plan_de_pruebas, String hoja_plan_de_pruebas){
		if(DEBUG)System.out.println("Iniciando Pruebas");
		this.archivoPlanDePruebas = archivo_plan_de_pruebas;
		this.hojaPlanDePruebas = hoja_plan_de_pruebas;
		progreso = 0;
		siguientePrueba();
	}

	private void siguientePrueba() {
		try {
			InputStream flujoExcel = new FileInputStream(archivoPlanDePruebas);
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			XSSFSheet sheet_input = wb.getSheet(hojaPlanDePruebas);
			// The scan starts at row 1, so siguientePrueba never reads row 0.
			XSSFRow test_row = sheet_input.getRow(1);
			XSSFCell celda = test_row.getCell(COL_Estado);
			
			int i = 2;
			// Skips rows whose state cell holds ESTADO_TERMINADO, and stops at the first row whose
			// state is missing, blank or anything else, or after the last row. The null and blank
			// checks come first so getNumericCellValue is only called on a present cell. For
			// example, states finished, finished, blank in rows 1 to 3 leave test_row at row 3.
			while(celda != null && celda.getCellType() != XSSFCell.CELL_TYPE_BLANK && celda.getNumericCellValue() == AlgoritmoGenue9tico.ESTADO_TERMINADO && i<=sheet_input.getLastRowNum()){
				test_row = sheet_input.getRow(i);
				celda = test_row.getCell(COL_Estado);
				i++;
			}
			
			flujoExcel.close();
			pkg.close();
			// If every row was finished, celda still holds the finished state here, so the inner
			// else only prints that the tests are done.
			if(test_row.getRowNum()<=sheet_input.getLastRowNum()){
				if(celda != null && celda.getCellType() != XSSFCell.CELL_TYPE_BLANK){
					// A row left running, stopped or started is resumed from the file named in its
					// Archivo column instead of being rebuilt. A blank or missing state starts a
					// new run through probar.
					if(celda.getNumericCellValue() == AlgoritmoGenue9tico.ESTADO_CORRIENDO || celda.getNumericCellValue() == AlgoritmoGenue9tico.ESTADO_DETENIDO || celda.getNumericCellValue() == AlgoritmoGenue9tico.ESTADO_INICIADO){
						
						alg = AlgoritmoGenue9tico.cargarDesdeArchivo(test_row.getCell(COL_Archivo).getStringCellValue());
						alg.agregarEscuchador(this);
						pruebaActual = (int)test_row.getCell(COL_No_Prueba).getNumericCellValue();
						if(DEBUG)System.out.println("Continuando prueba:"+pruebaActual);
						alg.iniciarAlgoritmo();
					}else{
						if(DEBUG)System.out.println("Pruebas terminadas");
					}
				}else
					probar(test_row);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and starts a new run from one plan row. Every cell listed below must exist, because
	 * the getCell results are used directly. Flag columns count as true only when they hold
	 * exactly 1.
	 */
	private void probar(XSSFRow row) {
		int tamaño_de_generaciones = (int) row.getCell(COL_Tamaño_de_población).getNumericCellValue();
		int número_de_generaciones = (int) row.getCell(COL_Número_de_generaciones).getNumericCellValue();
		String archivo_datos = row.getCell(COL_Archivo_de_datos).getStringCellValue();
		String hoja_datos_entrada = row.getCell(COL_Hoja_de_datos_de_entrada).getStringCellValue();
		String hoja_datos_salida = row.getCell(COL_Hoja_de_datos_de_salida).getStringCellValue();
		// Input columns are numbered from 1, so a cell value of 3 gives {1, 2, 3}. The output is a
		// single column, the number in Datos_de_Salida.
		int[] datos_entrada = new int[(int) row.getCell(COL_Datos_de_Entrada).getNumericCellValue()];
		for(int i=0; i<datos_entrada.length; i++)
			datos_entrada[i] = i+1;
		int[] datos_salida = {(int) row.getCell(COL_Datos_de_Salida).getNumericCellValue()};
		int ciclos = (int) row.getCell(COL_Ciclos).getNumericCellValue();
		int filas_de_entrenamiento = (int) row.getCell(COL_Número_de_filas_de_entrenamiento).getNumericCellValue();
		int primer_fila_de_entrenamiento = (int) row.getCell(COL_Primer_Fila_de_Entrenamiento).getNumericCellValue();
		int filas_prueba = (int) row.getCell(COL_Número_de_filas_de_prueba).getNumericCellValue();
		int primer_fila_de_prueba = (int) row.getCell(COL_primer_fila_de_prueba).getNumericCellValue();
		double error_global_minimo = row.getCell(COL_Error_global_mínimo).getNumericCellValue();
		boolean hijos_mutantes = row.getCell(COL_Hijos_mutantes).getNumericCellValue()==1;
		boolean selección_lamarkeana = row.getCell(COL_selección_lamarckeana).getNumericCellValue()==1;
		boolean selección_sexual = row.getCell(COL_selección_sexual).getNumericCellValue()==1;
		boolean especiación = row.getCell(COL_especiación).getNumericCellValue() == 1;
		// The save path comes from the same Archivo cell that siguientePrueba reads when it
		// resumes this row.
		String archivo_guardar = row.getCell(COL_Archivo).getStringCellValue();
		double inercia = row.getCell(COL_inercia).getNumericCellValue();
		double tasa_de_entrenamiento = row.getCell(COL_tasa_de_entrenamiento).getNumericCellValue();
		int numero_mutaciones = (int) row.getCell(COL_Número_de_mutaciones).getNumericCellValue();
		boolean forzar_selección_por_error = row.getCell(COL_forzar_selección_por_error).getNumericCellValue()==1;

		alg = new AlgoritmoGenue9tico(archivo_datos, hoja_datos_entrada, hoja_datos_salida, tamaño_de_generaciones, número_de_generaciones, ciclos, error_global_minimo, primer_fila_de_entrenamiento, filas_de_entrenamiento, primer_fila_de_prueba, filas_prueba, datos_entrada, datos_salida);
		alg.configurar(hijos_mutantes, selección_lamarkeana, selección_sexual, especiación, archivo_guardar);
		alg.fijarErrorGlobalMínimo(error_global_minimo);
		alg.fijarInercia(inercia);
		alg.fijarTasaDeEntrenamiento(tasa_de_entrenamiento);
		alg.setNúmeroDeMutaciones(numero_mutaciones);
		alg.setForzarSelecciónPorError(forzar_selección_por_error);
		pruebaActual = (int)row.getCell(COL_No_Prueba).getNumericCellValue();
		if(DEBUG)System.out.println("Iniciando prueba:"+pruebaActual );
		// The listener is added before iniciarAlgoritmo, so any notice the run sends from its
		// start reaches this object.
		alg.agregarEscuchador(this);
		alg.iniciarAlgoritmo();
		
	}

	/**
	 * Writes the algorithm's current state into the row after each generation, so an interrupted
	 * plan can resume from that row. progreso is reset so the next generation's bar starts with a
	 * fresh header.
	 */
	@Override
	public void notificarGeneraciónTerminada(int número_generación, long tiempo_recorrido, long tiempo_restante_estimado) {
		System.out.println("Generación "+ número_generación + " terminada.");
		try {
			progreso = 0;
			InputStream flujoExcel = new FileInputStream(archivoPlanDePruebas);
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			XSSFSheet sheet_input = wb.getSheet(hojaPlanDePruebas);
			XSSFRow test_row = sheet_input.getRow(pruebaActual);
			XSSFCell celda = test_row.getCell(COL_Estado);
			if(celda == null)
				celda = test_row.createCell(COL_Estado);
			celda.setCellValue(alg.getEstado());
			// The input is fully read and closed before the same path is opened for writing. The
			// package is closed only after the write, since closing it clears what the write needs.
			flujoExcel.close();
			FileOutputStream fileOut = new FileOutputStream(archivoPlanDePruebas);
			wb.write(fileOut);
			fileOut.close();
			pkg.close(); 
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Draws a text progress bar only when DEBUG is set, printing one mark for each percentage
	 * point gained since the last call; going from 40 to 45 prints five marks. A header is printed
	 * while progreso is 0 and a line break at 100. progreso is updated even when DEBUG is off.
	 */
	@Override
	public void notificarProgresoGeneración(int número_generación, int porcentaje) {
		if(DEBUG){
			if(progreso == 0){
				System.out.println("Progreso:");
				
				System.out.println("\u00e2\u0086\u0093                                                                                                    \u00e2\u0086\u0093");
				 System.out.print(" ");
			}
			
			if (porcentaje > progreso) {
				int dif = porcentaje-progreso;
				for (int i = 0; i < dif; i++) {
					System.out.print("\u00e2\u0096\u0088");
				}
			}
			
			if(porcentaje == 100) {System.out.println(); }
		}
		progreso = porcentaje;
	}
	/**
	 * Saves the final state, plus the last generation's STAT_REMQU value, into the row, then
	 * starts the next pending test.
	 */
	@Override
	public void notificarAlgoritmoTerminado() {
		System.out.println("Algoritmo terminado ");
		
		try {
			InputStream flujoExcel = new FileInputStream(archivoPlanDePruebas);
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			XSSFSheet sheet_input = wb.getSheet(hojaPlanDePruebas);
			XSSFRow test_row = sheet_input.getRow(pruebaActual);
			XSSFCell celda = test_row.getCell(COL_Estado);
			if(celda == null)
				celda = test_row.createCell(COL_Estado);
			celda.setCellValue(alg.getEstado());
			
			XSSFCell celda2 = test_row.getCell(COL_Redes_con_error_menorque_uno);
			if(celda2 == null)
				celda2 = test_row.createCell(COL_Redes_con_error_menorque_uno);
			// Stores the STAT_REMQU row of the stats for the last generation, so generaciónActual
			// must be at least 1.
			celda2.setCellValue(alg.getStats()[AlgoritmoGenue9tico.STAT_REMQU][alg.generaciónActual-1]);
			
			flujoExcel.close();
			FileOutputStream fileOut = new FileOutputStream(archivoPlanDePruebas);
			wb.write(fileOut);
			fileOut.close();
			pkg.close(); 
			
			// Moves on to the next pending row only after this result is saved. If the save fails,
			// the plan stops here instead of running this row again.
			siguientePrueba();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records the state the algorithm reports at start, so siguientePrueba no longer sees this row
	 * as blank.
	 */
	@Override
	public void notificarAlgoritmoIniciado() {
		try {
			InputStream flujoExcel = new FileInputStream(archivoPlanDePruebas);
			OPCPackage pkg = OPCPackage.open(flujoExcel);
			XSSFWorkbook wb = new XSSFWorkbook(pkg);
			XSSFSheet sheet_input = wb.getSheet(hojaPlanDePruebas);
			XSSFRow test_row = sheet_input.getRow(pruebaActual);
			XSSFCell celda = test_row.getCell(COL_Estado);
			if(celda == null)
				celda = test_row.createCell(COL_Estado);
			celda.setCellValue(alg.getEstado());
			flujoExcel.close();
			FileOutputStream fileOut = new FileOutputStream(archivoPlanDePruebas);
			wb.write(fileOut);
			fileOut.close();
			pkg.close(); 
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * With fewer than two arguments the plan is read from PlanDePruebas.xlsx, sheet Pruebas,
	 * relative to the working directory. Otherwise args[0] is the file and args[1] the sheet.
	 */
	public static void main(String[] args){ 
		if(args.length<2)
			new EjecutorDePruebas("PlanDePruebas.xlsx", "Pruebas");
		else
			new EjecutorDePruebas(args[0], args[1]);
	}
	
	
}
