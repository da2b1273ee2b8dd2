package com.valvorix.giablib;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
	/**
	 * The key is the app's base64 RSA public key from the store's console (X.509 encoded).
	 */
	public static PublicKey generatePublicKey(String encodedPublicKey)
			throws NoSuchAlgorithmException, InvalidKeyException, Base64DecoderException {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey);
			return KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(decodedKey));
		} catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e);
		}
	}
}
