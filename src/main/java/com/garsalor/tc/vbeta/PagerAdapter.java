/*
 * Supplies the tab pager with a fragment per position, from a fixed four-way mapping, and a tab
 * count taken from the constructor. It also records the fragment the pager marks as primary, so
 * callers can reach the visible tab through getCurrentFragment.
 */
package com.garsalor.tc.vbeta;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class PagerAdapter extends FragmentStatePagerAdapter
{
	private int mNumOfTabs;	
	private Fragment mCurrentFragment;
 
	public PagerAdapter(FragmentManager fm, int NumOfTabs) 
	{
		super(fm);
 
		this.mNumOfTabs = NumOfTabs;
	}
 
	@Override
	public Fragment getItem(int position) {
 
		// A new fragment is created on each call, and the state adapter decides when to call
		// again.
		switch (position) 
		{
 
		case 0:
			return new TabVideoFragment();
			
		case 1:			
			return new TabMusicFragment();
			
		case 2:
			return new TabImagesFragment();

		case 3:		
			return new TabBrowseFragment();

 
		default:
			// Only positions 0 to 3 have a fragment; any other position yields null.
			return null;
		}
	}
 
	@Override
	public int getCount() {
		return mNumOfTabs;
	}
	
	public Fragment getCurrentFragment()
	{
		// Null until the pager first calls setPrimaryItem.
		return mCurrentFragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		// The reference is updated before delegating, and only when the primary fragment changes.
		if (getCurrentFragment() != object)
		{
			mCurrentFragment = ((Fragment) object);
		}
		super.setPrimaryItem(container, position, object);
	}
}
