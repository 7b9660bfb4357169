/*
 * Robolectric tests of the main screen and the screens it leads to. Each test builds an activity
 * through the full setup() lifecycle and calls Ui.idle(). It then clicks labelled views and checks
 * the result through Robolectric shadows: started intents, toasts, dialogs and TextToSpeech
 * engines. The level-button test pairs nine labels with nine SECTION_NAME values by index. The
 * back-button and speech tests loop over lists of screen classes, and each screen is started with
 * the shared extras() so it can open without its usual caller.
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds the main screen with setup() and then calls Ui.idle() before any test inspects it;
     * every test in this class that needs the main screen gets it this way.
     */
    private BMainActivity start() {
        BMainActivity main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        Ui.idle();
        return main;
    }

    @Test
    public void firstStartWritesDefaultsAndCopiesTheDatabase() {
        BMainActivity main = start();
        assertTrue(main.getDatabasePath("spanish_database.db").exists());
        // The default of 0 makes a missing key fail, because the value expected after the first
        // start is 50.
        assertEquals(50, main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE)
                .getInt("MessagesCount", 0));
    }

    @Test
    public void speechToolSpeaksTheTypedText() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_speech);
        // The click opens the speech dialog, so the latest dialog is that one.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_speech_edit)).setText("Buenos días");
        dialog.findViewById(R.id.dialog_speech_speech).performClick();
        // Robolectric records each TextToSpeech that is created. The last one is the engine the
        // dialog spoke through, and its shadow keeps the text that was spoken.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Buenos días", shadowOf(speech).getLastSpokenText());
    }

    @Test
    public void examsSaySoon() {
        BMainActivity main = start();
        Ui.click(main, R.string.main_exams);
        assertEquals(main.getString(R.string.main_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLevelButtonOpensItsOwnLessons() {
        BMainActivity main = start();
        // labels and tables are parallel arrays. Index i pairs a button label with the
        // SECTION_NAME its lessons screen must receive; for example, index 6 pairs main_mex with
        // G_A. Both arrays must keep the same length and order.
        int[] labels = {R.string.main_a1, R.string.main_a2, R.string.main_b1, R.string.main_b2, R.string.main_c1,
                R.string.main_c2, R.string.main_mex, R.string.main_book, R.string.main_conversations};
        String[] tables = {"A1_A", "A2_A", "B1_A", "B2_A", "C1_A", "C2_A", "G_A", "Q", "S_C"};
        for (int i = 0; i < labels.length; i++) {
            Ui.click(main, labels[i]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(KSectionsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tables[i], started.getStringExtra("SECTION_NAME"));
        }
    }

    /** The extras that every screen below reads, so each can start on its own. */
    private static Intent extras() {
        return new Intent().putExtra("SECTION_NAME", "S_Story").putExtra("DOUBLE_EXTRA_TITLE", "الثعلب والعنب")
                .putExtra("TABLE_NAME", "A1_A_01").putExtra("SentencesMode", "Notifications")
                .putExtra("SpainSentences", "Hola").putExtra("ArabSentences", "مرحبا").putExtra("EXTRA_CHAT_INT", 1);
    }

    @Test
    public void eachScreenBackButtonClosesIt() {
        Intent extras = extras();
        // Copying the shared extras leaves them unchanged while SECTION_NAME is replaced for the
        // lessons screen only.
        closesOnBack(KSectionsActivity.class, new Intent(extras).putExtra("SECTION_NAME", "A1_A"), R.string.base_back);
        // This screen closes through its close label, not a back label.
        closesOnBack(OOpenActivity.class, extras, R.string.base_close);
        for (Class<? extends Activity> screen : java.util.List.of(CSettingsActivity.class, DNotificationSettingsActivity.class,
                ESoundSettingsActivity.class, FSocialMediaActivity.class, GRegisterActivity.class, HChatActivity.class,
                LSentencesActivity.class, MSectionsDoubleActivity.class, NReedActivity.class)) {
            closesOnBack(screen, extras, R.string.base_back);
        }
    }

    @Test
    public void speakingScreensShutDownEachEngineTheyReplaceAndTheLastOnDestroy() {
        for (Class<? extends Activity> screen : java.util.List.of(BMainActivity.class, LSentencesActivity.class,
                NReedActivity.class, OOpenActivity.class, ESoundSettingsActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, extras()).setup();
            Ui.idle();
            // This is the engine made during setup. A pause and resume, or a click on the slow
            // option for the sound settings screen, must replace it and shut it down.
            TextToSpeech replaced = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The sound settings screen makes its new engine when the slow option is clicked, not
            // when it resumes.
            if (screen == ESoundSettingsActivity.class) {
                Ui.click(controller.get(), R.string.sound_slow);
            } else {
                controller.pause().resume();
            }
            assertTrue(screen.getName(), shadowOf(replaced).isShutdown());
            TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // The replacement engine must stay live while the screen is open.
            assertFalse(screen.getName(), shadowOf(last).isShutdown());
            // After the full teardown through destroy, the live engine must be shut down as well.
            controller.pause().stop().destroy();
            assertTrue(screen.getName(), shadowOf(last).isShutdown());
        }
    }

    /**
     * Starts the screen from its own copy of the extras, checks that it is open, clicks the given
     * label and expects the activity to be finishing. The class name is used as the assertion
     * message, so a failure names the screen.
     */
    private static <T extends Activity> void closesOnBack(Class<T> screen, Intent extras, int label) {
        T activity = Robolectric.buildActivity(screen, new Intent(extras)).setup().get();
        Ui.idle();
        assertFalse(screen.getName(), activity.isFinishing());
        Ui.click(activity, label);
        assertTrue(screen.getName(), activity.isFinishing());
    }
}
