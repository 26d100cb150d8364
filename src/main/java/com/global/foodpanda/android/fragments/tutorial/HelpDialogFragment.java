/*
 * Full-screen translucent help overlay that is shown at most once for each tutorial name.
 * showHelpDialogIfNeeded shows it in the host's child fragment manager only if the stored flag
 * says that tutorial was not shown, the host is non-null and the app was not opened from a
 * deeplink. onCreate stores the flag right away, so a second call with the same name does nothing.
 * The filter tutorial gets its own image, title and message, and every other name keeps the
 * layout's defaults.
 */
package com.global.foodpanda.android.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.FoodpandaFragment;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Compared ignoring case against the tutorial name in onCreateView to choose the filter
	 * content.
	 */
	public static String FILTER_KEY = "filter_tutorial";
	private String tutorialName;

	public HelpDialogFragment() {
		//empty public constructor
	}

	/**
	 * Stores the name under the "tutorial" argument key, which onCreate reads back.
	 */
	public static HelpDialogFragment getInstance( String tutorialName ) {
		final HelpDialogFragment fragment = new HelpDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putString( "tutorial", tutorialName );
		fragment.setArguments( bundle );
		return fragment;
	}

	public static void showHelpDialogIfNeeded( final String tutorialName, final FoodpandaFragment fragment ) {
		if ( !SharedPreferencesData.wasTutorialShown( tutorialName ) && fragment != null && !FoodpandaApplication.sOpenWithDeeplink ) {
			fragment.showDialogFragment( HelpDialogFragment.getInstance( tutorialName ), null, fragment.getChildFragmentManager() );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The translucent no-title theme lets the screen underneath show through the overlay.
		setStyle( STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar );
		if ( getArguments() != null ) {
			tutorialName = getArguments().getString( "tutorial" );
		}
		// mark the tutorial as shown as soon as the dialog is created
		if ( tutorialName != null ) {
			SharedPreferencesData.setTutorialShown( tutorialName );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_dialog_help, container );
		view.findViewById( R.id.buttonClose ).setOnClickListener( this );
		view.findViewById( R.id.helpingView ).setOnClickListener( this );
		// A null tutorialName makes equalsIgnoreCase return false, so a dialog built without
		// arguments shows the default content.
		if ( FILTER_KEY.equalsIgnoreCase( tutorialName ) ) {
			showFilterHelp( view );
		}
		return view;
	}



	private void showFilterHelp( View view ) {
		final ImageView image = (ImageView) view.findViewById( R.id.imageViewHelpingPanda );
		image.setImageResource( R.drawable.help_filter );
		( (FoodPandaTextView) view.findViewById( R.id.textViewHelpTitle ) ).setCustomText( R.string.NEXTGEN_FITLER_HELP_TITLE );
		( (FoodPandaTextView) view.findViewById( R.id.textViewHelpMessage ) ).setCustomText( R.string.NEXTGEN_FITLER_HELP_DESCRIPTION );
	}

	@Override
	public void onClick( View v ) {
		// Tapping either the close button or the overlay itself dismisses the dialog.
		if ( v.getId() == R.id.buttonClose || v.getId() == R.id.helpingView ) {
			if ( isAdded() && !isDetached() ) {
				// dismissAllowingStateLoss avoids an exception when the tap lands after the host's
				// state was saved, and the guard skips it when the dialog is no longer attached.
				dismissAllowingStateLoss();
			}
		}

	}
}
