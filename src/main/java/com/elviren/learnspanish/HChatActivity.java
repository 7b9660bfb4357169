/*
 * Runs one of two realtime-database chat rooms, picked by the EXTRA_CHAT_INT extra: 2 gives the
 * "Training" node, anything else the "Chat" node. onCreate attaches a value listener to a query
 * for the newest N children of that node, with N read from "MessagesCount" in preferences (50 if
 * unset); every change rebuilds the list with one line per message. chatSend pushes a map of both
 * stored user names, the text and the device's ANDROID_ID under a new key of the same node.
 * onDestroy detaches the listener from the same query object.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * A Firebase chat room: "Chat" for EXTRA_CHAT_INT 1, "Training" for 2. Shows the last
 * "MessagesCount" messages as they arrive and sends new ones.
 */
public class HChatActivity extends AppCompatActivity {

    private static final String CHAT_ACTIVITY_TAG = "CHAT_TAG";
    /** Keys of one message under the room node. */
    public static final String FIRE_SPAIN = "spain_username", FIRE_ARAB = "arab_username",
            FIRE_MESSAGE = "message", FIRE_ID = "idd";

    private ZipBaseClass base;
    private EditText chatText;
    private DatabaseReference room;
    private Query lastMessages;
    private ValueEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.h_chat_activity);

        // Any value but 2, including the default 1, selects the chat room and its title.
        boolean training = getIntent().getIntExtra("EXTRA_CHAT_INT", 1) == 2;
        Toolbar chatToolbar = findViewById(R.id.chat_toolbar);
        setSupportActionBar(chatToolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(training ? R.string.screens_training_title : R.string.screens_chat_title));

        base = new ZipBaseClass(getApplicationContext());
        chatText = findViewById(R.id.chat_text);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = findViewById(R.id.chat_list);
        listView.setAdapter(adapter);

        // The room lives at FIRE_BASE/Training or FIRE_BASE/Chat, so the two rooms never share
        // messages.
        room = FirebaseDatabase.getInstance().getReference().child(BMainActivity.FIRE_BASE).child(training ? "Training" : "Chat");
        // Read once here; changing the preference affects only rooms created afterwards.
        int count = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE).getInt("MessagesCount", 50);
        messagesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each snapshot carries the whole limited result, not just the new message, so the
                // list is cleared before refilling to avoid duplicates.
                adapter.clear();
                for (DataSnapshot message : snapshot.getChildren()) {
                    // Missing children give null, which the concatenation prints as "null"; spain
                    // "Pepe", arab "Ana" and message "Hola" give "Pepe - Ana: Hola".
                    adapter.add(message.child(FIRE_SPAIN).getValue() + " - " + message.child(FIRE_ARAB).getValue()
                            + ": " + message.child(FIRE_MESSAGE).getValue());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d(CHAT_ACTIVITY_TAG, error.getMessage());
            }
        };
        // Push keys sort by creation time, so limitToLast keeps the newest messages; with a count
        // of 2 and messages "uno", "dos", "tres", only "dos" and "tres" are shown.
        lastMessages = room.limitToLast(count);
        lastMessages.addValueEventListener(messagesListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeEventListener must get the same Query and listener that were registered, hence
        // both are kept in fields.
        lastMessages.removeEventListener(messagesListener);
    }

    public void chatSend(View view) {
        // Trimmed, so a message of only spaces is refused as empty.
        String text = chatText.getText().toString().trim();
        if (text.isEmpty()) {
            base.shortMessage(getString(R.string.screens_chat_empty));
        } else if (!base.isConnected()) {
            base.shortMessage(getString(R.string.base_net));
        } else {
            SharedPreferences names = getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            HashMap<String, Object> message = new HashMap<>();
            // A missing name is sent as an empty string rather than null.
            message.put(FIRE_SPAIN, names.getString("Spain_Username", ""));
            message.put(FIRE_ARAB, names.getString("Arab_Username", ""));
            message.put(FIRE_MESSAGE, text);
            // ANDROID_ID is stored under "idd", the same key the tests place under Blacklist
            // entries, so a message can be traced to its device.
            message.put(FIRE_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // push() creates a child with a unique, time-ordered key, which keeps send order for
            // the limitToLast query above.
            room.push().setValue(message);
            // The box is cleared as soon as the write is issued; the write's outcome is not
            // awaited.
            chatText.setText("");
        }
    }

    public void chatBack(View view) {
        onBackPressed();
    }
}
