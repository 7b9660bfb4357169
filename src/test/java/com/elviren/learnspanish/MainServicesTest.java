/*
 * Robolectric tests of the main screen's behaviour that depends on stored data and outside
 * services. They cover the database copy, the share and rate menus, the app's own ads and banner,
 * a device blacklist, a pushed message link and the ad-consent form. Before each test the Firebase
 * tree is cleared, and put() writes only the data that test needs before the screen is launched.
 * Screens are built through launch(), which runs setup and Ui.idle(). Many checks confirm a base
 * dialog's message and press one of its buttons through answer(), then read the intent the screen
 * started with nextStarted().
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The main screen's jobs that rest on stored data and outside services. */
@RunWith(RobolectricTestRunner.class)
public class MainServicesTest {

    /**
     * The application context, used outside any activity for system services, secure settings,
     * preferences and the database path.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void clearTree() {
        // Writing null at the root removes every stored value, so data put by one test cannot
        // reach the next.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /**
     * Writes value under the slash-separated child path of the root. A Map becomes child keys, for
     * example the keys A to D of one own-ad entry.
     */
    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /**
     * Returns the controller rather than the activity, so a test can drive further lifecycle steps
     * such as pause, stop and resume.
     */
    private static ActivityController<BMainActivity> launch() {
        ActivityController<BMainActivity> c = Robolectric.buildActivity(BMainActivity.class).setup();
        Ui.idle();
        return c;
    }

    private static BMainActivity start() {
        return launch().get();
    }

