/*
 * Robolectric tests of the start screen: each tool button starts its screen, info closes on back,
 * the remove-ads button appears only for installs recorded as coming from the Play Store, and a
 * purchase removes ads only when the billing client reports the product bought. Leaving asks
 * through a confirm dialog, except on Play Store installs, where back finishes without showing a
 * new dialog. Bought products live in a static set in BillingClient, so each test clears its mark
 * afterwards.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.FireBaseInitializeApp;
import com.syviza.tools.cleanspeaker.vs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void registerMedia() {
        // Gives each media source a 200 ms clip with no preparation delay, so screens that play
        // sound on setup can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void clearStore() {
        // The bought set is static and outlives a test, so a mark left here would make later
        // purchase tests succeed.
        BillingClient.setProductBought(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, false);
    }

    private static void installFromGooglePlay() {
        Application app = RuntimeEnvironment.getApplication();
        // Records the Play Store package as this app's installer; without this call no installer
        // is set.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private static Activity openFrom(Activity from, int id, Class<? extends Activity> screen) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The next screen is built from the started intent, so its extras reach it as they would
        // on a device.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void startScreenOpensEveryTool() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric builds the manifest's application class, so the app's own Application is in
        // place.
        assertTrue(start.getApplication() instanceof FireBaseInitializeApp);

        openFrom(start, R.id.ll_manualmode, ManualActivity.class);
        openFrom(start, R.id.ll_automode, CleanActivity.class);
        openFrom(start, R.id.ll_speakerTest, CheckerOptionActivity.class);
        openFrom(start, R.id.ll_audiotest, DelayTestActivity.class);
        openFrom(start, R.id.ll_basscheck, CheckBassSoundActivity.class);
        openFrom(start, R.id.rl_info, InfoActivity.class);
    }

    @Test
    public void infoOpensAndBackClosesIt() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity info = openFrom(start, R.id.rl_info, InfoActivity.class);

        info.findViewById(R.id.rl_back).performClick();

        assertTrue(info.isFinishing());
    }

    @Test
    public void removeAdsIsHiddenForAnInstallNotFromGooglePlay() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        // No installer was recorded here, so the remove-ads button is hidden.
        assertEquals(View.GONE, start.findViewById(R.id.rl_ad).getVisibility());
    }

    @Test
    public void purchaseWithoutPaymentLeavesTheAdsOn() {
        installFromGooglePlay();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View removeAds = start.findViewById(R.id.rl_ad);
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        removeAds.performClick();
        // Confirming starts the billing flow; the product is not marked bought, so the listener
        // gets USER_CANCELED and no purchase, and the stored flag stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();

        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void boughtProductRemovesTheAds() {
        installFromGooglePlay();
        // Marked before the screen is built, so the billing flow reports an OK, unacknowledged
        // purchase for this product.
        BillingClient.setProductBought(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        start.findViewById(R.id.rl_ad).performClick();
        Dialog purchase = ShadowDialog.getLatestDialog();
        purchase.findViewById(R.id.dialog_conform_btn_yes).performClick();

        // A bought product closes the dialog, marks ads as purchased and hides both the button and
        // the ad layout.
        assertFalse(purchase.isShowing());
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, start.findViewById(R.id.rl_ad).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void leavingAsksFirstAndGooglePlayInstallsCloseThroughTheExitScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_no).performClick();
        // Answering no keeps the screen; answering yes finishes it.
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        assertTrue(start.isFinishing());

        installFromGooglePlay();
        StartActivity playStart = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        playStart.onBackPressed();
        assertTrue(playStart.isFinishing());
        // The latest dialog is the one from setup, so back on a Play Store install finished the
        // screen without showing a confirm dialog.
        assertTrue(exitDialog == ShadowDialog.getLatestDialog());
    }
}
