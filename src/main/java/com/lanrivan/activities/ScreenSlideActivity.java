package com.lanrivan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanrivan.R;
import com.lanrivan.datos.Datos;
import com.lanrivan.util.Util;

/**
 * The app's start: the first-run walkthrough, a pager of ScreenSlidePageFragment pages. Once the
 * walkthrough was seen (Util.isNotFirstTime), LanriVanActivity opens at once.
 */
public class ScreenSlideActivity extends FragmentActivity {
	/** Pages 0 to 4 show the walkthrough; 5 and 6 are the blank pages that end it. */
	private static final int NUM_PAGES = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getPreferencia returns "" for a missing key, so on a first run this test fails and the
		// walkthrough shows.
		if (Datos.getPreferencia(this, Util.PREF_WALKTHROUGH_VISTO).equals("true")) {
			startActivity(new Intent(this, LanriVanActivity.class));
			// finish drops this activity from the back stack; return skips setContentView.
			finish();
			return;
		}

		setContentView(R.layout.screen_slide);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ScreenSlidePageFragment.create(position);
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		});
	}
}
