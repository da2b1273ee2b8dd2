/*
 * Root interface that each BO interface given to BOFactory.getBO extends.
 */
package com.valvorix.webbasedapp.dal;

import com.valvorix.webbasedapp.data.LanguageData;

import java.util.ArrayList;

public interface IBaseBO {
	public ArrayList<LanguageData> getSupportedLanguages();
}
