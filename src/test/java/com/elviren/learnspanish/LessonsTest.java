/*
 * Robolectric tests that walk the lesson screens from the main menu and check what each one lists,
 * speaks, shares and copies, using the lesson data the app ships with. Helpers click a view by its
 * label, take the intent it started and build that screen, fill in list rows, and read the last
 * spoken text, the clipboard and Robolectric's log. Network state is switched through the shadow
 * ConnectivityManager to reach the offline branch of copy. Interstitial ads are checked only by
 * looking for the fixed SHOWN message under a screen's log tag.
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * The exact log text a screen writes when its interstitial ad is shown; shown() matches it
     * whole.
     */
    private static final String SHOWN = "Interstitial ad was shown.";
    private BMainActivity main;

    @Before
    public void setUp() {
        // An empty database keeps remote data from earlier tests from changing what the main
        // screen shows.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        main = Robolectric.buildActivity(BMainActivity.class).setup().get();
        Ui.idle();
    }

    /** Clicks the view labelled label on from and starts the screen it asked for, which must be type. */
    private <T extends Activity> T open(Activity from, String label, Class<T> type) {
        Ui.click(from.getWindow().getDecorView(), label);
        // The intent is removed as it is read, so each open call sees only the start caused by its
        // own click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The started screen has to be built from the recorded intent, because Robolectric does
        // not launch it.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Ui.idle();
        return screen;
    }

    private LSentencesActivity lesson(int level, String title) {
        // Opens the level's lesson list, then the lesson with the given title.
        return open(open(main, main.getString(level), KSectionsActivity.class), title, LSentencesActivity.class);
    }

    private static View row(Activity screen, int list, int i) {
        ListView view = screen.findViewById(list);
        // populateItems makes the ListView create its child rows, which otherwise never exist
        // without a layout pass, so getChildAt can return them.
        shadowOf(view).populateItems();
        return view.getChildAt(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String spoken() {
        // Reads what the most recently created TextToSpeech instance spoke last.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static ClipboardManager clipboard() {
        Context app = RuntimeEnvironment.getApplication();
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static String clip() {
        // Text of the first item of the current clip; throws if the clipboard holds no clip.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Sets the active network (null: offline) and returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so a test can restore it after going offline.
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    private static boolean shown(String tag) {
        // True if any log entry under the tag has exactly the SHOWN text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> SHOWN.equals(log.msg));
    }

    @Test
    public void levelsListTheirLessonsAndOpenTheirSentences() {
        KSectionsActivity a1 = open(main, main.getString(R.string.main_a1), KSectionsActivity.class);
        assertEquals("التحيات", text(row(a1, R.id.sections_list, 0), R.id.design_section_button));
        // "الأرقام" is the second A1 row, so it carries table "A1_A_02" and row position 1.
        LSentencesActivity numbers = open(a1, "الأرقام", LSentencesActivity.class);
        assertEquals("A1_A_02", numbers.getIntent().getStringExtra("TABLE_NAME"));
        assertEquals(1, numbers.getIntent().getIntExtra("Extra Ads Num", -1));
        assertEquals(3, ((ListView) numbers.findViewById(R.id.sentences_list)).getCount());
        View second = row(numbers, R.id.sentences_list, 1);
        assertEquals("Son las tres.", text(second, R.id.design_sentences_spain));
        assertEquals("الساعة الثالثة.", text(second, R.id.design_sentences_arab));
        // A level lesson has no background, while the book lesson below gets the Quran drawable.
        assertNull(numbers.findViewById(R.id.sentences_background).getBackground());

        LSentencesActivity book = lesson(R.string.main_book, "الدرس الأول من الكتاب");
        assertEquals("Q_01", book.getIntent().getStringExtra("TABLE_NAME"));
        assertEquals(0, book.getIntent().getIntExtra("Extra Ads Num", -1));
        assertEquals("El libro está sobre la mesa.", text(row(book, R.id.sentences_list, 0), R.id.design_sentences_spain));
        assertEquals(R.drawable.application_background_quran,
                shadowOf(book.findViewById(R.id.sentences_background).getBackground()).getCreatedFromResId());
    }

    @Test
    public void sentencesSpeakOneOrAllAndOpenSoundSettings() {
        LSentencesActivity l = lesson(R.string.main_a1, "التحيات");
        row(l, R.id.sentences_list, 1).findViewById(R.id.design_sentences_speech).performClick();
        assertEquals("Buenos días.", spoken());
        Ui.click(l, R.string.sentences_speech_all);
        // Speak-all joins the lesson's Spanish sentences with newlines and speaks them in one
        // call.
        assertEquals("Hola, ¿cómo estás?\nBuenos días.\nMe llamo Ana.", spoken());
        Ui.click(l, R.string.settings_sound);
        // The sound settings button starts ESoundSettingsActivity; only the started class is
        // checked.
        assertEquals(ESoundSettingsActivity.class.getName(),
                shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheRowPair() {
        LSentencesActivity l = lesson(R.string.main_a1, "التحيات");
        row(l, R.id.sentences_list, 1).findViewById(R.id.design_sentences_share).performClick();
        Intent chooser = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the start is checked: the Spanish line, the Arabic line and a blank line; what
        // follows is not.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Buenos días.\nصباح الخير.\n\n"));
    }

    @Test
    public void copyPutsThePairOnTheClipboardOnlyOnline() {
        LSentencesActivity l = lesson(R.string.main_a1, "التحيات");
        View copy = row(l, R.id.sentences_list, 2).findViewById(R.id.design_sentences_copy);
        // A known clip first, so an unchanged clipboard proves the offline copy wrote nothing.
        clipboard().setPrimaryClip(ClipData.newPlainText("before", "before"));
        // Going offline and keeping the old network to restore for the second click.
        NetworkInfo online = network(null);
        copy.performClick();
        assertEquals(l.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        assertEquals("before", clip());
        network(online);
        copy.performClick();
        // Back online, the copy writes the row's Spanish and Arabic lines followed by a blank
        // line.
        assertTrue(clip().startsWith("Me llamo Ana.\nاسمي آنا.\n\n"));
        assertEquals(l.getString(R.string.base_copy_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeShowsOnTheFirstSentencesScreenOnly() {
        KSectionsActivity k = open(main, main.getString(R.string.main_a1), KSectionsActivity.class);
        open(k, "التحيات", LSentencesActivity.class);
        // The notice dialog appears when the first sentences screen opens.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.dialog_text_advice), text(notice.getWindow().getDecorView(), R.id.dialog_notice_message));
        notice.findViewById(R.id.dialog_notice_button).performClick();
        open(k, "الأرقام", LSentencesActivity.class);
        // The second sentences screen creates no new dialog, so the latest dialog is still the
        // dismissed one.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertFalse(notice.isShowing());
    }

    @Test
    public void backShowsTheInterstitialOnEveryFifthEntryOnly() {
        KSectionsActivity k = open(main, main.getString(R.string.main_a1), KSectionsActivity.class);
        LSentencesActivity second = open(k, "الأرقام", LSentencesActivity.class);
        // Back from the lesson at row position 1 logs no ad.
        Ui.click(second, R.string.base_back);
        assertTrue(second.isFinishing());
        assertFalse(shown("SENTENCES_TAG"));
        LSentencesActivity first = open(k, "التحيات", LSentencesActivity.class);
        // Back from the lesson at row position 0 logs the ad, so the choice follows the row
        // position the lesson was opened with.
        Ui.click(first, R.string.base_back);
        assertTrue(shown("SENTENCES_TAG"));
    }

    @Test
    public void storiesListBothTitlesAndOpenTheChosenStory() {
        // The stories button passes the "S_Story" table as SECTION_NAME.
        MSectionsDoubleActivity m = open(main, main.getString(R.string.main_stories), MSectionsDoubleActivity.class);
        assertEquals("S_Story", m.getIntent().getStringExtra("SECTION_NAME"));
        assertEquals(3, ((ListView) m.findViewById(R.id.sections_double_list)).getCount());
        // Each story row shows the Spanish title, a newline, then the Arabic title.
        assertEquals("El zorro y las uvas\nالثعلب والعنب", text(row(m, R.id.sections_double_list, 0), R.id.design_section_double_button));
        NReedActivity n = open(m, "La liebre y la tortuga\nالأرنب والسلحفاة", NReedActivity.class);
        String title = text(n.getWindow().getDecorView(), R.id.reed_title);
        String story = text(n.getWindow().getDecorView(), R.id.reed_description);
        assertEquals("La liebre y la tortuga\nالأرنب والسلحفاة", title);
        assertEquals("La liebre se rió de la tortuga y se durmió en la carrera. La tortuga siguió despacio y ganó.\n"
                + "سخر الأرنب من السلحفاة ونام أثناء السباق. واصلت السلحفاة ببطء وفازت.", story);

        Ui.click(n, R.string.base_listen);
        // Listen speaks the full two-language story text.
        assertEquals(story, spoken());
        clipboard().setPrimaryClip(ClipData.newPlainText("before", "before"));
        NetworkInfo online = network(null);
        Ui.click(n, R.string.base_copy);
        assertEquals(n.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        assertEquals("before", clip());
        network(online);
        Ui.click(n, R.string.base_copy);
        // The copied text is the title, a newline, the story and a blank line, then unchecked
        // text.
        assertTrue(clip().startsWith(title + "\n" + story + "\n\n"));
    }

    @Test
    public void storiesShowTheInterstitialOnEveryThirdExit() {
        SharedPreferences prefs = main.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
        // commit writes synchronously, so the stories screen reads 2 on its first exit.
        prefs.edit().putInt(BMainActivity.DATABASE_SHOW_ADS, 2).commit();
        // The first exit raises the counter from 2 to 3 and shows no ad.
        Ui.click(open(main, main.getString(R.string.main_stories), MSectionsDoubleActivity.class), R.string.base_back);
        assertFalse(shown("SECTIONS_DOUBLE_TAG"));
        assertEquals(3, prefs.getInt(BMainActivity.DATABASE_SHOW_ADS, 0));
        // The second exit raises it to 4 and logs the ad.
        Ui.click(open(main, main.getString(R.string.main_stories), MSectionsDoubleActivity.class), R.string.base_back);
        assertTrue(shown("SECTIONS_DOUBLE_TAG"));
        assertEquals(4, prefs.getInt(BMainActivity.DATABASE_SHOW_ADS, 0));
    }

    @Test
    public void archiveListsEveryLessonAndOpensIt() {
        JArchivesActivity j = open(main, main.getString(R.string.main_archive), JArchivesActivity.class);
        // The archive lists all 18 lessons of the database.
        assertEquals(18, ((ListView) j.findViewById(R.id.sections_list)).getCount());
        LSentencesActivity l = open(j, "السفر", LSentencesActivity.class);
        // "السفر" opens the A2 table "A2_A_07", reached here from the archive instead of its
        // level.
        assertEquals("A2_A_07", l.getIntent().getStringExtra("TABLE_NAME"));
        assertEquals("¿Dónde está la estación?", text(row(l, R.id.sentences_list, 0), R.id.design_sentences_spain));
    }

    @Test
    public void settingsButtonsOpenTheirScreens() {
        CSettingsActivity c = open(main, main.getString(R.string.main_settings), CSettingsActivity.class);
        // labels and screens are paired by index, so each click is checked against its own screen.
        int[] labels = {R.string.settings_notifications, R.string.settings_sound, R.string.settings_social_media};
        Class<?>[] screens = {DNotificationSettingsActivity.class, ESoundSettingsActivity.class, FSocialMediaActivity.class};
        for (int i = 0; i < labels.length; i++) {
            Ui.click(c, labels[i]);
            // Each click starts its screen; popping the intent keeps the next check from seeing
            // this one.
            assertEquals(screens[i].getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
