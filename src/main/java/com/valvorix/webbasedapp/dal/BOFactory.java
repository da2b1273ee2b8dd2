package com.valvorix.webbasedapp.dal;

import android.content.Context;

/**
 * Factory class for manufactory different BO instances.<br>
 * This class is a singleton class.
 *
 */
public class BOFactory 
{	
	/**
	 * Returns BO object. 
	 * @param context The context of the caller who asks for obtaining a BO object
	 * @param boClass The BO interface class that you want to get its BO instance
	 * @return BO instance.
	 */
	public static <T extends IBaseBO> T getBO(Context context, Class<T> boClass) 
	{
		// Stays null on any failure, so callers must check for null.
		T instance = null;
		try {
			// Only interfaces are accepted, because the implementation name is derived from the
			// interface name.
			if(!boClass.isInterface()) {
				throw new Exception("Invalid argument. boClass must be an interface");
			}
			String fullName = boClass.getName();
			String className = getClassNameFromFullName(fullName);
			// The leading "I" is stripped to find the implementation, e.g. IGlobalSettingsBO
			// becomes GlobalSettingsBO.
			if(!className.startsWith("I")) {
				throw new Exception("Invalid argument. serviceClass must be an interface that has name starts with \"I\" character.");
			}
			// computing actual class name and it's full name from interface class name & interface's full name
			String impClassName = className.replaceFirst("I", ""); 
			// The implementation must sit in the same package as its interface.
			String fullImpClassName = fullName.replace("." + className, "." + impClassName);
			Class<?> clazz = Class.forName(fullImpClassName);
			// Needs a no-argument constructor that this class can reach.
			Object obj = clazz.newInstance();
			// The implementation must extend BaseBO, or the cast fails and null is returned.
			BaseBO bo = (BaseBO)obj;
			bo.setContext(context);
			
			if(obj != null) {
				instance = boClass.cast(obj);
			}
		}
		catch(Exception ex) {
			// Errors are printed and swallowed rather than thrown to the caller.
			ex.printStackTrace();
		}
		
		return instance;
	}
	
	
	private static String getClassNameFromFullName(String fullName)
	{
		int lastDot = fullName.lastIndexOf(".");
		return fullName.substring(lastDot + 1);
	}
}
