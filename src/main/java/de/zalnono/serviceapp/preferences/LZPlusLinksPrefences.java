/*
 * Stores a list of Link objects as one Gson JSON array in a private SharedPreferences file and
 * rebuilds it on read; saveLinks replaces the whole list.
 */
package de.zalnono.serviceapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.zalnono.serviceapp.models.Link;

import java.util.ArrayList;
import java.util.List;

public class LZPlusLinksPrefences {

    private static final String PREFERENCES = "lzplus_preferences";

    private static final String LINKS_KEY = "links";

    protected Context context;

    public LZPlusLinksPrefences(Context context) {
        this.context = context;
    }

    public SharedPreferences.Editor getEditor() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveLinks(List<Link> links) {
        SharedPreferences.Editor e = getEditor();
        Gson gson = new Gson();
        e.putString(LINKS_KEY, gson.toJson(links));
        e.commit();
    }

    public List<Link> getLinks() {
        Gson gson = new Gson();

        String json = getSharedPreferences().getString(LINKS_KEY, "");
        try {
            // The anonymous TypeToken keeps the List<Link> element type, which a plain List.class
            // would lose. Any exception yields an empty list, but an empty stored value (nothing
            // saved yet) makes Gson return null instead, so callers may see either.
            return gson.fromJson(json, new TypeToken<List<Link>>() {
            }.getType());
        } catch(Exception e) {
            return new ArrayList<Link>();
        }
    }
}
