/*
 * Runs the app's home screen. On first launch it writes default settings, then sets up a Spanish
 * text-to-speech dialog, a rotating promotional panel and a banner image read from Firebase
 * Realtime Database, a blacklist check, the ad-consent flow that ends in an AdMob banner, and
 * click handlers that open lesson sections, chat, training, settings and archives. Most state is
 * shared through the DATABASE_BASE preferences file: "Admob_Consent", "Chat BLOCKED",
 * "Speech_Speed", the two usernames and "Old_Link" are written by one method and read by others
 * across lifecycle calls. Firebase callbacks run later and fill the lists and banner fields that
 * the click handlers read afterwards. On first launch onCreate shows a wait dialog when connected,
 * and the consent callbacks dismiss it; isMessage runs only once consent has been recorded.
 */
package com.elviren.learnspanish;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * The public methods that take a single View and return void have the signature Android uses for
 * layout onClick attributes. Every dialog built here restores the immersive system UI flags when
 * it is cancelled or dismissed, so the navigation bar stays hidden after the dialog closes.
 */
public class BMainActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file that holds settings, usernames, consent flags, the block
     * flag and the last opened message link. Several methods read and write the same keys in it,
     * so a key renamed in one place must be renamed everywhere in this class.
     */
    public static final String DATABASE_BASE = "LearnSpainDatabase";
    /**
     * A separate preferences file that holds only the "IsFirstUse" flag, so the first-run defaults
     * in DATABASE_BASE are written once and later settings are not overwritten.
     */
    public static final String DATABASE_FIRST = "LearnSpainFirst";
    /**
     * Top-level Firebase child under which isMessage reads "Messages" and loadMyBanner reads "My
     * Banner"; the blacklist and the promotional ads are read from other top-level nodes.
     */
    public static final String FIRE_BASE = "Learn Spain Language";
    /**
     * Preference key that createDatabase sets to 1 on first run; nothing else in this class reads
     * or changes it.
     */
    public static final String DATABASE_SHOW_ADS = "Show Ad num";
    /**
     * Preference key for an int consent code. checkForConsent and requestConsent write 0 for a
     * request outside the EEA, 1 for personalized, 2 for non-personalized and 3 for unknown
     * consent.
     */
    public static final String DATABASE_ADMOB_EU_CONSENT = "EU Consent";
    /**
     * Utterance ID passed to every speak call made from the speech dialog.
     */
    public static final String BASE_SPEECH_CODE = "sp";
    private static final String MAIN_ACTIVITY_TAG = "MAIN_ACTIVITY";

    /**
     * Held in a field, not a local, so that onConsentFormLoaded can reach the form built in
     * requestConsent and show it once loading finishes.
     */
    private ConsentForm form;
    /**
     * Banner container. It stays hidden until the AdView inside it reports a loaded ad.
     */
    private FrameLayout adContainerView;

    /**
     * Link that the more-apps dialog opens. It starts as a store page and is replaced by the link
     * of whichever promotional ad is on screen, in loadPersonalAd and loadMoreAd.
     */
    private String my_ad_link = "https://play.google.com/store/apps/dev?id=0000000000000000000";
    /**
     * Index of the promotional ad on screen, shared across the four my_ad_array lists.
     * loadPersonalAd sets it at random, and myAdBack and myAdNext step it by one.
     */
    private int my_ad_num = 0;

    private ImageView my_banner_img;

    /**
     * Helper whose isConnected() result gates every network-dependent action here, and whose
     * shortMessage and longMessage calls report status strings to the user.
     */
    private ZipBaseClass baseClass;
    /**
     * Replaced in onCreate by the device's ANDROID_ID. That value is compared with the blacklist
     * entries from Firebase.
     */
    private String userID = "default";
    /**
     * Built once in onCreate and shown again on each myPersonalAd click. Its OK button opens
     * my_ad_link as it is at click time.
     */
    private Dialog moreAppsDialog;
    private TextView my_ad_name, my_ad_description;
    /**
     * Shown in onCreate while consent is unknown. The consent callbacks dismiss it.
     */
    private Dialog dialogWait;
    private LinearLayout my_ad_layout;
    /**
     * Replaced in every onResume and shut down in onDestroy, so no reference to it should be kept
     * across a resume.
     */
    private TextToSpeech speech;
    private Dialog dialogSpeech;
    private ImageView my_ad_img;

    /**
     * Its getCurrentUser() result decides whether chat and training open directly or go through
     * GRegisterActivity.
     */
    private FirebaseAuth registerAuth;
    /**
     * Reloaded from preferences on each chat or training click. The placeholder defaults mean the
     * user has not registered.
     */
    private String spain_username, arab_username;

    /**
     * Device IDs read from the "Blacklist" node in onStart. It stays empty until that callback
     * runs, so a click before then finds no match.
     */
    private ArrayList<String> blackList;
    /**
     * This list and the next three are parallel: the same index in each holds the name,
     * description, image URL and link of one promotional ad. All four are filled in one loop, so
     * their sizes are always equal.
     */
    private ArrayList<String> my_ad_array_name;
    private ArrayList<String> my_ad_array_desc;
    private ArrayList<String> my_ad_array_img;
    private ArrayList<String> my_ad_array_link;

    /**
     * Shown by isUserBlocked, which also hides the two buttons below.
     */
    private TextView block_message;
    /**
     * Both buttons are hidden by isUserBlocked once the block flag is set.
     */
    private Button main_chat, main_training;

    /**
     * Filled by loadMyBanner from Firebase and null until a read succeeds. myBannerClick uses
     * link_base and link_state to decide whether the banner opens anything.
     */
    private String my_banner_state, my_banner_link_img, my_banner_link_base, my_banner_link_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode. onResume and every dialog's cancel
        // and dismiss listener apply the same flags again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.b_main_activity);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setTitle(getString(R.string.app_name));

        SharedPreferences first = getSharedPreferences(DATABASE_FIRST, Context.MODE_PRIVATE);

        // The flag defaults to true, so a missing entry counts as first use. It is cleared right
        // after the defaults are written, so createDatabase runs once per install.
        if (first.getBoolean("IsFirstUse", true)) {
            createDatabase();
            SharedPreferences.Editor firstEditor = first.edit();
            firstEditor.putBoolean("IsFirstUse", false);
            firstEditor.apply();
        }

        // Called on every launch; the helper's own code decides whether any work is needed. An
        // IOException is only printed, so the home screen still opens.
        ZipDataBaseHelper zipDataBaseHelper = new ZipDataBaseHelper(getApplicationContext());

        try {
            zipDataBaseHelper.createDatabase();
        } catch (IOException io) {
            io.printStackTrace();
        }
        
        // Device ID compared with the blacklist in onStart and in the chat and training handlers.
        userID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Created here, before onStart's Firebase callback can add to it.
        blackList = new ArrayList<>();

        my_ad_layout = findViewById(R.id.my_ad_layout);
        my_ad_name = findViewById(R.id.my_ad_name);
        my_ad_description = findViewById(R.id.my_ad_description);
        my_ad_img = findViewById(R.id.my_ad_image);

        // Allocated empty, so the index checks in myAdNext and loadMoreAd work before any ad data
        // arrives.
        my_ad_array_name = new ArrayList<>();
        my_ad_array_desc = new ArrayList<>();
        my_ad_array_img = new ArrayList<>();
        my_ad_array_link = new ArrayList<>();

        main_chat = findViewById(R.id.main_chat);
        main_training = findViewById(R.id.main_training);
        block_message = findViewById(R.id.main_block_message);

        baseClass = new ZipBaseClass(getApplicationContext());

        dialogWait = new Dialog(BMainActivity.this);
        dialogWait.setContentView(R.layout.private_dialog_wait);
        dialogWait.setCanceledOnTouchOutside(false);

        dialogWait.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        dialogWait.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        //  create text to speech to speak the sentences

        speech = new TextToSpeech(getApplicationContext(), i -> {
            // The language can only be set after the engine reports a status. On ERROR the user
            // sees a message and the engine keeps its default language.
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error));
            }
        });

        // get speech speed from database to make the speech same speed.
        SharedPreferences base_rate = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        // The 0.8 default matches what createDatabase writes, so the rate is the same whether or
        // not the key exists.
        float speechRate = base_rate.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(speechRate);

        // create speech dialog
        dialogSpeech = new Dialog(BMainActivity.this);
        dialogSpeech.setContentView(R.layout.private_dialog_speech);
        dialogSpeech.setCanceledOnTouchOutside(false);
        EditText dialogSpeech_edit = dialogSpeech.findViewById(R.id.dialog_speech_edit);
        Button dialogSpeech_speech = dialogSpeech.findViewById(R.id.dialog_speech_speech);
        Button dialogSpeech_close = dialogSpeech.findViewById(R.id.dialog_speech_close);

        // The rate is read again on every show because the stored speed may have changed since
        // onCreate, and the text box is cleared so each show starts empty.
        dialogSpeech.setOnShowListener(dialog -> {
            // get speech speed from database to make the speech same speed.
            SharedPreferences base_show = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
            float change = base_show.getFloat("Speech_Speed", 0.8f);
            speech.setSpeechRate(change);
            dialogSpeech_edit.setText("");
        });

        //  close speech dialog
        dialogSpeech_close.setOnClickListener(view -> dialogSpeech.cancel());

        //  speak the text
        dialogSpeech_speech.setOnClickListener(view -> {
            // Any speech still playing is stopped first, and QUEUE_FLUSH drops queued utterances,
            // so each click speaks only the current text.
            if (speech.isSpeaking()) {
                speech.stop();
            }
            String speechSentences = dialogSpeech_edit.getText().toString();
            // The text is read at click time, so whatever is in the box, even an empty string, is
            // passed to speak.
            speech.speak(speechSentences, TextToSpeech.QUEUE_FLUSH, null, BASE_SPEECH_CODE);
        });

        dialogSpeech.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        dialogSpeech.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        // create a basic dialog
        moreAppsDialog = new Dialog(BMainActivity.this);
        moreAppsDialog.setContentView(R.layout.private_dialog_base);
        moreAppsDialog.setCanceledOnTouchOutside(false);
        Button dialogBase_ok = moreAppsDialog.findViewById(R.id.dialog_base_ok);
        Button dialogBase_no = moreAppsDialog.findViewById(R.id.dialog_base_no);
        TextView dialogBase_message = moreAppsDialog.findViewById(R.id.dialog_base_message);
        moreAppsDialog.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        moreAppsDialog.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        // The message is set on each show from a resource, so the dialog layout's default text is
        // never seen.
        moreAppsDialog.setOnShowListener(dialog -> dialogBase_message.setText(getResources().getString(R.string.my_ad_more_want)));

        // The dialog is cancelled before the link opens, so its cancel listener restores the
        // immersive flags before the new screen appears.
        dialogBase_ok.setOnClickListener(v -> {
            moreAppsDialog.cancel();
            Intent moreIntent = new Intent(Intent.ACTION_VIEW);
            moreIntent.setData(Uri.parse(my_ad_link));
            startActivity(moreIntent);
        });
        dialogBase_no.setOnClickListener(v -> moreAppsDialog.cancel());

        // The panel is loaded only when connected; offline it is removed from the layout, and
        // nothing reloads it later in this class.
        if (baseClass.isConnected()) {
            loadPersonalAd();
        } else {
            my_ad_layout.setVisibility(View.GONE);
        }
        // getting firebase authorization
        registerAuth = FirebaseAuth.getInstance();

        my_banner_img = findViewById(R.id.my_banner_ad);

        if (baseClass.isConnected()) {
            // The banner loads here and again in each onResume, so a banner changed on the server
            // appears after the app returns to the foreground.
            loadMyBanner();
        } else {
            my_banner_img.setVisibility(View.GONE);
        }

        // Applies a block flag already saved from an earlier run, before onStart's network check
        // has answered.
        isUserBlocked();

        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean state = pref.getBoolean("Admob_Consent", false);

        // The wait dialog is shown only when a consent request can go out and no consent has been
        // recorded. Every consent outcome dismisses it: a success here, a failure callback, or the
        // form opening or failing in requestConsent.
        if (baseClass.isConnected() && !state) {
            dialogWait.show();
        }

        // Runs on every launch, even when consent is already stored, so the saved flags and the
        // banner type follow the latest consent status.
        checkForConsent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The blacklist is read once each time the activity starts. Each child's "idd" value is
        // one blocked device ID.
        DatabaseReference result = FirebaseDatabase.getInstance().getReference();
        DatabaseReference data = result.child("Blacklist");

        data.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The list is cleared only when the node exists, so a missing node keeps whatever
                // was loaded on an earlier start.
                if (dataSnapshot.exists()) {

                    blackList.clear();

                    for (DataSnapshot dataID : dataSnapshot.getChildren()) {
                        // A child without an "idd" value makes requireNonNull throw inside the
                        // callback.
                        String id = Objects.requireNonNull(dataID.child("idd").getValue()).toString();
                        blackList.add(id);
                    }

                    // A match is saved as "Chat BLOCKED" so it holds across launches without
                    // network access, and isUserBlocked is called to update the screen right away.
                    if (blackList.contains(userID)) {
                        SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
                        SharedPreferences.Editor login_edit = sharedPreferences.edit();
                        login_edit.putBoolean("Chat BLOCKED", true);
                        login_edit.apply();
                        isUserBlocked();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });

        // Runs before the read above returns, so it reflects only the flag already saved.
        isUserBlocked();

        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean state = pref.getBoolean("Admob_Consent", false);

        // Until checkForConsent has stored consent, which on first launch happens after this
        // point, the server message is not checked.
        if (state) {
            isMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // The old engine is released before a new one is created, because the field is reassigned
        // and the old instance would otherwise stay bound.
        speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), i -> {
            if (i != TextToSpeech.ERROR) {
                speech.setLanguage(new Locale("es", "ES"));
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error));
            }
        });

        SharedPreferences speechPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        // The rate is set on the new engine right away, so speech from this screen uses the stored
        // speed.
        float rate = speechPreferences.getFloat("Speech_Speed", 0.8f);
        speech.setSpeechRate(rate);

        isUserBlocked();

        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        boolean state = pref.getBoolean("Admob_Consent", false);

        // Banner and message refresh depend on connectivity; the message also needs stored
        // consent. Offline, only the banner is hidden.
        if (baseClass.isConnected()) {
            loadMyBanner();
            if (state) {
                isMessage();
            }
        } else {
            my_banner_img.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {

        // A new confirmation dialog is built on each back press. super is never called, so back
        // alone never leaves the screen; only the OK button does.
        Dialog dialogBase = new Dialog(BMainActivity.this);
        dialogBase.setContentView(R.layout.private_dialog_base);
        dialogBase.setCanceledOnTouchOutside(false);
        Button dialogBase_ok = dialogBase.findViewById(R.id.dialog_base_ok);
        Button dialogBase_no = dialogBase.findViewById(R.id.dialog_base_no);
        dialogBase.show();

        dialogBase_ok.setOnClickListener(v -> {
            dialogBase.cancel();
            // finish closes the activity and System.exit then ends the whole process.
            finish();
            System.exit(0);
        });
        dialogBase_no.setOnClickListener(v -> dialogBase.cancel());

        dialogBase.setOnCancelListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

        dialogBase.setOnDismissListener(dialog -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only running speech is stopped; the engine stays alive for a return to the screen, and
        // onDestroy shuts it down.
        if (speech.isSpeaking()) {
            speech.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        speech.shutdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the share and rate items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // This always returns true, so any menu item counts as handled even when neither branch
        // matches it.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_main_share) {
            final Dialog dialog = new Dialog(BMainActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            TextView content = dialog.findViewById(R.id.dialog_base_message);
            Button dialogBase_ok = dialog.findViewById(R.id.dialog_base_ok);
            Button dialogBase_cancel = dialog.findViewById(R.id.dialog_base_no);

            content.setText(getString(R.string.dialog_share));

            dialog.show();

            dialogBase_ok.setOnClickListener(v -> {
                // The shared text is the two message lines, the store link built from this app's
                // package name and a rating prompt, separated by blank lines.
                String shareText = getString(R.string.main_share_text_1) + "\n" +
                        getString(R.string.main_share_text_2);
                String shareLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareRate = getString(R.string.main_share_rate);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + shareLink + "\n\n" + shareRate);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.main_share_by)));

                // The isShowing check keeps cancel from running twice when a button is tapped
                // after the dialog has closed.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

            dialogBase_cancel.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else if (item.getItemId() == R.id.menu_main_rate) {
            // Rating opens an external link, so without a connection only a message is shown and
            // no dialog appears.
            if (baseClass.isConnected()) {
                final Dialog dialog = new Dialog(BMainActivity.this);
                dialog.setContentView(R.layout.private_dialog_base);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

                TextView content = dialog.findViewById(R.id.dialog_base_message);
                Button dialogBase_ok = dialog.findViewById(R.id.dialog_base_ok);
                Button dialogBase_cancel = dialog.findViewById(R.id.dialog_base_no);

                content.setText(getString(R.string.dialog_rate));

                dialog.show();

                dialogBase_ok.setOnClickListener(v -> {
                    String app_link = getString(R.string.app_link);
                    Intent web = new Intent(Intent.ACTION_VIEW);
                    web.setData(Uri.parse(app_link));
                    // The dialog is cancelled before the link opens, so the immersive flags are
                    // restored first.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    startActivity(web);
                });

                dialogBase_cancel.setOnClickListener(v -> {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                });
            } else {
                baseClass.shortMessage(getString(R.string.base_net));
            }
        }
        return true;
    }

    /**
     * Writes first-run defaults to DATABASE_BASE. The placeholder usernames are the values the
     * chat and training handlers treat as not registered. "Chat BLOCKED" is not written here;
     * readers fall back to false.
     */
    private void createDatabase() {
        SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        SharedPreferences.Editor login_edit = sharedPreferences.edit();
        login_edit.putString("Spain_Username", "Unknown User:");
        login_edit.putString("Arab_Username", "مستخدم غير معروف:");
        login_edit.putInt("MessagesCount", 50);
        login_edit.putInt("Chat Randoms", 100);
        login_edit.putFloat("Speech_Speed", 0.8f);
        login_edit.putBoolean("Notifications_State", false);
        login_edit.putBoolean("Notification_One_Hour", false);
        login_edit.putBoolean("Notification_Six_Hour", false);
        login_edit.putBoolean("Notification_Twelve_Hour", false);
        login_edit.putBoolean("Notification_Per_Day", false);
        login_edit.putBoolean("Notifications_Sound", false);
        login_edit.putInt(DATABASE_ADMOB_EU_CONSENT, 0);
        login_edit.putInt(DATABASE_SHOW_ADS, 1);
        login_edit.putBoolean("Admob_Consent", false);
        login_edit.putBoolean("Admob_European", true);
        // Seeds "Old_Link" with the same resource that isMessage uses as its fallback, so the
        // stored link matches it from the first run.
        login_edit.putString("Old_Link", getString(R.string.app_more));
        login_edit.apply();
    }

    /**
     * Does nothing unless the block flag is set, and it never shows the buttons again. When the
     * flag is set it hides chat and training, shows the block message and resets both usernames to
     * the placeholders.
     */
    private void isUserBlocked() {
        SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
        boolean state = sharedPreferences.getBoolean("Chat BLOCKED", false);

        if (state) {
            main_chat.setVisibility(View.GONE);
            main_training.setVisibility(View.GONE);
            block_message.setVisibility(View.VISIBLE);

            // Resetting the names means a later chat or training click sends the user to
            // GRegisterActivity, because the handlers check for the placeholder values.
            SharedPreferences sharedSpain = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
            SharedPreferences.Editor login_edit = sharedSpain.edit();
            login_edit.putString("Spain_Username", "Unknown User:");
            login_edit.putString("Arab_Username", "مستخدم غير معروف:");
            login_edit.apply();
        }
    }

    /**
     * Opens a server-announced link at most once per distinct link. It reads "Link" and "State"
     * under FIRE_BASE/Messages and opens the link only when State is "yes" and the link differs
     * from the stored "Old_Link".
     */
    private void isMessage() {
        if (baseClass.isConnected()) {
            DatabaseReference result = FirebaseDatabase.getInstance().getReference();
            DatabaseReference data = result.child(FIRE_BASE).child("Messages");

            data.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String msgLink = Objects.requireNonNull(dataSnapshot.child("Link").getValue()).toString();
                        String msgState = Objects.requireNonNull(dataSnapshot.child("State").getValue()).toString();

                        SharedPreferences msgPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
                        String oldLink = msgPreferences.getString("Old_Link", getString(R.string.app_more));

                        // For example, with "Old_Link" still at its default and the server holding
                        // link X with State "yes", X opens and is stored. On the next start X
                        // equals "Old_Link", so nothing opens until the server link changes.
                        if (!msgLink.equals(oldLink) && msgState.equals("yes")) {
                            Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                            messageIntent.setData(Uri.parse(msgLink));
                            BMainActivity.this.startActivity(messageIntent);

                            SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
                            SharedPreferences.Editor login_edit = sharedPreferences.edit();
                            // The link is stored after the activity is launched; if storing it
                            // were skipped, the same link would open on every start and resume.
                            login_edit.putString("Old_Link", msgLink);
                            login_edit.apply();
                        }
                    } else {
                        // A missing Messages node is reported to the user instead of being
                        // ignored.
                        baseClass.longMessage(getString(R.string.base_data));
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
                }

            });
        }
    }

    private void goToSections(String activity) {
        // The section code string travels as "SECTION_NAME"; KSectionsActivity decides what it
        // means.
        Intent sectionsIntent = new Intent(getApplicationContext(), KSectionsActivity.class);
        sectionsIntent.putExtra("SECTION_NAME", activity);
        startActivity(sectionsIntent);
    }

    private void goToSectionsDouble(String activity) {
        // Same extra key as goToSections, sent to a different activity.
        Intent sectionsIntent = new Intent(getApplicationContext(), MSectionsDoubleActivity.class);
        sectionsIntent.putExtra("SECTION_NAME", activity);
        startActivity(sectionsIntent);
    }

    /**
     * Reads all promotional ads from "Applications Ads" once. Each child's "A", "B", "C" and "D"
     * values go to the name, description, image and link lists, and one ad is chosen at random to
     * show first.
     */
    private void loadPersonalAd() {
        DatabaseReference rootDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference applicationsAds = rootDatabase.child("Applications Ads");

        applicationsAds.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // The lists are cleared before the new data is appended, so a repeated call
                    // replaces the ads instead of adding duplicates.
                    my_ad_array_name.clear();
                    my_ad_array_desc.clear();
                    my_ad_array_img.clear();
                    my_ad_array_link.clear();

                    for (DataSnapshot dataOne : dataSnapshot.getChildren()) {
                        my_ad_array_name.add(Objects.requireNonNull(dataOne.child("A").getValue()).toString());
                        my_ad_array_desc.add(Objects.requireNonNull(dataOne.child("B").getValue()).toString());
                        my_ad_array_img.add(Objects.requireNonNull(dataOne.child("C").getValue()).toString());
                        my_ad_array_link.add(Objects.requireNonNull(dataOne.child("D").getValue()).toString());
                    }

                    // When the node exists but has no children, the lists stay empty and the
                    // panel's visibility is left unchanged.
                    if (my_ad_array_name.size() != 0) {
                        Random rand = new Random();
                        // nextInt(size) gives a value from 0 to size-1. With 3 ads, for example,
                        // the first ad shown is index 0, 1 or 2.
                        my_ad_num = rand.nextInt(my_ad_array_name.size());
                        my_ad_layout.setVisibility(View.VISIBLE);
                        my_ad_name.setText(my_ad_array_name.get(my_ad_num));
                        my_ad_description.setText(my_ad_array_desc.get(my_ad_num));
                        Uri uploadedImage = Uri.parse(my_ad_array_img.get(my_ad_num));
                        // The placeholder image is shown until Picasso finishes loading the image
                        // URL.
                        Picasso.with(BMainActivity.this).load(uploadedImage).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
                        my_ad_link = my_ad_array_link.get(my_ad_num);
                    }
                } else {
                    my_ad_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }

    /**
     * Shows the ad at num and points my_ad_link at its link. The callers keep num within 0 to
     * size-1 while the lists have entries.
     */
    private void loadMoreAd(int num) {
        if (my_ad_array_name.size() != 0) {
            my_ad_name.setText(my_ad_array_name.get(num));
            my_ad_description.setText(my_ad_array_desc.get(num));
            Uri uploadedImage = Uri.parse(my_ad_array_img.get(num));
            Picasso.with(BMainActivity.this).load(uploadedImage).placeholder(R.drawable.banner_vector_time).into(my_ad_img);
            my_ad_link = my_ad_array_link.get(num);
        } else {
            baseClass.shortMessage(getString(R.string.base_data));
        }
    }

    /**
     * Writes "Admob_Consent". onCreate, onStart and onResume read it to decide on the wait dialog
     * and on isMessage.
     */
    private void setConsent(boolean state) {
        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Admob_Consent", state);
        editor.apply();
    }

    /**
     * Saves whether the last consent check treated the request as EEA or unknown. No code in this
     * class reads the value back.
     */
    private void setEuropean(boolean state) {
        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Admob_European", state);
        editor.apply();
    }

    private void setAdMobEUConsentState(int state) {
        SharedPreferences pref = getSharedPreferences(DATABASE_BASE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(DATABASE_ADMOB_EU_CONSENT, state);
        editor.apply();
    }

    /**
     * Asks the consent SDK for the current status. Outside the EEA it records code 0 and loads
     * personalized ads. Inside the EEA, or when the location is unknown, a stored PERSONALIZED or
     * NON_PERSONALIZED status loads the matching banner. UNKNOWN clears the consent flag and opens
     * the consent form.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {
                getString(R.string.admob_publisher)
        };
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The location is checked after the update callback fires, so it reflects the
                // information that was just fetched.
                if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    setEuropean(true);
                    switch (consentStatus) {
                        case PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(1);
                            if (dialogWait.isShowing()) {
                                dialogWait.dismiss();
                            }
                            createPersonalizedBannerAd();
                            break;
                        case NON_PERSONALIZED:
                            setConsent(true);
                            setAdMobEUConsentState(2);
                            if (dialogWait.isShowing()) {
                                dialogWait.dismiss();
                            }
                            createNonPersonalizedBannerAd();
                            break;
                        case UNKNOWN:
                            // Consent is saved as false so onStart and onResume skip isMessage
                            // until the user answers the form. The wait dialog stays open until
                            // the form opens or fails.
                            setConsent(false);
                            setAdMobEUConsentState(3);
                            requestConsent();
                            break;
                    }
                } else {
                    setEuropean(false);
                    setConsent(true);
                    setAdMobEUConsentState(0);
                    if (dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }
                    createPersonalizedBannerAd();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure the wait dialog is closed and no banner is created; the next launch
                // runs the check again.
                if (dialogWait.isShowing()) {
                    dialogWait.dismiss();
                }
                Log.d(MAIN_ACTIVITY_TAG, errorDescription);
            }
        });
    }

    /**
     * Builds a consent form offering personalized and non-personalized ads, with the privacy URL
     * from resources, and starts loading it. The form is shown only from the loaded callback.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.admob_privacy));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Assigned to the field before load() is called, so the loaded callback always finds it
        // set.
        form = new ConsentForm.Builder(BMainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        if (form != null) {
                            form.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        if (dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                        baseClass.longMessage(getString(R.string.main_admob_first));
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any close outcome counts as answered. An UNKNOWN result is stored as
                        // code 3 but applied as NON_PERSONALIZED, so a banner still loads.
                        setConsent(true);
                        switch (consentStatus) {
                            case PERSONALIZED:
                                setAdMobEUConsentState(1);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                                createPersonalizedBannerAd();
                                break;
                            case NON_PERSONALIZED:
                                setAdMobEUConsentState(2);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                            case UNKNOWN:
                                setAdMobEUConsentState(3);
                                ConsentInformation.getInstance(BMainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                                createNonPersonalizedBannerAd();
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // A form error clears the consent flag, so the next launch shows the wait
                        // dialog and asks again.
                        setConsent(false);
                        if (dialogWait.isShowing()) {
                            dialogWait.dismiss();
                        }
                        Log.d(MAIN_ACTIVITY_TAG, errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    /**
     * Fresh extras bundle attached under AdMobAdapter in createNonPersonalizedBannerAd.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Converts the screen width from pixels to dp, the unit the adaptive size call expects. For
     * example, 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize adaptiveBannerAdSize() {
        float widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    /**
     * The container is hidden before loading and made visible only in onAdLoaded, so a failed
     * request leaves no empty banner area.
     */
    private void loadAdaptiveBannerAd(AdRequest adRequest) {
        adContainerView = findViewById(R.id.main_banner);
        adContainerView.setVisibility(View.GONE);

        AdView adView = new AdView(this);
        // The ad unit ID comes from resources, and the size is computed for the current
        // orientation's width.
        adView.setAdUnitId(getString(R.string.admob_banner));
        adView.setAdSize(adaptiveBannerAdSize());
        adContainerView.addView(adView);

        adView.loadAd(adRequest);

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
        // The request is built and loaded inside the initialization callback, so it is sent only
        // after the SDK reports that it is ready.
        MobileAds.initialize(BMainActivity.this, initializationStatus -> {
            AdRequest adRequest = new AdRequest.Builder().build();
            loadAdaptiveBannerAd(adRequest);
        });
    }

    private void createNonPersonalizedBannerAd() {
        MobileAds.initialize(BMainActivity.this, initializationStatus -> {
            // Identical to the personalized path except for the extras bundle.
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()) // Show non-personalized ads
                    .build();
            loadAdaptiveBannerAd(adRequest);
        });
    }

    /**
     * Offline, only a message is shown. A placeholder username in either language, or no signed-in
     * user, sends the user to registration with mode 1. A blacklisted device gets a toast and the
     * block UI. Otherwise the chat opens with mode 1.
     */
    public void mainPublicChat(View view) {  // go to the chat
        if (baseClass.isConnected()) {
            SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
            spain_username = sharedPreferences.getString("Spain_Username", "Unknown User:");
            arab_username = sharedPreferences.getString("Arab_Username", "مستخدم غير معروف:");
            FirebaseUser firebaseUser = registerAuth.getCurrentUser();

            if (spain_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || firebaseUser == null) {
                Intent registerIntent = new Intent(BMainActivity.this, GRegisterActivity.class);
                registerIntent.putExtra("EXTRA_CHAT_INT", 1);
                startActivity(registerIntent);
            } else {
                // This uses the list loaded in onStart, so a block added on the server is caught
                // even before the flag has been saved.
                if (blackList.contains(userID)) {
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent mainIntent = new Intent(BMainActivity.this, HChatActivity.class);
                    mainIntent.putExtra("EXTRA_CHAT_INT", 1);
                    startActivity(mainIntent);
                }
            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same checks as mainPublicChat, but it passes mode 2 and opens the training screen.
     */
    public void mainTraining(View view) {  //go to the training
        if (baseClass.isConnected()) {
            SharedPreferences sharedPreferences = getSharedPreferences(DATABASE_BASE, Context.MODE_PRIVATE);
            spain_username = sharedPreferences.getString("Spain_Username", "Unknown User:");
            arab_username = sharedPreferences.getString("Arab_Username", "مستخدم غير معروف:");
            FirebaseUser firebaseUser = registerAuth.getCurrentUser();

            if (spain_username.equals("Unknown User:") || arab_username.equals("مستخدم غير معروف:") || firebaseUser == null) {
                Intent registerIntent = new Intent(BMainActivity.this, GRegisterActivity.class);
                registerIntent.putExtra("EXTRA_CHAT_INT", 2);
                startActivity(registerIntent);
            } else {
                if (blackList.contains(userID)) {
                    Toast.makeText(BMainActivity.this, getString(R.string.chat_blocked), Toast.LENGTH_LONG).show();
                    isUserBlocked();
                } else {
                    Intent mainIntent = new Intent(BMainActivity.this, ITrainingActivity.class);
                    mainIntent.putExtra("EXTRA_CHAT_INT", 2);
                    startActivity(mainIntent);
                }
            }
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Each level button passes its own section code to goToSections. The codes are opaque strings
     * that the sections activity interprets.
     */
    public void mainA1(View view) {
        goToSections("A1_A");
    }

    public void mainA2(View view) {
        goToSections("A2_A");
    }

    public void mainB1(View view) {
        goToSections("B1_A");
    }

    public void mainB2(View view) {
        goToSections("B2_A");
    }

    public void mainC1(View view) {
        goToSections("C1_A");
    }

    public void mainC2(View view) {
        goToSections("C2_A");
    }

    public void mainMex(View view) {
        goToSections("G_A");
    }

    public void mainBook(View view) {
        goToSections("Q");
    }

    public void mainConversations(View view) {
        goToSections("S_C");
    }

    /**
     * Stories are the only section that opens MSectionsDoubleActivity.
     */
    public void mainStories(View view) {
        goToSectionsDouble("S_Story");
    }

    /**
     * The dialog's show listener clears the text and reloads the speech rate each time.
     */
    public void mainSpeech(View view) {
        // open the speech tool.
        dialogSpeech.show();
    }

    /**
     * Only a message is shown; no screen is opened.
     */
    public void mainExams(View view) {
        baseClass.longMessage(getString(R.string.main_soon));
    }

    public void mainSettings(View view) {
        startActivity(new Intent(BMainActivity.this, CSettingsActivity.class));
    }

    public void mainArchive(View view) {
        startActivity(new Intent(BMainActivity.this, JArchivesActivity.class));
    }

    /**
     * The dialog opens my_ad_link, so offline the confirmation is not shown at all.
     */
    public void myPersonalAd(View view) {
        if (baseClass.isConnected()) {
            moreAppsDialog.show();
        } else {
            baseClass.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Stops at index 0. For example, at index 2 a tap shows ad 1, and at index 0 a message is
     * shown instead.
     */
    public void myAdBack(View view) {
        if (baseClass.isConnected()) {
            if (my_ad_num != 0) {
                my_ad_num -= 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_start));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Stops at the last index, size-1. For example, with 3 ads, index 2 shows the end message
     * instead of moving on.
     */
    public void myAdNext(View view) {
        if (baseClass.isConnected()) {
            if (my_ad_num != my_ad_array_name.size() - 1) {
                my_ad_num += 1;
                loadMoreAd(my_ad_num);
            } else {
                baseClass.shortMessage(getString(R.string.my_ad_in_end));
            }
        } else {
            baseClass.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Shows the same exit confirmation as the back button.
     */
    public void mainExit(View view) {
        onBackPressed();
    }

    //  Load the own banner from the database
    private void loadMyBanner() {
        // Reads the banner fields once per call. When the node is missing, neither branch runs and
        // the banner keeps its current visibility.
        DatabaseReference rootDatabase = FirebaseDatabase.getInstance().getReference();
        DatabaseReference bannerAd = rootDatabase.child(FIRE_BASE).child("My Banner");

        bannerAd.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    // Any of the four children missing makes requireNonNull throw inside the
                    // callback, and the banner fields are left partly updated.
                    my_banner_state = Objects.requireNonNull(dataSnapshot.child("State Banner").getValue()).toString();
                    my_banner_link_img = Objects.requireNonNull(dataSnapshot.child("Link Image").getValue()).toString();
                    my_banner_link_base = Objects.requireNonNull(dataSnapshot.child("Link Base").getValue()).toString();
                    my_banner_link_state = Objects.requireNonNull(dataSnapshot.child("State Link").getValue()).toString();

                    // The banner shows only when its image link is not a single space and its
                    // state is not "no"; otherwise it is removed from the layout.
                    if (my_banner_link_img != null && !my_banner_link_img.equals(" ") && !my_banner_state.equals("no")) {
                        Uri uploadedImage = Uri.parse(my_banner_link_img);
                        Picasso.with(BMainActivity.this).load(uploadedImage).into(my_banner_img);
                        my_banner_img.setVisibility(View.VISIBLE);
                    } else {
                        my_banner_img.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(MAIN_ACTIVITY_TAG, databaseError.getMessage());
            }
        });
    }

    //  click the button to go to the link
    public void myBannerClick(View view) {

        // The banner opens a confirmation only when a link was loaded, that link is not a single
        // space and its link state is not "no". Otherwise, including before loadMyBanner has
        // answered, a toast says there is no link.
        if (my_banner_link_base != null && !my_banner_link_base.equals(" ") && !my_banner_link_state.equals("no")) {
            final Dialog dialog = new Dialog(BMainActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            dialog.setOnDismissListener(dialog1 -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            TextView content = dialog.findViewById(R.id.dialog_base_message);
            Button dialogBase_ok = dialog.findViewById(R.id.dialog_base_ok);
            Button dialogBase_cancel = dialog.findViewById(R.id.dialog_base_no);

            content.setText(getString(R.string.dialog_banner));

            dialog.show();

            // The link is read when OK is tapped, so a banner reload between show and tap opens
            // the newer link.
            dialogBase_ok.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                Intent bannerIntent = new Intent(Intent.ACTION_VIEW);
                bannerIntent.setData(Uri.parse(my_banner_link_base));
                startActivity(bannerIntent);
            });

            dialogBase_cancel.setOnClickListener(v -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
        } else {
            Toast.makeText(BMainActivity.this, R.string.my_ad_no_link, Toast.LENGTH_SHORT).show();
        }
    }
}
