/*
 * Home-screen widget provider that shows a stack of sentence pairs and turns a tap on one of them
 * into a launch of OOpenActivity. updateAppWidget binds each widget's stack to WidgetService,
 * passing the widget id, and sets a broadcast template that points back at this class.
 * WidgetService's items fill that template in with the tapped position and the widget id.
 * onReceive handles the broadcast by reading the widget's saved table and opening OOpenActivity at
 * that position. onDeleted drops the saved table of each removed widget.
 */
package com.elviren.learnspanish;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class WidgetSentence extends AppWidgetProvider
{
    /**
     * Action of the tap broadcast; WidgetSentenceConfigureActivity uses it too when it rebuilds
     * the widget.
     */
    public static final String WIDGET_STACK_ACTION = "StackAction";
    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";

    static private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidget)
    {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_design_sentence);
        Intent adapter = new Intent(context,WidgetService.class);
        adapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidget);
        // Encoding the intent, with its widget id extra, into the data URI makes the intent differ
        // per widget, because intent equality ignores extras; without this, widgets could share
        // one factory.
        adapter.setData(Uri.parse(adapter.toUri(Intent.URI_INTENT_SCHEME)));
        widgetView.setRemoteAdapter(R.id.widget_design_stack,adapter);
        widgetView.setEmptyView(R.id.widget_design_stack,R.id.widget_stack_text);

        Intent stack_action = new Intent(context, WidgetSentence.class);
        stack_action.setAction(WIDGET_STACK_ACTION);
        // This template is merged with each item's fill-in intent, which supplies the tapped
        // position, so it must stay mutable.
        PendingIntent stack_pending = PendingIntent.getBroadcast(context,0,stack_action,PendingIntent.FLAG_MUTABLE);
        widgetView.setPendingIntentTemplate(R.id.widget_design_stack,stack_pending);
        appWidgetManager.updateAppWidget(appWidget, widgetView);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Rebinds every listed widget; each new factory reads its widget's table when it is
        // created.
        for (int appWidget : appWidgetIds) { updateAppWidget(context, appWidgetManager, appWidget); }
    }

    @Override
    public void onEnabled(Context context) { }

    @Override
    public void onDisabled(Context context) { }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            WidgetSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Defaults to 0 when the extra is absent, as on the system update broadcasts this receiver
        // also gets.
        int position = intent.getIntExtra(EXTRA_ITEM_POSITION,0);
        if (WIDGET_STACK_ACTION.equals(intent.getAction()))
        {
            // The tapped item's fill-in intent carries the id of its own widget, whose table is
            // read below.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences widgetPreferences = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);
            // Falls back to the same default table that WidgetService uses when no entry exists
            // for this id, which includes INVALID_APPWIDGET_ID when the extra is missing.
            String default_table = widgetPreferences.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + widgetId, WidgetService.DEFAULT_TABLE);
            Intent widgetOpen = new Intent();
            // Names the activity explicitly by package and class; NEW_TASK is required because a
            // receiver's context has no activity task to start into.
            widgetOpen.setClassName("com.elviren.learnspanish","com.elviren.learnspanish.OOpenActivity");
            widgetOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            widgetOpen.putExtra(OOpenActivity.SENTENCES_MODE,OOpenActivity.WIDGET_MODE);
            widgetOpen.putExtra(OOpenActivity.SENTENCES_TABLE,default_table);
            widgetOpen.putExtra(OOpenActivity.SENTENCES_NUM,position);
            context.startActivity(widgetOpen);
        }
        // Runs for every intent so the base class still dispatches onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
    }
}
