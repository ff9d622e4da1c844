package biz.solrevia.myweather;

import android.app.IntentService;
import android.content.Intent;

/**
 * IntentService handles queued intents one at a time on a worker thread.
 */
public class Alerte extends IntentService
{

	public Alerte()
	{
		super("Alerte"); //nom du thread de travail, utile pour le debug
	}
	@Override
	protected void onHandleIntent(Intent action)
	{
		//cette methode se fait en background
	}									
}
