/*
 * Keeps app state in the default SharedPreferences through one lazily created instance. initialize
 * must run before any other instance method, because sharedPref and editor stay null until then.
 * Plain flags are stored under fixed keys. Unlock and gold entries have both key and value passed
 * through Utilities.encryptValue. Readers rebuild the key from the same id and key pair, then
 * decrypt the value.
 */
package steam.phatau;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DatabasePreferences {

	private static DatabasePreferences instance;

	public SharedPreferences sharedPref;
	public SharedPreferences.Editor editor;

	String loginFb = "facebookId";
	String booleanState = "booleanState";
	String booleanStateTestP = "booleanStateTestP";
	
	public static DatabasePreferences getInstance()
	{
		if (instance == null)
			instance = new DatabasePreferences();

		return instance;
	}
	
	/**
	 * One editor is kept and reused by every update method, and each update commits straight away.
	 */
	public void initialize(Context context)
	{
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPref.edit();
		editor.commit();		
	}
	
	/**
	 * Defaults to true, so it reads true until updatePurchaseStateTest has stored false.
	 */
	public Boolean getPurchaseStateTest( )
	{
		return sharedPref.getBoolean(booleanStateTestP, true);
	}
	
	public void updatePurchaseStateTest( )
	{
		editor.putBoolean(booleanStateTestP, false);
		editor.commit();
	}
	
	/**
	 * True until postDone has run, then false.
	 */
	public boolean isFirstTimePostFb()
	{
		return sharedPref.getBoolean("firsTimePostFb", true);
	}
	
	public void postDone()
	{
		editor.putBoolean("firsTimePostFb", false);
		editor.commit();
	}
	
	/**
	 * Returns the empty string when no id has been stored.
	 */
	public String getFbId( )
	{
		return sharedPref.getString(loginFb, "");
	}
	
	public void updateFbId(String  Id)
	{
		editor.putString(loginFb, Id);
		editor.commit();
	}
	
	public boolean getPurchaseState( )
	{
		return sharedPref.getBoolean(booleanState, false);
	}
	
	public void updatePurchaseState( )
	{
		editor.putBoolean(booleanState, true);
		editor.commit();
	}
		
	/**
	 * The key and the value are encrypted with the same pair, so lookups must pass the same
	 * IdTrain, KeyEncrypt and keyDecrypt.
	 */
	public void updateUnlockState(
			String IdTrain, 
			String state, String KeyEncrypt , String keyDecrypt)
	{
		String keyindb = Utilities.encryptValue(IdTrain, KeyEncrypt, keyDecrypt);
		Utilities.log("keyindb " + keyindb );
		String valueInDb = Utilities.encryptValue(state, KeyEncrypt, keyDecrypt);
		Utilities.log("valueInDb " + valueInDb);		
		
		editor.putString(keyindb, valueInDb);		
		editor.commit();
	}
	
	public boolean getUnlockState(String IdTrain , 
			String KeyEncrypt , String keyDecrypt)
	{
		// Finds the entry only if encryptValue gives the same output for the same input each time.
		String keyIndb = Utilities.encryptValue(IdTrain, KeyEncrypt, keyDecrypt);
		
		String retval = sharedPref.getString( keyIndb, ""  );
		boolean returnValue = false;
		
		// A missing entry gives false without decrypting.
		if ( retval.equals("") == false )
		{
			
			Utilities.log("value truoc khi decode  " + retval);
			retval = Utilities.decryptValue(KeyEncrypt, keyDecrypt, retval);
			Utilities.log("value sau khi decode  " + retval);
			
			// Only the exact text "true" counts; "TRUE" or "1" give false.
			if ( retval.compareTo("true") == 0 )
			{
				returnValue = true;
			}		
		}		
		return returnValue;		
	}
	
	/**
	 * Uses the unlock key scheme but parses the decrypted value, so a state stored as "25" returns
	 * 25, while missing or non-numeric entries return 0.
	 */
	public int getNumGold(String IdTrain , 
			String KeyEncrypt , String keyDecrypt)
	{
		String keyIndb = Utilities.encryptValue(IdTrain, KeyEncrypt, keyDecrypt);
		String retval = sharedPref.getString( keyIndb, "");
		int returnValue = 0;
		if ( retval.equals("") == false )
		{			
			Utilities.log("value truoc khi decode  " + retval);
			retval = Utilities.decryptValue(KeyEncrypt, keyDecrypt, retval);
			Utilities.log("value sau khi decode  " + retval);
			if(isInteger(retval)){
				try
				{
					returnValue = Integer.parseInt(retval);
				}
				  catch(NumberFormatException nfe)
				  {
				    System.out.println("Could not parse " + nfe);
				  }
			}
		}		
		return returnValue;		
	}
	
	 /**
	  * Accepts what Integer.parseInt accepts, such as "-7"; null or "3000000000" give false.
	  */
	 public boolean isInteger( String input )  
	   {  
	      try  
	      {  
	         Integer.parseInt( input );
	         return true;  
	      }  
	      catch( NumberFormatException e)  
	      {  
	         return false;  
	      }  
	   } 	
}
