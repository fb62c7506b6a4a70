// Stand-in for Vitamio's library check (io.vov.vitamio.j, shrunk name of LibsChecker): a(Activity)
// tells whether the player is ready. This player is the platform's, so it always is.
package io.vov.vitamio;

import android.app.Activity;

public class j {
    public static boolean a(Activity activity) {
        return true;
    }
}
