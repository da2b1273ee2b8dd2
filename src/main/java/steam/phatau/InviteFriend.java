/*
 * Declares an activity with nothing beyond Activity's default behaviour.
 */
package steam.phatau;

import android.app.Activity;

public class InviteFriend extends Activity {
}
