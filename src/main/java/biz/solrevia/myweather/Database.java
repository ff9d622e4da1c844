/*
 * Defines the SQLite schema for stored cities: a single city table whose rows keep a city's name,
 * its last weather values as text, and an integer position. SQLiteOpenHelper calls onCreate when
 * the database file is first made and onUpgrade when the version given to the constructor is
 * higher than the stored one.
 */
package biz.solrevia.myweather;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper
{

	private static final String TABLE_CITY = "city";
	private static final String C_ID ="id";
	private static final String C_DATE ="date";
	private static final String C_TEMP ="temp";
	private static final String C_DESC ="desc";
	private static final String C_VARIATION ="variation";
	private static final String C_WIND ="wind";
	private static final String C_PRESSION ="pression";
	private static final String C_HUMIDITY ="humidity";
	private static final String C_NUAGEBG ="nuagebg";
	private static final String C_NUAGESB ="nuagesb";
	private static final String C_NAME ="name";
	private static final String C_POSITION = "position";
	
	/**
	 * Every column except id and position is TEXT NOT NULL, so an insert must supply all ten text
	 * values; position may be left null.
	 */
	private static final String CREATE_C = "CREATE TABLE "+ TABLE_CITY + " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + C_DATE + " TEXT NOT NULL, "+
			C_TEMP + " TEXT NOT NULL, "+ C_DESC + " TEXT NOT NULL, "+ C_VARIATION + " TEXT NOT NULL, "+ C_WIND + " TEXT NOT NULL,"+
			C_PRESSION + " TEXT NOT NULL,"+ C_HUMIDITY + " TEXT NOT NULL," + C_NUAGEBG + " TEXT NOT NULL," + C_NUAGESB + " TEXT NOT NULL,"+
			C_NAME + " TEXT NOT NULL,"+ C_POSITION + " INTEGER); ";
	
	
	public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		 db.execSQL(CREATE_C);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading drops the table and rebuilds it empty, so all saved cities are lost on any
		// version change.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
		onCreate(db);
		
	}

}
