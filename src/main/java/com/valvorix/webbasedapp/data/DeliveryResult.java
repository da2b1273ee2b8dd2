package com.valvorix.webbasedapp.data;

/**
 * Wrapper class for verification result from server Cloud. If you have more verification results & its data other than VerificationResult, define them here. 
 * @see VerificationResult
 *
 */
public class DeliveryResult extends VerificationResult
{
	/**
	 * Takes the same fields as VerificationResult and adds none of its own.
	 */
	public DeliveryResult(boolean result, String message, Object data)
	{
		super(result, message, data);
	}
}
