package com.lanrivan.datacontroller;

import com.lanrivan.datos.ConstantesAdjust;

/**
 * Datos compartidos mientras vive la aplicación: si estamos en la primera carga de la pantalla
 * principal y los datos del dispositivo para Adjust que esa carga rellena.
 */
public class DataController {

	private static DataController instance;

	/**
	 * Starts true for each new process, since the singleton is created anew.
	 */
	private boolean primeraCarga = true;
	private ConstantesAdjust constantesAdjust;

	private DataController() {
	}

	/**
	 * synchronized so that two threads calling this at the same time get the same instance.
	 */
	public static synchronized DataController getInstance() {
		if (instance == null) {
			instance = new DataController();
		}
		return instance;
	}

	public boolean isPrimeraCarga() {
		return primeraCarga;
	}

	public void setPrimeraCarga(boolean primeraCarga) {
		this.primeraCarga = primeraCarga;
	}

	/**
	 * Nunca devuelve null: si LanriVanActivity no ha rellenado todavía los datos (o los borró al
	 * salir), se guarda y devuelve uno vacío, y los eventos salen sin esos datos.
	 */
	public ConstantesAdjust getConstantesAdjust() {
		if (constantesAdjust == null) {
			constantesAdjust = new ConstantesAdjust();
		}
		return constantesAdjust;
	}

	/**
	 * Passing null clears the data; the next get then stores a new empty instance.
	 */
	public void setConstantesAdjust(ConstantesAdjust constantesAdjust) {
		this.constantesAdjust = constantesAdjust;
	}
}
