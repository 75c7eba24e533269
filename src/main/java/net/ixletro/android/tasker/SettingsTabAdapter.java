/*
 * Links the settings' ViewPager to the action bar's tabs, so that picking a tab moves the pager
 * and swiping to a page selects its tab. instantiateItem inflates each page from
 * Settings.tabLayouts once, keeps it for reuse and binds its labels, help buttons, check boxes and
 * option layouts; only page 0 also gets the UI views. Once the last page exists, load is posted a
 * single time to bind the remaining views, fill in the stored values and attach the spinner
 * listeners. release detaches the pager listener and drops references; the posted load and
 * onTabSelected check for that.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Joins the settings' tab pages to the pager and the action bar's tabs. Each page is bound as it
 * is made; once all are there, the values are loaded and the listeners that flag changes are set.
 */
final class SettingsTabAdapter extends PagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
	private Settings activity;
	private Settings settings;
	private ViewPager pager;
	private final ArrayList<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab> ();
	/**
	 * One slot per tab layout; a page stays here once inflated, so later calls reuse the same view
	 * with its bindings and values.
	 */
	private final ScrollView[] pages = new ScrollView[Settings.tabLayouts.length];
	/**
	 * Set when load is posted, so it runs at most once.
	 */
	private boolean loadStarted = false;

	SettingsTabAdapter (Settings activity, Settings settings, ViewPager pager)
	{
		this.activity = activity;
		this.settings = settings;
		this.pager = pager;
		pager.setAdapter (this);
		pager.setOnPageChangeListener (this);
	}

	/**
	 * getCount is the number of tabs and a tab's position indexes pages, so tabs go in the order
	 * of Settings.tabLayouts and must not outnumber it.
	 */
	void addTab (ActionBar.Tab tab)
	{
		tab.setTabListener (this);
		tabs.add (tab);
		activity.getActionBar ().addTab (tab);
	}

	void release ()
	{
		pager.setOnPageChangeListener (null);
		pager = null;
		activity = settings = null;
	}

	@Override
	public int getCount ()
	{
		return tabs.size ();
	}

	@Override
	public boolean isViewFromObject (View view, Object object)
	{
		// Each page is its own key object.
		return view == object;
	}

	@Override
	public Object instantiateItem (ViewGroup container, int position)
	{
		// An existing page is only re-added, not inflated again, so edits on it are kept.
		ScrollView page = pages[position];
		if (page == null)
		{
			page = (ScrollView) LayoutInflater.from (activity).inflate (Settings.tabLayouts[position], container, false);
			pages[position] = page;
			container.addView (page);

			settings.setLabelTexts (page);
			settings.setHelpButtonListeners (page);
			settings.bindCheckBoxes (page);
			Settings.bindOptionLayouts (settings, page);
			if (position == 0)
				Settings.bindUiViews (settings, page);

			// Load waits until every layout has been inflated, since it reads views from all
			// pages.
			if (!loadStarted && allPagesMade ())
			{
				loadStarted = true;
				// the settings read their preferences once their onCreate is done
				container.post (new Runnable ()
				{
					@Override
					public void run ()
					{
						// release may have run before the post, leaving settings null.
						if (settings != null)
							load ();
					}
				});
			}
		}
		else
			container.addView (page);

		return page;
	}

	@Override
	public void destroyItem (ViewGroup container, int position, Object object)
	{
		// Only detached; the view stays in pages for reuse.
		container.removeView ((View) object);
	}

	private boolean allPagesMade ()
	{
		for (ScrollView page : pages)
			if (page == null)
				return false;
		return true;
	}

	/**
	 * Loading is no change: the flags it sets are cleared, and the spinners report only choices
	 * that differ from the loaded ones.
	 */
	private void load ()
	{
		// Views are bound before values go into them, and listeners come only after the values.
		settings.bindViews ();
		settings.bindSeekBarsAndEdits ();
		settings.bindUpdateViews ();

		settings.loadSeekBarsAndSpinners ();
		settings.loadTimeValues ();
		settings.loadEditValues ();
		settings.loadUpdateAndTrackSpinners ();
		settings.loadCheckBoxes ();
		settings.applyDividerColor ();
		settings.addTimeTextWatchers ();

		// The starting positions are recorded before the listeners are set.
		settings.initialOrientation = settings.orientationSpinner.getSelectedItemPosition ();
		settings.initialLang = settings.langSpinner.getSelectedItemPosition ();
		settings.initialChangeTrack = settings.changeTrackSpinner.getSelectedItemPosition ();
		settings.initialPulldown = settings.customPulldownSpinner.getSelectedItemPosition ();
		settings.initialDragMode = settings.dragModeSpinner.getSelectedItemPosition ();
		settings.initialTheme = settings.themeSpinner.getSelectedItemPosition ();

		for (Spinner s : new Spinner[]{ settings.customPulldownSpinner, settings.langSpinner, settings.orientationSpinner,
				settings.dragModeSpinner, settings.themeSpinner, settings.changeTrackSpinner })
			s.setOnItemSelectedListener (settings);

		settings.updateLangDownloadVisibility ();

		// Beginner mode hides every option layout.
		if (Settings.isBeginnerMode (settings.prefs))
			for (View v : settings.optionLayouts)
				v.setVisibility (View.GONE);

		Settings.changedFlags = 0;
	}

	@Override
	public void onTabSelected (ActionBar.Tab tab, FragmentTransaction ft)
	{
		// pager is null after release.
		if (pager != null)
			pager.setCurrentItem (tab.getPosition ());
	}

	@Override
	public void onTabUnselected (ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onTabReselected (ActionBar.Tab tab, FragmentTransaction ft)
	{
	}

	@Override
	public void onPageSelected (int position)
	{
		// Keeps the selected tab in step with a swiped page.
		activity.getActionBar ().setSelectedNavigationItem (position);
	}

	@Override
	public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged (int state)
	{
	}
}
