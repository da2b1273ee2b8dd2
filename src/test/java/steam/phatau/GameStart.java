package steam.phatau;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a device would: the store answers the billing bind, the launcher activity
 * starts under MyApplication. Run it with: mvn test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void start() throws Exception {
		Host.registerStore();
		// Unlike Host.launchGame, this does not wait for the inventory query. The single idle runs
		// only the work already posted.
		dino game = Robolectric.setupActivity(dino.class);
		Host.idle();
		System.out.println("application: " + game.getApplication().getClass().getName());
		Host.show(game, "target/game.png");
	}
}
