/*
 * Logged-in account screen that edits the customer's data in a UserFormView and saves it with
 * PutCustomerRequest. It also opens the change-password dialog and the address book, and offers
 * logout from the options menu. customerData is a snapshot from ConfigurationStore that decides
 * whether the change-password button is shown. onViewStateRestored refreshes the snapshot when the
 * stored data has changed. A successful save stores the returned map, updates the OAuth token if
 * the server sent one and refreshes the form state, while errors are shown on the form fields.
 * onStart logs out when the store no longer reports a logged-in user.
 */
package com.global.foodpanda.android.fragments.user;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.ActionBarFragment;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.fragments.restaurant.RestaurantRatingPopup;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.PutCustomerRequest;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.serverUtils.Network;

import java.util.TreeMap;

import org.json.JSONObject;

public class AccountLoggedInFragment extends ActionBarFragment implements View.OnClickListener {

	private UserFormView formView;

	/**
	 * Snapshot of the stored customer map, compared with equals in onViewStateRestored to detect
	 * changes made elsewhere.
	 */
	private TreeMap<String, String> customerData;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		customerData = ConfigurationStore.getCustomerData();
		setHasOptionsMenu( true );
	}

	private void updatePasswordButtonVisibility( @NonNull final View view ) {
        // For example, has_password "TRUE" shows the button because the match ignores case, and
        // "false", a missing key or a null map hides it.
        if ( customerData != null && customerData.containsKey("has_password") && customerData.get("has_password").equalsIgnoreCase("true") ) {
			view.findViewById( R.id.buttonChangePassword ).setVisibility( View.VISIBLE );
		} else {
			view.findViewById( R.id.buttonChangePassword ).setVisibility( View.GONE );
		}
    }

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.fragment_account_logged_in, container, false );
		formView = (UserFormView) view.findViewById( R.id.userDataFields );
		view.findViewById( R.id.buttonSaveChanges ).setOnClickListener( this );
		view.findViewById( R.id.buttonChangePassword ).setOnClickListener( this );
		view.findViewById( R.id.buttonAddressBook ).setOnClickListener( this );
		updatePasswordButtonVisibility( view );
		return view;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		RestaurantRatingPopup.showDisplayPopupIfNeeded( "user", this );
	}

	@Override
	public void onViewStateRestored( Bundle savedInstanceState ) {
		super.onViewStateRestored( savedInstanceState );
		// Refreshes only when the snapshot is missing or differs from the store, then re-reads it
		// and lets the form update its state.
		if ( customerData == null || !customerData.equals( ConfigurationStore.getCustomerData() ) ) {
			if ( getView() != null ) {
									 updatePasswordButtonVisibility( getView() );
									 }
			customerData = ConfigurationStore.getCustomerData();
			formView.checkState();
		}

	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( R.menu.account_menu, menu );
		// The menu is inflated before super so the logout item is in the menu.
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		if ( item.getItemId() == R.id.action_logout ) {
			logout();
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onStart() {
		super.onStart();
		// If the session ended while the fragment was stopped, it logs out as soon as it becomes
		// visible again.
		if ( !ConfigurationStore.isUserLoggedIn() ) {
			logout();
		}
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * One listener is shared by every save request, and it reaches formView and getActivity when
	 * the response arrives.
	 */
	private VolleyListener<TreeMap<String, String>> saveListener = new VolleyListener<TreeMap<String, String>>() {
		@Override
		public void onResponse( TreeMap<String, String> savedData ) {
			// The token is replaced only when the response has a "token" entry and OAuth data
			// already exists.
			if ( savedData != null && savedData.containsKey( "token" ) && Network.getOAuthData() != null ) {
																								   Network.getOAuthData().setToken( savedData.get( "token" ) );
																								   }
			ConfigurationStore.saveCustomerData( savedData );
			formView.checkState();
			Utils.showToast( getActivity(), R.string.NEXTGEN_CHANGES_SAVED );

		}

		@Override
		public void onErrorResponse( VolleyError error ) {
			// On failure it first logs out if the session is gone, then, for an ApiError with an
			// error list, puts the messages onto the matching fields of this fragment's view.
			if ( !ConfigurationStore.isUserLoggedIn() ) {
				logout();
			}
			if ( error instanceof ApiError ) {
				ApiError apiError = (ApiError) error;
				if ( apiError.getErrorList() != null ) {
					BaseAccountView.setErrorMessages( (ViewGroup) getView(), apiError.getErrorList() );
				}
			}
		}
	};

	@Override
	public void onClick( View view ) {
		switch ( view.getId() ) {
			case R.id.buttonSaveChanges:
				submitChanges();
				break;
			case R.id.buttonAddressBook:
				openAddressBook();
				break;
			case R.id.buttonChangePassword:
				showChangePasswordDialog();
				break;
		}
	}

	private void submitChanges() {
		// No request is sent unless the form accepts the input, and the form's parameter map
		// becomes the JSON request body.
		if ( formView.onSaveCustomerDataClicked() ) {
			final JSONObject data = new JSONObject( formView.getParams( null ) );
			final PutCustomerRequest request = new PutCustomerRequest( data, saveListener, this );
			request.start();
		}
	}

	private void showChangePasswordDialog() {
		showDialogFragment( new ChangePasswordDialogFragment(), null, getChildFragmentManager() );
	}

	private void openAddressBook() {
		startActivity( NavigationUtils.goToAddressBook( getActivity() ) );
	}

	@Override
	public String getTitle( Context context ) {
		// The title is loaded through TranslationUtils, and mTitleListener is handed over with it.
		return TranslationUtils.getInstance().loadString( context, null, mTitleListener, R.string.NEXTGEN_ACCOUNT );
	}

}
