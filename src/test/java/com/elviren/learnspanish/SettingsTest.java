/*
 * Robolectric tests that drive the notification, sound and social-media settings screens by their
 * visible labels, then check what each screen left behind: alarms in the shadow AlarmManager,
 * flags in the "LearnSpainDatabase" preferences, button backgrounds and text colours, toasts,
 * dialogs and started intents. Before each test the Firebase tree is cleared, and after it the
 * default time zone is restored, because setLocalHour replaces that zone to fake the local hour.
 * open reaches a screen the way a user would, through the main screen and the settings menu, while
 * start builds the screen directly. Ui.click idles the main looper after each click, so every
 * assert sees the state after posted work has run.
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * One hour in milliseconds (3,600,000); the expected alarm intervals are multiples of it.
     */
    private static final long HOUR = AlarmManager.INTERVAL_HOUR;
    /**
     * Captured when the instance is built, before any test changes the default, so restoreZone can
     * put back the zone the run began with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void clearTree() {
        // Writing null deletes the whole tree, so links written by one test cannot reach the next.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Main's settings button, then the settings menu's button labelled label, then that screen. */
    private static <T extends Activity> T open(Class<T> screen, int label) {
        BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        // Lets the main screen's posted work run before its settings button is looked up.
        Ui.idle();
        Ui.click(main, R.string.main_settings);
        CSettingsActivity settings = Robolectric.buildActivity(CSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Ui.click(settings, label);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails here, with both class names, if the label opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Ui.idle();
        return activity;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Ui.idle();
        return activity;
    }

    private static SharedPreferences prefs(Context context) {
        // The file name must match the one the screens write to.
        return context.getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
    }

    private static boolean flag(Context context, String key) {
        // A missing key reads as false, so "never set" and "set to false" look alike here;
        // soundNeedsNotificationsOnThenToggles uses contains() to tell them apart.
        return prefs(context).getBoolean(key, false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asserts that among buttons only the chosen one has the highlighted look. */
    private static void assertChosen(Activity activity, int chosen, int... buttons) {
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            // The chosen button must use design_button_two with white text, and every other listed
            // button design_button_one with black text.
            assertEquals(id == chosen ? R.drawable.design_button_two : R.drawable.design_button_one,
                    shadowOf(button.getBackground()).getCreatedFromResId());
            assertEquals(id == chosen ? Color.WHITE : Color.BLACK, button.getCurrentTextColor());
        }
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        // Lists only the alarms still scheduled, so a cancelled alarm no longer appears.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Asserts the one alarm repeats every interval and broadcasts to ReceiverNotification. */
    private static ScheduledAlarm assertOneAlarm(Context context, long interval) {
        List<ScheduledAlarm> alarms = alarms(context);
        // Exactly one alarm: picking a new interval must replace the previous alarm, not add
        // another.
        assertEquals(1, alarms.size());
        assertEquals(interval, alarms.get(0).interval);
        assertEquals(ReceiverNotification.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        return alarms.get(0);
    }

    /** Makes the default time zone one where it is now hour:00 (the clocks can't be set). */
    private static void setLocalHour(int hour) {
        // Gives the zone offset that makes local time read hour:00 right now. For example, at
        // 09:30 UTC with hour 12, offset = 12h − 9.5h = +2.5h. At 23:00 UTC with hour 12 it is
        // −11h. The result lies within (hour − 24h, hour h], which fits in an int.
        long offset = hour * HOUR - System.currentTimeMillis() % AlarmManager.INTERVAL_DAY;
        // SimpleTimeZone here has no daylight saving, so the offset stays fixed for the whole
        // test.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /** Asserts the one alarm is daily from the next 20:00 (local hour now: hour), up to 999 ms late. */
    private static void assertDailyAtEight(Context context, int hour) {
        ScheduledAlarm alarm = assertOneAlarm(context, AlarmManager.INTERVAL_DAY);
        // Calendar.getInstance uses the zone set by setLocalHour, so 20:00 means the faked local
        // evening.
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 20);
        eight.set(Calendar.MINUTE, 0);
        eight.set(Calendar.SECOND, 0);
        eight.set(Calendar.MILLISECOND, 0);
        // From hour 20 on, today's 20:00 counts as passed and tomorrow's is expected: hour 12
        // expects today, hour 22 expects tomorrow.
        if (hour >= 20) {
            eight.add(Calendar.DAY_OF_MONTH, 1);
        }
        long late = alarm.triggerAtTime - eight.getTimeInMillis();
        // Accepts a trigger time from 20:00:00.000 up to 20:00:00.999, so it passes whether or not
        // the milliseconds were cleared.
        assertTrue("alarm at " + alarm.triggerAtTime + ", late " + late, late >= 0 && late < 1000);
    }

    /**
     * Same order as the labels, keys and hours in intervalButtonsScheduleRepeatingAlarms, so index
     * i names the same choice in every array.
     */
    private static final int[] INTERVALS = {R.id.notifications_hour, R.id.notifications_six_hour,
            R.id.notifications_twelve_hour, R.id.notifications_day};

    @Test
    public void intervalButtonsScheduleRepeatingAlarms() {
        DNotificationSettingsActivity screen = open(DNotificationSettingsActivity.class,
                R.string.settings_notifications);
        int[] labels = {R.string.notifications_hour, R.string.notifications_six_hour,
                R.string.notifications_twelve_hour};
        String[] keys = {DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_ONE,
                DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_SIX,
                DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_TWELVE};
        int[] descriptions = {R.string.notifications_one_hour_descriptions,
                R.string.notifications_six_hours_descriptions, R.string.notifications_twelve_hours_descriptions};
        long[] hours = {1, 6, 12};
        for (int i = 0; i < 3; i++) {
            Ui.click(screen, labels[i]);
            assertOneAlarm(screen, hours[i] * HOUR);
            for (int k = 0; k < 3; k++) {
                // Exactly one interval key may be true: the one just clicked.
                assertEquals(k == i, flag(screen, keys[k]));
            }
            assertTrue(flag(screen, DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_STATE));
            assertChosen(screen, INTERVALS[i], INTERVALS);
            // The description is the interval's text, then a newline, then the without-sound text.
            assertEquals(screen.getString(descriptions[i]) + "\n"
                            + screen.getString(R.string.notifications_without_sound_descriptions),
                    text(screen, R.id.notifications_descriptions));
        }
    }

    @Test
    public void dailyButtonSchedulesTheNextEightPm() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        // Hours 12 and 22 exercise both branches of assertDailyAtEight. The second click also
        // checks that the new daily alarm replaced the first one.
        for (int hour : new int[] {12, 22}) {
            setLocalHour(hour);
            Ui.click(screen, R.string.notifications_day);
            assertDailyAtEight(screen, hour);
        }
        assertTrue(flag(screen, DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_DAY));
        assertChosen(screen, R.id.notifications_day, INTERVALS);
    }

    @Test
    public void soundNeedsNotificationsOnThenToggles() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        String sound = DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_SOUND;
        Ui.click(screen, R.string.notifications_without_sound);
        assertEquals(screen.getString(R.string.notifications_turn_on_first), ShadowToast.getTextOfLatestToast());
        // A refused sound toggle must write no key at all, not even false.
        assertFalse(prefs(screen).contains(sound));

        // Once an interval is on, the sound buttons take effect.
        Ui.click(screen, R.string.notifications_hour);
        Ui.click(screen, R.string.notifications_without_sound);
        assertTrue(flag(screen, sound));
        Ui.click(screen, R.string.notifications_with_sound);
        assertFalse(flag(screen, sound));
    }

    @Test
    public void stopTurnsAllOffAndAgainTurnsDailyOnWithoutSound() {
        DNotificationSettingsActivity screen = start(DNotificationSettingsActivity.class);
        Ui.click(screen, R.string.notifications_six_hour);
        Ui.click(screen, R.string.notifications_without_sound);
        // Each round stops everything, then clicks the same stop label again, which must turn the
        // daily alarm back on.
        for (int hour : new int[] {12, 22}) {
            Ui.click(screen, R.string.notifications_stop);
            assertTrue(alarms(screen).isEmpty());
            for (Map.Entry<String, ?> flag : prefs(screen).getAll().entrySet()) {
                // Every stored value must equal Boolean false, so a non-boolean entry in the file
                // would also fail; the key is the failure message.
                assertEquals(flag.getKey(), false, flag.getValue());
            }
            // Only stop and the previously chosen six-hour button are checked: stop must be
            // highlighted and six-hour reverted.
            assertChosen(screen, R.id.notifications_stop, R.id.notifications_stop, R.id.notifications_six_hour);
            assertEquals(screen.getString(R.string.notifications_stop_descriptions),
                    text(screen, R.id.notifications_descriptions));

            setLocalHour(hour);
            Ui.click(screen, R.string.notifications_stop);
            assertDailyAtEight(screen, hour);
            assertTrue(flag(screen, DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_DAY));
            // Sound must be off after the restart, even though without-sound was chosen before the
            // stop.
            assertFalse(flag(screen, DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_SOUND));
            assertChosen(screen, R.id.notifications_day, INTERVALS);
        }
    }

    @Test
    public void speedButtonsStoreTheRateAndTheTestButtonSpeaks() {
        ESoundSettingsActivity screen = open(ESoundSettingsActivity.class, R.string.settings_sound);
        int[] labels = {R.string.sound_very_speed, R.string.sound_speed, R.string.sound_normal,
                R.string.sound_slow, R.string.sound_very_slow};
        int[] ids = {R.id.sound_very_speed, R.id.sound_speed, R.id.sound_normal, R.id.sound_slow,
                R.id.sound_very_slow};
        float[] rates = {1.0f, 0.8f, 0.6f, 0.4f, 0.2f};
        // Runs from very slow to very fast, so each click stores a value different from the one
        // before. The rates step down by 0.2 from 1.0.
        for (int i = 4; i >= 0; i--) {
            Ui.click(screen, labels[i]);
            // A delta of 0 needs an exact float match, which holds because the stored and expected
            // values are the same literals.
            assertEquals(rates[i], prefs(screen).getFloat(ESoundSettingsActivity.DATABASE_SPEECH_SPEED, 0), 0);
            assertChosen(screen, ids[i], ids);
        }
        Ui.click(screen, R.string.base_listen);
        assertEquals(screen.getString(R.string.sound_test_sentence),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void advancedButtonAndMenuOpenSystemSpeechSettings() {
        ESoundSettingsActivity screen = start(ESoundSettingsActivity.class);
        Ui.click(screen, R.string.sound_advanced_settings);
        // The action of the system text-to-speech settings screen; the button and the options menu
        // item must both start it.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen).clickMenuItem(R.id.menu_main_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void interstitialShowsOnBackOnlyOnEvenCount() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the screen reads the counter as 2.
        prefs(context).edit().putInt("Show Ad num", 2).commit();
        start(ESoundSettingsActivity.class).onBackPressed();
        Ui.idle();
        // Each back press adds one to the counter, and each start builds a new screen that reads
        // the current value.
        assertEquals(3, prefs(context).getInt("Show Ad num", 0));
        start(ESoundSettingsActivity.class).onBackPressed();
        Ui.idle();
        assertEquals(4, prefs(context).getInt("Show Ad num", 0));
        // Of the two presses, made at counts 2 and 3, exactly one may log that the interstitial
        // was shown.
        assertEquals(1, ShadowLog.getLogsForTag("SOUND_TAG").stream()
                .filter(log -> log.msg.equals("Interstitial ad was shown.")).count());
    }

    /**
     * Same order as the social labels in the tests; each link is stored under "Social " plus the
     * network name.
     */
    private static final String[] NETWORKS = {"Facebook", "Twitter", "Instagram", "Youtube"};

    @Test
    public void socialButtonsConfirmThenOpenTheirLinks() {
        Map<String, Object> links = new HashMap<>();
        for (String network : NETWORKS) {
            links.put("Social " + network, "https://example.com/" + network);
        }
        // Written before the screen opens, so the links are in the node when the screen reads it.
        FirebaseDatabase.getInstance().getReference().child("Applications Links").setValue(links);
        FSocialMediaActivity screen = open(FSocialMediaActivity.class, R.string.settings_social_media);
        int[] labels = {R.string.social_facebook, R.string.social_twitter, R.string.social_instagram,
                R.string.social_youtube};
        for (int i = 0; i < 4; i++) {
            Ui.click(screen, labels[i]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.dialog_social),
                    ((TextView) dialog.findViewById(R.id.dialog_base_message)).getText().toString());
            // Only confirming the dialog must start the ACTION_VIEW intent for that network's
            // link.
            dialog.findViewById(R.id.dialog_base_ok).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.com/" + NETWORKS[i], view.getDataString());
        }
    }

    @Test
    public void socialLinkMissingFromTheNodeKeepsItsPlaceholder() {
        // Only Facebook gets a link, so the other networks keep the links built into the screen.
        FirebaseDatabase.getInstance().getReference().child("Applications Links")
                .setValue(Collections.singletonMap("Social Facebook", "https://example.com/Facebook"));
        FSocialMediaActivity screen = start(FSocialMediaActivity.class);
        // Needs a dialog to have been created and to be hidden again once start has idled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int[] labels = {R.string.social_facebook, R.string.social_youtube};
        // The built-in YouTube link that is expected when the node has no YouTube entry.
        String[] links = {"https://example.com/Facebook", "https://play.google.com/store/apps/dev?id=1234567890123456789"};
        for (int i = 0; i < 2; i++) {
            Ui.click(screen, labels[i]);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok).performClick();
            assertEquals(links[i], shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void socialScreenOfflineAndWithoutLinks() {
        FSocialMediaActivity screen = start(FSocialMediaActivity.class);
        // The node was cleared in clearTree, so the screen reports with the base_data toast that
        // it got no links.
        assertEquals(screen.getString(R.string.base_data), ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Ui.click(screen, R.string.social_facebook);
        assertEquals(screen.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        // Offline, the click gives only the base_net toast: no dialog is shown and nothing is
        // started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
