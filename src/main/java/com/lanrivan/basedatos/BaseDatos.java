/*
 * Keeps delivery addresses in a local SQLite database file named basedatos, using two tables with
 * the same columns: one for the saved list of addresses and one for the last address used. Each
 * public insert or query method opens the database, runs a single statement and closes it before
 * returning. Latitude, longitude and all text fields are stored as TEXT built with String.valueOf,
 * so null fields are stored as the text "null". Readers turn the coordinates back into numbers
 * with Double.parseDouble. Apostrophes in street, address, town and province are replaced by
 * spaces, both before inserts and before lookups, so stored values and search values match.
 */
package com.lanrivan.basedatos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrivan.datos.Localizacion;

import java.util.ArrayList;

public class BaseDatos extends SQLiteOpenHelper {
	
	private static String name = "basedatos";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * database.
	 */
	private static int version = 3;
	private static SQLiteDatabase.CursorFactory cursorFactory = null;
	
	protected static String tablaLocalizaciones = "tabla_localizaciones";
	protected static String tablaUltimaLocalizacion = "tabla_ultima_localizacion";
	private final String createTablaUsuarios = "CREATE TABLE "
			+ tablaLocalizaciones
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitud TEXT, longitud TEXT, cp TEXT, calle TEXT, numero TEXT, direccion TEXT, poblacion TEXT, provincia TEXT)";
	private final String createTablaUltima = "CREATE TABLE "
			+ tablaUltimaLocalizacion
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitud TEXT, longitud TEXT, cp TEXT, calle TEXT, numero TEXT, direccion TEXT, poblacion TEXT, provincia TEXT)";

	public BaseDatos(Context context) {
		super(context, name, cursorFactory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTablaUsuarios);
		db.execSQL(createTablaUltima);
	}

	/**
	 * The Localizacion passed in is changed in place by the apostrophe replacement, so the
	 * caller's object afterwards holds the spaced text. Calle and direccion must not be null here,
	 * because contains is called on them without a check.
	 */
	public void insertarLocalizacion(Localizacion localizacion) {
		final SQLiteDatabase db = getWritableDatabase();

		if (db != null) {

			if (localizacion.getCalle().contains("'")) {
				localizacion.setCalle(localizacion.getCalle().replaceAll("'", " "));
			}
			if (localizacion.getDireccion().contains("'")) {
				localizacion.setDireccion(localizacion.getDireccion().replaceAll("'", " "));
			}

			if ((localizacion.getProvincia() != null)&&(localizacion.getProvincia().contains("'"))) {
				localizacion.setProvincia(localizacion.getProvincia().replaceAll("'", " "));
			}
			if ((localizacion.getPoblacion() != null)&&(localizacion.getPoblacion().contains("'"))) {
				localizacion.setPoblacion(localizacion.getPoblacion().replaceAll("'", " "));
			}
			final String insert = "INSERT INTO " + tablaLocalizaciones
					+ " (latitud, longitud, cp, calle, numero, direccion, poblacion,provincia) "
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			// The positional values follow the column list above in order; String.valueOf turns a
			// null poblacion into "null".
			db.execSQL(insert, new Object[] { String.valueOf(localizacion.getLatitud()),
					String.valueOf(localizacion.getLongitud()), String.valueOf(localizacion.getCp()),
					String.valueOf(localizacion.getCalle()), String.valueOf(localizacion.getNumero()),
					String.valueOf(localizacion.getDireccion()), String.valueOf(localizacion.getPoblacion()),
					String.valueOf(localizacion.getProvincia()) });

			db.close();
		}
	}
	
	/**
	 * Works like insertarLocalizacion but writes to the last-location table. Earlier rows are
	 * kept, and readers take the one with the highest id.
	 */
	public void insertarUltimaLocalizacion(Localizacion localizacion) {
		final SQLiteDatabase db = getWritableDatabase();

		if (db != null) {

			if (localizacion.getCalle().contains("'")) {
				localizacion.setCalle(localizacion.getCalle().replaceAll("'", " "));
			}
			if (localizacion.getDireccion().contains("'")) {
				localizacion.setDireccion(localizacion.getDireccion().replaceAll("'", " "));
			}

			if ((localizacion.getProvincia() != null)&&(localizacion.getProvincia().contains("'"))) {
				localizacion.setProvincia(localizacion.getProvincia().replaceAll("'", " "));
			}
			if ((localizacion.getPoblacion() != null)&&(localizacion.getPoblacion().contains("'"))) {
				localizacion.setPoblacion(localizacion.getPoblacion().replaceAll("'", " "));
			}
			final String insert = "INSERT INTO " + tablaUltimaLocalizacion
					+ " (latitud, longitud, cp, calle, numero, direccion, poblacion,provincia) "
					+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			db.execSQL(insert, new Object[] { String.valueOf(localizacion.getLatitud()),
					String.valueOf(localizacion.getLongitud()), String.valueOf(localizacion.getCp()),
					String.valueOf(localizacion.getCalle()), String.valueOf(localizacion.getNumero()),
					String.valueOf(localizacion.getDireccion()), String.valueOf(localizacion.getPoblacion()),
					String.valueOf(localizacion.getProvincia()) });

			db.close();
		}
	}
	/**
	 * Reports whether at least one saved address exists, going only by the row count of a full
	 * select.
	 */
	public boolean hayLocalizaciones() {

		boolean ok = false;
		final SQLiteDatabase db = getReadableDatabase();

		if (db != null) {
			final String select = "SELECT * FROM " + tablaLocalizaciones;
			final Cursor c = db.rawQuery(select, null);
			if (c != null && c.getCount() > 0) {
				ok = true;
			}
			db.close();
		}

		return ok;
	}
	
	public boolean hayUltimaLocalizacion() {

		boolean ok = false;
		final SQLiteDatabase db = getReadableDatabase();

		if (db != null) {
			final String select = "SELECT * FROM " + tablaUltimaLocalizacion;
			final Cursor c = db.rawQuery(select, null);
			if (c != null && c.getCount() > 0) {
				ok = true;
			}
			db.close();
		}

		return ok;
	}

	/**
	 * Matches on cp, calle, numero and poblacion only, so two addresses that differ just in
	 * coordinates or province count as the same. The values go through the same apostrophe
	 * replacement and String.valueOf as the inserts. For example, an address stored with a null
	 * poblacion is found again because both sides hold "null".
	 */
	public boolean exiteLocalizacion(Localizacion localizacion) {
		boolean ok = false;
		final SQLiteDatabase db = getReadableDatabase();

		if (db != null) {
			
			if ((localizacion.getCalle()!=null)&&(localizacion.getCalle().contains("'"))) {
				localizacion.setCalle(localizacion.getCalle().replaceAll("'", " "));
			}
			if ((localizacion.getDireccion()!=null)&&(localizacion.getDireccion().contains("'"))) {
				localizacion.setDireccion(localizacion.getDireccion().replaceAll("'", " "));
			}

			if ((localizacion.getProvincia() != null)&&(localizacion.getProvincia().contains("'"))) {
				localizacion.setProvincia(localizacion.getProvincia().replaceAll("'", " "));
			}
			if ((localizacion.getPoblacion() != null)&&(localizacion.getPoblacion().contains("'"))) {
				localizacion.setPoblacion(localizacion.getPoblacion().replaceAll("'", " "));
			}
			
			final String select = "SELECT * FROM " + tablaLocalizaciones
					+ " WHERE" + " cp=?"
					+ " AND calle=?"
					+ " AND numero=?"
					+ " AND poblacion=?";
			final Cursor c = db.rawQuery(select, new String[] { String.valueOf(localizacion.getCp()),
					String.valueOf(localizacion.getCalle()), String.valueOf(localizacion.getNumero()),
					String.valueOf(localizacion.getPoblacion()) });
			if (c != null && c.getCount() > 0) {
				ok = true;
			}
			db.close();
		}

		return ok;
	}

	/**
	 * Returns the saved addresses newest first, ordered by autoincrement id, or an empty list when
	 * there are none or the database cannot be opened.
	 */
	public ArrayList<Localizacion> getLocalizaciones() {

		final ArrayList<Localizacion> localizaciones = new ArrayList<Localizacion>();

		final SQLiteDatabase db = getReadableDatabase();

		if (db != null) {

			final String select = "SELECT * FROM " + tablaLocalizaciones
					+ " ORDER BY id DESC";
			final Cursor c = db.rawQuery(select, null);
			if (c != null && c.getCount() > 0) {

				while (c.moveToNext()) {
					final Localizacion localizacion = new Localizacion();

					// Column 0 is id, so the fields start at index 1 in the CREATE TABLE order. A
					// stored latitude of "null" would make parseDouble throw.
					localizacion.setLatitud(Double.parseDouble(c.getString(1)));
					localizacion.setLongitud(Double.parseDouble(c.getString(2)));
					localizacion.setCp(c.getString(3));
					localizacion.setCalle(c.getString(4));
					localizacion.setNumero(c.getString(5));
					localizacion.setDireccion(c.getString(6));
					localizacion.setPoblacion(c.getString(7));
					localizacion.setProvincia(c.getString(8));
					
					localizaciones.add(localizacion);
				}
			}
			db.close();
		}
		return localizaciones;
	}
	
	/**
	 * When no last location is stored, the returned object has only direccion set to "nada", which
	 * sets it apart from a real address.
	 */
	public Localizacion getUltimaLocalizacion() {

		Localizacion localizacion = new Localizacion();
		localizacion.setDireccion("nada");
		
		final SQLiteDatabase db = getReadableDatabase();

		if (db != null) {

			final String select = "SELECT * FROM " + tablaUltimaLocalizacion
					+ " ORDER BY id DESC";
			final Cursor c = db.rawQuery(select, null);
			if (c != null && c.getCount() > 0) {

				// ORDER BY id DESC puts the most recent insert first, so reading only the first
				// row gives the latest location.
				c.moveToNext();
				localizacion.setLatitud(Double.parseDouble(c.getString(1)));
				localizacion.setLongitud(Double.parseDouble(c.getString(2)));
				localizacion.setCp(c.getString(3));
				localizacion.setCalle(c.getString(4));
				localizacion.setNumero(c.getString(5));
				localizacion.setDireccion(c.getString(6));
				localizacion.setPoblacion(c.getString(7));
				localizacion.setProvincia(c.getString(8));
			}
			db.close();
		}
		return localizacion;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the second table was added after version 1. An upgrade from 1 to 2 or 3 creates it,
		// while an upgrade from 2 to 3 changes nothing, because that table already exists.
		if((oldVersion < 2)&&((newVersion == 3)||(newVersion == 2)))
		db.execSQL(createTablaUltima);  
	}


}
