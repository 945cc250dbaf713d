package com.evranex.adsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** Fetches the recommended apps from the API and shows them in the browser's panel. */
class ItemFetchTask implements Runnable
{
    private static final String[] KEYS = {"title", "size", "author", "fee_type", "content", "url"};

    private final AdSlideView view;

    ItemFetchTask(AdSlideView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        ArrayList items = fetch(view);
        if (items.isEmpty())
            return;
        view.handler.post(() -> {
            view.items = items;
            view.showItems();
        });
    }

    /** The API's items, one HashMap each with its icon decoded under "bitmap"; empty when the API answers none. */
    static ArrayList fetch(AdSlideView view)
    {
        ArrayList items = new ArrayList();
        String body = view.postRequest(view.apiUrl + "?action=items");
        if (body == null)
            return items;
        try
        {
            JSONArray array = new JSONArray(body);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.getJSONObject(i);
                HashMap item = new HashMap();
                for (String key : KEYS)
                    item.put(key, object.optString(key));
                item.put("bitmap", loadIcon(object.optString("icon")));
                items.add(item);
            }
        }
        catch (JSONException e)
        {
            Log.e("result", e.toString());
        }
        return items;
    }

    private static Bitmap loadIcon(String url)
    {
        try (InputStream is = new URL(url).openStream())
        {
            return BitmapFactory.decodeStream(is);
        }
        catch (IOException e)
        {
            Log.e("result", e.toString());
            return null;
        }
    }
}
