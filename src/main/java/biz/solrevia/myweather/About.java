/*
 * Only inflates R.layout.about, so the name, version and source the screen shows all come from
 * that layout's resources.
 */
package biz.solrevia.myweather;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the app's name, its version and where its weather comes from.
 */
public class About extends ActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
