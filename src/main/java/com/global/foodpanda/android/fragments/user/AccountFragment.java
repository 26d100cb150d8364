/*
 * Account tab container that puts either the logged-in or the logged-out account fragment into
 * fragmentContainer, according to ConfigurationStore.isUserLoggedIn. The first child is chosen in
 * onCreate on a fresh start. updateInnerFragment re-checks on every onStart and on each
 * AuthenticationEvent, and swaps the child only when it doesn't match the current login state. A
 * RESULT_OK activity result also brings in the logged-in view. The screen title comes from
 * whichever child is in the container.
 */
package com.global.foodpanda.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.AuthenticationEvent;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;

import de.greenrobot.event.EventBus;

public class AccountFragment extends HomePageFragment {

	/**
	 * Last child this fragment added. It is null after recreation, and updateInnerFragment then
	 * finds the child by its container id.
	 */
	private Fragment innerFragment;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Runs only on a fresh start, because on recreation the child fragment manager brings back
		// the previous child from its saved state.
		if ( savedInstanceState == null ) {
			if ( ConfigurationStore.isUserLoggedIn() ) {
				innerFragment = new AccountLoggedInFragment();
				addInnerFragment( R.id.fragmentContainer, innerFragment, false );
			} else {
				// Logged-out view tagged "sidebar", with no prefilled email, not in checkout mode
				// and with the login section visible.
				innerFragment = AccountNotLoggedInFacebookFragment.getInstance( "sidebar", null, false, false );
				addInnerFragment( R.id.fragmentContainer, innerFragment, false );
			}
		}
		// The registration lasts from onCreate to onDestroy, so login changes are picked up even
		// while the view is destroyed.
		if ( !EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().register( this );
		}

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_container, container, false );
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().unregister( this );
		}
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
	}

	public void onEvent( AuthenticationEvent event ) {
		updateInnerFragment();
	}

	private void updateInnerFragment() {
		if ( getChildFragmentManager() != null ) {
			Fragment currentFragment = innerFragment;
			if ( currentFragment == null ) {
				currentFragment = getChildFragmentManager().findFragmentById( R.id.fragmentContainer );
			}
			// For example, logged in with the logged-out child showing leads to a swap to
			// AccountLoggedInFragment, and logged in with that view already showing leads to no
			// change. Any other child type is left alone.
			if ( ConfigurationStore.isUserLoggedIn() ) {
				if ( currentFragment instanceof AccountNotLoggedInFacebookFragment) {
					innerFragment = new AccountLoggedInFragment();
					addInnerFragment( R.id.fragmentContainer, innerFragment, false );
				}
			} else {
				if ( currentFragment instanceof AccountLoggedInFragment ) {
					innerFragment = AccountNotLoggedInFacebookFragment.getInstance( "sidebar", null, false, false );
					addInnerFragment( R.id.fragmentContainer, innerFragment, false );
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		updateInnerFragment();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( resultCode == Activity.RESULT_OK ) {
			// After a successful result, the logged-in view is added whenever the store reports a
			// login, without checking which child is current.
			if ( ConfigurationStore.isUserLoggedIn() ) {
				innerFragment = new AccountLoggedInFragment();
				addInnerFragment( R.id.fragmentContainer, innerFragment, false );
			}
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public String getTitle( Context context ) {
		final Fragment fragment = getChildFragmentManager().findFragmentById( R.id.fragmentContainer );
		// Returns null when the container is empty or its child is not an ActionBarFragment.
		return fragment instanceof ActionBarFragment ? ( (ActionBarFragment) fragment ).getTitle( context ) : null;
	}

	@Override
	protected String getScreenName() {
		return "Account Screen";
	}
}
