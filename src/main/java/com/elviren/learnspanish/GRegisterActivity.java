/*
 * Collects a Spanish and an Arabic user name, signs the user in anonymously with Firebase and,
 * only after that succeeds, saves both names in the app's preferences file and opens a room. The
 * checks run in a fixed order: empty name first, then the network, then the sign-in, and each
 * failure shows a short message and stays on the form. The room number read in onCreate is passed
 * on unchanged to the room, and the form finishes so back does not return to it.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Asks for the Spanish and the Arabic user name, signs in anonymously, stores the names and opens
 * the room named by the "EXTRA_CHAT_INT" extra (1 chat, 2 training).
 */
public class GRegisterActivity extends AppCompatActivity {

    private ZipBaseClass base;
    private EditText spainName, arabName;
    private int chatInt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.g_register_activity);

        // A missing extra gives 1, which leads to the chat room.
        chatInt = getIntent().getIntExtra("EXTRA_CHAT_INT", 1);
        spainName = findViewById(R.id.register_spain_name);
        arabName = findViewById(R.id.register_arab_name);
        base = new ZipBaseClass(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void registerDone(View view) {
        // Both names are trimmed, so a name made only of spaces counts as empty and is refused.
        String spain = spainName.getText().toString().trim();
        String arab = arabName.getText().toString().trim();
        if (spain.isEmpty() || arab.isEmpty()) {
            base.shortMessage(getString(R.string.screens_register_empty));
        } else if (!base.isConnected()) {
            base.shortMessage(getString(R.string.base_net));
        } else {
            // The listener is tied to this activity, so it is removed if the activity stops before
            // the sign-in completes; nothing is saved in that case.
            FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    // apply writes to disk in the background, but the new values are readable in
                    // memory at once, so the room sees them when it starts.
                    getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).edit()
                            .putString("Spain_Username", spain)
                            .putString("Arab_Username", arab)
                            .apply();
                    // Only 2 selects the training room; 1 or any other value opens the chat room.
                    Intent roomIntent = new Intent(this, chatInt == 2 ? ITrainingActivity.class : HChatActivity.class);
                    roomIntent.putExtra("EXTRA_CHAT_INT", chatInt);
                    startActivity(roomIntent);
                    // Finishing here removes the form from the back stack, so back from the room
                    // skips it.
                    finish();
                } else {
                    base.shortMessage(getString(R.string.screens_register_failed));
                }
            });
        }
    }

    public void registerBack(View view) {
        onBackPressed();
    }
}
