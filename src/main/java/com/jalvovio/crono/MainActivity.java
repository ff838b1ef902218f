package com.jalvovio.crono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalvovio.crono.activities.SettingsActivity;
import com.jalvovio.crono.cronohelper.AlarmHelper;
import com.jalvovio.crono.fragments.Alarms;
import com.jalvovio.crono.fragments.Chrono;
import com.jalvovio.crono.fragments.Countdown;
import com.jalvovio.crono.fragments.Mundialclock;
import com.lorvalin.activity.RatingActivity;

/**
 * Launcher screen: the stopwatch, countdown, alarm and world clock pages in a pager with a tab
 * each. The "fragment" extra (0 stopwatch, 1 countdown) picks the page to show.
 */
public class MainActivity extends SherlockFragmentActivity
		implements ViewPager.OnPageChangeListener, ActionBar.TabListener
{
	/** The page on screen: 0 stopwatch, 1 countdown, 2 alarms, 3 world clock. */
	public static int currentPage = 0;
	/** Fresh starts counted before the rating prompt opens. */
	static final int STARTS_BEFORE_RATING = 5;

	ViewPager pager;
	ActionBar actionBar;


	/**
	 * Keeps the screen of the given activity on or lets it sleep. The main screen applies the
	 * stored setting each time it comes back.
	 */
	public static void setKeepScreenOn(Context context, boolean keepOn)
	{
		if (context instanceof Activity)
		{
			if (keepOn)
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}


	/**
	 * Title of a page: the current stopwatch's or timer's name, or the page's name.
	 */
	private String pageTitle(int page)
	{
		switch (page)
		{
			// Reads the database on each page change, so a renamed stopwatch or timer shows its
			// new name.
			case 0: return AlarmHelper.getDatabase(this).getMultipleChrono(String.valueOf(Chrono.chronoId)).getName();
			case 1: return AlarmHelper.getDatabase(this).getMultipleTimer(String.valueOf(Countdown.countdownId)).getName();
			case 2: return getString(R.string.tab_alarms);
			default: return getString(R.string.tab_mundial);
		}
	}


	private void showPage(Intent intent)
	{
		// Without the extra, the pager stays on the static currentPage, which outlives this
		// activity.
		int page = intent.getIntExtra("fragment", currentPage);
		pager.setCurrentItem(page);
		// Called directly because setting the page that is already shown fires no page-change
		// callback, and the tab and title still have to follow.
		onPageSelected(page);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView, or views inflate with
		// the manifest theme.
		if (AlarmHelper.getSettings(this).isDarkTheme())
			setTheme(R.style.MyTheme);
		else
			setTheme(R.style.MyTheme_Light);

		super.onCreate(savedInstanceState);

		// Read once per creation; the stopwatch page uses it as its tick interval in milliseconds.
		AlarmHelper.precision = AlarmHelper.getSettings(this).getPrecision();

		setContentView(R.layout.main);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
		// All four pages stay alive, so their services' broadcasts always find a receiver.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab order must match PagesAdapter's page order, since a tab's position is used as the
		// page index.
		int[] tabs = { R.string.tab_chrono, R.string.tab_countdown, R.string.tab_alarms, R.string.tab_mundial };
		for (int tab : tabs)
			actionBar.addTab(actionBar.newTab().setText(tab).setTabListener(this));

		showPage(getIntent());

		// Counts fresh starts for the rating prompt; "No, thanks" stored -1, "Not now" starts over.
		int times = RatingActivity.getRateTimes(this);
		// A recreated activity brings a saved state and is not counted; -1 means never ask again.
		if (savedInstanceState == null && times != -1)
		{
			RatingActivity.setRateTimes(this, times + 1);
			// Opens only on the start that makes the count exactly 5; later starts go past it and
			// do not open it again.
			if (times + 1 == STARTS_BEFORE_RATING)
				startActivity(new Intent(this, RatingActivity.class));
		}
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Stored so a later getIntent() sees this intent's extra.
		setIntent(intent);
		showPage(intent);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Applied on every resume so a change made on the settings screen takes effect on return.
		setKeepScreenOn(this, AlarmHelper.getSettings(this).isScreenOn());
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The string resource id doubles as the item id that onOptionsItemSelected checks.
		menu.add(0, R.string.menu_settings, 0, R.string.menu_settings);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.string.menu_settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPageSelected(int page)
	{
		currentPage = page;
		// Selecting only when different keeps onTabSelected from setting the pager page again.
		if (actionBar.getSelectedNavigationIndex() != page)
			actionBar.setSelectedNavigationItem(page);
		actionBar.setTitle(pageTitle(page));
		// The countdown's start/pause button sits in the action bar on its page only.
		actionBar.setDisplayShowCustomEnabled(page == 1);
	}


	@Override
	public void onPageScrolled(int page, float offset, int offsetPixels) { }

	@Override
	public void onPageScrollStateChanged(int state) { }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		if (pager != null)
			pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }


	/**
	 * Makes the four pages in their order.
	 */
	static class PagesAdapter extends FragmentPagerAdapter
	{
		PagesAdapter(FragmentManager manager)
		{
			super(manager);
		}

		@Override
		public Fragment getItem(int page)
		{
			switch (page)
			{
				case 0: return new Chrono();
				case 1: return new Countdown();
				case 2: return new Alarms();
				default: return new Mundialclock();
			}
		}

		@Override
		public int getCount()
		{
			// Must equal the number of tabs and of cases in getItem.
			return 4;
		}
	}
}
