package com.valvorix.webbasedapp.data;

/**
 * Wrapper class for verification result from server Cloud. When verification result is received, the object contains the verification status combine with message from server and data objects
 */
public class VerificationResult 
{
	/** verification status*/
	public boolean status;
	
	/** message accompanies the status*/
	public String message;
	
	/** complex data structure contains other information from verification process, especially original {@link PurchaseData} sent to server. ActivityManager can use to re-check its associated remote data.*/
	public Object data;
	
	/**
	 * The result argument is stored as the status field.
	 */
	public VerificationResult(boolean result, String message, Object data)
	{
		status = result;
		this.message = message;
		this.data = data;
	}
}
