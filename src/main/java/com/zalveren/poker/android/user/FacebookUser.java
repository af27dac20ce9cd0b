/*
 * Holds one Facebook user's id, name, picture, app-user flag and last-played timestamp, and
 * converts it to and from JSON using the key constants below, so text from toJsonString reads back
 * through parseJsonString. buildGraphApiQuery produces the fields parameter for fetching the first
 * three values from the Graph API.
 */
package com.zalveren.poker.android.user;

import android.os.Bundle;

import com.zalveren.poker.utils.ErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUser
{
	private String id;
	private String name;
	private String picture;
	/**
	 * Defaults to true, so a parsed object whose JSON lacks is_app_user counts as an app user.
	 */
	private boolean isAppUser = true;
	private String lastPlayedTimeStamp = "";

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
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

	public boolean getIsAppUser()
	{
		return isAppUser;
	}

	public void setIsAppUser(boolean isAppUser)
	{
		this.isAppUser = isAppUser;
	}
	
	public String getLastPlayedTimeStamp()
	{
		return lastPlayedTimeStamp;
	}
	
	public void setLastPlayedTimeStamp(String timeStamp)
	{
		this.lastPlayedTimeStamp = timeStamp;
	}

	/**
	 * JSON keys shared by parseJsonString and toJsonString; ID, NAME and PICTURE also form the
	 * Graph API fields list.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PICTURE = "picture";
	public static final String IS_APP_USER = "is_app_user";
	public static final String LAST_PLAYED_TIMESTAMP = "lastPlayedTimeStamp";

	/**
	 * Never returns null: malformed JSON or a failed read goes to ErrorHandler, and the object
	 * comes back with the fields set before the failure and defaults for the rest.
	 */
	public static FacebookUser parseJsonString(String json)
	{
		FacebookUser fbUser = new FacebookUser();

		try
		{
			JSONObject jObj = new JSONObject(json);
			
			if (jObj.has(ID))
			{
				fbUser.id = jObj.getString(ID);
			}

			if (jObj.has(NAME))
			{
				fbUser.name = jObj.getString(NAME);
			}

			if (jObj.has(PICTURE))
			{
				fbUser.picture = jObj.getString(PICTURE);
			}

			if (jObj.has(IS_APP_USER))
			{
				fbUser.isAppUser = jObj.getBoolean(IS_APP_USER);
			}
			
			// Read without a has() check, so when lastPlayedTimeStamp is absent the JSONException
			// goes to ErrorHandler, the timestamp stays "" and the four fields above are already
			// filled.
			fbUser.lastPlayedTimeStamp = jObj.getString(LAST_PLAYED_TIMESTAMP);
		}
		catch (JSONException e)
		{
			ErrorHandler.handleException(e);
		}
		catch (Exception e)
		{
			ErrorHandler.handleException(e);
		}

		return fbUser;
	}
	
	public String toJsonString()
	{
		// Returned unchanged when building or serializing fails.
		String jString = "{}";
		
		try
		{
			JSONObject jObj = new JSONObject();
			
			// With org.json a null value removes the key, so an unset id, name or picture is left
			// out of the output rather than written as null.
			jObj.put(ID, getId());
			
			jObj.put(NAME, getName());
			
			jObj.put(PICTURE, getPicture());
			
			jObj.put(IS_APP_USER, getIsAppUser());

			jObj.put(LAST_PLAYED_TIMESTAMP, getLastPlayedTimeStamp());
			
			// Pretty-prints with four-space indentation.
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

	public static Bundle buildGraphApiQuery()
	{
		Bundle bundle = new Bundle();

		// Yields "id, name, picture"; the app-user flag and timestamp are not requested.
		String query = ID + ", " + NAME + ", " + PICTURE;

		bundle.putString("fields", query);

		return bundle;
	}
	
	@Override
	public String toString()
	{
		// Requires name to be non-null, which after parsing holds only when the JSON had a name
		// key.
		return name.toLowerCase();
	}
}
