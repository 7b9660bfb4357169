/*
 * Robolectric tests of the parts reached outside the main screen. They cover the sentence alarm
 * and its receiver, pushed Firebase messages, the OOpenActivity sentence screen, and the sentence
 * widget with its configure screen, service and provider. rows() reads the same database file the
 * app uses, so some expected sentences come from its tables rather than from fixed text. Order
 * matters in several tests: the alarm test first expects the receiver to post nothing, and only
 * then starts the main screen and clicks the hourly option to schedule the alarm it fires. The
 * widget tests use reflection on RemoteViews internals to recover the fill-in intent of a tapped
 * item.
 */
package com.elviren.learnspanish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Outside the main screen: the sentence alarm, pushed messages, the sentence screen, the widget. */
@RunWith(RobolectricTestRunner.class)
public class OutsideTest {

    /**
     * The application context, used for system services, preferences and the database path.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The query's rows, two columns joined by "|". */
    private List<String> rows(String sql) {
        // Reads every row in query order. A second column, if present, is added after a bar, for
        // example El tren sale a las ocho.|يغادر القطار في الثامنة. so rows can be compared with a
        // pair a test builds the same way.
        List<String> rows = new ArrayList<>();
        // try-with-resources closes both the cursor and the database when the block ends, even if
        // the query fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("spanish_database.db")
                .getPath(), null, SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + (c.getColumnCount() > 1 ? "|" + c.getString(1) : ""));
            }
        }
        return rows;
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }

    private OOpenActivity open(Intent intent) {
        OOpenActivity open = Robolectric.buildActivity(OOpenActivity.class, intent).setup().get();
        Ui.idle();
        return open;
    }

    /**
     * Opens the sentence screen on row num of table; mode selects how the screen treats that row,
     * as the Table and Sentences cases show.
     */
    private OOpenActivity openRow(String mode, String table, int num) {
        return open(new Intent(app, OOpenActivity.class).putExtra("SentencesMode", mode)
                .putExtra("SentencesTable", table).putExtra("SentencesNum", num));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notes() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Clicking the hourly option on a fresh notification settings screen schedules the alarm that
     * the tests below fire or expect to be cancelled.
     */
    private void turnOnHourlyNotifications() {
        Ui.click(Robolectric.buildActivity(DNotificationSettingsActivity.class).setup().get(),
                R.string.notifications_hour);
    }

    @Test
    public void alarmPostsASentenceThatOpensIt() throws Exception {
        // Called directly, before any screen has run, the receiver must post nothing.
        new ReceiverNotification().onReceive(app, new Intent(app, ReceiverNotification.class));
        assertTrue(shadowOf(notes()).getAllNotifications().isEmpty());

        Robolectric.buildActivity(BMainActivity.class).setup();
        Ui.idle();
        turnOnHourlyNotifications();
        // Sending the scheduled alarm's PendingIntent runs the receiver as the system would.
        shadowOf(alarms()).getNextScheduledAlarm().operation.send();
        Ui.idle();

        // The sentence notification uses id 2, while the pushed message below uses id 1.
        Notification note = shadowOf(notes()).getNotification(2);
        String spain = note.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        String arab = note.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        List<String> pairs = new ArrayList<>();
        // The posted pair must be a row of one of the tables listed in All_Tables_Notifications,
        // joined the same way rows() joins it.
        for (String table : rows("select sections from All_Tables_Notifications")) {
            pairs.addAll(rows("select spain, arab from " + table));
        }
        assertTrue(spain + "|" + arab, pairs.contains(spain + "|" + arab));

        // The tap intent carries the Notifications mode, and opening it must show the same pair as
        // the notification.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(OOpenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notifications", tap.getStringExtra("SentencesMode"));
        OOpenActivity open = open(tap);
        assertEquals(spain, text(open, R.id.open_spain));
        assertEquals(arab, text(open, R.id.open_arab));
    }

    @Test
    public void tableModeShowsTheRowAndFallsBackToTheFirstPastTheEnd() {
        // In Table mode, row 1 of A2_A_07 is shown as it is.
        OOpenActivity open = openRow("Table", "A2_A_07", 1);
        assertEquals("Necesito un billete de ida y vuelta.", text(open, R.id.open_spain));
        assertEquals("أحتاج تذكرة ذهاب وعودة.", text(open, R.id.open_arab));

        // Row 3 is past the end of A2_A_07, which has rows 0 to 2, so the screen falls back to row
        // 0 and shows the error toast.
        open = openRow("Sentences", "A2_A_07", 3);
        assertEquals("¿Dónde está la estación?", text(open, R.id.open_spain));
        assertEquals(app.getString(R.string.base_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechCopyAndShareUseThePairAndNeedTheNetwork() {
        OOpenActivity open = openRow("Table", "A2_A_07", 2);
        // Copy and share text begin with row 2's Spanish and Arabic joined by a newline. Only this
        // prefix is checked, so trailing text is allowed.
        String pair = "El tren sale a las ocho.\nيغادر القطار في الثامنة.";
        Ui.click(open, R.string.base_listen);
        // Listening speaks only the Spanish line.
        assertEquals("El tren sale a las ocho.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        Ui.click(open, R.string.base_copy);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(pair));
        Ui.click(open, R.string.base_share);
        Intent chooser = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(pair));

        // Offline, copying must leave the clipboard alone. It is first set to old, which must
        // still be there after the copy click, together with the network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        clipboard.setPrimaryClip(ClipData.newPlainText("old", "old"));
        Ui.click(open, R.string.base_copy);
        assertEquals("old", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.base_net), ShadowToast.getTextOfLatestToast());
        Ui.click(open, R.string.base_share);
        // Offline, sharing starts nothing.
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void notificationsButtonStopsThemOrOpensTheirSettings() {
        // Notifications are turned on first, so stopping them has an alarm to cancel.
        turnOnHourlyNotifications();
        OOpenActivity open = openRow("Table", "A2_A_07", 0);
        Ui.click(open, R.string.open_stop_notifications);
        // Notifications_State is read with a default of true, so a missing key fails; stopping
        // must write false and cancel every scheduled alarm.
        assertFalse(prefs("LearnSpainDatabase").getBoolean("Notifications_State", true));
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.notifications_stop_done), ShadowToast.getTextOfLatestToast());

        // Each of the two settings buttons starts its own settings screen.
        Ui.click(open, R.string.settings_notifications);
        assertEquals(DNotificationSettingsActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        Ui.click(open, R.string.settings_sound);
        assertEquals(ESoundSettingsActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdVisitShowsAnInterstitialOnBack() {
        // The stored counter starts at 3. One visit followed by back must log that the
        // interstitial was shown and raise the counter to 4.
        prefs("LearnSpainDatabase").edit().putInt("Show Ad num", 3).commit();
        OOpenActivity open = openRow("Table", "A2_A_07", 0);
        open.onBackPressed();
        Ui.idle();
        // The shown ad is detected only through its OPEN_TAG log message.
        assertTrue(ShadowLog.getLogsForTag("OPEN_TAG").stream()
                .anyMatch(log -> "Interstitial ad was shown.".equals(log.msg)));
        assertEquals(4, prefs("LearnSpainDatabase").getInt("Show Ad num", 0));
    }

    @Test
    public void pushedMessageBecomesANotificationOpeningTheMainScreen() {
        ServiceFirebaseMessaging service = Robolectric.buildService(ServiceFirebaseMessaging.class).create().get();
        // A message whose getNotification returns null must post nothing.
        service.onMessageReceived(new RemoteMessage(null, null) {
            @Override
            public RemoteMessage.Notification getNotification() {
                return null;
            }
        });
        assertTrue(shadowOf(notes()).getAllNotifications().isEmpty());
        // A message with a title and a body is posted under id 1, and tapping it opens the main
        // screen.
        service.onMessageReceived(new RemoteMessage("title", "body"));
        Notification note = shadowOf(notes()).getNotification(1);
        assertEquals("title", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("body", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(BMainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Robolectric's widget manager shadow creates count widgets of the provider with the given
     * layout and returns their ids.
     */
    private int[] newWidgets(int count) {
        return shadowOf(AppWidgetManager.getInstance(app))
                .createWidgets(WidgetSentence.class, R.layout.widget_design_sentence, count);
    }

    /** The widget's configure screen: picks the lesson titled title and confirms. */
    @SuppressWarnings("unchecked")
    private WidgetSentenceConfigureActivity configure(int id, String title) {
        // getPosition returns -1 for a title the adapter does not hold, so title must match an
        // entry in All_Tables exactly.
        WidgetSentenceConfigureActivity screen = Robolectric.buildActivity(WidgetSentenceConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        Spinner spinner = screen.findViewById(R.id.widget_spinner);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(title));
        Ui.click(screen, R.string.widget_done);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    /**
     * Each call builds a new WidgetService, so the factory reflects the table saved for id at that
     * moment.
     */
    private RemoteViewsFactory factory(int id) {
        return Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** Taps an item: its fill-in intent merged into the stack's template, sent to the provider. */
    private Intent tap(RemoteViewsFactory factory, int position) throws ReflectiveOperationException {
        Intent fillIn = null;
        // RemoteViews keeps its actions in the private field mActions. The item's fill-in intent
        // sits in the click response's mFillIntent, and the last matching action found wins.
        for (Object action : (List<?>) field(factory.getViewAt(position), "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                fillIn = (Intent) field(field(action, "mResponse"), "mFillIntent");
            }
        }
        // The fill-in extras are added to an intent with the stack action and sent to a new
        // provider instance. The activity it starts is read from the application's shadow.
        new WidgetSentence().onReceive(app, new Intent(app, WidgetSentence.class)
                .setAction(WidgetSentence.WIDGET_STACK_ACTION).putExtras(fillIn));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Looks only at fields declared on the object's own class, so an inherited field throws
     * NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String itemText(RemoteViewsFactory factory, int position) {
        // Inflates the item's RemoteViews into a throwaway parent and reads the resulting root as
        // a TextView.
        return ((TextView) factory.getViewAt(position).apply(app, new FrameLayout(app))).getText().toString();
    }

    @Test
    public void eachWidgetListsAndOpensItsOwnLessonUntilRemoved() throws ReflectiveOperationException {
        // Two widgets let the test show that each one keeps its own lesson.
        int[] ids = newWidgets(2);
        Spinner spinner = configure(ids[0], "السفر").findViewById(R.id.widget_spinner);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            titles.add((String) spinner.getAdapter().getItem(i));
        }
        // The spinner must list every title from All_Tables, in query order.
        assertEquals(rows("select titles from All_Tables"), titles);
        configure(ids[1], "في المطعم");
        // The chosen lesson is saved under WidgetTable_ followed by the widget id, and the first
        // widget's title maps to A2_A_07.
        assertEquals("A2_A_07", prefs("LearnSpainWidget").getString("WidgetTable_" + ids[0], null));

        RemoteViewsFactory travel = factory(ids[0]);
        // A2_A_07 has three rows, so the factory reports three items, and item 2 holds both
        // languages.
        assertEquals(3, travel.getCount());
        String item = itemText(travel, 2);
        assertTrue(item, item.contains("El tren sale a las ocho.") && item.contains("يغادر القطار في الثامنة."));
        // Tapping item 2 passes the table and the position as SentencesTable and SentencesNum.
        Intent started = tap(travel, 2);
        assertEquals("A2_A_07", started.getStringExtra("SentencesTable"));
        assertEquals(2, started.getIntExtra("SentencesNum", -1));

        // The second widget's lesson is A2_A_01. Its tap opens the screen in Widget mode, which
        // hides the notifications button.
        started = tap(factory(ids[1]), 1);
        assertEquals("Widget", started.getStringExtra("SentencesMode"));
        assertEquals("A2_A_01", started.getStringExtra("SentencesTable"));
        OOpenActivity open = open(started);
        assertEquals("Quiero una mesa para dos.", text(open, R.id.open_spain));
        assertEquals(View.GONE, open.findViewById(R.id.open_notifications).getVisibility());

        // Deleting the first widget removes only its own saved key.
        new WidgetSentence().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        assertFalse(prefs("LearnSpainWidget").contains("WidgetTable_" + ids[0]));
        assertTrue(prefs("LearnSpainWidget").contains("WidgetTable_" + ids[1]));
    }

    @Test
    public void widgetWithAMissingLessonGetsARandomOneSaved() {
        int id = newWidgets(1)[0];
        // A saved name that matches no table must be replaced when the factory is created by a
        // table listed in All_Tables. The first item must then begin with that table's first
        // Spanish sentence.
        prefs("LearnSpainWidget").edit().putString("WidgetTable_" + id, "Gone_Table").commit();
        RemoteViewsFactory factory = factory(id);
        String saved = prefs("LearnSpainWidget").getString("WidgetTable_" + id, null);
        assertTrue(saved, rows("select sections from All_Tables").contains(saved));
        assertTrue(itemText(factory, 0).startsWith(rows("select spain from " + saved).get(0)));
    }
}