    /** Checks the latest base dialog's message, then clicks one of its buttons. */
    private static Dialog answer(Context c, int message, int button) {
        // Takes the most recent dialog, so this must be called right after the action that opens
        // the expected dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.dialog_base_message);
        assertEquals(c.getString(message), text.getText().toString());
        dialog.findViewById(button).performClick();
        Ui.idle();
        return dialog;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(BMainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Each call removes the next recorded start, so a second call returns null unless another
     * activity was started. Tests use this to prove that something opened only once, or not at
     * all.
     */
    private static Intent nextStarted(BMainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    private static boolean toasted(Context c, int text) {
        // Compares against the latest toast only, so an earlier toast with the same text does not
        // count.
        return c.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Sets the stored copy's version and adds a marker table; returns whether the marker was there. */
    private boolean markDatabase(int version) {
        // Opens the app's stored copy read-write from outside the app, so it can be altered
        // between launches.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("spanish_database.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Looks for the marker table in sqlite_master before creating it, so the result tells
        // whether this same file survived since the previous call.
        boolean had = DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where name = 'Marker'", null) == 1;
        // Sets the version on every row of App_Information.
        db.execSQL("update App_Information set version_number = " + version);
        db.execSQL("create table if not exists Marker (x)");
        db.close();
        return had;
    }

    @Test
    public void oldDatabaseCopyIsReplacedAndACurrentOneKept() {
        // The first start makes the copy. The next start must replace a copy marked as version 0,
        // so the marker check after it reports false. A copy marked as version 1 must be kept, so
        // the marker survives the third start.
        start();
        markDatabase(0);
        start();
        assertFalse("an old copy is replaced by the fresh one", markDatabase(1));
        start();
        assertTrue("a current copy is kept", markDatabase(1));
    }

    @Test
    public void shareAndRateMenusConfirmThenOpenTheStore() {
        BMainActivity main = start();
        String link = main.getString(R.string.app_link);
        // Sharing asks first. Confirming must close the dialog and start a chooser that wraps an
        // ACTION_SEND whose text contains the store link.
        shadowOf(main).clickMenuItem(R.id.menu_main_share);
        assertFalse(answer(main, R.string.dialog_share, R.id.dialog_base_ok).isShowing());
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // Rating also asks first, then views the store link itself as the intent data.
        shadowOf(main).clickMenuItem(R.id.menu_main_rate);
        answer(main, R.string.dialog_rate, R.id.dialog_base_ok);
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(link, rate.getDataString());
    }

    @Test
    public void offlineHidesOwnAdsAndBannerAndRefusesRating() {
        // The own-ad and banner data are present, so the hidden views are caused by being offline
        // and not by missing data.
        put("Applications Ads/a1", Map.of("A", "App", "B", "Desc", "C", "file:///a.png", "D", "https://x/a"));
        putBanner("yes", "yes");
        // A null active network makes the device look offline before the screen starts.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BMainActivity main = start();
        assertFalse(shown(main, R.id.my_ad_layout));
        assertFalse(shown(main, R.id.my_banner_ad));
        shadowOf(main).clickMenuItem(R.id.menu_main_rate);
        assertTrue(toasted(main, R.string.base_net));
        // Offline, rating stops at the network toast and starts nothing.
        assertNull(nextStarted(main));
    }

    @Test
    public void exitAsksAndNoKeepsTheScreen() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_exit);
        // Choosing no must close the dialog and leave the activity running.
        assertFalse(answer(main, R.string.dialog_exit, R.id.dialog_base_no).isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ownAdsBrowseBetweenTheEndsAndOpenTheShownApp() {
        // Writes three own-ad entries under the keys k1 to k3, with n tying each name,
        // description, image and link together. The test expects App 1 at the start of the list
        // and App 3 at the end.
        for (String n : new String[] {"1", "2", "3"}) {
            put("Applications Ads/k" + n, Map.of("A", "App " + n, "B", "Desc " + n, "C", "file:///" + n + ".png",
                    "D", "https://x/" + n));
        }
        BMainActivity main = start();
        TextView name = main.findViewById(R.id.my_ad_name);
        // The first ad shown may be any of the three, so only the pattern is checked.
        assertTrue(name.getText().toString().matches("App [123]"));
        // At most three back clicks are enough from any position, and the loop stops once the
        // in-start toast appears. For example, starting from App 3, two clicks reach App 1 and the
        // third click raises the toast.
        for (int i = 0; i < 3 && !toasted(main, R.string.my_ad_in_start); i++) {
            Ui.click(main, R.string.my_ad_back);
        }
        assertTrue(toasted(main, R.string.my_ad_in_start));
        // At the start of the list, the open button must lead to the first app's link.
        assertEquals("https://x/1", openShownAd(main));
        // Two next clicks move from App 1 to App 3. A third click must not move past App 3 and
        // shows the in-end toast instead.
        Ui.click(main, R.string.my_ad_next);
        Ui.click(main, R.string.my_ad_next);
        assertEquals("App 3", name.getText().toString());
        Ui.click(main, R.string.my_ad_next);
        assertTrue(toasted(main, R.string.my_ad_in_end));
        assertEquals("https://x/3", openShownAd(main));
    }

    /**
     * Opens the ad currently shown, confirms in the dialog, and returns the link carried by the
     * started view intent.
     */
    private String openShownAd(BMainActivity main) {
        Ui.click(main, R.string.my_ad_open);
        answer(main, R.string.my_ad_more_want, R.id.dialog_base_ok);
        Intent open = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getDataString();
    }

    /**
     * state decides whether the banner shows, and linkState decides whether tapping it may open
     * Link Base; in these tests each is either yes or no.
     */
    private static void putBanner(String state, String linkState) {
        put(BMainActivity.FIRE_BASE + "/My Banner", Map.of("State Banner", state, "Link Image", "file:///b.png",
                "Link Base", "https://x/banner", "State Link", linkState));
    }

    @Test
    public void ownBannerShowsByItsStateAndOpensItsLink() {
        putBanner("yes", "yes");
        BMainActivity main = start();
        assertTrue(shown(main, R.id.my_banner_ad));
        main.findViewById(R.id.my_banner_ad).performClick();
        answer(main, R.string.dialog_banner, R.id.dialog_base_ok);
        // With both states set to yes, confirming opens the banner's own link.
        assertEquals("https://x/banner", nextStarted(main).getDataString());

        putBanner("yes", "no");
        // A new screen is started after each change so the banner data is read again. With State
        // Link set to no, the tap only shows a toast.
        main = start();
        main.findViewById(R.id.my_banner_ad).performClick();
        assertTrue(toasted(main, R.string.my_ad_no_link));
        assertNull(nextStarted(main));

        putBanner("no", "yes");
        // State Banner set to no hides the banner.
        assertFalse(shown(start(), R.id.my_banner_ad));
    }

    /**
     * Stores the secure device id before launching, then pauses and resumes, so both the start
     * path and the resume path run with that id.
     */
    private ActivityController<BMainActivity> startAs(String deviceId) {
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        ActivityController<BMainActivity> c = launch();
        c.pause().resume();
        Ui.idle();
        return c;
    }

    @Test
    public void blacklistedDeviceLosesChatAndTraining() {
        // Each blacklist entry stores a device id in its idd field; here only device-1 is listed.
        put("Blacklist/b1/idd", "device-1");
        // A device not on the list keeps the chat button and shows no block message.
        BMainActivity other = startAs("device-2").get();
        assertTrue(shown(other, R.id.main_chat));
        assertFalse(shown(other, R.id.main_block_message));

        // First start of a listed device: the block shows once the list arrives, without a resume.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        BMainActivity main = launch().get();
        assertFalse(shown(main, R.id.main_chat));
        assertFalse(shown(main, R.id.main_training));
        assertTrue(shown(main, R.id.main_block_message));
    }

    @Test
    public void newMessageLinkOpensOnceAfterConsent() {
        // The consent status is stored, yet the first launch must still open nothing. The message
        // link is expected only after a stop, start and resume.
        ConsentInformation.getInstance(ctx).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        put(BMainActivity.FIRE_BASE + "/Messages", Map.of("Link", "https://x/news", "State", "yes"));
        ActivityController<BMainActivity> c = launch();
        assertNull("no message before consent", nextStarted(c.get()));
        c.pause().stop().start().resume();
        Ui.idle();
        Intent message = nextStarted(c.get());
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals("https://x/news", message.getDataString());
        // The link opens once, and a further full restart must not open it again.
        assertNull("opened only once", nextStarted(c.get()));
        c.pause().stop().start().resume();
        Ui.idle();
        assertNull(nextStarted(c.get()));

        // With State set to no, even a changed link must not open.
        put(BMainActivity.FIRE_BASE + "/Messages", Map.of("Link", "https://x/other", "State", "no"));
        c.pause().resume();
        Ui.idle();
        assertNull(nextStarted(c.get()));
    }

    private static void assertBanner(BMainActivity main) {
        // The banner container must be visible and hold an AdView as its first child.
        assertTrue(shown(main, R.id.main_banner));
        assertTrue(((ViewGroup) main.findViewById(R.id.main_banner)).getChildAt(0) instanceof AdView);
    }

    private static void chooseAds(int button) {
        // Presses a button on the latest alert dialog, which is the consent form in these tests.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Ui.idle();
    }

    @Test
    public void consentFormStoresTheChoiceAndShowsTheBanner() {
        // The consent value is read with a default of -1, so an unset value fails both checks.
        SharedPreferences prefs = ctx.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        BMainActivity main = start();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must store 2 and mark consent as given; later, the positive button
        // must store 1.
        chooseAds(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, prefs.getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertTrue(prefs.getBoolean("Admob_Consent", false));
        assertBanner(main);

        // A second start with the choice stored must show the banner without a new form, so the
        // latest alert dialog is still the first form's object.
        assertBanner(start());
        assertSame("no second form", form, ShadowAlertDialog.getLatestAlertDialog());

        // Setting the status back to UNKNOWN makes the next start show the form again.
        ConsentInformation.getInstance(ctx).setConsentStatus(ConsentStatus.UNKNOWN);
        main = start();
        chooseAds(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt(BMainActivity.DATABASE_ADMOB_EU_CONSENT, -1));
        assertBanner(main);
    }
}
