package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BMainActivity start() {
        BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        Ui.idle();
        return main;
    }

    @Test
    public void firstStartWritesDefaultsAndCopiesTheDatabase() {
        BMainActivity main = start();
        assertTrue(main.getDatabasePath("spanish_database.db").exists());
        assertEquals(50, main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE)
                .getInt("MessagesCount", 0));
    }

    @Test
    public void speechToolSpeaksTheTypedText() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_speech);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_speech_edit)).setText("Buenos días");
        dialog.findViewById(R.id.dialog_speech_speech).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Buenos días", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void examsSaySoon() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_exams);
        assertEquals(main.getString(R.string.main_soon), ShadowToast.getTextOfLatestToast());
    }
}
