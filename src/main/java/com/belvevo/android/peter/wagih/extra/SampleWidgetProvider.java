/*
 * Puts a static layout on home-screen widgets, with no per-instance data or click handling.
 */
package com.belvevo.android.peter.wagih.extra;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.belvevo.android.peter.wagih.aui.R;
import com.squareup.picasso.Picasso;

public class SampleWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context ctxt, AppWidgetManager mgr,
                         int[] appWidgetIds) {
        RemoteViews widget=new RemoteViews(ctxt.getPackageName(), R.layout.sample_widget);
        // One RemoteViews is applied to every id passed in, so all instances show the same layout.
        mgr.updateAppWidget(appWidgetIds, widget);

        Picasso.with(ctxt);
    }
}
