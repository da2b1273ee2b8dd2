package com.valvorix.webbasedapp.data;

/**
 * One language the app offers; toString gives the name, which the settings spinner shows.
 */
public class LanguageData {
	private String id;
	private String name;

	public LanguageData(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/**
	 * The spinner shows this name; getId gives the code, such as en-us.
	 */
	public String toString() {
		return name;
	}
}
