/*
 * Maps rows of table city in myweather.db, opened through Database, to Ville objects and back.
 * Callers must call open before any query and close after, because bdd is set only by open. City,
 * WidgetService and the tests each make their own Query, open it, make a call or two and close it.
 * getTop and getVille share getOne, and every write goes through toValues.
 */
package biz.solrevia.myweather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the cities of Database's table city.
 */
public class Query
{
	private static final String TABLE_CITY = "city";
	private Database base;
	/**
	 * Null until open, so any read or write made before open throws a NullPointerException.
	 */
	private SQLiteDatabase bdd;

	public Query(Context context)
	{
		base = new Database(context, "myweather.db", null, 1);
	}
	public void open()
	{
		bdd = base.getWritableDatabase();
	}
	public void close()
	{
		base.close();
	}

	/**
	 * Every stored city in id order, an empty list when there is none.
	 */
	public ArrayList<Ville> getAllVille()
	{
		ArrayList<Ville> liste = new ArrayList<Ville>();
		Cursor c = bdd.query(TABLE_CITY, null, null, null, null, null, "id");
		while (c.moveToNext())
		{
			liste.add(cursorToVille(c));
		}
		c.close();
		return liste;
	}
	public Ville getTop(int position)
	{
		return getOne("position = ?", position);
	}
	public Ville getVille(int id)
	{
		return getOne("id = ?", id);
	}
	public int updateVille(Ville v, int id)
	{
		// Returns the number of rows changed, 0 when no row has that id; the id is bound as text,
		// so 7 gives "7".
		return bdd.update(TABLE_CITY, toValues(v), "id = ?", new String[]{""+id});
	}
	public int removeVille(int id)
	{
		return bdd.delete(TABLE_CITY, "id = ?", new String[]{""+id});
	}
	public long insertVille(Ville v)
	{
		// Returns the new row id, or -1 when SQLite refuses the row, as it does when a NOT NULL
		// column is left null.
		return bdd.insert(TABLE_CITY, null, toValues(v));
	}

	private Ville getOne(String where, int value)
	{
		// Ordering by id means the lowest id wins when several rows match, for example two cities
		// that both have position 1; no match gives null.
		Cursor c = bdd.query(TABLE_CITY, null, where, new String[]{""+value}, null, null, "id");
		Ville v = null;
		if (c.moveToFirst())
		{
			v = cursorToVille(c);
		}
		c.close();
		return v;
	}
	private static ContentValues toValues(Ville v)
	{
		ContentValues values = new ContentValues();
		values.put("date", v.getDate());
		values.put("temp", v.getTemp());
		values.put("desc", v.getDescription());
		values.put("variation", v.getVariation());
		values.put("wind", v.getWind());
		values.put("pression", v.getPression());
		values.put("humidity", v.getHumidity());
		values.put("nuagebg", v.getNuagebg());
		values.put("nuagesb", v.getNuagesb());
		values.put("name", v.getName());
		// Id is never put, so an insert lets SQLite choose it and an update leaves the row's id as
		// it is.
		values.put("position", v.getPosition());
		return values;
	}
	private static Ville cursorToVille(Cursor c)
	{
		Ville v = new Ville();
		v.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		v.setDate(c.getString(c.getColumnIndexOrThrow("date")));
		v.setTemp(c.getString(c.getColumnIndexOrThrow("temp")));
		v.setDescription(c.getString(c.getColumnIndexOrThrow("desc")));
		v.setVariation(c.getString(c.getColumnIndexOrThrow("variation")));
		v.setWind(c.getString(c.getColumnIndexOrThrow("wind")));
		v.setPression(c.getString(c.getColumnIndexOrThrow("pression")));
		v.setHumidity(c.getString(c.getColumnIndexOrThrow("humidity")));
		v.setNuagebg(c.getString(c.getColumnIndexOrThrow("nuagebg")));
		v.setNuagesb(c.getString(c.getColumnIndexOrThrow("nuagesb")));
		v.setName(c.getString(c.getColumnIndexOrThrow("name")));
		v.setPosition(c.getInt(c.getColumnIndexOrThrow("position")));
		return v;
	}
}
