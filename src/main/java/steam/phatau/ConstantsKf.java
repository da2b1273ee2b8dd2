/*
 * Static, mutable settings shared through the class: two boolean switches and one key string.
 */
package steam.phatau;

public class ConstantsKf {
	
	public static boolean isAddFbDialog = false; 
	public static boolean IS_DEBUG = true;
	
	public static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

}
