/*
 * Holds the session user's state. Util.initSesion fills the id and profile fields after a
 * successful login. Util.cerrarSesion replaces the shared instance with a fresh one.
 */
package com.lanrivan.datos;

/**
 * Usuario que ha iniciado sesión. La aplicación guarda una sola instancia en
 * NeveraRojaApplication.usuario.
 */
public class Usuario {

	/**
	 * Starts false, so a fresh instance reads as logged out. initSesion sets it true on success
	 * and false on any failure.
	 */
	private boolean logged = false;
	/**
	 * Taken from the login response's "id" field; null when that field is absent.
	 */
	private String user_id;
	/**
	 * alias through otroTelefono are set only when the user-data call returns status 0. Otherwise
	 * they keep earlier values or stay null.
	 */
	private String alias;
	private String nombre;
	private String apellido;
	private String telefono;
	private String otroTelefono;

	public Usuario() {
	}

	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getOtroTelefono() {
		return otroTelefono;
	}

	public void setOtroTelefono(String otroTelefono) {
		this.otroTelefono = otroTelefono;
	}
}
