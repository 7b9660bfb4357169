/*
 * Configuration screen shown when a sentence widget is added: it lists the sentence table titles
 * in a spinner and, on confirm, saves the chosen table for that widget and refreshes it. onCreate
 * reads the widget id and sets a canceled result first, so leaving without confirming removes the
 * widget. It then makes sure the database is copied and loads the titles and the table names from
 * the same index table. configureDone writes the preference, rebuilds the same RemoteViews as
 * WidgetSentence.updateAppWidget, and returns RESULT_OK. Keys are DATABASE_WIDGET_TABLE plus the
 * widget id, such as "WidgetTable_42", and WidgetService and WidgetSentence read them.
 */
package com.elviren.learnspanish;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The configuration screen for the {@link WidgetSentence WidgetSentence} AppWidget.
 */
public class WidgetSentenceConfigureActivity extends Activity
{
    /** The table that lists every sentence table, with its title. */
    public static final String SQLITE_ARCHIVES = "All_Tables";
    /**
     * Preferences file shared by this screen, WidgetService and WidgetSentence.
     */
    public static final String DATABASE_WIDGET_BASE = "LearnSpainWidget";
    public static final String DATABASE_WIDGET_TABLE = "WidgetTable_";

    /**
     * Table names in the same row order as the spinner titles, so position i in one list matches
     * position i in the other.
     */
    private ArrayList<String> array_tables = new ArrayList<>();
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private Spinner spinner_tables;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Hides the navigation bar in sticky immersive mode; onResume repeats this so it is
        // applied again on return.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.widget_sentence_configure);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set before the rest of setup, so closing the screen without confirming cancels the
        // widget placement.
        setResult(RESULT_CANCELED, resultValue);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); }

        spinner_tables = findViewById(R.id.widget_spinner);
        ZipDataBaseHelper zip_helper = new ZipDataBaseHelper(getApplicationContext());
        try { zip_helper.createDatabase(); } catch (IOException e) { e.printStackTrace(); }
        // Titles and table names are read row by row from the same table, so their positions line
        // up.
        ArrayList<String> titles_base = zip_helper.getFullData(SQLITE_ARCHIVES,"titles");
        array_tables = zip_helper.getFullData(SQLITE_ARCHIVES,"sections");
        ArrayAdapter<String> adapter_base = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles_base);
        spinner_tables.setAdapter(adapter_base);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    // Remove the sentences table saved for this widget.
    static void deleteTitlePref(Context context, int appWidgetId)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE);
        // Same key form that configureDone writes; for example, id 7 gives "WidgetTable_7".
        String tables_key = DATABASE_WIDGET_TABLE + appWidgetId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(tables_key);
        editor.apply();
    }

    public void configureDone(View view)
    {
        //Obtener Nombre de la Tabla de Oraciones
        int index_table = spinner_tables.getSelectedItemPosition();
        // The spinner position indexes the table names; picking the third title selects the third
        // "sections" value.
        String name_table = array_tables.get(index_table);

        //Generar parametros del Widget
        SharedPreferences sharedPrefs = getSharedPreferences(DATABASE_WIDGET_BASE, MODE_PRIVATE);
        //Asignar Nombre de la Tabla de Oraciones al Widget
        SharedPreferences.Editor editor = sharedPrefs.edit();
        String tables_widget = DATABASE_WIDGET_TABLE + appWidgetId;
        editor.putString(tables_widget, name_table);
        // apply writes to disk asynchronously, but the in-memory value is visible at once to later
        // reads in this process, such as WidgetService's.
        editor.apply();

        //Generar Nueva Vista del Widget
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.widget_design_sentence);

        //Actualizar el Servicio y recargar el Factory del Widget
        Intent adapter = new Intent(this,WidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        Intent stack_action = new Intent(this, WidgetSentence.class);
        stack_action.setAction(WidgetSentence.WIDGET_STACK_ACTION);
        PendingIntent stack_pending = PendingIntent.getBroadcast(this,0,stack_action,PendingIntent.FLAG_MUTABLE);
        widgetView.setPendingIntentTemplate(R.id.widget_design_stack,stack_pending);
        // Same binding as WidgetSentence.updateAppWidget, so the stack keeps its per-widget data
        // URI and taps still broadcast WIDGET_STACK_ACTION.
        widgetView.setRemoteAdapter(R.id.widget_design_stack,adapter);
        widgetView.setEmptyView(R.id.widget_design_stack,R.id.widget_stack_text);

        //Notificacion de Actualizar el Widget
        manager.updateAppWidget(appWidgetId, widgetView);

        //Intent Resultado de la Configuración
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK tells the host to keep the widget.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
