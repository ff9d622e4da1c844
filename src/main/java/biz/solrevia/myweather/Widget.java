/*
 * On each update the system requests, starts WidgetService, which redraws every widget of this
 * provider at once, so appWidgetIds is not needed.
 */
package biz.solrevia.myweather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: WidgetService fills it with the top city.
 */
public class Widget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		context.startService(new Intent(context, WidgetService.class));
	}
}
