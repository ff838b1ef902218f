/*
 * Turns a city name into a time zone and saves it as a world clock. In the background it geocodes
 * the name with the maps service URL from settings, takes the first result's coordinates, then
 * asks the timezone endpoint for the zone ID there. onPreExecute shows a progress dialog, and
 * onPostExecute dismisses it. On success, onPostExecute finds the ID's index in
 * TimeZone.getAvailableIDs(), inserts a row with that index and the clock's selected city, reloads
 * the list and hides the search panel.
 */
package com.jalvovio.crono.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalvovio.crono.cronohelper.AlarmHelper;

public class FetchTimeZoneTask extends AsyncTask<Object, Object, Object> {

	final Mundialclock clock;
	ProgressDialog progressDialog;
	/**
	 * Stays null unless the second request returns an ID; onPostExecute decides from it alone.
	 */
	String timeZoneId;
	String cityName;
	public FetchTimeZoneTask(Mundialclock mundialclock, String city) {
		clock = mundialclock;
		cityName = city;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		// Both stay null unless the geocode status is OK and the location has lat and lng, and
		// then the timezone request is skipped.
		String latitud = null;
		String longitud = null;
		
		try {
			// Geocode the city name to coordinates, then ask for the time zone at that point
			String address = AlarmHelper.getSettings(clock.getActivity()).getMapsServiceUrl()+"/geocode/json?address="
								+URLEncoder.encode(cityName.toString(), "UTF-8")+"&sensor=true";
			
			URL url = new URL(address);
			URLConnection conn = url.openConnection();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			
			StringBuffer sb = new StringBuffer();
			String line = null;
			
			while ((line=reader.readLine())!=null)
				sb.append(line);
			reader.close();
			
			JSONObject json = new JSONObject(sb.toString());
			
			if (json!=null && json.has("status")) {
				if (json.getString("status").equals("OK")) {
					// Only the first geocode result is used. An OK status with an empty results
					// array throws JSONException, which the catch below handles.
					JSONObject firstResult = json.getJSONArray("results").getJSONObject(0);
					if (firstResult.has("geometry")) {
						JSONObject geometry = firstResult.getJSONObject("geometry");
						if (geometry.has("location")) {
							JSONObject location = geometry.getJSONObject("location");
							if (location.has("lat"))
								latitud = location.getString("lat"); 
							if (location.has("lng"))
								longitud = location.getString("lng"); 
						}
					}
				}
			}
			
			if (latitud!=null && longitud!=null) {
				// The timestamp is in seconds: 12345678 ms becomes 12345.
				String timeZoneAddress = AlarmHelper.getSettings(clock.getActivity()).getMapsServiceUrl()+"/timezone/json?location="
							+ latitud +"," + longitud + "&timestamp=" + System.currentTimeMillis()/1000 
							+ "&sensor=true";
				
				URL timeZoneUrl = new URL (timeZoneAddress);
				URLConnection urlConnection = timeZoneUrl.openConnection();
				BufferedReader reader2 = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuffer sb2 = new StringBuffer();
				String line2 = null;
				
				while ((line2=reader2.readLine())!=null)
					sb2.append(line2);
				reader2.close();
				
				JSONObject jsonRes = new JSONObject(sb2.toString());
				
				if (jsonRes!=null) {
					// getString throws when the key is missing, so a reply without a timeZoneId
					// ends in the JSON catch.
					timeZoneId = jsonRes.getString("timeZoneId"); 
				}
				
			}
		} catch (MalformedURLException mue) {
			// Every caught failure leaves timeZoneId null, so onPostExecute adds no clock.
			timeZoneId=null;
			mue.printStackTrace();
		} catch (IOException ioe) {
			timeZoneId=null;
			ioe.printStackTrace();
		} catch (JSONException jse) {
			timeZoneId=null;
			jse.printStackTrace();
		}
		
		// The result is unused; the outcome travels through the timeZoneId field.
		return null;
	}
	
	@Override
	protected void onPostExecute (Object result) {
		super.onPostExecute(result);
		// The dialog was created in onPreExecute, which runs before the background work.
		progressDialog.dismiss();
		
		if (timeZoneId!=null) {
			// A zone ID absent from this device's list adds no clock.
			int index=-1;
			// The database stores the position in this array, not the ID string.
			String[] ids = TimeZone.getAvailableIDs();
			for (int i=0; i<ids.length; i++) {
				if (timeZoneId.equals(ids[i])) {
					index=i;
					break;
				}
			}
			if (index == -1) return;
			
			// Uses the clock's selectedCity as the label.
			AlarmHelper.getDatabase(clock.getActivity()).insertMundialClock(index, clock.selectedCity, 0);
			clock.clockAdapter.reloadCursor();
			clock.searchLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Created here on the UI thread, before doInBackground starts.
		progressDialog = new ProgressDialog(clock.getActivity());
		progressDialog.show();
		
	}

	

}
