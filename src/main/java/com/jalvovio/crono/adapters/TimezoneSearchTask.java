/*
 * Runs a city autocomplete query against the configured maps service on a background thread,
 * collecting each prediction's "description". Back on the main thread it appends them to the
 * results list captured at construction and tells the adapter to refresh.
 */
package com.jalvovio.crono.adapters;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvovio.crono.cronohelper.AlarmHelper;

/**
 * Asks the maps web service for city suggestions matching a query and puts them in the
 * adapter's results.
 */
public class TimezoneSearchTask extends AsyncTask<Object, Object, Object> {

	final TimezoneSearchAdapter adapter;
	String query;
	List<String> suggestions = new ArrayList<String>();
	/** The list the adapter assigned for this search; a later search's list is left alone. */
	final List results;
	
	public TimezoneSearchTask(TimezoneSearchAdapter timezoneSearchAdapter, String text) {
		adapter = timezoneSearchAdapter;
		query = text;
		results = adapter.results;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		try {
			// The query is URL-encoded as UTF-8 so spaces and accents survive in the address;
			// types=(cities) asks for city predictions only.
			String address = AlarmHelper.getSettings(adapter.context).getMapsServiceUrl()+"/place/autocomplete/json?input="
								+URLEncoder.encode(query, "UTF-8")+"&types=(cities)";
			
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			StringBuffer sb = new StringBuffer();
			String line = null;
			
			// readLine strips line breaks, which the JSON parser does not need.
			while ((line=reader.readLine())!=null)
				sb.append(line);
			
			JSONObject json = new JSONObject(sb.toString());
			
			// A missing status or any status other than "OK" adds nothing, the same outcome as a
			// failure.
			if (json.has("status") && json.getString("status").equals("OK")) {
				JSONArray predictions = json.getJSONArray("predictions");
				for (int i=0; i<predictions.length(); i++)
					suggestions.add(predictions.getJSONObject(i).getString("description"));
			}
		} catch (MalformedURLException mue) {
			// Any failure leaves no suggestions, so the results stay empty.
			suggestions.clear();
			mue.printStackTrace();
		} catch (IOException ioe) {
			suggestions.clear();
			ioe.printStackTrace();
		} catch (JSONException jse) {
			suggestions.clear();
			jse.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute (Object result) {
		super.onPostExecute(result);
		
		// onPostExecute runs on the main thread, so the list the adapter reads changes only there,
		// followed at once by the notification.
		results.addAll(suggestions);
		adapter.notifyDataSetChanged();
	}
}
