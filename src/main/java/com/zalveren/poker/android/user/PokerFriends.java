/*
 * Holds a friend's rds id, name and picture and converts them to and from JSON. Unlike
 * FacebookUser, the picture is stored under pic_square. Every field starts as "", so missing keys
 * leave empty strings.
 */
package com.zalveren.poker.android.user;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PokerFriends
{
	private String rdsId = "";

	private String name = "";
	private String picture = "";

	public String getRdsId()
	{
		return rdsId;
	}

	public void setRdsId(String rdsId)
	{
		this.rdsId = rdsId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	/**
	 * Keys shared by parseJsonString and toJsonString.
	 */
	public static final String RDS_ID = "rds_id";
	public static final String NAME = "name";
	public static final String PICTURE = "pic_square";
	

	/**
	 * Each key is optional, so only unparseable JSON or a failed read reaches ErrorHandler. The
	 * object is returned in every case, never null.
	 */
	public static PokerFriends parseJsonString(String json)
	{
		PokerFriends pf = new PokerFriends();

		try
		{
			JSONObject jObj = new JSONObject(json);
			
			if (jObj.has(RDS_ID))
			{
				pf.rdsId = jObj.getString(RDS_ID);
			}

			if (jObj.has(NAME))
			{
				pf.name = jObj.getString(NAME);
			}

			if (jObj.has(PICTURE))
			{
				pf.picture = jObj.getString(PICTURE);
			}
		}
		catch (JSONException e)
		{
			ErrorHandler.handleException(e);
		}
		catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}

		return pf;
	}

	public String toJsonString()
	{
		// Returned when serializing fails.
		String jString = "{}";
		
		try
		{
			JSONObject jObj = new JSONObject();
			
			jObj.put(RDS_ID, getRdsId());
			
			jObj.put(NAME, getName());
			
			jObj.put(PICTURE, getPicture());

			jString = jObj.toString(4);
		}
		catch (JSONException e)
		{
			ErrorHandler.handleException(e);
		}
		catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}
		
		return jString;
	}
	
	@Override
	public String toString()
	{
		// Lower-cases the name; with the "" default, an unparsed or nameless friend yields "".
		return name.toLowerCase();
	}
}
