/*
 * Shows a settings menu under a toolbar whose buttons each start one of three settings screens or
 * go back. The immersive-sticky flags are set in onCreate and again in onResume, because the
 * system bars can come back while another screen is in front and must be hidden again when this
 * one returns.
 */
package com.elviren.learnspanish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

/** Settings menu: opens the notification, sound and social media screens. */
public class CSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar; with sticky immersive mode a swipe shows the bars only briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.c_settings_activity);

        Toolbar settingsToolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(settingsToolbar);
        // requireNonNull fails at once if the toolbar did not become the action bar, rather than
        // on a later null call.
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.screens_settings_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The View parameter gives these handlers the click-handler signature; the view itself is
     * never read.
     */
    public void settingsNotifications(View view) {
        startActivity(new Intent(this, DNotificationSettingsActivity.class));
    }

    public void settingsSound(View view) {
        startActivity(new Intent(this, ESoundSettingsActivity.class));
    }

    public void settingsSocialMedia(View view) {
        startActivity(new Intent(this, FSocialMediaActivity.class));
    }

    /**
     * Delegates to onBackPressed so the on-screen button acts the same as the system back key.
     */
    public void settingsBack(View view) {
        onBackPressed();
    }
}
