package steam.phatau;

import android.util.Base64;
import android.util.Log;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {
	private static final String TAG = "phatau";
	private static Random random = new Random();

	public static void log(String msg) {
		if (ConstantsKf.IS_DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Uniform in [min, max], both ends included.
	 */
	public static int randInRange(int max, int min) {
		// Takes max first. Example: max 5 and min 2 give 2 + nextInt(4), which is 2 to 5. Needs
		// max >= min, because nextInt throws for a bound of 0 or less.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * AES/CBC with keyEncrypt as the key and keyDecrypt as the IV, so the same value always gives
	 * the same text and an encrypted key finds its entry again. Gives "" when the keys are not
	 * usable.
	 */
	public static String encryptValue(String value, String keyEncrypt, String keyDecrypt) {
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, keyEncrypt, keyDecrypt).doFinal(
					value.getBytes("UTF-8"));
			// NO_WRAP keeps the output on one line, so it can be stored as a single value.
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			log("encryptValue failed " + e);
			return "";
		}
	}

	/**
	 * Gives "" for text that encryptValue did not make with the same keys.
	 */
	public static String decryptValue(String keyEncrypt, String keyDecrypt, String value) {
		// Takes the keys first and the value last, the reverse of encryptValue.
		try {
			byte[] decrypted = cipher(Cipher.DECRYPT_MODE, keyEncrypt, keyDecrypt).doFinal(
					Base64.decode(value, Base64.NO_WRAP));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			log("decryptValue failed " + e);
			return "";
		}
	}

	private static Cipher cipher(int mode, String keyEncrypt, String keyDecrypt) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key must be 16, 24 or 32 bytes and the IV exactly 16 bytes, or init throws and the
		// callers return "".
		cipher.init(mode, new SecretKeySpec(keyEncrypt.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(keyDecrypt.getBytes("UTF-8")));
		return cipher;
	}
}
