/*
 * Supplies the views for each widget's sentence stack. onGetViewFactory makes a factory per
 * intent, and the factory's constructor looks up the widget's table in preferences. If that name
 * is not among the section tables, it picks a random one, saves it for the widget, and then loads
 * the Spanish and Arabic columns. getViewAt renders one pair with a divider and attaches a fill-in
 * intent with its position and widget id, which WidgetSentence merges into its broadcast template.
 * Data loads once in the constructor; onDataSetChanged does nothing, so a new table appears only
 * when a new factory is built.
 */
package com.elviren.learnspanish;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService
{
    /**
     * Used when no table has been saved for a widget; WidgetSentence reads the same default.
     */
    public static final String DEFAULT_TABLE = "A2_A_07";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        return new widget_factory(getApplicationContext(), intent);
    }

    class widget_factory implements RemoteViewsFactory
    {
        private final ArrayList<String> spainData;
        private final ArrayList<String> arabData;
        private final Context context;
        private final int widgetID;
        
        widget_factory(Context context, Intent intent)
        {
            this.context = context;
            // Read from the adapter intent built in updateAppWidget or configureDone.
            widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences sharedPreferences = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
            String sentences_table = sharedPreferences.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetID,DEFAULT_TABLE);
            ZipDataBaseHelper zip_helper = new ZipDataBaseHelper(context);
            try { zip_helper.createDatabase(); } catch (IOException e) { e.printStackTrace(); }
            ArrayList<String> tables_base = zip_helper.getData(WidgetSentenceConfigureActivity.SQLITE_ARCHIVES,"sections");
            // The saved name, or the default when nothing is saved, must appear among the listed
            // section tables to be used as is.
            if (tables_base.contains(sentences_table))
            {
                spainData = zip_helper.getData(sentences_table,"spain");
                arabData = zip_helper.getData(sentences_table,"arab");
            } else
            {
                // Picks, for example, index 2 out of 5 tables and stores it, so the widget keeps
                // that table on later loads.
                int tables_index = new Random().nextInt(tables_base.size());
                SharedPreferences.Editor editor = WidgetService.this.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE).edit();
                editor.putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetID, tables_base.get(tables_index));
                editor.apply();
                SharedPreferences sharedPreferencesRefresh = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, MODE_PRIVATE);
                // Reads back the value just stored; apply updates the in-memory preferences at
                // once, so this returns the random pick.
                String database_refresh = sharedPreferencesRefresh.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetID,DEFAULT_TABLE);
                spainData = zip_helper.getData(database_refresh,"spain");
                arabData = zip_helper.getData(database_refresh,"arab");
            }
        }

        @Override
        public void onCreate() { }

        @Override
        public void onDataSetChanged() { }

        @Override
        public void onDestroy() { }

        /**
         * One stack item per Spanish row; arabData is indexed with the same position.
         */
        @Override
        public int getCount() { return spainData.size(); }

        @Override
        public RemoteViews getViewAt(int position)
        {
            final String spain_part, arab_part, content_part;
            spain_part = spainData.get(position);
            arab_part = arabData.get(position);
            String base_divider = getString(R.string.base_half_divider);
            // Each item shows the Spanish sentence, a divider line from resources, and the Arabic
            // sentence, each on its own line.
            content_part = spain_part + "\n" + base_divider + "\n" + arab_part;

            RemoteViews listWidgetView = new RemoteViews(context.getPackageName(),R.layout.widget_design_layout);
            listWidgetView.setTextViewText(R.id.widget_design_layout,content_part);

            Intent fillInIntent = new Intent();
            // The position and this widget's id travel with the tap; the receiver looks up the
            // widget's table from preferences.
            fillInIntent.putExtra(WidgetSentence.EXTRA_ITEM_POSITION, position);
            // Lets WidgetSentence.onReceive look up this widget's own table when an item is
            // tapped.
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            listWidgetView.setOnClickFillInIntent(R.id.widget_design_layout, fillInIntent);

            return listWidgetView;
        }

        @Override
        public RemoteViews getLoadingView() { return null; }

        @Override
        public int getViewTypeCount() { return 1; }

        @Override
        public long getItemId(int position) { return position; }

        /**
         * Ids equal positions and stay stable, because the lists never change after construction.
         */
        @Override
        public boolean hasStableIds() { return true; }
    }
}
