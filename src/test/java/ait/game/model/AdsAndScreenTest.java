/*
 * Feeds ad-type JSON to AdsTypeInfo and checks the type it reports per screen, then sets
 * Utils.screenDimession and checks how Utils scales design coordinates.
 */
package ait.game.model;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAndScreenTest {
	@Test
	public void adTypesPerScreen() throws Exception {
		AdsTypeInfo info = new AdsTypeInfo();
		info.partInfo(new JSONObject("{PAUSE:{type:ADMOB},MAIN:{type:AIT},DEFAULT:{type:ADMOB},"
				+ "SETTING:{type:AIT}}"));
		assertEquals(AdsTypeInfo.TYPE_ADMOB, info.getTypeAds(AdsTypeInfo.PAUSE));
		assertEquals(AdsTypeInfo.TYPE_AIT, info.getTypeAds(AdsTypeInfo.MAIN));
		assertEquals(AdsTypeInfo.TYPE_ADMOB, info.getTypeAds(AdsTypeInfo.DEFAULT));
		assertEquals(AdsTypeInfo.TYPE_AIT, info.getTypeAds(AdsTypeInfo.SETTING));
		// SELECT_CHARACTER is not in the JSON, yet AIT is expected for it.
		assertEquals(AdsTypeInfo.TYPE_AIT, info.getTypeAds(AdsTypeInfo.SELECT_CHARACTER));

		AdsTypeInfo partial = new AdsTypeInfo();
		partial.partInfo(new JSONObject("{PAUSE:{type:AIT},DEFAULT:{type:ADMOB}}"));
		assertEquals(AdsTypeInfo.TYPE_AIT, partial.getTypeAds(AdsTypeInfo.PAUSE));
		// Only PAUSE and DEFAULT are given here; MAIN comes back null, and so does DEFAULT.
		assertNull(partial.getTypeAds(AdsTypeInfo.MAIN));
		assertNull(partial.getTypeAds(AdsTypeInfo.DEFAULT));
	}

	@Test
	public void screenScalesAgainstTheHeight() {
		Utils.screenDimession.set(1280, 720);
		// At 1280 by 720 both axes scale by the same factor of 1.125: 480 becomes 540 and 320
		// becomes 360.
		assertEquals(540, Utils.getX(480));
		assertEquals(360, Utils.getY(320));
		// A zero screen makes getX return 0.
		Utils.screenDimession.set(0, 0);
		assertEquals(0, Utils.getX(480));
	}
}
