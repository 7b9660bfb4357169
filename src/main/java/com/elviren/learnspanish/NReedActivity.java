/*
 * Shows one entry from the bundled database, picked by section name and Arabic title from the
 * intent extras. The title view shows the Spanish and Arabic titles, and the description view
 * shows the Spanish description followed by the Arabic one. A Spanish text-to-speech engine, using
 * the saved speech rate, can read the description of entries in the "S_Story" section, and copy
 * puts the text plus a share footer on the clipboard. After the ads SDK starts, the stored consent
 * value chooses personalized or non-personalized banner and interstitial requests. The
 * interstitial is shown on back when the passed count divides by 5, or on copy, and it is reloaded
 * after dismissal only while adState is still true.
 */
package com.elviren.learnspanish;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Locale;
import java.util.Objects;

public class NReedActivity extends AppCompatActivity {

    private static final String REED_ACTIVITY_TAG = "REED_TAG";

    /**
     * Column names read from the section table for the Spanish and Arabic description texts.
     */
    private static final String DOUBLE_SQLITE_DESCRIPTION_SP = "description_sp", DOUBLE_SQLITE_DESCRIPTION_AR = "description_ar";

    private TextView title, descriptions;

    private FrameLayout adContainerView;

    /**
     * onCreate overwrites this starting 1 with the intent value, and Bundle.getInt gives 0 when
     * the key is missing, so 0 % 5 == 0 still triggers the show attempt on back.
     */
    private int ads_num = 1;

    /**
     * Set false on back press so that dismissing an interstitial while leaving does not start
     * loading another one.
     */
    private boolean adState = true;

    private TextToSpeech speech;

    private ZipBaseClass base;

    private String extra_section;

