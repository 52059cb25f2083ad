/*
 * Saves the last gas station filter as Gson JSON in a private SharedPreferences file and reads it
 * back; each save replaces the previous filter.
 */
package de.zalnono.serviceapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.zalnono.serviceapp.models.GasFilter;

public class GasStationsPreferences {
	
	private static final String PREFERENCES = "gas_stations_preferences";

	private static final String KEY_FILTER = "key_filter";

	protected Context context;
	
	public GasStationsPreferences(Context context) {
		this.context = context;
	}
	
	public SharedPreferences.Editor getEditor() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
	}

	public SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public void saveFilter(GasFilter filter) {
		SharedPreferences.Editor e = getEditor();
		Gson gson = new Gson();
		e.putString(KEY_FILTER, gson.toJson(filter));
		e.commit();
	}
	
	/**
	 * Returns null both when no filter was ever saved, since Gson yields null for the empty
	 * default, and when the stored JSON is malformed.
	 */
	public GasFilter getLastFilter() {
		Gson gson = new Gson();

		String json = getSharedPreferences().getString(KEY_FILTER, "");
		try {
			return gson.fromJson(json, GasFilter.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
