/*
 * Logged-out screen that offers registration, email login and Facebook login, for example in the
 * account tab with "sidebar" as the screen name. getInstance stores the options as arguments, and
 * onCreate reads them back. Checkout mode swaps the logo for the checkout frame, hideLogin hides
 * the login section, and the Facebook button is hidden when the configuration has no Facebook id.
 * Email login and registration open another activity with request code 1. A Facebook result
 * arrives as a FacebookLoginSuccess on the EventBus and is exchanged for OAuth data through
 * FacebookLoginRequest. In checkout mode a successful login goes back to the previous screen.
 */
package com.global.foodpanda.android.fragments.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.facebook.login.LoginResult;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.FacebookLoginSuccess;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.data.models.FPLoginResponse;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.FacebookLoginRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import de.greenrobot.event.EventBus;

public class AccountNotLoggedInFacebookFragment extends ActionBarFragment implements View.OnClickListener {

	private String prefilledEmail;
	private String screenName;
	private boolean isCheckout;
	private boolean hideLogin;

	/**
	 * Login request still waiting for an answer. While it is non-null, further Facebook results
	 * are ignored, and both callbacks set it back to null.
	 */
	private FacebookLoginRequest loginRequest;

	/**
	 * The argument keys "email", "screen", "is_checkout" and "hide_login" must match the ones
	 * onCreate reads.
	 */
	public static AccountNotLoggedInFacebookFragment getInstance( String screenName, String prefilledEmail, boolean isCheckout, boolean hideLoginSection ) {
		final AccountNotLoggedInFacebookFragment fragment = new AccountNotLoggedInFacebookFragment();

		Bundle bundle = new Bundle();
		bundle.putString( "email", prefilledEmail );
		bundle.putString( "screen", screenName );
		bundle.putBoolean( "is_checkout", isCheckout );
		bundle.putBoolean( "hide_login", hideLoginSection );
		fragment.setArguments( bundle );
		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if ( getArguments() != null ) {
			prefilledEmail = getArguments().getString( "email" );
			screenName = getArguments().getString( "screen" );
			isCheckout = getArguments().getBoolean( "is_checkout" );
			hideLogin = getArguments().getBoolean( "hide_login" );
		}

		// Registered from onCreate to onDestroy, so a Facebook result posted while the view is
		// gone is still handled.
		if ( !EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().register( this );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.fragment_account_logged_out_facebook, container, false );

		if ( isCheckout ) {
			view.findViewById( R.id.logo ).setVisibility( View.GONE );
			view.findViewById( R.id.loginCheckoutFrame ).setVisibility( View.VISIBLE );
		}

		view.findViewById( R.id.buttonRegister ).setOnClickListener( this );
		view.findViewById( R.id.buttonLogin ).setOnClickListener( this );
		view.findViewById( R.id.loginFacebook ).setOnClickListener( this );

		if ( hideLogin ) {
			view.findViewById( R.id.loginSection ).setVisibility( View.GONE );
		} else {
			view.findViewById( R.id.loginSection ).setVisibility( View.VISIBLE );
		}

		// Each level of the configuration is null-checked, so a missing configuration hides the
		// Facebook option instead of throwing.
		final boolean hasFacebookId = ConfigurationStore.getConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration().getFacebookId() != null;

		if ( !hasFacebookId ) {
			view.findViewById( R.id.loginFacebook ).setVisibility( View.GONE );
			view.findViewById( R.id.orLogin ).setVisibility( View.GONE );
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( EventBus.getDefault().isRegistered( this ) ) {
			EventBus.getDefault().unregister( this );
		}
	}

	@Override
	protected String getScreenName() {
		if ( isCheckout ) {
		} else {
		}
		return null;
	}

	@Override
	public String getTitle( Context context ) {
		return TranslationUtils.getInstance().loadString( context, null, mTitleListener, R.string.NEXTGEN_LOGIN_OR_REGISTER );

	}

	@Override
	public void onClick( View view ) {
		switch ( view.getId() ) {
			case R.id.loginFacebook:
				( (FoodPandaActivity) getActivity() ).triggerFBLoginRequest();
				break;

			case R.id.buttonLogin:
				// "l" or "r" goes into the "s" extra, together with the screen tag and any
				// prefilled email.
				openLoginOrRegister( "l" );
				break;

			case R.id.buttonRegister:
				openLoginOrRegister( "r" );
				break;
		}
	}

	private void openLoginOrRegister( String loginOrRegisterString ) {
		Intent intent = NavigationUtils.goToLoginOrRegister( getActivity() );
		intent.putExtra( "s", loginOrRegisterString );
		intent.putExtra( "screen_tag", screenName );
		intent.putExtra( "email", prefilledEmail );
		// Request code 1 is the one onActivityResult checks.
		startActivityForResult( intent, 1 );
	}

	public void onEvent( FacebookLoginSuccess event ) {
		loginWithFacebook( event.result );
	}

	private void loginWithFacebook( LoginResult loginResult ) {
		// For example, if two results arrive close together, the second is dropped while the first
		// request is still waiting. A null result never starts a request.
		if ( loginRequest == null && loginResult != null ) {
			loginRequest = new FacebookLoginRequest( loginResult.getAccessToken().getToken(), this, new VolleyListener<FPLoginResponse>() {
				@Override
				public void onResponse( FPLoginResponse response ) {
					loginRequest = null;
					// Success requires OAuth data, which is stored globally before the login is
					// completed, and a response without it leads to logout.
					if ( response != null && response.getOauthData() != null ) {
						Network.setOAuthData( response.getOauthData() );
						doLogin( screenName, response.getData(), true );
						if ( isCheckout ) {
							// In checkout mode it goes back to the checkout screen after login, if
							// the fragment is still attached to an activity.
							if ( getActivity() != null ) {
								getActivity().onBackPressed();
							}
						}
						GTMUtils.registerFB();
					} else {
						logout();
					}
				}

				@Override
				public void onErrorResponse( VolleyError error ) {
					loginRequest = null;
					GTMUtils.registerFailedFB();
					// A special toast appears only when the API error message is exactly
					// "ApiSocialUnverifiedAccountException", but every error ends in logout.
					if ( error instanceof ApiError && TextUtils.equals( ( (ApiError) error ).getMessage(), "ApiSocialUnverifiedAccountException" ) ) {
							Utils.showToast( getActivity(), R.string.NEXTGEN_VALIDATE_FB_ACCOUNT );
					}
					logout();
				}
			} );
			loginRequest.withLoadingForced().start();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Only a successful result for request code 1 counts, and outside checkout mode it changes
		// nothing here.
		if ( requestCode == 1 && resultCode == Activity.RESULT_OK ) {
			if ( isCheckout && ConfigurationStore.isUserLoggedIn() ) {
				getActivity().onBackPressed();
			}
		}
	}
}
