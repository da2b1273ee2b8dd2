/*
 * Plain data holder for one suggested app, filled from one entry of the server's JSON list by
 * GetSuggestApp and read back when the grid is built or an item is clicked; it has no logic beyond
 * its getters and setters.
 */
package ait.com.suggest;

public class AppDetail {
	// Package name of the app on Google Play, used to launch it or open its
	// store page
	private String package_name;
	/**
	 * Suffixed to a fixed prefix to form the preference key that records whether this app was
	 * already clicked.
	 */
	private String app_id;
	private String icon_small;
	/**
	 * Filled from the JSON key icon_small_installed, not icon_medium, and used as the grid's image
	 * URL.
	 */
	private String icon_medium;
	private String name;
	/**
	 * Opened in a browser on click only when package_name is empty and the link uses http or
	 * https.
	 */
	private String link_itunes;
	private String link_google_play;
	private String url_schema;

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getIcon_small() {
		return icon_small;
	}

	public void setIcon_small(String icon_small) {
		this.icon_small = icon_small;
	}

	public String getIcon_medium() {
		return icon_medium;
	}

	public void setIcon_medium(String icon_medium) {
		this.icon_medium = icon_medium;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink_itunes() {
		return link_itunes;
	}

	public void setLink_itunes(String link_itunes) {
		this.link_itunes = link_itunes;
	}

	public String getLink_google_play() {
		return link_google_play;
	}

	public void setLink_google_play(String link_google_play) {
		this.link_google_play = link_google_play;
	}

	public String getUrl_schema() {
		return url_schema;
	}

	public void setUrl_schema(String url_schema) {
		this.url_schema = url_schema;
	}

}
