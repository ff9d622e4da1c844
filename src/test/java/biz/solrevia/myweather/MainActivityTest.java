/*
 * Drives MainActivity under Robolectric and checks the screen against the rows stored through the
 * real Query, and the tests assume an empty database at start. Helpers wrap UI steps: addCity
 * opens City from the menu, typeName fills the latest AlertDialog and presses OK, and tapRow
 * clicks a list row and then an item of the dialog that row opens. UI steps are followed by idling
 * the main looper, so work posted to the main thread has run before the asserts. The refresh tests
 * send the app's HTTP traffic to a local WeatherApi server through the proxy system properties.
 */
package biz.solrevia.myweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Set by start; every test must call start, because tearDown uses controller.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
	}

	private MainActivity start()
	{
		// Setup runs create, start, postCreate, resume and visible, so the header and list are
		// filled when start returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static String text(MainActivity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView list(MainActivity a)
	{
		return (ListView) a.findViewById(R.id.listView);
	}

	private static Map<?, ?> row(MainActivity a, int position)
	{
		// Each row is a Map whose keys name, temp, icone and key are read below; key holds the
		// city id as text.
		return (Map<?, ?>) list(a).getItemAtPosition(position);
	}

	/** Types a name into the City dialog that is showing and presses OK. */
	private static void typeName(String name)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main thread, such as closing the dialog, before the
		// next step.
		ShadowLooper.idleMainLooper();
	}

	private static void addCity(MainActivity a, String name)
	{
		shadowOf(a).clickMenuItem(R.id.city);
		// City is a DialogFragment, so its dialog appears only after the looper runs the pending
		// work.
		ShadowLooper.idleMainLooper();
		typeName(name);
	}

	/** Taps a row of the list, then an item of the Fenetre dialog. */
	private static void tapRow(MainActivity a, int position, int item)
	{
		// The item indexes the dialog the row opens, as the tests below use it: 0 makes top, 1
		// renames, 2 deletes, 3 shares.
		list(a).performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Inserts a fully filled city through Query before the activity starts, and returns it with
	 * the id SQLite gave; nuagebg and nuagesb are drawable ids as text, or empty.
	 */
	private static Ville city(String name, int position, String temp, String nuagebg, String nuagesb)
	{
		Ville v = new Ville();
		v.setName(name);
		v.setPosition(position);
		v.setTemp(temp);
		v.setDate("1/12/2026 at 9:30");
		v.setDescription("clear sky");
		v.setVariation("From : 18 °C to 22 °C");
		v.setWind("Wind : 4.1 m/s");
		v.setPression("Pressure : 1013 hpa");
		v.setHumidity("Humidity : 60 %");
		v.setNuagebg(nuagebg);
		v.setNuagesb(nuagesb);
		Query req = new Query(RuntimeEnvironment.getApplication());
		req.open();
		v.setId((int) req.insertVille(v));
		req.close();
		return v;
	}

	@Test
	public void launchOnEmptyDatabaseShowsNdAndTodaysDate()
	{
		MainActivity a = start();
		for (int id : new int[]{R.id.city, R.id.temp, R.id.desc, R.id.variation, R.id.wind, R.id.pression, R.id.humidity})
		{
			assertEquals("ND", text(a, id));
		}
		Calendar cal = Calendar.getInstance();
		// With no top city the header date uses French month names, and MONTH counts from 0, so 5
		// March 2026 reads "5 Mars 2026".
		String[] mois = {"Janvier", "Fevrier", "Mars", "Avril", "Mai", "Juin", "Juillet", "Aout", "Septembre", "Octobre", "Novembre", "Decembre"};
		assertEquals(cal.get(Calendar.DAY_OF_MONTH) + " " + mois[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR), text(a, R.id.day));
		assertEquals(0, list(a).getCount());
		assertEquals("MyWeather", a.getSupportActionBar().getTitle().toString());
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		// The tests below use four menu ids: city, share, action_settings and refresh.
		assertEquals(4, menu.size());
	}

	@Test
	public void launchShowsTopCityInHeaderAndEveryCityInList()
	{
		// Lyon has position 0 and Paris 1, so Paris fills the header even though Lyon has the
		// lower id and comes first in the list.
		city("Lyon", 0, "15 °C", "", "");
		city("Paris", 1, "20 °C", "" + R.drawable.art_clear, "" + R.drawable.ic_clear);
		MainActivity a = start();
		assertEquals("Paris", text(a, R.id.city));
		assertEquals("20 °C", text(a, R.id.temp));
		assertEquals("Wind : 4.1 m/s", text(a, R.id.wind));
		assertEquals("1/12/2026 at 9:30", text(a, R.id.day));
		assertEquals(R.drawable.art_clear, shadowOf(((android.widget.ImageView) a.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
		assertEquals(2, list(a).getCount());
		assertEquals("Lyon", row(a, 0).get("name"));
		// A city with an empty nuagesb gets ic_cloudy in its row, the same fallback WidgetService
		// uses.
		assertEquals("" + R.drawable.ic_cloudy, row(a, 0).get("icone"));
		assertEquals("Paris", row(a, 1).get("name"));
		assertEquals("20 °C", row(a, 1).get("temp"));
		assertEquals("" + R.drawable.ic_clear, row(a, 1).get("icone"));
	}

	@Test
	public void addAndRenameCitiesFromAnEmptyStart()
	{
		MainActivity a = start();
		// City drops a whitespace-only name, so the list stays empty.
		addCity(a, "  ");
		assertEquals(0, list(a).getCount());
		addCity(a, "Paris");
		addCity(a, "Lyon");
		assertEquals(2, list(a).getCount());
		// Item 1 on the second row opens City for Lyon, with the field filled from the stored
		// name.
		tapRow(a, 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lyon", ((EditText) shadowOf(d).getView()).getText().toString());
		typeName("Lille");
		assertEquals("Lille", row(a, 1).get("name"));
		assertEquals("Paris", row(a, 0).get("name"));
	}

	@Test
	public void makeTopMovesTheHeaderAndClearsThePreviousTop()
	{
		MainActivity a = start();
		addCity(a, "Paris");
		addCity(a, "Nice");
		tapRow(a, 1, 0);
		assertEquals("Nice", text(a, R.id.city));
		assertEquals(a.getString(R.string.update), ShadowToast.getTextOfLatestToast());
		// Making Paris top after Nice checks that Nice is set back to position 0 rather than left
		// as a second top.
		tapRow(a, 0, 0);
		assertEquals("Paris", text(a, R.id.city));
		Query req = new Query(a);
		req.open();
		assertEquals("Paris", req.getTop(1).getName());
		// Row 1 is Nice; its key is parsed back to an id so its stored position can be read.
		assertEquals(0, req.getVille(Integer.parseInt((String) row(a, 1).get("key"))).getPosition());
		req.close();
	}

	@Test
	public void deleteRemovesTheRow()
	{
		MainActivity a = start();
		addCity(a, "Paris");
		addCity(a, "Lille");
		// Deleting row 1 and then row 0 checks that the list is redrawn after each delete, down to
		// empty.
		tapRow(a, 1, 2);
		assertEquals(1, list(a).getCount());
		assertEquals(a.getString(R.string.delete), ShadowToast.getTextOfLatestToast());
		tapRow(a, 0, 2);
		assertEquals(0, list(a).getCount());
	}

	@Test
	public void shareSendsTheCityFromItsRowAndFromTheMenu()
	{
		city("Paris", 1, "20 °C", "", "");
		MainActivity a = start();
		tapRow(a, 0, 3);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		// The shared text holds the city and its stored temperature; sharing from the menu, which
		// uses the top city, must give the same text.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("sur Paris est de 20 °C"));
		shadowOf(a).clickMenuItem(R.id.share);
		assertEquals(sent.getStringExtra(Intent.EXTRA_TEXT), shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensFromTheMenu()
	{
		MainActivity a = start();
		shadowOf(a).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		// ClickMenuItem only records the intent, so the intent is replayed here to build About.
		ActivityController<About> about = Robolectric.buildActivity(About.class, intent).setup();
		String shown = ((TextView) about.get().findViewById(R.id.about)).getText().toString();
		assertTrue(shown.contains("MyWeather") && shown.contains("1.0") && shown.contains("api.openweathermap.org"));
		about.pause().stop().destroy();
	}

	@Test
	public void widgetShowsTheCityJustMadeTop()
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Registers one widget for Widget, so getAppWidgetIds in WidgetService finds it.
		int widget = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
		city("Paris", 0, "20 °C", "", "" + R.drawable.ic_clear);
		MainActivity a = start();
		tapRow(a, 0, 0);
		Intent started = null;
		// Drains the started services and keeps the last one; making a city top must have started
		// WidgetService.
		for (Intent i = shadowOf(a).getNextStartedService(); i != null; i = shadowOf(a).getNextStartedService())
		{
			started = i;
		}
		assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records startService, so the test builds the service and calls
		// handleIntent itself.
		Robolectric.buildIntentService(WidgetService.class, started).create().handleIntent();
		android.view.View shown = shadowOf(manager).getViewFor(widget);
		assertEquals("Paris", ((TextView) shown.findViewById(R.id.name)).getText().toString());
		assertEquals("20 °C", ((TextView) shown.findViewById(R.id.temp)).getText().toString());
	}

	/** Refreshes the top city through the menu, against the stand-in in stubs/. */
	private static Dialog refresh(MainActivity a) throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back from the server's address.
		HttpServer server = WeatherApi.start(0, Paths.get("stubs/cities.txt"));
		// These route the app's fixed http URL to the local server, and finally clears them so
		// that other tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try
		{
			// Running AsyncTask work on the calling thread makes the fetch happen inside
			// clickMenuItem, while its results still wait on the main looper; so the progress
			// dialog is up right after the click and closes only at the idle below.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			shadowOf(a).clickMenuItem(R.id.refresh);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			ShadowLooper.idleMainLooper();
			return progress;
		}
		finally
		{
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			// Stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void refreshFillsTheTopCityFromTheWeatherApi() throws Exception
	{
		// Paris starts with no weather, and the values asserted below come from its line in
		// stubs/cities.txt, as the app formats them.
		city("Paris", 1, "", "", "");
		MainActivity a = start();
		assertFalse(refresh(a).isShowing());
		assertEquals("20 °C", text(a, R.id.temp));
		assertEquals("clear sky", text(a, R.id.desc));
		assertEquals("Wind : 4.1 m/s", text(a, R.id.wind));
		assertEquals("Pressure : 1013 hpa", text(a, R.id.pression));
		assertEquals("Humidity : 60 %", text(a, R.id.humidity));
		assertEquals("From : 18 °C to 22 °C", text(a, R.id.variation));
		Calendar cal = Calendar.getInstance();
		// The refreshed date has an unpadded day and a two-digit month, then " at ", for example
		// 5/03/2026 at.
		assertTrue(text(a, R.id.day).startsWith(cal.get(Calendar.DAY_OF_MONTH) + "/" + String.format("%02d", cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR) + " at "));
		assertEquals(R.drawable.art_clear, shadowOf(((android.widget.ImageView) a.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
		assertEquals("20 °C", row(a, 0).get("temp"));
		assertEquals("" + R.drawable.ic_clear, row(a, 0).get("icone"));
		// Renaming the top city to Le Mans, a name with a space, checks that refresh reads the new
		// name from the database and gets that city's 17 °C.
		tapRow(a, 0, 1);
		typeName("Le Mans");
		refresh(a);
		assertEquals("17 °C", text(a, R.id.temp));
	}

	@Test
	public void refreshOfAnUnknownCityShowsTheErrorAndKeepsTheCity() throws Exception
	{
		city("Berlin", 1, "5 °C", "", "");
		MainActivity a = start();
		// The server answers Berlin with 404, so the app shows R.string.error.
		refresh(a);
		assertEquals(a.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals("5 °C", text(a, R.id.temp));
		Query req = new Query(a);
		req.open();
		// A failed refresh must leave the stored temperature as it was.
		assertEquals("5 °C", req.getTop(1).getTemp());
		req.close();
	}

	@Test
	public void getIconMapsCodesToArtAndIcons()
	{
		MainActivity a = start();
		// The second argument picks the set, 1 for large art and 2 for small ic_ icons, and an
		// unknown code gives 0.
		assertEquals(R.drawable.art_clear, a.getIcon("01d", 1));
		assertEquals(R.drawable.ic_fog, a.getIcon("01n", 2));
		assertEquals(R.drawable.ic_light_rain, a.getIcon("09n", 2));
		assertEquals(0, a.getIcon("99x", 1));
	}
}
