/*
 * Tests DatabasePreferences and Utilities. Unlock flags and gold counts are stored encrypted under
 * the game's key pair and read back, while unreadable or malformed entries read as false or zero.
 * The file also checks randInRange's bounds and the plain Facebook id, purchase and first-post
 * flags.
 */
package steam.phatau;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedValuesTest {
	private static final String KEY = dino.KEY_ENCRYPT;
	private static final String IV = dino.KEY_DECRYPT;
	private DatabasePreferences prefs;

	@Before
	public void setUp() {
		prefs = DatabasePreferences.getInstance();
		prefs.initialize(RuntimeEnvironment.getApplication());
	}

	@Test
	public void unlockAndGoldAreStoredEncryptedAndReadBack() {
		prefs.updateUnlockState("level2", "true", KEY, IV);
		prefs.updateUnlockState("gold", "1500", KEY, IV);
		assertTrue(prefs.getUnlockState("level2", KEY, IV));
		assertEquals(1500, prefs.getNumGold("gold", KEY, IV));
		// Every stored entry is checked so that neither its key nor its value holds the plain name
		// or number; both keys and values are encrypted.
		for (java.util.Map.Entry<String, ?> entry : prefs.sharedPref.getAll().entrySet()) {
			assertFalse(entry.getKey().contains("level2") || entry.getKey().contains("gold"));
			assertFalse(entry.getValue().equals("true") || entry.getValue().equals("1500"));
		}
		// Decrypting with a different key gives false rather than throwing.
		assertFalse(prefs.getUnlockState("level2", "another.key.0123", IV));
	}

	@Test
	public void otherKeysAndBadValuesReadFalseAndZero() {
		assertFalse(prefs.getUnlockState("level3", KEY, IV));
		assertEquals(0, prefs.getNumGold("silver", KEY, IV));
		prefs.updateUnlockState("level3", "yes", KEY, IV);
		prefs.updateUnlockState("gems", "12a", KEY, IV);
		// Only the text true counts as unlocked, so yes reads false; 12a is not an integer, so the
		// count reads 0.
		assertFalse(prefs.getUnlockState("level3", KEY, IV));
		assertEquals(0, prefs.getNumGold("gems", KEY, IV));
		SharedPreferences.Editor editor = prefs.sharedPref.edit();
		// The key is encrypted the way the class stores keys, but the value is plain text, so
		// reading it fails to decrypt and gives false.
		editor.putString(Utilities.encryptValue("level4", KEY, IV), "not encrypted").commit();
		assertFalse(prefs.getUnlockState("level4", KEY, IV));
	}

	@Test
	public void randomStaysInItsRangeAndReachesBothEnds() {
		java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
		for (int i = 0; i < 300; i++) {
			// Arguments go maximum first; 300 draws must hit 1, 2 and 3, so both ends are
			// inclusive.
			seen.add(Utilities.randInRange(3, 1));
		}
		assertEquals(new java.util.HashSet<Integer>(java.util.Arrays.asList(1, 2, 3)), seen);
	}

	@Test
	public void facebookIdPurchaseAndFirstPostFlags() {
		assertEquals("", prefs.getFbId());
		prefs.updateFbId("42");
		assertEquals("42", prefs.getFbId());
		assertFalse(prefs.getPurchaseState());
		prefs.updatePurchaseState();
		assertTrue(prefs.getPurchaseState());
		// The test flag is the opposite of the purchase flag: it starts true and
		// updatePurchaseStateTest turns it false.
		assertTrue(prefs.getPurchaseStateTest());
		prefs.updatePurchaseStateTest();
		assertFalse(prefs.getPurchaseStateTest());
		assertTrue(prefs.isFirstTimePostFb());
		prefs.postDone();
		assertFalse(prefs.isFirstTimePostFb());
	}
}
