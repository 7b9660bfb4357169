/*
 * Shows one Spanish sentence with its Arabic translation, taken straight from intent extras in
 * notifications mode or by index from a database table otherwise. The user can hear the Spanish
 * sentence, copy or share both with a footer, and either turn notifications off or open their
 * settings screen. A banner loads on every open, while an interstitial loads only when the stored
 * "Show Ad num" counter is a multiple of 3 and is shown on back. The counter moves on either on a
 * back press that shows no ad or when the interstitial is actually shown, and it wraps before 100.
 * Each resume rebuilds the speech engine and refreshes the notifications button, and all ad,
 * speech and notification settings live in the "LearnSpainDatabase" preferences.
 */
package com.elviren.learnspanish;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class OOpenActivity extends AppCompatActivity {

    /*
    Intent extra keys and sentence modes for opening a list item.
     */
    public static final String SENTENCES_MODE = "SentencesMode", NOTIFICATIONS_MODE = "Notifications";
    /**
     * Extra keys for the table to read in database mode, and for the two sentences passed directly
     * in notifications mode.
     */
    public static final String SENTENCES_TABLE = "SentencesTable", ARAB_SENTENCE = "ArabSentences", SPAIN_SENTENCE = "SpainSentences";
    /**
     * The index key for database mode, and the mode value under which the notifications button is
     * hidden.
     */
    public static final String SENTENCES_NUM = "SentencesNum", WIDGET_MODE = "Widget";

    private static final String OPEN_ACTIVITY_TAG = "OPEN_TAG";

    private TextView textSpain, textArab;

    /**
     * Null until a load succeeds; cleared when the ad is shown or a load fails.
     */
    private InterstitialAd MyInterstitialAd;

    private Button btnNotifications;

    private FrameLayout adContainerView;

    private ZipBaseClass base;

    private TextToSpeech speech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.o_open_activity);

        Toolbar openToolbar = findViewById(R.id.open_toolbar);
        setSupportActionBar(openToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The toolbar was just installed as the action bar, so it is expected to be present here.
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(getString(R.string.open_details));

        Bundle extras = getIntent().getExtras();
        Objects.requireNonNull(extras);
        // A null mode throws at the equals calls below.
        String mode_sentences = extras.getString(SENTENCES_MODE);

        base = new ZipBaseClass(getApplicationContext());
        String spain, arab;

        // Only notifications mode reads the sentences from extras; every other mode, the widget
        // mode included, reads them from the database.
        if (mode_sentences.equals(NOTIFICATIONS_MODE)) {
            spain = extras.getString(SPAIN_SENTENCE);
            arab = extras.getString(ARAB_SENTENCE);
        } else {
            String sentences_table = extras.getString(SENTENCES_TABLE);
            // getInt gives 0 when the key is absent, which selects the first row.
            int sentences_num = extras.getInt(SENTENCES_NUM);

            // createDatabase must come before getData; an IOException is only printed.
            ZipDataBaseHelper dataBaseHelper = new ZipDataBaseHelper(getApplicationContext());
            try {
                dataBaseHelper.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both lists come from the same table and are read with the same index, so they are
            // expected to line up row for row.
            ArrayList<String> spainSentences = dataBaseHelper.getData(sentences_table, "spain");
            ArrayList<String> arabSentences = dataBaseHelper.getData(sentences_table, "arab");

            // With 20 sentences, an index of 20 or 25 shows an error message and falls back to
            // sentence 0.
            if (sentences_num >= spainSentences.size()) {
                base.longMessage(getString(R.string.base_error));
                sentences_num = 0;
            }

            spain = spainSentences.get(sentences_num);
            arab = arabSentences.get(sentences_num);
        }

        textSpain = findViewById(R.id.open_spain);
        textArab = findViewById(R.id.open_arab);
        btnNotifications = findViewById(R.id.open_notifications);

        textSpain.setText(spain);
        textArab.setText(arab);

        // Screens opened from the widget hide the notifications button.
        if (mode_sentences.equals(WIDGET_MODE)) {
            btnNotifications.setVisibility(View.GONE);
        }

        // The Spanish locale is set once the engine is ready; an error status only shows a
        // message.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));

        // This has to follow the findViewById for btnNotifications above, since it restyles that
        // button.
        notificationsButtonMode();

        MobileAds.initialize(this, initializationStatus -> {
            // The counter defaults to 1 before replaceAdsNum first stores it; for example, a value
            // of 6 loads an interstitial here, and 7 does not.
            int ads_num = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).getInt("Show Ad num", 1);
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // An interstitial is requested only on visits where onBackPressed will try to
                    // show it.
                    if (ads_num % 3 == 0) {
                        createPersonalizedInterstitialAd();
                    }
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    if (ads_num % 3 == 0) {
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (speech.isSpeaking()) {
            speech.stop();
        }

        // Interstitial is shown on every third visit; otherwise the counter advances.
        int ads_num = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).getInt("Show Ad num", 1);
        // If the ad has not finished loading, showInterstitialAd only logs and the counter stays,
        // so the next visit loads again; for example 2 becomes 3 on back, the next open loads, and
        // showing it moves the count to 4.
        if (ads_num % 3 == 0) {
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Recreated on every resume, replacing the instance shut down here; the notification button
        // is refreshed too, in case settings changed it.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));

        // Picks up a notifications state changed in the settings screen opened from
        // openNotifications.
        notificationsButtonMode();

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        speech.shutdown();
    }

    private int getAdMobEUConsentState() {
        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, which maps to personalized requests.
        return pref.getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // Defaults to 0 here, so the first call stores 1, matching the default of 1 used by the
        // readers.
        int num = pref.getInt("Show Ad num", 0) + 1;

        // Keeps the counter in 1..99; for example 99 becomes 100 and is stored as 1.
        if (num >= 100) {
            num = 1;
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Show Ad num", num);
        // apply writes to disk later, but the in-memory value updates at once, so a later read in
        // this process already sees it.
        editor.apply();
    }

    // Network extras requesting non-personalized ads.
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {

        // Screen width in pixels divided by density gives dp, truncated; for example 1440 px at
        // density 3.5 gives 411.
        int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest request) {

        adContainerView = findViewById(R.id.open_banner);
        // Hidden until the listener reports a loaded banner.
        adContainerView.setVisibility(View.GONE);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);
        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPersonalizedBannerAd() {
        loadAdaptiveBannerAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedBannerAd() {
        loadAdaptiveBannerAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }

    private void createPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd() {
        loadInterstitialAdForOne(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }

    /**
     * Loading does not touch the counter; only an actual show advances it.
     */
    private void loadInterstitialAdForOne(AdRequest request) {

        InterstitialAd.load(this, getString(R.string.admob_interstitial), request, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(OPEN_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Nothing is reloaded after dismissal, so each qualifying visit shows at
                        // most one interstitial.
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the ad and advancing the counter moves it off the multiple of
                        // 3, so the next open skips loading.
                        MyInterstitialAd = null;
                        replaceAdsNum();
                        Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(OPEN_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(OOpenActivity.this);
        } else {
            Log.d(OPEN_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    private void notificationsButtonMode() {
        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // When enabled, the button offers to stop with the first style; otherwise it shows the
        // settings text with the second style.
        if (pref.getBoolean("Notifications_State", false)) {
            btnNotifications.setText(R.string.open_stop_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_one);
        } else {
            btnNotifications.setText(R.string.settings_notifications);
            btnNotifications.setBackgroundResource(R.drawable.design_button_two);
        }
    }

    public void openNotifications(View view) {
        SharedPreferences notes_pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        boolean state = notes_pref.getBoolean("Notifications_State", false);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), ReceiverNotification.class);

        if (state) {
            // AlarmManager cancels alarms whose PendingIntent matches this one by receiver intent
            // and request code 0.
            PendingIntent pending_intent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            manager.cancel(pending_intent);

            // Every notification option is cleared along with the main flag, and the sound flag
            // too.
            SharedPreferences.Editor notes_editor = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE).edit();
            notes_editor.putBoolean("Notifications_State", false);
            notes_editor.putBoolean("Notification_One_Hour", false);
            notes_editor.putBoolean("Notification_Six_Hour", false);
            notes_editor.putBoolean("Notification_Twelve_Hour", false);
            notes_editor.putBoolean("Notification_Per_Day", false);
            notes_editor.putBoolean("Notifications_Sound", false);
            notes_editor.apply();

            Toast.makeText(this, getString(R.string.notifications_stop_done), Toast.LENGTH_SHORT).show();

        } else {
            // When notifications are off, nothing is changed here; the settings screen opens
            // instead.
            Intent notification_intent = new Intent(this, DNotificationSettingsActivity.class);
            startActivity(notification_intent);
        }

        // Refreshes right away for the stop case; after the settings screen closes, onResume
        // refreshes again.
        notificationsButtonMode();

    }

    public void openSpeech(View view) {
        if (speech.isSpeaking()) {
            speech.stop();
        }

        // Only the Spanish sentence is spoken, and flush mode replaces anything still queued.
        String text = textSpain.getText().toString();
        // Flush mode replaces any queued utterance with the Spanish sentence only.
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "sp");
    }

    public void openSoundSettings(View view) {

        Intent intent = new Intent(this, ESoundSettingsActivity.class);
        startActivity(intent);

    }

    public void openCopy(View view) {

        // Both copy and share need a connection; without one only a long message is shown.
        if (base.isConnected()) {
            // The text is Spanish, Arabic, a blank line, the divider, two share lines and the app
            // link; openShare builds the same text.
            String send = textSpain.getText().toString() + "\n" + textArab.getText()
                    .toString() + "\n\n" + getString(R.string.base_divider) + "\n" +
                    getString(R.string.main_share_text_1) + "\n" + getString(R.string.main_share_text_2) +
                    "\n" + getString(R.string.app_link);

            ClipboardManager writeBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            writeBoard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), send));

            base.shortMessage(getString(R.string.base_copy_done));

        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void openShare(View view) {

        if (base.isConnected()) {
            String share = textSpain.getText().toString() + "\n" + textArab.getText().toString() + "\n\n" +
                    getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1) +
                    "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, share);
            // The chooser lets the user pick the app that receives the plain text.
            startActivity(Intent.createChooser(intent, getString(R.string.main_share_by)));

        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void openClose(View view) {
        // Closing goes through onBackPressed so speech stops and the interstitial and counter
        // rules run.
        onBackPressed();
    }

}
