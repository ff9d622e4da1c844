/*
 * Runs on IntentService's worker thread, reads the row with position 1 through Query, and pushes
 * its name, temperature and icon to every Widget in one RemoteViews.
 */
package biz.solrevia.myweather;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Puts the top city on every placed widget of the app. Without a top city the widget stays as it is.
 */
public class WidgetService extends IntentService
{

	public WidgetService()
	{
		super("WidgetService");
	}
	@Override
	protected void onHandleIntent(Intent action)
	{
		Query req = new Query(this);
		req.open();
		Ville v = req.getTop(1);
		req.close();
		if (v != null)
		{
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.name, v.getName());
			views.setTextViewText(R.id.temp, v.getTemp());
			// An empty nuagesb means the city was never refreshed, so its widget falls back to
			// ic_cloudy.
			if (!v.getNuagesb().isEmpty())
			{
				views.setImageViewResource(R.id.icone, Integer.parseInt(v.getNuagesb()));
			}
			else
			{
				views.setImageViewResource(R.id.icone, R.drawable.ic_cloudy);
			}
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, Widget.class)), views);
		}
	}
}
