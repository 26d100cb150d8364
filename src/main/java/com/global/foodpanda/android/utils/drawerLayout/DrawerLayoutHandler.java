/*
 * Wraps one drawer view inside a DrawerLayout, turns the toggle's slide callbacks into three
 * states and decides whether the toolbar shows the drawer indicator. The constructor builds an
 * ActionBarDrawerToggle whose onDrawerSlide maps each offset to a state and calls onStateChange
 * only when that state differs. onStateChange stores the state, tells the listener and re-applies
 * the indicator. The indicator rule combines the state with the primary and externally-locked
 * flags, and the setters for those flags re-apply it at once. Subclasses supply the opening
 * tracking and may override the indicator rule and how it is applied.
 */
package com.global.foodpanda.android.utils.drawerLayout;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public abstract class DrawerLayoutHandler {
	public interface DrawerHandlerListener {
		/**
		 * Called when State changes.
		 * @param handler the handler whose drawer changed state
		 * @param state {@link DrawerLayoutHandler#STATE_CLOSED}, {@link DrawerLayoutHandler#STATE_OPENED}, {@link DrawerLayoutHandler#STATE_SLIDING}
		 */
		void onDrawerStateChanged(DrawerLayoutHandler handler, int state);
	}
	
	/**
	 * States are consecutive ints 0, 1 and 2; isOpened treats every value except STATE_CLOSED as
	 * open, so a drawer mid-slide counts as opened.
	 */
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENED = STATE_CLOSED+1;
	public static final int STATE_SLIDING = STATE_OPENED+1;
	
	private final DrawerLayout drawerLayout;
	private final DrawerHandlerListener listener;

	private boolean primaryDrawer = true;
	protected final ActionBarDrawerToggle mDrawerToggle;
	private final View drawerView;
	/**
	 * Starts at STATE_CLOSED (0) by default and changes only through onStateChange.
	 */
	private int state;
	/**
	 * When true, the layout is locked closed for this drawer view and the indicator stays hidden
	 * unless the drawer is sliding.
	 */
	private boolean lockedExternally;

    public DrawerLayoutHandler(final AppCompatActivity activity, final Toolbar toolbar, final DrawerLayout drawerLayout, final View drawerView, final DrawerHandlerListener listener) {
		this.listener = listener;
		this.drawerLayout = drawerLayout;
		this.drawerView = drawerView;

		mDrawerToggle = new ActionBarDrawerToggle(activity, this.drawerLayout, toolbar, 0, 0) {

			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				
				int newState;
				// The comparison is exact: only an offset of exactly 1f means opened, so 0.999f is
				// still sliding and 0f is closed.
				if(slideOffset == 1f)
					newState = STATE_OPENED;
				else if(slideOffset > 0f)
					newState = STATE_SLIDING;
				else
					newState = STATE_CLOSED;
				
				// Slide events arrive many times per gesture; comparing with the stored state
				// sends one change per state, e.g. offsets 0.2 then 0.5 give a single SLIDING
				// change.
				if(newState != state) {
					onStateChange(newState);
				}
			}
			
			// Only hands the opening to subclasses for tracking; the state itself is driven by
			// onDrawerSlide.
			public void onDrawerOpened(View drawerView) {
				trackDrawerOpened();
			}
			
		};

		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the tracked state, so a drawer that is still sliding is closed rather than
				// opened.
				if (isOpened()) {
					closeDrawer();
				} else {
					openDrawer();
				}
			}

		});

		// Registering the toggle as the drawer listener is what feeds onDrawerSlide; without it
		// the state would never leave STATE_CLOSED.
		this.drawerLayout.setDrawerListener(mDrawerToggle);
	}

	protected abstract void trackDrawerOpened();

    public boolean isOpened() {
		return state != STATE_CLOSED;
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerView);
	}
	
	public void openDrawer() {
		drawerLayout.openDrawer(drawerView);
	}
	
	protected void onStateChange(int state) {
		// The state is stored first so isDrawerButtonEnabled evaluates the new value; when
		// enabling, the listener hears before the indicator is shown, and when disabling, after it
		// is hidden.
		this.state = state;
		if(isDrawerButtonEnabled()) {
			listener.onDrawerStateChanged(this, this.state);
			updateDrawerButtonEnabled(true);
		}
		else {
			updateDrawerButtonEnabled(false);
			listener.onDrawerStateChanged(this, this.state);
		}
	}

	public boolean isDrawerEnabled() {
		return mDrawerToggle.isDrawerIndicatorEnabled();
	}
	
	protected boolean isDrawerButtonEnabled() {
		// Sliding always enables the indicator; otherwise it needs no external lock and either the
		// primary drawer or a fully opened one. For example, a closed non-primary drawer gives
		// false, and the same drawer opened gives true.
		return state == STATE_SLIDING || (!lockedExternally && (primaryDrawer || state == STATE_OPENED));
	}

	protected void updateDrawerButtonEnabled(boolean enabled) {
		mDrawerToggle.setDrawerIndicatorEnabled(enabled);
	}

	public void setIsPrimaryDrawer(boolean isPrimary) {
		primaryDrawer = isPrimary;
		// Re-applies the indicator now rather than waiting for the next state change.
		updateDrawerButtonEnabled(isDrawerButtonEnabled());
	}

	public void setIsLockedExternally(boolean lock) {
		// Repeated calls with the same value do nothing, so the lock mode is not set again.
		if (lockedExternally != lock) {
			lockedExternally = lock;
			if (lockedExternally)
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
			else
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
			updateDrawerButtonEnabled(isDrawerButtonEnabled());
		}
	}

	public void onStart() {
        // Re-applies the indicator rule from the current state and flags.
        updateDrawerButtonEnabled(isDrawerButtonEnabled());
	}

	public boolean isLockedExternally() {
		return lockedExternally;
	}

	public void syncState() {
		mDrawerToggle.syncState();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	public View getDrawerView() {
		return drawerView;
	}
}
