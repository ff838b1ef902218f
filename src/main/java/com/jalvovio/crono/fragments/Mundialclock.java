/*
 * Builds the world clock page: a list of saved clocks, filled by LoadWorldClocksTask, and a search
 * panel that the add control makes visible. The fragment is the search field's TextWatcher, so
 * each edit is passed straight to the TimezoneSearchAdapter that backs the suggestion list under
 * the field. Picks, the editor action and the hide control each go to their own listener class,
 * built with this fragment.
 */
package com.jalvovio.crono.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalvovio.crono.R;
import com.jalvovio.crono.adapters.TimezoneSearchAdapter;
import com.jalvovio.crono.adapters.WorldCityCursorAdapter;

/**
 * World clock page: a clock for each saved city, and a search panel that adds a city by name.
 */
public class Mundialclock extends SherlockFragment implements View.OnClickListener, TextWatcher
{
	ListView clockList;
	WorldCityCursorAdapter clockAdapter;
	TimezoneSearchAdapter searchAdapter;
	View searchLayout;
	EditText searchEditText;
	String selectedCity;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.mundialclock, container, false);
		clockList = (ListView) view.findViewById(R.id.mundial_clocks);
		clockList.setOnItemClickListener(new WorldClockItemClickListener(this));

		searchLayout = view.findViewById(R.id.mundial_search_layout);
		searchEditText = (EditText) view.findViewById(R.id.mundial_search_edit);
		// Because the fragment itself is registered, onTextChanged runs on every change, whether
		// typed or set in code.
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnEditorActionListener(new CitySearchEditorListener(this));
		searchAdapter = new TimezoneSearchAdapter(getActivity());
		ListView suggestions = (ListView) view.findViewById(R.id.mundial_search_list);
		suggestions.setAdapter(searchAdapter);
		suggestions.setOnItemClickListener(new CitySearchItemClickListener(this));
		view.findViewById(R.id.mundial_search_hide).setOnClickListener(new HideSearchClickListener(this));
		view.findViewById(R.id.mundial_add).setOnClickListener(this);

		// Started after every field has been assigned, since the task receives the fragment and
		// may use them.
		new LoadWorldClocksTask(this).execute();
		return view;
	}


	/**
	 * The add control shows the search panel.
	 */
	@Override
	public void onClick(View v)
	{
		searchLayout.setVisibility(View.VISIBLE);
		// Moves focus to the search field so typing lands there at once.
		searchEditText.requestFocus();
	}


	/**
	 * Each change of the typed name asks for suggestions (three letters or more).
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count)
	{
		searchAdapter.search(text.toString());
	}

	/**
	 * Only onTextChanged does any work; the TextWatcher interface requires these two callbacks, so
	 * they are left empty.
	 */
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) { }

	@Override
	public void afterTextChanged(Editable text) { }
}
