/*
 * Shows the Spanish sentences of one database table beside their Arabic counterparts, and lets the
 * user hear, share or copy each one, with banner and interstitial ads around it. onCreate reads
 * the table name and an ad counter from the launching intent and shows a one-time notice dialog.
 * It then fills MyAdapter from ZipDataBaseHelper and, once MobileAds has initialized, picks
 * personalized or non-personalized ad requests from the stored consent value. The TextToSpeech
 * engine in speech is shared by the row buttons and the speak-all handler; it is rebuilt in
 * onResume and stopped in onStop and on back. After each dismissal the interstitial is loaded
 * again, until back clears adState.
 */
package com.elviren.learnspanish;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class LSentencesActivity extends AppCompatActivity {

    /**
     * SENTENCES_ACTIVITY_TAG labels the log lines; DATABASE_TEXT_DIALOG is the key in the
     * "LearnSpainFirst" preferences that records whether the notice dialog still needs showing.
     */
    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_TAG"
            , DATABASE_TEXT_DIALOG = "First_Text_Dialog";
    /**
     * Column names handed to ZipDataBaseHelper.getData to pick the Spanish and the Arabic text of
     * the same table.
     */
    public static final String EXTRA_SQLITE_SPAIN = "spain"
            , EXTRA_SQLITE_ARAB = "arab";
    private ZipBaseClass base;
    private TextToSpeech speech;
    /**
     * Kept as a field so sentencesSpeech can speak every sentence of the table at once.
     */
    private ArrayList<String> spain_array;
    /**
     * Holds the loaded interstitial; null until a load succeeds, and set back to null once it is
     * shown or a load fails, so showInterstitialAd only logs in those states.
     */
    private InterstitialAd MyInterstitialAd;
    private FrameLayout adContainerView;
    /**
     * Counter passed in by the caller; onBackPressed shows an interstitial only when it is a
     * multiple of five, e.g. 10 shows one and 7 does not.
     */
    private int ads_num = 1;
    /**
     * True while the screen is in use; onBackPressed clears it so that dismissing the last
     * interstitial does not start another load.
     */
    private boolean adState = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same immersive flags are set again in onResume and when the notice dialog closes, so
        // the navigation bar stays hidden after those events too.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.l_sentences_activity);

        // Both extras are required: requireNonNull throws if the activity starts without extras. A
        // missing "Extra Ads Num" reads as 0, and 0 % 5 == 0, so back would then try to show an
        // interstitial.
        String tableName = Objects.requireNonNull(getIntent().getExtras()).getString("TABLE_NAME");
        ads_num = Objects.requireNonNull(getIntent().getExtras()).getInt("Extra Ads Num");
        SharedPreferences firstPreferences = getSharedPreferences("LearnSpainFirst", Context.MODE_PRIVATE);
        // Defaults to true so the notice appears on first use; the flag is written as false right
        // after show(), so the notice appears once even if the user never taps its button.
        boolean first_dialog = firstPreferences.getBoolean(DATABASE_TEXT_DIALOG,true);
        if (first_dialog){
            // Dialog
            Dialog firstDialog = new Dialog(LSentencesActivity.this);
            firstDialog.setContentView(R.layout.private_dialog_notice);
            firstDialog.setCanceledOnTouchOutside(false);
            // The button calls cancel(), which fires the cancel listener and then the dismiss
            // listener; both restore the hidden system bars.
            firstDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            firstDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

            TextView dialogNoticeTitle = firstDialog.findViewById(R.id.dialog_notice_title),
                    dialogNoticeMessage = firstDialog.findViewById(R.id.dialog_notice_message);
            Button dialogNoticeButton = firstDialog.findViewById(R.id.dialog_notice_button);
            dialogNoticeTitle.setText(R.string.base_notice);
            dialogNoticeMessage.setText(R.string.dialog_text_advice);
            dialogNoticeButton.setText(R.string.base_done);
            dialogNoticeButton.setOnClickListener(v -> firstDialog.cancel());
            firstDialog.show();
            first_dialog = false;
            SharedPreferences.Editor prefsEditor = firstPreferences.edit();
            prefsEditor.putBoolean(DATABASE_TEXT_DIALOG, first_dialog);
            prefsEditor.apply();

        }

        ListView listView = findViewById(R.id.sentences_list);
        // Tables whose name starts with "Q" get their own background.
        if (tableName.startsWith("Q")){
            LinearLayout sentencesBackground = findViewById(R.id.sentences_background);
            sentencesBackground.setBackgroundResource(R.drawable.application_background_quran);
        }

        base = new ZipBaseClass(getApplicationContext());
        // The engine initializes asynchronously, so the Spanish locale is only set inside the
        // callback once setup has not failed; on failure the user gets a short message through
        // base.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {

                speech.setLanguage(new Locale("es", "ES"));

            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences settings = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);

        // The speech rate defaults to 0.8 and is applied right after construction, without waiting
        // for the init callback.
        speech.setSpeechRate(settings.getFloat("Speech_Speed", 0.8f));

        // Both lists come from the same table and MyAdapter reads them by the same position, so
        // they must line up row for row.
        ZipDataBaseHelper myDatabase = new ZipDataBaseHelper(getApplicationContext());
        // Export Data From Database
        spain_array = myDatabase.getData(tableName, EXTRA_SQLITE_SPAIN);
        ArrayList<String> arab_array = myDatabase.getData(tableName, EXTRA_SQLITE_ARAB);

        // Implement Adapter
        MyAdapter adapter = new MyAdapter(spain_array, arab_array);
        listView.setAdapter(adapter);

        // Ads
        MobileAds.initialize(LSentencesActivity.this, initializationStatus -> {
            // Consent 0 or 1 uses plain requests and 2 or 3 uses the non-personalized extra; any
            // other value loads no ads at all.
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
                default:
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Speech is stopped, adState is cleared so no further interstitial gets loaded, and an
        // interstitial is shown only on every fifth counter value.
        super.onBackPressed();
        if (speech.isSpeaking()) {
            speech.stop();
        }
        adState = false;
        // Interstitial only on every fifth entry
        if (ads_num % 5 == 0){
            showInterstitialAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // A new engine is built on every resume, replacing the one shut down here, and the rate is
        // read again so that a change made in ESoundSettingsActivity takes effect on return.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {

                speech.setLanguage(new Locale("es", "ES"));

            } else {
                base.shortMessage(getString(R.string.base_speech_error));
            }
        });
        SharedPreferences settings = getSharedPreferences("LearnSpainDatabase", Context.MODE_PRIVATE);
        speech.setSpeechRate(settings.getFloat("Speech_Speed", 0.8f));
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Speaking stops whenever the screen is no longer visible.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }

    /**
     * MyAdapter makes one row per Spanish sentence; getCount uses only array_spain, so array_arab
     * must be at least as long or getView throws.
     */
    class MyAdapter extends BaseAdapter {
        private final ArrayList<String> array_spain, array_arab;

        MyAdapter(ArrayList<String> array_spain, ArrayList<String> array_arab) {
            this.array_spain = array_spain;
            this.array_arab = array_arab;
        }

        @Override
        public int getCount() {
            return array_spain.size();
        }

        @Override
        public Object getItem(int i) {
            return array_spain.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the passed-in view is not reused; each
            // listener captures the row's position.
            view = getLayoutInflater().inflate(R.layout.private_design_sentences, null);
            TextView sentences_spain = view.findViewById(R.id.design_sentences_spain),
                    sentences_arab = view.findViewById(R.id.design_sentences_arab);
            sentences_spain.setText(array_spain.get(position));
            sentences_arab.setText(array_arab.get(position));

            FrameLayout speechButton = view.findViewById(R.id.design_sentences_speech);
            FrameLayout shareButton = view.findViewById(R.id.design_sentences_share);
            FrameLayout copyButton = view.findViewById(R.id.design_sentences_copy);

            // QUEUE_FLUSH drops any queued utterance, so only the tapped sentence is spoken; "sp"
            // and "gr" only serve as utterance ids.
            speechButton.setOnClickListener(v -> {
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                String speech_word = array_spain.get(position);
                speech.speak(speech_word, TextToSpeech.QUEUE_FLUSH, null, "sp");
            });
            // Tapping the Spanish text works the same as the speech button.
            sentences_spain.setOnClickListener(v -> {
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                String speech_word = array_spain.get(position);
                speech.speak(speech_word, TextToSpeech.QUEUE_FLUSH, null, "gr");
            });
            shareButton.setOnClickListener(v -> {
                // Sharing goes ahead only when base.isConnected() is true; otherwise a long
                // message is shown and nothing is sent.
                if (base.isConnected()) {
                    // The body is the Spanish line, the Arabic line, a blank line, the divider,
                    // the two share texts and the app link, each on its own line.
                    String shareBody = array_spain.get(position) + "\n" +
                            array_arab.get(position) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" +
                            getString(R.string.app_link);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.main_share_by)));
                } else {
                    base.longMessage(getString(R.string.base_net));
                }
            });
            copyButton.setOnClickListener(v -> {
                if (base.isConnected()) {
                    // Copy first tries to show an interstitial; if none is loaded yet it only
                    // logs, and the text is still copied.
                    showInterstitialAd();
                    String allSms = array_spain.get(position) + "\n" +
                            array_arab.get(position) + "\n\n" +
                            getString(R.string.base_divider) + "\n" +
                            getString(R.string.main_share_text_1) + "\n" +
                            getString(R.string.main_share_text_2) + "\n" +
                            getString(R.string.app_link);
                    ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is labelled with the app name.
                    copy.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), allSms));
                    base.shortMessage(getString(R.string.base_copy_done));
                } else {
                    base.longMessage(getString(R.string.base_net));
                }
            });
            return view;
        }
    }

    // Ads Methods
    private int getAdMobEUConsentState() {
        // A missing "EU Consent" value reads as 0, which takes the personalized branch.
        SharedPreferences settings = getSharedPreferences("LearnSpainDatabase",
                Context.MODE_PRIVATE);
        return settings.getInt("EU Consent", 0);
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The AdMob "npa" extra set to "1" asks for non-personalized ads.
        extras.putString("npa", "1");
        return extras;
    }

    private AdSize adaptiveBannerAdSize() {
        // Screen width in dp is used as the ad width.
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        // Pixel width divided by density gives dp, truncated: e.g. 1080 px at density 2.75 gives
        // 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                LSentencesActivity.this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        // The container stays hidden until onAdLoaded, and is hidden again if the load fails, so
        // no empty banner space is shown.
        adContainerView = findViewById(R.id.sentences_banner);
        adContainerView.setVisibility(View.GONE);
        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.admob_banner));
        bannerAdView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(bannerAdView);
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                adContainerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void createPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadAdaptiveBannerAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        // Loading is asynchronous; MyInterstitialAd is only set in onAdLoaded, so a
        // showInterstitialAd call before then just logs.
        InterstitialAd.load(LSentencesActivity.this, getString(R.string.admob_interstitial)
                , adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        MyInterstitialAd = interstitialAd;
                        Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Once an ad is dismissed, a new one is loaded with the same
                                // consent rule, but only while adState is true; consent values
                                // outside 0–3 load nothing.
                                if (adState){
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
                                // Called when fullscreen content failed to show.
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            // The reference is cleared as soon as the ad is shown, so the same ad
                            // is not shown again; until the next load finishes, showInterstitialAd
                            // only logs.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                MyInterstitialAd = null;
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SENTENCES_ACTIVITY_TAG, adError.getMessage());
                        // Clearing the reference on failure makes the next showInterstitialAd call
                        // only log.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    // Ads Methods

    public static String convertArrayToString(ArrayList<String> array_output) {

        // Joins the list with "\n" and no trailing break, e.g. ["Hola", "Adiós"] becomes
        // "Hola\nAdiós"; an empty list returns "".
        String str="";

        // Check if list is not empty
        if (array_output.size() > 0)
        {

            StringBuilder strBuilder = new StringBuilder();

            // Traverse the string list
            for (String output_word : array_output) {

                // Append the elements
                strBuilder.append(output_word).append("\n");
            }

            // At least one element was appended, so the last character is always the final "\n"
            // and strLength - 1 points at it.
            int strLength = strBuilder.length();

            // Remove the trailing line break
            strBuilder.deleteCharAt(strLength - 1);

            // Convert the StringBuilder to String
            str = strBuilder.toString();
        }

        return str;
    }

    /**
     * Takes a View so it can act as a click handler; all Spanish sentences are spoken as one
     * utterance, and it replaces anything already playing.
     */
    public void sentencesSpeech(View view) {
        // Output All Speech
        String speech_word;
        speech_word = convertArrayToString(spain_array);

        if (speech.isSpeaking()) {
            speech.stop();
        }
        speech.speak(speech_word, TextToSpeech.QUEUE_FLUSH, null, "sp");
    }


    public void sentencesSoundSettings(View view) {
        // When the user returns from sound settings, onResume picks up the new speech rate.
        startActivity(new Intent(LSentencesActivity.this, ESoundSettingsActivity.class));
    }

    public void sentencesBack(View view) {
        // Going through onBackPressed means the speech stop and the ad logic also run for this
        // button.
        onBackPressed();
    }
}
