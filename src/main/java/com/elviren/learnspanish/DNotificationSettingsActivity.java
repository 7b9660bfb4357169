/*
 * Shows and edits the schedule for one repeating broadcast to ReceiverNotification, and shows an
 * interstitial ad when the user leaves. Each button handler cancels the alarm held by the
 * PendingIntent with request code 0 and schedules a new one through AlarmManager. It then writes
 * the chosen mode into the private LearnSpainDatabase shared preferences and calls
 * loadNotificationsSettings, which repaints every button and the description from those
 * preferences alone. The preferences are the state the handlers share, so after each change the
 * screen reflects what was last written. In onCreate the ad SDK is initialized, and once it is
 * ready an ad is loaded as personalized or not according to a stored EU consent value.
 * onBackPressed shows that ad if one has loaded.
 */
package com.elviren.learnspanish;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;
import java.util.Objects;

/** Settings screen to set up notifications. */
public class DNotificationSettingsActivity extends AppCompatActivity {

    /** Tag for logging. */
    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";

    /** Button to set up notification for one hour. For example, 11:00, 12:00, 13:00, etc.*/
    private Button button_oneHour;
    /** Button to set up notification for six hours. For example, 06:00, 12:00, 18:00, etc.*/
    private Button button_sixHours;
    /** Button to set up notification for twelve hours. For example, 11:00, 23:00, 11:00, etc.*/
    private Button button_twelveHours;
    /** Button to set up notification with a period of one day. */
    private Button button_day;
    /** Button to disable notifications. */
    private Button button_stop;
    /** Button to turn on/off sound notifications. */
    private Button button_sound;
    /** The text describes the notification settings. */
    private TextView description;
    /** Interstitial advertisement */
    private InterstitialAd MyInterstitialAd;
    /** Auxiliary methods */
    private ZipBaseClass base;

    // FLAG IS USED TO SAVE NOTIFICATIONS SETTINGS IN THE SHARED PREFERENCES
    //---------------------------------------------------------------------------------------------

    /** Shared preferences key: notifications are turned on. */
    public static final String DATABASE_NOTIFICATIONS_STATE = "Notifications_State";
    /** Shared preferences key: notifications are played with sound. */
    public static final String DATABASE_NOTIFICATIONS_SOUND = "Notifications_Sound";
    /** Shared preferences key: notifications every hour. */
    public static final String DATABASE_NOTIFICATIONS_ONE = "Notification_One_Hour";
    /** Shared preferences key: notifications every six hours. */
    public static final String DATABASE_NOTIFICATIONS_SIX = "Notification_Six_Hour";
    /** Shared preferences key: notifications every twelve hours. */
    public static final String DATABASE_NOTIFICATIONS_TWELVE = "Notification_Twelve_Hour";
    /** Shared preferences key: notifications once a day. */
    public static final String DATABASE_NOTIFICATIONS_DAY = "Notification_Per_Day";

