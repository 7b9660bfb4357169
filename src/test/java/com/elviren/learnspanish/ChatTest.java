/*
 * Robolectric tests that drive the chat flow from the main screen through registration into the
 * two rooms, using Firebase database and auth as the test environment provides them. setUp empties
 * the database root and fixes ANDROID_ID at "device-1" so stored messages carry a known id.
 * Helpers start the main screen, check and follow the intent a screen last started, type into
 * fields, and read back either a room's list adapter or a database path. The tests cover the name
 * checks, room choice by extra, message storage and room separation, the MessagesCount limit, the
 * blacklist and the offline message.
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Clearing the whole tree removes messages and blacklist entries left by an earlier test.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // A fixed ANDROID_ID makes the "idd" value of sent messages predictable, and lets the
        // blacklist test match this device.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private SharedPreferences prefs() {
        // The same preferences file the app uses for the user names and the message count.
        return ctx.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
    }

    private static BMainActivity start() {
        BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        Ui.idle();
        return main;
    }

    /** The main screen of a device whose names are stored and whose user is signed in. */
    private BMainActivity startRegistered() {
        BMainActivity main = start();
        // Writing the names directly skips the form, so a room button goes straight to the room,
        // as the second click in the first test shows.
        prefs().edit().putString("Spain_Username", "Pepe").putString("Arab_Username", "بيبي").apply();
        // The sign-in result is not awaited here.
        FirebaseAuth.getInstance().signInAnonymously();
        return main;
    }

    /** Checks that from started the screen of the given class with extra, then starts that screen. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen, int extra) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive starts, and it gives null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A default of 0 makes a missing extra fail this check instead of matching 1.
        assertEquals(extra, next.getIntExtra("EXTRA_CHAT_INT", 0));
        // Robolectric records the intent without starting the screen, so the screen is built here
        // from that intent.
        T started = Robolectric.buildActivity(screen, next).setup().get();
        Ui.idle();
        return started;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static List<String> shown(Activity room) {
        ListAdapter adapter = ((ListView) room.findViewById(R.id.chat_list)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener pass the snapshot out; it stays null if
        // the callback has not run by the time the value is returned.
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        Ui.idle();
        return out[0];
    }

    @Test
    public void chatIsReachedThroughRegistrationThenDirectly() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_chat);
        GRegisterActivity register = follow(main, GRegisterActivity.class, 1);

        type(register, R.id.register_spain_name, "Pepe");
        // Spaces trim to an empty name, so the form refuses and shows the empty-name message.
        type(register, R.id.register_arab_name, "   ");
        Ui.click(register, R.string.screens_register);
        assertEquals(ctx.getString(R.string.screens_register_empty), ShadowToast.getTextOfLatestToast());
        // The Spanish name still holds "Unknown User:", the value present before registering,
        // proving nothing was saved.
        assertEquals("Unknown User:", prefs().getString("Spain_Username", null));
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.register_arab_name, "بيبي");
        Ui.click(register, R.string.screens_register);
        assertEquals("Pepe", prefs().getString("Spain_Username", null));
        assertEquals("بيبي", prefs().getString("Arab_Username", null));
        // Registration finishes the form once the room is opened.
        assertTrue(register.isFinishing());
        follow(register, HChatActivity.class, 1);

        // With the names now stored, the main screen opens the chat room directly instead of the
        // form.
        Ui.click(main, R.string.main_chat);
        follow(main, HChatActivity.class, 1);
    }

    @Test
    public void trainingIsReachedThroughRegistration() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_training);
        GRegisterActivity register = follow(main, GRegisterActivity.class, 2);
        type(register, R.id.register_spain_name, "Ana");
        type(register, R.id.register_arab_name, "آنا");
        Ui.click(register, R.string.screens_register);
        assertEquals("Ana", prefs().getString("Spain_Username", null));
        follow(register, ITrainingActivity.class, 2);
    }

    @Test
    public void messagesAreStoredAndShownInTheirRoomOnly() {
        // A blacklist entry for another device must not hide the rooms from this one.
        FirebaseDatabase.getInstance().getReference().child("Blacklist/k1/idd").setValue("other-device");
        BMainActivity main = startRegistered();
        Ui.click(main, R.string.main_chat);
        HChatActivity chat = follow(main, HChatActivity.class, 1);

        type(chat, R.id.chat_text, "Hola");
        Ui.click(chat, R.string.screens_chat_send);
        type(chat, R.id.chat_text, "¿Qué tal?");
        Ui.click(chat, R.string.screens_chat_send);
        // A blank message is refused with a toast and not stored, so two messages remain below.
        type(chat, R.id.chat_text, "  ");
        Ui.click(chat, R.string.screens_chat_send);
        assertEquals(ctx.getString(R.string.screens_chat_empty), ShadowToast.getTextOfLatestToast());

        List<Object> stored = new ArrayList<>();
        for (DataSnapshot message : read(BMainActivity.FIRE_BASE + "/Chat").getChildren()) {
            stored.add(message.getValue());
        }
        assertEquals(2, stored.size());
        // The first child under the room is "Hola" because push keys keep send order; the map
        // holds exactly the four keys that chatSend writes.
        assertEquals(Map.of("spain_username", "Pepe", "arab_username", "بيبي", "message", "Hola",
                "idd", "device-1"), stored.get(0));
        assertEquals(List.of("Pepe - بيبي: Hola", "Pepe - بيبي: ¿Qué tal?"), shown(chat));

        Ui.click(main, R.string.main_training);
        ITrainingActivity training = follow(main, ITrainingActivity.class, 2);
        // The training room starts empty since its messages live under a different node.
        assertEquals(List.of(), shown(training));
        type(training, R.id.chat_text, "Practico");
        Ui.click(training, R.string.screens_chat_send);
        assertEquals(List.of("Pepe - بيبي: Practico"), shown(training));
        // Sending in the training room leaves the chat list at its two lines.
        assertEquals(2, shown(chat).size());
    }

    @Test
    public void onlyTheLastMessagesCountMessagesAreShown() {
        BMainActivity main = startRegistered();
        // The limit is stored before the chat opens, because the room reads it only in onCreate.
        prefs().edit().putInt("MessagesCount", 2).apply();
        for (String text : new String[] {"uno", "dos", "tres"}) {
            // Three messages pushed in order; with a limit of 2 the oldest, "uno", is left out.
            FirebaseDatabase.getInstance().getReference().child(BMainActivity.FIRE_BASE + "/Chat").push()
                    .setValue(Map.of("spain_username", "Ana", "arab_username", "آنا", "message", text));
        }
        Ui.click(main, R.string.main_chat);
        HChatActivity chat = follow(main, HChatActivity.class, 1);
        assertEquals(List.of("Ana - آنا: dos", "Ana - آنا: tres"), shown(chat));
    }

    @Test
    public void blacklistedRegisteredDeviceLosesItsNamesAndStaysHidden() {
        startRegistered();
        // The k2 entry carries this device's id, "device-1"; k1 belongs to another device.
        FirebaseDatabase.getInstance().getReference().child("Blacklist")
                .setValue(Map.of("k1", Map.of("idd", "other-device"), "k2", Map.of("idd", "device-1")));
        // The names are untouched until the main screen starts again and runs its check.
        assertEquals("Pepe", prefs().getString("Spain_Username", null));
        // Starting the main screen hides both room buttons and sets the Spanish name back to
        // "Unknown User:".
        BMainActivity main = start();

        assertEquals(View.GONE, main.findViewById(R.id.main_chat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_training).getVisibility());
        assertEquals("Unknown User:", prefs().getString("Spain_Username", null));

        // Next start: the stored block hides the room buttons at once.
        BMainActivity again = Robolectric.buildActivity(BMainActivity.class).setup().get();
        // The block is shown even before the database is read again, since no idle step runs after
        // this build.
        assertEquals(View.GONE, again.findViewById(R.id.main_chat).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.main_block_message).getVisibility());
    }

    @Test
    public void roomButtonsNeedTheNetwork() {
        // A null active network makes the connection check fail, so each room button shows only
        // the network toast.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BMainActivity main = startRegistered();
        Ui.click(main, R.string.main_chat);
        assertEquals(ctx.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes sure the second assertion sees the toast from the training click,
        // not the chat one.
        ShadowToast.reset();
        Ui.click(main, R.string.main_training);
        assertEquals(ctx.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        // Neither room button started a screen while offline.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
