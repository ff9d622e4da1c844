/*
 * Drives the main screen: the city returned by getTop(1) is shown in detail at the top, and every
 * stored city is listed below with an icon, name, hidden id and temperature. Each database read
 * uses a short open/close Query. Tapping a row opens Fenetre with that row's id. The refresh menu
 * item starts Connection, which downloads the top city's current weather from OpenWeatherMap off
 * the UI thread, converts it, saves it into that row, and then calls refreshTop and refreshdata to
 * redraw both parts. listev, listItem, adapter and pd are shared between these methods and the
 * task.
 */
package biz.solrevia.myweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity
{
		/**
		 * Request code passed to startActivityForResult when the About screen is opened.
		 */
		private static final int CODE_ACTIVITE =1;
		private TextView wind;
		private TextView pression;
		private TextView humidity;
		private TextView desc;
		private TextView city;
		private TextView variation;
		private TextView temp;
		private TextView day;
		private ImageView nuage;
		/**
		 * Rows for the SimpleAdapter; each map uses the keys icone, name, key and temp, matched by
		 * position to the item layout's view ids.
		 */
		private ArrayList<HashMap<String,String>> listItem;
		private SimpleAdapter adapter;
		private ProgressDialog pd;
		private ListView liste;
		private ArrayList<Ville> listev;
		/**
		 * getMeteoData appends the URL-encoded city name after q= to build the request.
		 */
		public static final String BASEURL = "http://api.openweathermap.org/data/2.5/weather?q=";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		wind=(TextView) findViewById(R.id.wind);
		pression=(TextView) findViewById(R.id.pression);
		humidity=(TextView) findViewById(R.id.humidity);
		variation=(TextView) findViewById(R.id.variation);
		desc=(TextView) findViewById(R.id.desc);
		city=(TextView) findViewById(R.id.city);
		nuage=(ImageView) findViewById(R.id.imageView);
		temp=(TextView) findViewById(R.id.temp);
		day=(TextView) findViewById(R.id.day);
		
		Query req = new Query(this);
		req.open();
		// When getAllVille gives null, the list below is left without an adapter or click
		// listener.
		listev = req.getAllVille();
		req.close();
		
		req.open();
		// getTop(1) supplies the city for the top panel throughout this class; null selects the ND
		// placeholders and today's date below.
		Ville v1 = req.getTop(1);
		req.close();
		
		Calendar cal= Calendar.getInstance();
		int year =cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH);
		int jr =cal.get(Calendar.DAY_OF_MONTH);
		 
		// The month names are used only to show today's date when no top city exists;
		// Calendar.MONTH is zero-based, so index 0 gives Janvier.
		final String [] months= new String[]{"Janvier","Fevrier","Mars","Avril","Mai","Juin","Juillet","Aout","Septembre","Octobre","Novembre","Decembre"};
		
		if(v1!=null)
		{
			temp.setText(v1.getTemp());
			wind.setText(v1.getWind());
			city.setText(v1.getName());
			variation.setText(v1.getVariation());
			pression.setText(v1.getPression());
			desc.setText(v1.getDescription());
			humidity.setText(v1.getHumidity());
			day.setText(v1.getDate());
			// nuagebg holds a drawable resource id written as decimal text by onPostExecute; an
			// empty value falls back to art_clouds.
			if (!v1.getNuagebg().isEmpty())
			{
				nuage.setImageResource(Integer.parseInt(v1.getNuagebg()));
			}
			else
			{
				nuage.setImageResource(R.drawable.art_clouds);
			}
		}
		else
		{
			temp.setText("ND");
			wind.setText("ND");
			city.setText("ND");
			variation.setText("ND");
			day.setText(jr+" "+months[month]+" "+year);
			pression.setText("ND");
			desc.setText("ND");
			humidity.setText("ND");
		}
		liste = (ListView) findViewById(R.id.listView);
		if (listev!=null)
		{
			Iterator<Ville> iterator = listev.iterator();
		
			listItem =new ArrayList<HashMap<String, String>>();	
			while(iterator.hasNext())            
			{
				Ville v = iterator.next();
				HashMap<String,String> map = new HashMap<String,String>();
				if (!v.getNuagesb().isEmpty())
				{
					// The icon id is kept as text because SimpleAdapter, given a String for an
					// ImageView, parses it as a resource id.
					map.put("icone", String.valueOf(Integer.parseInt(v.getNuagesb())));
				}
				else
				{
					map.put("icone", String.valueOf(R.drawable.ic_cloudy));
				}
				
				map.put("name", v.getName());
				// The row id is stored as text so onItemClick can parse it back into the int that
				// Fenetre expects.
				map.put("key",""+v.getId());
				map.put("temp", v.getTemp());
				listItem.add(map);
			}
			adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.itemcity,new String[] { "icone", "name", "key","temp" }, new int[] {R.id.icone, R.id.name, R.id.key,R.id.temp});
			
			liste.setAdapter(adapter);
			liste.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			    {
			        // getItemAtPosition returns the HashMap built above for that row.
			        HashMap<?,?> map = (HashMap<?, ?>) liste.getItemAtPosition(position);
			        
			        Fenetre dialog = Fenetre.newInstance(Integer.parseInt((String) map.get("key")));
			        FragmentManager manager = getSupportFragmentManager();
			        dialog.show(manager, "dialog2");
			    }
			});
		}

	}

	public void refreshdata()
	{
		// The old data is cleared and the adapter notified first, so the list empties even if the
		// reload below returns null.
		if (listev!=null)
		{
			listev.clear();
			listItem.clear();
			adapter.notifyDataSetChanged();
		}
		Query req= new Query(this);
		req.open();
		listev = req.getAllVille();
		req.close();
		if(listev!=null)
		{
			Iterator<Ville> iterator = listev.iterator();
			listItem =new ArrayList<HashMap<String, String>>();
			while(iterator.hasNext())            
			{
				Ville v = iterator.next();
				HashMap<String,String> map = new HashMap<String,String>();
				if (!v.getNuagesb().isEmpty())
				{
					map.put("icone", String.valueOf(Integer.parseInt(v.getNuagesb())));
				}
				else
				{
					map.put("icone", String.valueOf(R.drawable.ic_cloudy));
				}
				map.put("name", v.getName());
				map.put("key",""+v.getId());
				map.put("temp", v.getTemp());
				listItem.add(map);
			}
			// A new adapter is built over the new listItem; any click listener set in onCreate
			// stays on the ListView.
			adapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.itemcity,new String[] { "icone", "name", "key","temp" }, new int[] {R.id.icone, R.id.name, R.id.key,R.id.temp});

			liste.setAdapter(adapter);
		}
		else
		{
			Toast.makeText(this, "Mettez au moins une ville au top", Toast.LENGTH_LONG).show();
		}
	
	}
	/**
	 * Redraws the top panel the same way onCreate does. When no top city exists, the fields keep
	 * their previous text and WidgetService is not started.
	 */
	public void refreshTop()
	{
		Query req= new Query(this);

		req.open();
		final Ville v2 = req.getTop(1);
		req.close();
		
		if(v2!=null)
		{
			temp.setText(v2.getTemp());
			wind.setText(v2.getWind());
			city.setText(v2.getName());
			variation.setText(v2.getVariation());
			pression.setText(v2.getPression());
			desc.setText(v2.getDescription());
			humidity.setText(v2.getHumidity());
			day.setText(v2.getDate());
			if (!v2.getNuagebg().isEmpty())
			{
				nuage.setImageResource(Integer.parseInt(v2.getNuagebg()));
			}
			else
			{
				nuage.setImageResource(R.drawable.art_clouds);
			}
			
        	Intent intent = new Intent(MainActivity.this,WidgetService.class);
        	startService(intent);
		}
		
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true so the four items handled here report that they were consumed; only other
		// ids fall through to the superclass.
		boolean handled = true;
		int id = item.getItemId();
		
		
		if (id == R.id.action_settings)
		{
			Intent intent = new Intent(this,About.class);
			startActivityForResult(intent,CODE_ACTIVITE);
		}
		else if(id == R.id.refresh)
		{
			Query req = new Query(this);
			req.open();
			Ville v = req.getTop(1);
			req.close();
			if(v!=null)
			{
				Connection con = new Connection(this);
				// The city name becomes params[0] in doInBackground; nothing is fetched when no
				// top city exists.
				con.execute(v.getName());
			}
		}
		else if(id == R.id.city)
		{
			DialogFragment dialog = City.newInstance(0);
			dialog.show(getSupportFragmentManager(), "dialog1");
		}
		else if(id == R.id.share)
		{
			Query req = new Query(this);
			req.open();
			Ville v = req.getTop(1);
			req.close();
			if(v!=null)
			{
				String text ="Hi, la temperature prevue sur "+v.getName()+" est de "+v.getTemp()+", le temp sera le suivant "+v.getDescription()+". Les autres donnees sont : "+v.getWind()+", "+v.getPression()+", "+v.getHumidity()+", "+v.getVariation()+". Merci";
				Intent shareintent = new Intent();
				shareintent.setAction(Intent.ACTION_SEND);
				shareintent.putExtra(Intent.EXTRA_TEXT,text);
				shareintent.setType("text/plain");
				startActivity(shareintent);
			}
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Runs one weather refresh. onPreExecute shows a blocking progress dialog, doInBackground
	 * downloads on a worker thread, and onPostExecute parses, saves and redraws on the UI thread.
	 * As an inner class, it writes the activity's pd field directly.
	 */
	private class Connection extends AsyncTask<String, String, String>
	{
		public MainActivity activity;
		public Connection(MainActivity activity)
		{
			this.activity=activity;
		}
		@Override
		protected void onPreExecute()
		{
			final Resources re = getResources();
			final String mes = re.getString(R.string.start);

			pd = new ProgressDialog(MainActivity.this);
			pd.setTitle("Rafraichissement");
			pd.setMessage(mes);
			// The dialog is not cancelable, so it stays on screen until onPostExecute dismisses
			// it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The result is the raw response text, or null if the request failed.
			return getMeteoData(params[0]);
		}

		@Override
		protected void onProgressUpdate(String... values)
		{

		}

		@Override
		protected void onPostExecute(final String result)
		{
			if (pd != null)
			{
				pd.dismiss();
			}
			final Resources re = getResources();
			String mes = re.getString(R.string.finish);
			JSONObject jObj;
			Query req = new Query(getApplicationContext());

			try
			{
				jObj = new JSONObject(result);

				// Each lookup throws JSONException when its key is missing, and the catch below
				// turns that into the error toast. weather is an array, and only its first entry
				// is used.
				JSONObject main = getObject("main", jObj);
				JSONObject wind = getObject("wind", jObj);
				JSONArray weathertab = jObj.getJSONArray("weather");
				JSONObject weather = weathertab.getJSONObject(0);

				req.open();
				// When no top city exists, v is null, and the first setter throws the
				// NullPointerException caught below.
				Ville v = req.getTop(1);

				// les temperatures de l'API sont en kelvin
				float temperature = getFloat("temp", main);
				// Example: a temp of 290.65 K becomes 17.5, which df formats as "17.5" and which
				// is stored as "17.5 °C".
				temperature=temperature-273.15f;
				float temperatureMin = getFloat("temp_min", main);
				temperatureMin=temperatureMin-273.15f;
				float temperatureMax = getFloat("temp_max", main);
				temperatureMax=temperatureMax-273.15f;
				// The pattern keeps at most one decimal and drops it when it is zero, so 15.0 is
				// shown as "15".
				final DecimalFormat df = new DecimalFormat("##.#");

				v.setHumidity("Humidity : " + getString("humidity", main) + " %");
				v.setVariation("From : "+df.format(temperatureMin)+" °C to " + df.format(temperatureMax)+ " °C");
				v.setTemp(df.format(temperature) + " °C");
				v.setWind("Wind : " + getString("speed", wind) + " m/s");
				v.setDescription(getString("description", weather));
				String icon = getString("icon", weather);
				// The same API icon code is resolved twice: position 1 gives the large panel image
				// and position 2 the list icon. Each id is stored as decimal text.
				v.setNuagebg("" + getIcon(icon,1));
				v.setNuagesb("" + getIcon(icon,2));
				v.setPression("Pressure : " + getString("pressure", main)+ " hpa");
				
				Calendar cal= Calendar.getInstance();
				int year =cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH);
				int jr =cal.get(Calendar.DAY_OF_MONTH);
				// 24-hour time with the minute padded, so 14:05 is stored as "14:05".
				int hour =cal.get(Calendar.HOUR_OF_DAY);
				int min =cal.get(Calendar.MINUTE);

				final String [] monthNumbers= new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
				// Calendar.MONTH is zero-based, so month 2 maps to "03" here.
				v.setDate(jr+"/"+monthNumbers[month]+"/"+year+" at "+hour+":"+(min<10?"0":"")+min);
				// The save happens before the refresh calls, because both reload from the database
				// rather than from v.
				req.updateVille(v, v.getId());
				req.close();
				
				// refreshTop redraws the panel and starts WidgetService; refreshdata rebuilds the
				// list so its icon and temperature match.
				activity.refreshTop();
				activity.refreshdata();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), re.getString(R.string.error), Toast.LENGTH_LONG).show();
			}
			catch (NullPointerException e)
			{
				Toast.makeText(getApplicationContext(), re.getString(R.string.error), Toast.LENGTH_LONG).show();
			}
			finally
			{
				// Closing in finally also covers the exception paths where req was opened but not
				// yet closed.
				req.close();
			}
		}
	}

	/**
	 * Maps an OpenWeatherMap icon code to a drawable: position 1 picks the large art_ image and
	 * position 2 the small ic_ one. For example, ("10d", 1) gives art_rain and ("10d", 2) gives
	 * ic_rain; an unlisted code or any other position gives 0.
	 */
	public int getIcon(String icon,int position)
	{
		int drawable=R.drawable.art_fog;
		
		if(icon.equals("01d")&&position==1)
		{
			drawable=R.drawable.art_clear;	
		}
		else if(icon.equals("01n")&&position==1)
		{
			drawable=R.drawable.art_fog;	
		}
		else if(icon.equals("02d")&&position==1)
		{
			drawable=R.drawable.art_light_clouds;	
		}
		else if(icon.equals("02n")&&position==1)
		{
			drawable=R.drawable.art_fog;
		}
		else if(icon.equals("03d")&&position==1)
		{
			drawable=R.drawable.art_clouds;	
		}
		else if(icon.equals("03n")&&position==1)
		{
			drawable=R.drawable.art_clouds;	
		}
		else if(icon.equals("04d")&&position==1)
		{
			drawable=R.drawable.art_clouds;	
		}
		else if(icon.equals("04n")&&position==1)
		{
			drawable=R.drawable.art_clouds;	
		}
		else if(icon.equals("09d")&&position==1)
		{
			drawable=R.drawable.art_light_rain;	
		}
		else if(icon.equals("09n")&&position==1)
		{
			drawable=R.drawable.art_light_rain;	
		}
		else if(icon.equals("10d")&&position==1)
		{
			drawable=R.drawable.art_rain;	
		}
		else if(icon.equals("10n")&&position==1)
		{
			drawable=R.drawable.art_rain;	
		}
		else if(icon.equals("11d")&&position==1)
		{
			drawable=R.drawable.art_storm;	
		}
		else if(icon.equals("11n")&&position==1)
		{
			drawable=R.drawable.art_storm;	
		}
		else if(icon.equals("13d")&&position==1)
		{
			drawable=R.drawable.art_snow;	
		}
		else if(icon.equals("13n")&&position==1)
		{
			drawable=R.drawable.art_snow;	
		}
		else if(icon.equals("50d")&&position==1)
		{
			drawable=R.drawable.art_fog;	
		}
		else if(icon.equals("50n")&&position==1)
		{
			drawable=R.drawable.art_fog;	
		}
		else if(icon.equals("01d")&&position==2)
		{
			drawable=R.drawable.ic_clear;	
		}
		else if(icon.equals("01n")&&position==2)
		{
			drawable=R.drawable.ic_fog;	
		}
		else if(icon.equals("02d")&&position==2)
		{
			drawable=R.drawable.ic_light_clouds;	
		}
		else if(icon.equals("02n")&&position==2)
		{
			drawable=R.drawable.ic_fog;	
		}
		else if(icon.equals("03d")&&position==2)
		{
			drawable=R.drawable.ic_cloudy;	
		}
		else if(icon.equals("03n")&&position==2)
		{
			drawable=R.drawable.ic_cloudy;	
		}
		else if(icon.equals("04d")&&position==2)
		{
			drawable=R.drawable.ic_cloudy;	
		}
		else if(icon.equals("04n")&&position==2)
		{
			drawable=R.drawable.ic_cloudy;	
		}
		else if(icon.equals("09d")&&position==2)
		{
			drawable=R.drawable.ic_light_rain;	
		}
		else if(icon.equals("09n")&&position==2)
		{
			drawable=R.drawable.ic_light_rain;	
		}
		else if(icon.equals("10d")&&position==2)
		{
			drawable=R.drawable.ic_rain;	
		}
		else if(icon.equals("10n")&&position==2)
		{
			drawable=R.drawable.ic_rain;	
		}
		else if(icon.equals("11d")&&position==2)
		{
			drawable=R.drawable.ic_storm;	
		}
		else if(icon.equals("11n")&&position==2)
		{
			drawable=R.drawable.ic_storm;	
		}
		else if(icon.equals("13d")&&position==2)
		{
			drawable=R.drawable.ic_snow;	
		}
		else if(icon.equals("13n")&&position==2)
		{
			drawable=R.drawable.ic_snow;	
		}
		else if(icon.equals("50d")&&position==2)
		{
			drawable=R.drawable.ic_fog;	
		}
		else if(icon.equals("50n")&&position==2)
		{
			drawable=R.drawable.ic_fog;	
		}
		else
		{
			drawable=0;
		}
		return drawable;
	}
	private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException
	{

		return jObj.getJSONObject(tagName);
	}

	private static String getString(String tagName, JSONObject jObj) throws JSONException
	{
		return jObj.getString(tagName);
	}

	private static float getFloat(String tagName, JSONObject jObj) throws JSONException
	{
		// getDouble's result is narrowed to float for the Kelvin arithmetic in onPostExecute.
		return (float) jObj.getDouble(tagName);
	}
	private static int getInt(String tagName, JSONObject jObj) throws JSONException
	{
		return jObj.getInt(tagName);
	}

	/**
	 * Performs a blocking GET, so it must run off the UI thread, as it does in Connection. Returns
	 * the whole body with each line followed by "\r\n", or null after any Throwable.
	 */
	public String getMeteoData(String location)
	{
		HttpURLConnection con = null;
		InputStream is = null;
		try
		{
			// The city name is URL-encoded and appended to the base URL.
			con = (HttpURLConnection) (new URL(BASEURL + URLEncoder.encode(location, "UTF-8"))).openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setDoOutput(false);
			con.connect();

			StringBuffer buffer = new StringBuffer();
			is = con.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null)
				buffer.append(line + "\r\n");

			is.close();
			con.disconnect();
			return buffer.toString();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			// The finally block closes and disconnects again. Any error there, such as is still
			// being null after a failed connect, is swallowed so the method can still return.
			try
			{
				is.close();
			}
			catch (Throwable t)
			{}

			try
			{
				con.disconnect();
			}
			catch (Throwable t)
			{}
		}
		return null;
	}
}