    //---------------------------------------------------------------------------------------------

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HIDING THE MOBILE NAVIGATION PANEL
        //-----------------------------------------------------------------------------------------
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //-----------------------------------------------------------------------------------------
        setContentView(R.layout.d_notification_settings_activity);
        // INITIALIZATION OF THE ACTION BAR
        //-----------------------------------------------------------------------------------------
        Toolbar myToolbar = findViewById(R.id.notifications_toolbar);
        // The toolbar from the layout becomes the action bar, so getSupportActionBar below returns
        // it; setContentView must run first or findViewById would return null.
        setSupportActionBar(myToolbar);
        // requireNonNull throws at once if no action bar is present; the next line relies on this
        // check having passed and calls getSupportActionBar again without one.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.settings_notifications));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //-----------------------------------------------------------------------------------------
        // INITIALIZATION OF VALUES
        //-----------------------------------------------------------------------------------------
        description = findViewById(R.id.notifications_descriptions);
        // Each button field is looked up once here and reused by loadNotificationsSettings, so all
        // these lookups must finish before that method is called below.
        button_oneHour = findViewById(R.id.notifications_hour);
        button_sixHours = findViewById(R.id.notifications_six_hour);
        button_twelveHours = findViewById(R.id.notifications_twelve_hour);
        button_day = findViewById(R.id.notifications_day);
        button_stop = findViewById(R.id.notifications_stop);
        button_sound = findViewById(R.id.notifications_sound);
        //-----------------------------------------------------------------------------------------
        base = new ZipBaseClass(getApplicationContext());
        // LOAD NOTIFICATION SETTINGS
        // THE FLAG IS USED TO SAVE NOTIFICATIONS SETTINGS IN THE SHARED PREFERENCES
        //-----------------------------------------------------------------------------------------
        loadNotificationsSettings();
        //-----------------------------------------------------------------------------------------
        // INTERSTITIAL ADVERTISING
        //-----------------------------------------------------------------------------------------
        MobileAds.initialize(this, initializationStatus -> {
            // The lambda runs only after the ad SDK finishes initializing, so the consent value is
            // read at that moment rather than during onCreate.
            int adMobEUConsentState = getAdMobEUConsentState();
            // Values 0 and 1 lead to a personalized request, and 2 and 3 to a non-personalized
            // one; any other value matches no case, so no ad is loaded and showInterstitialAd only
            // logs.
            switch (adMobEUConsentState) {
                case 0:
                // Case 0 has no body and falls through to here, so it shares the personalized path
                // with 1.
                case 1: createPersonalizedInterstitialAd();
                    break;
                case 2:
                // Case 2 likewise falls through to the non-personalized request.
                case 3: createNonPersonalizedInterstitialAd();
                    break;
            }
        });
        //-----------------------------------------------------------------------------------------
    }

    // PUSH THE BACK BUTTON AND SHOW THE INTERSTITIAL ADVERTISING
    //---------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // The superclass call runs first and, by default, finishes the activity; the ad is then
        // shown from this activity if one has loaded.
        super.onBackPressed();
        // If no ad has finished loading, or the loaded ad has already been shown, nothing is
        // displayed and only a debug line is logged.
        showInterstitialAd();
    }
    //---------------------------------------------------------------------------------------------
    // HIDING THE MOBILE NAVIGATION PANEL WHILE ACTIVITY ISN'T DESTROYED, WHILE WORKING WITH THE APPLICATION
    //---------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // The system can clear these flags, for instance when the bars are revealed, so setting
        // them again on every resume restores the hidden navigation bar when the user comes back
        // to this screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    //---------------------------------------------------------------------------------------------

    // LOAD NOTIFICATION SETTINGS
    // THE FLAG IS USED TO SAVE NOTIFICATIONS SETTINGS IN THE SHARED PREFERENCES
    //---------------------------------------------------------------------------------------------
    private void loadNotificationsSettings() {
        // All settings live in the private "LearnSpainDatabase" preferences file. Every key
        // defaults to false, so a fresh install reads as notifications off and sound off.
        boolean isNotificationsTurnOn = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        // Each key is read through a separate getSharedPreferences call for the same name, which
        // returns the framework's cached instance, so these reads see values that an earlier
        // apply() has already placed in memory.
        boolean isNotificationsSoundTurnOn = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
        boolean isNotificationOneHour = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_ONE,false);
        boolean isNotificationSixHours = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        boolean isNotificationTwelveHours = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        boolean isNotificationPerDay = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_DAY, false);

        // IF NOTIFICATIONS HAVE BEEN ACTIVATED
        //-----------------------------------------------------------------------------------------
        if (isNotificationsTurnOn) {
            // With notifications on, the stop button gets the unselected style (design_button_one,
            // black text); across this method design_button_two with white text marks whichever
            // button is the active choice.
            button_stop.setBackgroundResource(R.drawable.design_button_one);
            button_stop.setTextColor(getResources().getColor(R.color.TextColorBlack));

            // Only the first true period key is shown, checked in the order one hour, six, twelve,
            // then day. Whenever the handlers here set the state on, they set exactly one of these
            // four keys true, so in practice exactly one branch runs.
            if (isNotificationOneHour) {
                // The period text is set first because the sound step below appends to whatever
                // the description already holds.
                description.setText(getString(R.string.notifications_one_hour_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_two);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (isNotificationSixHours) {
                description.setText(getString(R.string.notifications_six_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_two);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (isNotificationTwelveHours) {
                description.setText(getString(R.string.notifications_twelve_hours_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_two);
                button_day.setBackgroundResource(R.drawable.design_button_one);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            } else if (isNotificationPerDay) {
                description.setText(getString(R.string.notifications_day_descriptions));
                button_oneHour.setBackgroundResource(R.drawable.design_button_one);
                button_sixHours.setBackgroundResource(R.drawable.design_button_one);
                button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
                button_day.setBackgroundResource(R.drawable.design_button_two);
                button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_day.setTextColor(getResources().getColor(R.color.TextColorWhite));
            }

            // Set sound notifications state.
            if (isNotificationsSoundTurnOn) {
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sound.setText(getString(R.string.notifications_with_sound));
                // Appends after a newline to the period text set above, so the description reads
                // period first and sound second; in hourly mode with sound on, that is the
                // one-hour description followed by the with-sound description.
                description.setText(description.getText()
                        + "\n" + getString(R.string.notifications_with_sound_descriptions));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sound.setText(getString(R.string.notifications_without_sound));
                description.setText(description.getText()
                        + "\n" + getString(R.string.notifications_without_sound_descriptions));
            }
        } else {
            // With notifications off, all four period buttons revert to unselected and the stop
            // button is highlighted instead, since notificationsStop also serves as the switch
            // that turns them on.
            button_oneHour.setBackgroundResource(R.drawable.design_button_one);
            button_sixHours.setBackgroundResource(R.drawable.design_button_one);
            button_twelveHours.setBackgroundResource(R.drawable.design_button_one);
            button_day.setBackgroundResource(R.drawable.design_button_one);
            button_stop.setBackgroundResource(R.drawable.design_button_two);
            button_oneHour.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_sixHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_twelveHours.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_day.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_stop.setTextColor(getResources().getColor(R.color.TextColorWhite));
            // The stop text replaces the description outright, and unlike the on branch no sound
            // line is appended.
            description.setText(getString(R.string.notifications_stop_descriptions));

            // Set sound notifications state.
            if (isNotificationsSoundTurnOn) {
                // The sound button still mirrors the stored flag while notifications are off;
                // notificationsStop clears that flag when it turns them off, so this branch
                // normally shows the without-sound state.
                button_sound.setBackgroundResource(R.drawable.design_button_two);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorWhite));
                button_sound.setText(getString(R.string.notifications_with_sound));
            } else {
                button_sound.setBackgroundResource(R.drawable.design_button_one);
                button_sound.setTextColor(getResources().getColor(R.color.TextColorBlack));
                button_sound.setText(getString(R.string.notifications_without_sound));
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    // Set notifications and save settings.
    //---------------------------------------------------------------------------------------------
    private void setNotifications(long delay,
                                  boolean notification_of_one_hour,
                                  boolean notification_of_six_hours,
                                  boolean notification_of_twelve_hours,
                                  boolean notifications_sound) {
        // Takes the repeat interval in milliseconds, which of the three hourly keys to mark and
        // the sound flag to store. Each caller passes exactly one hourly flag as true, plus the
        // currently stored sound value, so switching period leaves sound unchanged.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An explicit intent to ReceiverNotification; alarm matching compares action, data, type,
        // component and categories but not extras, so this bare intent matches the one used when
        // scheduling.
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        // Cancelling first clears the schedule set by any handler here, because all of them use
        // request code 0 and this same intent.
        am.cancel(PendingIntent
                .getBroadcast(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Passing the same component and request code 0 as the cancel above makes this alarm
        // replace the old schedule rather than add a second one. The first trigger is the current
        // wall-clock time that RTC_WAKEUP expects, and the alarm repeats every delay milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                delay,
                PendingIntent.getBroadcast(getApplicationContext(), 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Set NEW NOTIFICATIONS SETTINGS in the shared preferences.
        SharedPreferences.Editor editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
        // The state key is set true and the day key false, so a chosen hourly mode replaces a
        // daily one when loadNotificationsSettings reads the keys back.
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, notification_of_one_hour);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, notification_of_six_hours);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, notification_of_twelve_hours);
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
        // Writes back the sound value the caller read, so sound survives a change of period.
        editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, notifications_sound);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // which is why the reload right after this sees the new values.
        editor.apply();
        // Now load recently saved settings.
        loadNotificationsSettings();
    }
    //---------------------------------------------------------------------------------------------

    // ADVERTISING

    // Get the saved AdMob EU consent state.
    //---------------------------------------------------------------------------------------------
    private int getAdMobEUConsentState() {
        // Reads an int under the "EU Consent" key of the same preferences file; a missing key
        // gives 0, which onCreate treats the same as 1.
        return getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).getInt("EU Consent", 0);
    }
    //---------------------------------------------------------------------------------------------
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The npa extra set to "1" is the AdMob adapter's flag that asks for non-personalized ads;
        // it only takes effect when attached for AdMobAdapter, as
        // createNonPersonalizedInterstitialAd does.
        extras.putString("npa", "1");
        return extras;
    }
    //---------------------------------------------------------------------------------------------
    private void createPersonalizedInterstitialAd() {
        // A plain request with no extras, so ads are served with the default personalization.
        loadInterstitialAdForOne(new AdRequest.Builder()
                .build());
    }
    //---------------------------------------------------------------------------------------------
    private void createNonPersonalizedInterstitialAd() {
        // Attaches the npa bundle under AdMobAdapter.class, so this request asks for
        // non-personalized ads.
        loadInterstitialAdForOne(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }
    //---------------------------------------------------------------------------------------------
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous: the field stays null until onAdLoaded runs, so a back press
        // before then shows nothing. The ad unit id comes from the admob_interstitial string
        // resource.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Storing the ad makes it available to showInterstitialAd; the full-screen
                        // callback is attached here, before any show() call, so it receives the
                        // show events.
                        MyInterstitialAd = interstitialAd;
                        Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A failed show leaves the field set, so a later back
                                        // press tries the same ad again.
                                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference once the ad is shown means each
                                        // loaded ad appears at most once; a new one is requested
                                        // only from onCreate.
                                        MyInterstitialAd = null;
                                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());
                        // On failure the field is cleared, so showInterstitialAd takes its
                        // not-ready branch.
                        MyInterstitialAd = null;
                    }
                });
    }
    //---------------------------------------------------------------------------------------------
    public void showInterstitialAd() {
        // The null check covers every case where there is nothing to show: still loading, the load
        // failed, or the ad was already shown.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(DNotificationSettingsActivity.this);
        } else {
            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    //---------------------------------------------------------------------------------------------

    public void notificationsOneHour(@SuppressWarnings("unused") View v) {
        // Hourly mode: INTERVAL_HOUR is 3,600,000 ms and the first alarm fires immediately. The
        // stored sound flag is passed through unchanged. The View parameter is the signature a
        // layout onClick attribute requires.
        setNotifications(AlarmManager.INTERVAL_HOUR, true, false, false,
                getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                        .getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));
    }
    //---------------------------------------------------------------------------------------------
    public void notificationsSixHour(@SuppressWarnings("unused") View v) {
        // The interval is 6 × 3,600,000 = 21,600,000 ms, with the first alarm immediate.
        setNotifications(AlarmManager.INTERVAL_HOUR * 6, false, true, false,
                getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                        .getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));
    }
    //---------------------------------------------------------------------------------------------
    public void notificationsTwelveHour(@SuppressWarnings("unused") View v) {
        // The interval is 12 × 3,600,000 = 43,200,000 ms, with the first alarm immediate.
        setNotifications(AlarmManager.INTERVAL_HOUR * 12, false, false, true,
                getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                        .getBoolean(DATABASE_NOTIFICATIONS_SOUND, false));
    }

    /** Notifications are set to be turned on every 24 hours */
    //---------------------------------------------------------------------------------------------
    @SuppressLint("InlinedApi")
    public void notificationsDay(@SuppressWarnings("unused") View v) {
        // Does not go through setNotifications because the daily mode starts at a fixed clock time
        // rather than now. It also never writes the sound key, so the stored sound choice is kept.
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        // Request code 0 is the same one the cancel below uses, so the new alarm takes the place
        // of the cancelled one.
        int ALARM_NOTIFICATIONS = 0;
        if (alarmManager != null) {
            alarmManager.cancel(PendingIntent
                    .getBroadcast(getApplicationContext(), 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Calendar.getInstance gives the current moment in the default time zone; only hour,
        // minute and second are overwritten below, so today's date is kept.
        Calendar calendar = Calendar.getInstance();
        // The time is the next 20:00:00 in the device's default time zone. For example, a call at
        // 09:30 first fires at 20:00 today, a call at 21:00 at 20:00 tomorrow, then every
        // 86,400,000 ms (INTERVAL_DAY). Milliseconds are left as they are, so the start can be up
        // to 999 ms past the hour.
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Using <= means a computed time equal to now also moves to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Adding to DAY_OF_MONTH rolls over month and year ends; for example, 20:00 on the
            // 31st becomes 20:00 on the 1st of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, PendingIntent
                        .getBroadcast(getApplicationContext(),
                                ALARM_NOTIFICATIONS, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Set NEW NOTIFICATIONS SETTINGS in the shared preferences
        SharedPreferences.Editor editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
        editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
        editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
        editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
        // The day key is set true and the three hourly keys false, so loadNotificationsSettings
        // highlights the day button.
        editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
        editor.apply();
        // Now load recently saved settings.
        loadNotificationsSettings();
    }
    //---------------------------------------------------------------------------------------------
    // Button to turn on/off notifications
    //---------------------------------------------------------------------------------------------
    @SuppressLint("InlinedApi")
    public void notificationsStop(@SuppressWarnings("unused") View v) {
        // The stored state decides the action: on means cancel and clear everything, and off means
        // turn notifications on with the daily 20:00 schedule as the default.
        boolean isNotificationsTurnOn = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        AlarmManager alarmManager =
                (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);
        int ALARM_NOTIFICATIONS = 0;
        if (isNotificationsTurnOn) {
            // This cancel uses request code 0, which matches whichever schedule any handler set.
            alarmManager.cancel(PendingIntent
                    .getBroadcast(getApplicationContext(),
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Set NEW NOTIFICATIONS SETTINGS in the shared preferences
            SharedPreferences.Editor editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, false);
            // Sound is cleared too, so turning notifications back on later starts without sound.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        } else {
            /* The same code is used in notificationsDay to schedule
            the daily notification at 20:00 */
            if (alarmManager != null) {
                alarmManager.cancel(PendingIntent
                        .getBroadcast(getApplicationContext(),
                                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The same daily scheduling as notificationsDay: the next 20:00, tomorrow's when
            // today's has passed.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Same first trigger and 24-hour period as notificationsDay.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, PendingIntent
                            .getBroadcast(getApplicationContext(),
                                    ALARM_NOTIFICATIONS, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Set NEW NOTIFICATIONS SETTINGS in the shared preferences
            SharedPreferences.Editor editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
            editor.putBoolean(DATABASE_NOTIFICATIONS_STATE, true);
            editor.putBoolean(DATABASE_NOTIFICATIONS_ONE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_SIX, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_TWELVE, false);
            editor.putBoolean(DATABASE_NOTIFICATIONS_DAY, true);
            // Unlike notificationsDay, this path forces sound off when turning notifications on.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, false);
            editor.apply();
        }
        // Now load recently saved settings.
        loadNotificationsSettings();
    }
    //---------------------------------------------------------------------------------------------
    // Button to turn on/off notification sound
    //---------------------------------------------------------------------------------------------
    public void notificationsSound(@SuppressWarnings("unused") View v) {
        // Sound can only be toggled while notifications are on; otherwise a message asking the
        // user to turn them on first goes to base.longMessage and nothing is saved.
        boolean isNotificationsTurnOn = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_STATE, false);
        boolean isNotificationsSoundTurnOn = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE)
                .getBoolean(DATABASE_NOTIFICATIONS_SOUND, false);

        if (isNotificationsTurnOn) {
            SharedPreferences.Editor editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
            // Writes the inverse of the stored flag. No alarm call is made here, since none of the
            // scheduling calls above put the sound flag into the intent.
            editor.putBoolean(DATABASE_NOTIFICATIONS_SOUND, !isNotificationsSoundTurnOn);
            editor.apply();
            // Now load recently saved settings.
            loadNotificationsSettings();
        } else {
            base.longMessage(getString(R.string.notifications_turn_on_first));
        }
    }
    //---------------------------------------------------------------------------------------------
    // Button Back
    //---------------------------------------------------------------------------------------------
    public void notificationsBack(@SuppressWarnings("unused") View v) {
        // Routes the on-screen back button through onBackPressed, so it closes the screen and
        // shows the interstitial the same way the system back key does.
        onBackPressed();
    }
    //---------------------------------------------------------------------------------------------
}
