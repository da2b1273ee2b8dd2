/*
 * Example subclass of BaseApplication that offers two languages, English as en-us and Vietnamese
 * as vi-vn, in that list order, and returns a fixed push sender address.
 */
package com.valvorix.webbasedapp.example;

import com.valvorix.webbasedapp.BaseApplication;
import com.valvorix.webbasedapp.data.LanguageData;

import java.util.ArrayList;

/**
 * The web-app library's example: its languages and push sender.
 */
public class ExampleApplication extends BaseApplication {
	@Override
	protected ArrayList<LanguageData> getSupportedLanguages() {
		ArrayList<LanguageData> langs = new ArrayList<LanguageData>();
		langs.add(new LanguageData("en-us", "English"));
		langs.add(new LanguageData("vi-vn", "Vietnamese"));
		return langs;
	}

	@Override
	protected String getC2DMEmailOfSender() {
		return "push@example.com";
	}
}
