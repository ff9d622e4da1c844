/*
 * Holds one row of table city as plain fields with getters and setters and no checks; Query fills
 * every field from a cursor and writes back all but id. The weather fields are strings ready to
 * display, such as "20 °C". nuagebg and nuagesb hold drawable resource ids written as decimal
 * text, or "" when there is none yet, and WidgetService parses nuagesb back with Integer.parseInt.
 */
package biz.solrevia.myweather;

/**
 * One city, a row of Database's table city.
 */
public class Ville
{
	private int id;
	private String date;
	private String temp;
	private String description;
	private String variation;
	private String wind;
	private String pression;
	private String humidity;
	private String nuagebg;
	private String nuagesb;
	private String name;
	/**
	 * WidgetService and the tests treat 1 as the top city and 0 as any other city.
	 */
	private int position;

	public Ville()
	{
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getDate()
	{
		return date;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public String getTemp()
	{
		return temp;
	}
	public void setTemp(String temp)
	{
		this.temp = temp;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getVariation()
	{
		return variation;
	}
	public void setVariation(String variation)
	{
		this.variation = variation;
	}
	public String getWind()
	{
		return wind;
	}
	public void setWind(String wind)
	{
		this.wind = wind;
	}
	public String getPression()
	{
		return pression;
	}
	public void setPression(String pression)
	{
		this.pression = pression;
	}
	public String getHumidity()
	{
		return humidity;
	}
	public void setHumidity(String humidity)
	{
		this.humidity = humidity;
	}
	public String getNuagebg()
	{
		return nuagebg;
	}
	public void setNuagebg(String nuagebg)
	{
		this.nuagebg = nuagebg;
	}
	public String getNuagesb()
	{
		return nuagesb;
	}
	public void setNuagesb(String nuagesb)
	{
		this.nuagesb = nuagesb;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public int getPosition()
	{
		return position;
	}
	public void setPosition(int position)
	{
		this.position = position;
	}
}
