/*
 * Lets the user pick one of five text-to-speech rates, stores the choice in the
 * "LearnSpainDatabase" preferences, and speaks the test text with a Spain Spanish locale, while
 * also showing an adaptive banner and, on alternate visits, an interstitial ad. onCreate binds the
 * views and then calls loadSoundSettings. That method reads the stored rate, highlights the
 * matching button and builds a fresh TextToSpeech engine. Each rate button goes through setSpeed,
 * which writes the preference and calls loadSoundSettings again. Ads start only after the Mobile
 * Ads SDK finishes initialising, and the stored "EU Consent" value decides which kind of request
 * is built. A counter under "Show Ad num" in the same preferences file gates interstitials: they
 * are loaded and shown only while it is even, and it is advanced on leaving or after an
 * interstitial appears.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.Locale;
import java.util.Objects;

public class ESoundSettingsActivity extends AppCompatActivity {

    /**
     * Log tag used by the interstitial load and full-screen callbacks.
     */
    private static final String SOUND_ACTIVITY_TAG = "SOUND_TAG";

    /**
     * Preference key holding the chosen rate as a float; it is public, so other classes can reach
     * the same key.
     */
    public static final String DATABASE_SPEECH_SPEED = "Speech_Speed";

    /**
     * Engine used for the sample. It is replaced on every loadSoundSettings call, stopped in
     * onStop and shut down in onDestroy.
     */
    private TextToSpeech speech;

    /**
     * The five selectable rates passed to setSpeechRate, where 1.0 is the engine's normal speed,
     * so the constant named normal plays at 0.6 of it. loadSoundSettings compares the stored float
     * with these using ==, which matches because setSpeed stores these same constants and the 0.8f
     * fallback equals speed. A stored value matching none of them highlights no button but is
     * still applied as the rate.
     */
    private final float verySpeed = 1.0f;
    private final float speed = 0.8f;
    private final float normal = 0.6f;
    private final float slow = 0.4f;
    private final float verySlow = 0.2f;

    /**
     * One button per rate; the selected one gets design_button_two with white text, and the others
     * get design_button_one with black text.
     */
    private Button button_very_speed, button_speed, button_normal, button_slow, button_very_slow;
    private TextView txt_test;

    /**
     * Built from the application context; used here only to call shortMessage when the engine
     * fails to start.
     */
    private ZipBaseClass base;

    //Ad
    private FrameLayout adContainerView;
    /**
     * Loaded interstitial, or null when none is ready; it is cleared once the ad has been shown or
     * a load fails, so each loaded ad is shown at most once.
     */
    private InterstitialAd MyInterstitialAd;

    /**
     * Sets immersive mode before inflating, binds the views, applies the stored rate, then starts
     * ad initialisation. In the initialisation callback, consent values 0 or 1 build plain
     * requests, 2 or 3 build requests with the npa extras, and any other value loads no ads at
     * all. In those two cases the banner is always requested, while the interstitial is preloaded
     * only when the counter is even: a counter of 4 loads one and 5 does not.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        //Immersive mode, navigation bar hidden
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.e_sound_settings_activity);

        Toolbar soundToolbar = findViewById(R.id.sound_toolbar);
        setSupportActionBar(soundToolbar);
        ActionBar actionBar = getSupportActionBar();

        // requireNonNull makes a missing action bar fail here at once with a NullPointerException
        // rather than later.
        Objects.requireNonNull(actionBar).setTitle(getString(R.string.settings_sound));

        button_very_speed = findViewById(R.id.sound_very_speed);
        button_speed = findViewById(R.id.sound_speed);
        button_normal = findViewById(R.id.sound_normal);
        button_slow = findViewById(R.id.sound_slow);
        button_very_slow = findViewById(R.id.sound_very_slow);
        txt_test = findViewById(R.id.sound_test);

        base = new ZipBaseClass(getApplicationContext());

        loadSoundSettings();

        MobileAds.initialize(this, initializationStatus -> {

            SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
            int ad_show = sp.getInt("Show Ad num", 1);
            int consent_state = getAdMobEUConsentState();

            if (consent_state == 0 || consent_state == 1) {
                createPersonalizedBannerAd();
                if (ad_show % 2 == 0) createPersonalizedInterstitialAd();
            }
            else if (consent_state == 2 || consent_state == 3) {
                createNonPersonalizedBannerAd();
                if (ad_show % 2 == 0) createNonPersonalizedInterstitialAd();
            }
        });
    }

    /**
     * Inflates settings_menu; returning true makes the menu displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){ super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return true;
    }

    /**
     * One item opens the system text-to-speech settings screen through its intent action. The
     * toolbar home id goes through onBackPressed so the ad counter logic runs. It always returns
     * true, marking every item as handled, including ones matching neither id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){ super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_main_settings){
            Intent advance_settings = new Intent();
            advance_settings.setAction("com.android.settings.TTS_SETTINGS");
            advance_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(advance_settings);
        }
        else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * super finishes the activity first, then the counter decides. When it is even, the preloaded
     * interstitial is shown, and its shown callback advances the counter; when it is odd, the
     * counter is advanced here directly. For example, 3 becomes 4 on leaving, so the next visit
     * preloads an interstitial. If an even counter finds no loaded ad, nothing is shown and the
     * counter stays even.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        //Ads
        SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        int ads_number = sp.getInt("Show Ad num", 1);
        if (ads_number % 2 == 0) {
            showInterstitialAd();
        }
        else {
            replaceAdsNum();
        }
    }

    /**
     * Reapplies the immersive flags each time the activity returns to the foreground.
     */
    @Override
    protected void onResume() { super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Stops any sample still playing once the activity is no longer visible; the engine itself is
     * kept until onDestroy.
     */
    @Override
    protected void onStop() { super.onStop();
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    /**
     * Releases the engine; speech was assigned in onCreate through loadSoundSettings, so it is
     * non-null here.
     */
    @Override
    protected void onDestroy() { super.onDestroy();
        speech.shutdown();
    }

    //Ad

    private int getAdMobEUConsentState(){
        // Returns the stored consent value, or 0 when none has been saved, which selects plain
        // requests in onCreate.
        SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        return sp.getInt("EU Consent", 0);
    }

    /**
     * Called from onBackPressed when the counter is odd and from the interstitial's shown
     * callback, so each of those events flips the parity once.
     */
    private void replaceAdsNum(){
        SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        // The default is the 1 used elsewhere. The counter wraps before reaching 100:
        // 98 becomes 99, and 99 becomes 1, not 100. Because the wrap lands on an odd value, the
        // even/odd alternation continues across it.
        int ads_number = sp.getInt("Show Ad num", 1);
        int new_ads_number;

        if (ads_number + 1 < 100){
            new_ads_number = ads_number + 1;
        }
        else {
            new_ads_number = 1;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("Show Ad num", new_ads_number);
        editor.apply();
    }

    /**
     * Builds a fresh bundle with npa set to "1"; the non-personalised builders attach it as AdMob
     * adapter network extras.
     */
    private Bundle getBundleAds(){
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the anchored
     * adaptive size takes. For example, 1080 px at density 2.75 gives 392.7, which the cast
     * truncates to 392.
     */
    private AdSize adaptiveBannerAdSize(){
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each call adds a new AdView to the sound_banner container, which stays GONE until the
     * listener reports a loaded ad, so a failed request leaves no empty space.
     */
    private void loadAdaptiveBannerAd(AdRequest adRequest){

        adContainerView = findViewById(R.id.sound_banner);
        adContainerView.setVisibility(View.GONE);
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);
        adView.loadAd(adRequest);

        //Show or hide depending on whether the banner ad has loaded
        adView.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                //Hide banner ad if loading failed
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                //Show banner ad once it has loaded
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Banner with a default request; the variant below adds the npa extras.
     */
    private void createPersonalizedBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createNonPersonalizedBannerAd(){
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadAdaptiveBannerAd(adRequest);
    }

    /**
     * Interstitial preload with a default request; the variant below adds the npa extras.
     */
    private void createPersonalizedInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAdForOne(adRequest);
    }

    /**
     * Loads asynchronously, and the ad reaches MyInterstitialAd only through this callback, so
     * showInterstitialAd calls made before it arrives find null and just log.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest){
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                MyInterstitialAd = interstitialAd;
                Log.i(SOUND_ACTIVITY_TAG, "Interstitial ad is loaded");

                //Callback
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        // Cleared as soon as the ad is on screen so later rate taps cannot show it
                        // again. The counter then moves to odd, so the next visit preloads
                        // nothing.
                        MyInterstitialAd = null;

                        replaceAdsNum();
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SOUND_ACTIVITY_TAG, loadAdError.getMessage());

                // A failed load leaves nothing to show, and no retry is made.
                MyInterstitialAd = null;
            }
        });
    }

    /**
     * Called from onBackPressed and after every rate change, so the first rate tap after a
     * successful preload shows the ad, and later taps find null.
     */
    public void showInterstitialAd(){
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        }
        else {
            Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    // Voice Speech

    private void loadSoundSettings(){

        // Falls back to 0.8f, which equals speed, so that button is highlighted on first use.
        SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        float speed_rate = sp.getFloat(DATABASE_SPEECH_SPEED, 0.8f);

        // At most one branch runs. Each branch sets all five backgrounds and text colours, so the
        // previous selection is cleared rather than left highlighted.
        if (speed_rate == verySpeed){
            button_very_speed.setBackgroundResource(R.drawable.design_button_two);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
        }
        else if (speed_rate == speed){
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_two);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
        }
        else if (speed_rate == normal){
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_two);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
        }
        else if (speed_rate == slow){
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_two);
            button_very_slow.setBackgroundResource(R.drawable.design_button_one);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorWhite));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
        }
        else if (speed_rate == verySlow){
            button_very_speed.setBackgroundResource(R.drawable.design_button_one);
            button_speed.setBackgroundResource(R.drawable.design_button_one);
            button_normal.setBackgroundResource(R.drawable.design_button_one);
            button_slow.setBackgroundResource(R.drawable.design_button_one);
            button_very_slow.setBackgroundResource(R.drawable.design_button_two);

            button_very_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_speed.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_normal.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_slow.setTextColor(getResources().getColor(R.color.TextColorBlack));
            button_very_slow.setTextColor(getResources().getColor(R.color.TextColorWhite));
        }

        // A new engine is built on every call, including each setSpeed, and the old one is shut
        // down. Initialisation is asynchronous, so the language is only set once the callback
        // reports success.
        if (speech != null) { speech.shutdown(); }
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR){
                speech.setLanguage(new Locale("es","ES"));
            }
            else {
                // Initialisation failed: the user gets a short message and no language is set on
                // this engine.
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        // Applied at once to the new engine; the value is read again from the same key, so it
        // equals speed_rate.
        speech.setSpeechRate(sp.getFloat(DATABASE_SPEECH_SPEED, 0.8f));
    }

    /**
     * Stops any playing sample first, then saves the rate. apply writes to disk in the background
     * but updates the in-memory preferences immediately, so the following loadSoundSettings call
     * already reads the new value and highlights its button.
     */
    private void setSpeed(float rate){
        if (speech.isSpeaking()){
            speech.stop();
        }

        SharedPreferences sp = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(DATABASE_SPEECH_SPEED, rate);
        editor.apply();

        loadSoundSettings();
    }

    /**
     * Each rate handler saves its constant and then tries to show the interstitial.
     */
    public void soundVerySpeed(View view){
        setSpeed(verySpeed);

        showInterstitialAd();
    }

    public void soundSpeed(View view){
        setSpeed(speed);

        showInterstitialAd();
    }

    public void soundNormal(View view){
        setSpeed(normal);

        showInterstitialAd();
    }

    public void soundSlow(View view){
        setSpeed(slow);

        showInterstitialAd();
    }

    public void soundVerySlow(View view){
        setSpeed(verySlow);

        showInterstitialAd();
    }

    /**
     * Fires the same system text-to-speech settings intent as the menu item.
     */
    public void soundAdvancedSettings(View view){
        Intent advance_settings = new Intent();
        advance_settings.setAction("com.android.settings.TTS_SETTINGS");
        advance_settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(advance_settings);
    }

    /**
     * Speaks whatever the test text view currently holds. QUEUE_FLUSH discards anything still
     * queued, and "sp" is the utterance id passed to the engine.
     */
    public void soundSpeech(View view){
        if (speech.isSpeaking()) { speech.stop(); }

        String text = txt_test.getText().toString();
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "sp");
    }

    /**
     * Routes through onBackPressed so the ad counter logic runs.
     */
    public void soundBack(View view){
        onBackPressed();
    }
}
