/*
 * Shows four social buttons whose links are read once from Firebase Realtime Database, and opens
 * the chosen link in a browser after the user confirms. onCreate builds a wait dialog and a
 * confirmation dialog, then loadData fetches the "Applications Links" node while the wait dialog
 * is up. Each button handler copies its link into base_link and shows the confirmation dialog. The
 * dialog's OK button launches an ACTION_VIEW intent for whatever base_link holds at that moment.
 * Each network step first checks base.isConnected and, when offline, only shows a message.
 */
package com.elviren.learnspanish;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class FSocialMediaActivity extends AppCompatActivity {

    private static final String SOCIAL_ACTIVITY_TAG = "SOCIAL_TAG";

    /**
     * Node read by loadData; the four child keys below name the link values under it.
     */
    public static final String FIRE_INFORMATION = "Applications Links";
    public static final String FIRE_KID_FACEBOOK = "Social Facebook";
    private static final String FIRE_KID_TWITTER = "Social Twitter";
    private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
    private static final String FIRE_KID_YOUTUBE = "Social Youtube";

    /**
     * Starting values used until the database read replaces them, and kept for any child the
     * snapshot lacks.
     */
    private String facebook_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
    private String instagram_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
    private String twitter_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";
    private String youtube_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";

    /**
     * Link the confirmation dialog opens; a button handler overwrites it just before showing the
     * dialog.
     */
    private String base_link = "https://play.google.com/store/apps/dev?id=1234567890123456789";

    /**
     * Both dialogs reapply the immersive flags on cancel and on dismiss, so closing either one
     * hides the navigation bar again.
     */
    private Dialog wait_dialog, base_dialog;

    private ZipBaseClass base;

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        //Immersive mode, navigation bar hidden
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.f_social_media_activity);

        Toolbar socialToolbar = findViewById(R.id.social_toolbar);
        setSupportActionBar(socialToolbar);
        ActionBar actionBar = getSupportActionBar();

        Objects.requireNonNull(actionBar).setTitle(getString(R.string.settings_social_media));

        actionBar.setDisplayHomeAsUpEnabled(true);

        base = new ZipBaseClass(getApplicationContext());

        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        // Touches outside do not close the wait dialog; the load callbacks close it.
        wait_dialog.setCanceledOnTouchOutside(false);
        wait_dialog.setOnCancelListener(dInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        wait_dialog.setOnDismissListener(dInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        base_dialog = new Dialog(this);
        base_dialog.setContentView(R.layout.private_dialog_base);
        base_dialog.setCanceledOnTouchOutside(false);
        base_dialog.setOnCancelListener(dInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        base_dialog.setOnDismissListener(dInterface -> getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

        final TextView base_txt = base_dialog.findViewById(R.id.dialog_base_message);
        final Button base_ok = base_dialog.findViewById(R.id.dialog_base_ok);
        final Button base_no = base_dialog.findViewById(R.id.dialog_base_no);

        // The same confirmation text is used for all four links.
        base_txt.setText(getString(R.string.dialog_social));

        // The dialog is cancelled before the browser starts, so its cancel listener restores
        // immersive mode while this activity is still in front.
        base_ok.setOnClickListener(view -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(base_link));
            if (base_dialog.isShowing()) { base_dialog.cancel(); }
            startActivity(browserIntent);
        });

        base_no.setOnClickListener(view -> {
            if (base_dialog.isShowing()) { base_dialog.cancel(); }
        });

        loadData();
    }

    @Override
    protected void onResume() { super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    //FireBase
    private void loadData(){
        // A single-value listener reads the node once and is then removed, so later database
        // changes do not update the links during this visit. Both callbacks close the wait dialog.
        // Offline, no dialog is shown and only a long message appears.
        if (base.isConnected()) {
            wait_dialog.show();
            //Load data from Firebase
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference root = database.getReference().child(FIRE_INFORMATION);

            root.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // A missing child keeps that link's previous value.
                        facebook_link = Objects.toString(snapshot.child(FIRE_KID_FACEBOOK).getValue(), facebook_link);
                        twitter_link = Objects.toString(snapshot.child(FIRE_KID_TWITTER).getValue(), twitter_link);
                        instagram_link = Objects.toString(snapshot.child(FIRE_KID_INSTAGRAM).getValue(), instagram_link);
                        youtube_link = Objects.toString(snapshot.child(FIRE_KID_YOUTUBE).getValue(), youtube_link);
                    }
                    else {
                        // The node is absent, so the links keep their current values and the user
                        // is told.
                        Toast.makeText(FSocialMediaActivity.this,
                                getString(R.string.base_data),
                                Toast.LENGTH_SHORT).show();
                    }

                    if (wait_dialog.isShowing()) { wait_dialog.cancel(); }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // The read was refused or failed; the error is only logged and the links are
                    // unchanged.
                    Log.d(SOCIAL_ACTIVITY_TAG, error.getMessage());

                    if (wait_dialog.isShowing()) { wait_dialog.cancel(); }
                }
            });
        }
        else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Online with a link, it stores the link as base_link and asks for confirmation; online
     * without one, it reloads; offline, it shows a short message. The other three handlers follow
     * the same pattern with their own link.
     */
    public void socialFacebook(View view){
        if (base.isConnected()) {
            if (facebook_link != null) {
                //Open Facebook
                base_link = facebook_link;
                base_dialog.show();
            }
            else {
                //Again load link
                loadData();
            }
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }

    }

    public void socialTwitter(View view){
        if (base.isConnected()) {
            if (twitter_link != null) {
                //Open Twitter
                base_link = twitter_link;
                base_dialog.show();
            }
            else {
                //Again load link
                loadData();
            }
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    public void socialInstagram(View view){
        if (base.isConnected()) {
            if (instagram_link != null) {
                //Open Instagram
                base_link = instagram_link;
                base_dialog.show();
            }
            else {
                //Load link
                loadData();
            }
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }

    }

    public void socialYoutube(View view){
        if (base.isConnected()) {
            if (youtube_link != null) {
                //Open Youtube
                base_link = youtube_link;
                base_dialog.show();
            }
            else {
                //Again load link
                loadData();
            }
        }
        else {
            base.shortMessage(getString(R.string.base_net));
        }

    }

    /**
     * Same as the system back action.
     */
    public void socialBack(View view){
        onBackPressed();
    }
}