    /**
     * Null until a load succeeds, and set back to null once the ad is shown or a load fails;
     * showInterstitialAd relies on this to decide whether it can show.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.n_reed_activity);

        Bundle extras = getIntent().getExtras();
        // The screen cannot work without extras, so a launch that has none throws here.
        Objects.requireNonNull(extras);
        String title_name = extras.getString(MSectionsDoubleActivity.DOUBLE_EXTRA_TITLE);
        extra_section = extras.getString("SECTION_NAME");

        ads_num = extras.getInt("Extra Ads Num");

        title = findViewById(R.id.reed_title);
        descriptions = findViewById(R.id.reed_description);

        base = new ZipBaseClass(getApplicationContext());

        // createDatabase runs before the getOne reads below; an IOException is only printed and
        // the reads still go ahead.
        ZipDataBaseHelper dataBaseHelper = new ZipDataBaseHelper(getApplicationContext());
        try {
            dataBaseHelper.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Spanish (Spain) is set only once the engine reports it is ready; an error status only
        // shows a short message, and later speak calls then get no language set here.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // The rate comes from "Speech_Speed", with 0.8 when nothing was saved, where TextToSpeech
        // treats 1.0 as normal speed.
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));

        // All three lookups pass the section as table and the Arabic-title column with the intent
        // title as match; only the requested column differs.
        String arabic_description = dataBaseHelper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_AR, MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR, title_name);
        String spain_description = dataBaseHelper.getOne(extra_section, DOUBLE_SQLITE_DESCRIPTION_SP, MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR, title_name);

        // The Spanish title goes on the first line, and the Arabic title taken from the intent
        // goes on the second.
        String spain_arabic = dataBaseHelper.getOne(extra_section, MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_SP, MSectionsDoubleActivity.DOUBLE_SQLITE_TITLES_AR, title_name) + "\n" + title_name;
        title.setText(spain_arabic);
        // Spanish text first, then Arabic; reedSpeech reads this whole combined text.
        descriptions.setText(spain_description + "\n" + arabic_description);

        // Ads load only after the SDK finishes starting; consent values 0 and 1 ask for
        // personalized ads, 2 and 3 for non-personalized, and any other value loads neither banner
        // nor interstitial.
        MobileAds.initialize(this, initializationStatus -> {
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Speech stops so it does not go on after the screen closes.
        if (speech.isSpeaking()) {
            speech.stop();
        }

        adState = false;
        // Interstitial is shown on every fifth opened item.
        if (ads_num % 5 == 0) {
            // With ads_num 10 the interstitial shows if one has loaded; with 7 nothing is shown,
            // and the count is not changed here.
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume so the bars stay hidden after returning from another screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // A new engine is made on every resume, and it replaces the one shut down here.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences pref = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // Reading the rate again picks up a speed changed in the sound settings screen that
        // reedSound opens.
        speech.setSpeechRate(pref.getFloat("Speech_Speed", 0.8f));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the current speech is stopped here; the engine itself is released in onDestroy or
        // replaced in onResume.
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
        // Defaults to 0 when nothing was saved, which falls in the personalized branch.
        return pref.getInt("EU Consent", 0);
    }

    // Network extras requesting non-personalized ads.
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {

        // Converts screen width from pixels to dp, truncating; for example 1080 px at density 2.75
        // gives 392.
        int adWidth = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest request) {

        adContainerView = findViewById(R.id.read_banner);
        // The container stays hidden until the listener below reports a loaded banner, so a failed
        // load leaves no empty space.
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
        loadInterstitialAd(new AdRequest.Builder().build());
    }

    private void createNonPersonalizedInterstitialAd() {
        loadInterstitialAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build());
    }

    private void loadInterstitialAd(AdRequest request) {

        InterstitialAd.load(this, getString(R.string.admob_interstitial), request, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Keeping the ad here makes it available to showInterstitialAd from back press or
                // copy.
                MyInterstitialAd = interstitialAd;
                Log.i(REED_ACTIVITY_TAG, "Interstitial ad is loaded");

                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                        // A new interstitial is requested only while the user is still on this
                        // screen, using the same consent mapping as onCreate.
                        if (adState) {
                            switch (getAdMobEUConsentState()) {
                                case 0:
                                case 1:
                                    createPersonalizedInterstitialAd();
                                    break;
                                case 2:
                                case 3:
                                    createNonPersonalizedInterstitialAd();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown, so a later show call logs "not ready" until a reload
                        // finishes.
                        MyInterstitialAd = null;
                        Log.d(REED_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(REED_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(REED_ACTIVITY_TAG, loadAdError.getMessage());

                MyInterstitialAd = null;

            }
        });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(NReedActivity.this);
        } else {
            Log.d(REED_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    public void reedBack(View view) {
        onBackPressed();
    }

    public void reedSpeech(View view) {
        // Only entries of the "S_Story" section can be spoken; for other sections the tap does
        // nothing.
        if (extra_section.equals("S_Story")) {
            if (speech.isSpeaking()) {
                speech.stop();
            }

            // This reads the shown text, so the Arabic description is also passed to the Spanish
            // engine.
            String text = descriptions.getText().toString();
            // Flush mode drops anything still queued before speaking the description.
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "sp");
        }
    }

    public void reedCopy(View view) {
        if (extra_section.equals("S_Story")) {
            // Every copy tap in this section tries to show the interstitial, whether or not a
            // connection exists.
            showInterstitialAd();

            if (base.isConnected()) {
                // The clipboard text is the title, the description, a blank line, the divider, two
                // share lines and the app link.
                String send = title.getText().toString() + "\n" + descriptions.getText().toString() + "\n\n" +
                        getString(R.string.base_divider) + "\n" + getString(R.string.main_share_text_1) +
                        "\n" + getString(R.string.main_share_text_2) + "\n" + getString(R.string.app_link);

                ClipboardManager writeBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                writeBoard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), send));

                base.shortMessage(getString(R.string.base_copy_done));

            } else {
                base.longMessage(getResources().getString(R.string.base_net));
            }
        }
    }

    /**
     * Opens the sound settings; onResume then reads any new speech rate.
     */
    public void reedSound(View view) {

        Intent intent = new Intent(this, ESoundSettingsActivity.class);
        startActivity(intent);

    }

}
