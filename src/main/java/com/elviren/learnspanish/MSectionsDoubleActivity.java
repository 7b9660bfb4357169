/*
 * Lists the titles of one section as buttons showing Spanish over Arabic, and opens NReedActivity
 * for the chosen title, with banner and interstitial ads around it. onCreate creates the database
 * through ZipDataBaseHelper, reads two title columns for the section named in the intent, and
 * binds them to MyStoryAdapter. Once MobileAds has initialized, it loads a banner and, when the
 * stored "Show Ad num" counter is a multiple of three, also an interstitial. The counter lives in
 * the "LearnSpainDatabase" preferences and is advanced by replaceAdsNum, either when back is
 * pressed on a non-multiple or when the interstitial is actually shown. The ad is therefore
 * offered on every third exit.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class MSectionsDoubleActivity extends AppCompatActivity {

    private static final String SECTIONS_DOUBLE_ACTIVITY_TAG = "SECTIONS_DOUBLE_TAG";
    /**
     * Column names passed to getFullData, plus the extra key under which the chosen Arabic title
     * is sent to NReedActivity.
     */
    public static final String DOUBLE_SQLITE_TITLES_AR = "titles_ar"
            , DOUBLE_SQLITE_TITLES_SP = "titles_sp"
            , DOUBLE_EXTRA_TITLE = "DOUBLE_EXTRA_TITLE";
    /**
     * Kept as a field because the row click handler forwards it to NReedActivity.
     */
    private String sectionName;
    private FrameLayout adContainerView;
    /**
     * Holds a loaded interstitial, or null when none is ready or after it has been shown.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.m_sections_double_activity);

        sectionName = Objects.requireNonNull(getIntent().getExtras()).getString("SECTION_NAME");

        ListView listView = findViewById(R.id.sections_double_list);

        // Database
        ZipDataBaseHelper myDatabase = new ZipDataBaseHelper(getApplicationContext());
        try {
            // The database is created before any read; an IOException is only printed, and reading
            // goes on regardless.
            myDatabase.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The Arabic column drives the row count, so the Spanish list must be at least as long.
        ArrayList<String> array_titles_ar = myDatabase.getFullData(sectionName, DOUBLE_SQLITE_TITLES_AR);
        ArrayList<String> array_titles_sp = myDatabase.getFullData(sectionName, DOUBLE_SQLITE_TITLES_SP);
        MyStoryAdapter storyAdapter = new MyStoryAdapter(array_titles_ar, array_titles_sp);
        listView.setAdapter(storyAdapter);

        MobileAds.initialize(MSectionsDoubleActivity.this, initializationStatus -> {
            SharedPreferences sharedPreferences = getSharedPreferences("LearnSpainDatabase"
                    , Context.MODE_PRIVATE);
            // An absent counter reads as 1 here, so a first visit loads no interstitial.
            int adNum = sharedPreferences.getInt("Show Ad num", 1);
            // The interstitial is only loaded on every third visit
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedBannerAd();
                    // The interstitial is loaded only when it may be shown on exit, e.g. a counter
                    // of 3 loads it and 4 does not.
                    if ((adNum % 3) == 0){
                        createPersonalizedInterstitialAd();
                    }
                    break;
                case 2:
                case 3:
                    createNonPersonalizedBannerAd();
                    if ((adNum % 3) == 0){
                        createNonPersonalizedInterstitialAd();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences("LearnSpainDatabase"
                , Context.MODE_PRIVATE);
        // On a multiple of three the counter is advanced only in onAdShowedFullScreenContent; if
        // no ad was ready it stays put, so the next visit tries again.
        int adNum = sharedPreferences.getInt("Show Ad num", 1);
        if ((adNum % 3) == 0){
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private class MyStoryAdapter extends BaseAdapter{
        private final ArrayList<String> array_titles_ar, array_titles_sp;

        MyStoryAdapter(ArrayList<String> array_titles_ar, ArrayList<String> array_titles_sp){
            this.array_titles_ar = array_titles_ar;
            this.array_titles_sp = array_titles_sp;
        }

        @Override
        public int getCount() {
            return array_titles_ar.size();
        }

        @Override
        public Object getItem(int i) {
            return array_titles_ar.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.private_design_section_double, null);
            Button sections_button = view.findViewById(R.id.design_section_double_button);
            // Spanish on the first line, Arabic on the second.
            String both_text = array_titles_sp.get(i) + "\n" + array_titles_ar.get(i);
            sections_button.setText(both_text);
            sections_button.setOnClickListener(v -> {
                Intent sectionsIntent = new Intent(getApplicationContext(), NReedActivity.class);
                // Passes the Arabic title, the section name and the row position under "Extra Ads
                // Num" to the reading screen.
                sectionsIntent.putExtra(DOUBLE_EXTRA_TITLE, array_titles_ar.get(i));
                sectionsIntent.putExtra("SECTION_NAME", sectionName);
                sectionsIntent.putExtra("Extra Ads Num", i);
                startActivity(sectionsIntent);
            });
            return view;
        }
    }

    // Ads Methods
    private int getAdMobEUConsentState() {
        SharedPreferences settings = getSharedPreferences("LearnSpainDatabase",
                Context.MODE_PRIVATE);
        return settings.getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences sectionsSharedPreferences = getSharedPreferences("LearnSpainDatabase"
                , Context.MODE_PRIVATE);
        // Here an absent key reads as 0, so the first call writes 1. Values wrap from 99 to 100
        // and then to 1, so the sequence continues 1, 2, 3 and keeps every third exit.
        int adNum = sectionsSharedPreferences.getInt("Show Ad num", 0);
        adNum = adNum + 1;
        if (adNum >= 100) {
            adNum = 1;
        }
        SharedPreferences.Editor adNumEditor = sectionsSharedPreferences.edit();
        adNumEditor.putInt("Show Ad num", adNum);
        adNumEditor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }


    private AdSize adaptiveBannerAdSize() {
        // Screen width in dp is used as the ad width.
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;

        // Pixel width divided by density gives the banner width in dp, truncated to an int.
        int adWidth = (int) (widthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                MSectionsDoubleActivity.this, adWidth);
    }

    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        adContainerView = findViewById(R.id.sections_double_banner);
        // Hidden until the banner loads, and hidden again if loading fails.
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
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAdForOne(adRequest);
    }

    private void loadInterstitialAdForOne(AdRequest adRequest) {
        // Loading is asynchronous; until onAdLoaded runs, MyInterstitialAd stays null and back
        // only logs.
        InterstitialAd.load(MSectionsDoubleActivity.this, getString(R.string.admob_interstitial)
                , adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        MyInterstitialAd = interstitialAd;
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad is loaded");

                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                MyInterstitialAd = null;
                                // The counter moves past the multiple of three only once the ad
                                // was really shown, so the next visit loads no interstitial.
                                replaceAdsNum();
                                Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SECTIONS_DOUBLE_ACTIVITY_TAG, adError.getMessage());
                        // On a load failure the reference stays null, so back only logs and the
                        // counter is not advanced.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // Shows the ad only if one finished loading; otherwise it just logs.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(SECTIONS_DOUBLE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }
    // Ads Methods

    public void sectionsDoubleBack(View view) {
        // The back button goes through onBackPressed so the counter and ad logic run the same way
        // as for the system back.
        onBackPressed();
    }
}
