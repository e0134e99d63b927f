package rb.exit.nativelibrary;

import android.app.Activity;

/**
 * Plain stand-in for the exit-screen ad library, which no registry serves. The real library shows
 * an ad screen before the app closes; this one shows nothing and closes the app at once.
 */
public class MyExitView {
    private static Activity exit_activity;

    public static void init(Activity activity) {
        exit_activity = activity;
    }

    /**
     * The ad arguments are accepted as the library takes them; there is no ad to show here.
     */
    public static void OpenExitScreen(boolean is_ad_purchased, boolean is_google_play_user, String ad_unit_id) {
        if (exit_activity != null) {
            exit_activity.finish();
        }
    }
}
