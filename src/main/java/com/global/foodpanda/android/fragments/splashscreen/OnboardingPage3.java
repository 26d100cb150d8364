/*
 * Onboarding page that lets the user find their area by GPS or choose it by hand. Tapping the
 * locate button checks that the GPS provider is on, shows a loading indicator and asks the
 * LocationHandler for a fix. onNewLocation passes the coordinates to AddressUtils and hides the
 * indicator, while onError shows a toast only when the page is visible. An AreaChangedEvent on the
 * EventBus moves on to the restaurant list through the listener captured in onAttach. The handler
 * is built in onCreate, connected in onStart and stopped in onStop, and the bus registration spans
 * onCreateView to onDestroyView.
 */
package com.global.foodpanda.android.fragments.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.ChangePageEvent;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.custom.CustomClickableSpan;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.LocationHandler;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

public class OnboardingPage3 extends OnBoardingPageFragment
		implements View.OnClickListener, LocationHandler.LocationHandlerInterface {

	/**
	 * Stays null when neither the parent fragment nor the activity implements the interface;
	 * onEvent then ignores area changes.
	 */
	private LocationSplashScreenListener locationListener;
	/**
	 * Built in onCreate and used without a null check in onStart, onStop and requestLocation, so
	 * those rely on onCreate having run first.
	 */
	private LocationHandler locationHandler;

	public interface LocationSplashScreenListener {
		void goToRestaurantList();

	}

	public OnboardingPage3() {
	}

	/**
	 * The position goes into the fragment arguments, so it is still available when the system
	 * recreates the fragment.
	 */
	public static OnboardingPage3 getInstance( int position ) {
		OnboardingPage3 fragment = new OnboardingPage3();
		fragment.setArguments( getBundle( position ) );
		return fragment;
	}

	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		// saves a reference to your fragment in case any callback is needed,
		// note that if your fragment has two parents it is possible to define two callbacks
		if ( getParentFragment() instanceof LocationSplashScreenListener ) {
			// The parent fragment is checked before the activity, so a parent that implements the
			// listener wins over an activity that also does.
			locationListener = (LocationSplashScreenListener) getParentFragment();
		} else if ( activity instanceof LocationSplashScreenListener ) {
			locationListener = (LocationSplashScreenListener) activity;
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Builds the handler and starts the first lookup only if no handler exists yet.
		if ( locationHandler == null ) {
			locationHandler = new LocationHandler( getActivity() );
			locationHandler.getLocation( null );
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		locationHandler.connect();

	}

	@Override
	public void onStop() {
		locationHandler.stop( false );
		super.onStop();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.onboarding_page_locate_fragment, container, false );

		updateFields( view );

		FoodPandaTextView textView = (FoodPandaTextView) view.findViewById( R.id.text );
		// Turns part of the page text into a link, and tapping that link posts a ChangePageEvent
		// instead of starting a location lookup.
		textView.setClickableText(R.string.NEXTGEN_ONBOARDS_OR_SELECT_IT_MANUALLY_CLICK);
		textView.setClickableTextColor( getResources().getColor( R.color.onboarding_text_color ) );
		textView.setClickSpanListener( new CustomClickableSpan( true ) {
			@Override
			public void onClick( View view ) {
				EventBus.getDefault().post(new ChangePageEvent());
			}
		} );

		View button = view.findViewById( R.id.locateButton );
		button.setOnClickListener( this );
		setViewMaxWidth( button );

		// The guard is needed because onCreateView can run again for the same instance after
		// onDestroyView, and EventBus throws when an object registers twice.
		if ( !EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().register( this );
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if ( EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().unregister( this );
		}
	}

	/**
	 * For example, type 2 or 3 with a non-null newArea, isNewArea true and a listener present
	 * opens the restaurant list, and the same event with isNewArea false does nothing. Any other
	 * type is ignored.
	 */
	public void onEvent( AreaChangedEvent event ) {
		if ( event.type == 2 ) {
			if ( event.newArea != null && event.isNewArea && locationListener != null ) {
				locationListener.goToRestaurantList();
			}
		} else if ( event.type == 3 ) {
			if ( event.newArea != null && event.isNewArea && locationListener != null ) {
				locationListener.goToRestaurantList();
			}
		}
	}

	@Override
	protected int getImageResource() {
		return R.drawable.onboarding_locate;
	}

	@Override
	protected int getTitleResource() {
		return R.string.NEXTGEN_ONBOARDS_LOCALIZE;
	}

	@Override
	protected int getTextResource() {
		return R.string.NEXTGEN_ONBOARDS_OR_SELECT_IT_MANUALLY;
	}

	@Override
	public void onClick( View view ) {
		if ( view.getId() == R.id.locateButton ) {
			requestLocation();
		}
	}

	private void requestLocation() {
		final LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
		// With GPS off, the user gets the system alert and no lookup starts.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			DeviceUtils.buildAlertMessageNoGps( getActivity() );
		} else if ( !locationHandler.isSearchingForLocation() ) {
									   showLoading( true, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION );
									   locationHandler.getLocation( this );
																					}
		// The analytics click is logged on every tap, whichever branch ran.
		GTMUtils.clickOnGPS();
	}

	// GPS Location Methods

	@Override
	public void onNewLocation( LocationHandler locationHandler, double latitude, double longitude ) {
		// Hands the coordinates to AddressUtils, which works from this fragment, before the
		// loading indicator is removed.
		final AddressUtils addressUtils = new AddressUtils( this, true );
		addressUtils.setGoogleAddress( latitude, longitude );
		hideLoading(true,  R.string.NEXTGEN_OBTAINING_YOUR_LOCATION );
	}

	@Override
	public void onError( LocationHandler locationHandler ) {
		// The toast and the analytics error only fire when the page is on screen, but the loading
		// indicator is hidden in every case so it can't stay stuck.
		if ( isVisible() && isResumed() ) {
										  Utils.showToast( getActivity(), R.string.NEXTGEN_ERROR_LOCATING );
										  GTMUtils.gpsError();
										}
		hideLoading( true, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION );
	}

	@Override
	public void showErrorDialog( DialogFragment errorFragment ) {
		// The child fragment manager is only used while the fragment is attached.
		if ( isAdded() && !isDetached() && getChildFragmentManager() != null ) {
			showDialogFragment( errorFragment, "Location Updates", getChildFragmentManager() );
		}
	}


}
