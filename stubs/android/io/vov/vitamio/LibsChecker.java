// Stand-in for Vitamio's library check (io.vov.vitamio.LibsChecker): checkVitamioLibs(Activity)
// tells whether the player is ready. This player is the platform's, so it always is.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
