/*
 * Holds nine device and session strings as plain getter and setter pairs with no checks, and every
 * field stays null until its setter runs.
 */
package com.lanrivan.datos;

/**
 * Datos del dispositivo que acompañan a cada evento de Adjust. Se rellenan en la primera carga
 * de LanriVanActivity y se guardan en DataController.
 */
public class ConstantesAdjust {

	private String app_version;
	private String display_size;
	private String device_manufacturer;
	private String device_model;
	private String device;
	private String language;
	private String imei;
	private String duration;
	/**
	 * This field has only a setter, so nothing in this class ever reads it back.
	 */
	private String shop_country;

	/**
	 * DataController.getConstantesAdjust uses this constructor for its fallback object, so an
	 * unfilled instance has every value null.
	 */
	public ConstantesAdjust() {
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public String getDisplay_size() {
		return display_size;
	}

	public void setDisplay_size(String display_size) {
		this.display_size = display_size;
	}

	public String getDevice_manufacturer() {
		return device_manufacturer;
	}

	public void setDevice_manufacturer(String device_manufacturer) {
		this.device_manufacturer = device_manufacturer;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setShop_country(String shop_country) {
		this.shop_country = shop_country;
	}
}
