/*
 * Shows the vendors of one delivery area in a RecyclerView, with a search action view that filters
 * the same vendors into a ListView overlay. onCreate picks the area from saved state, the
 * arguments or the configuration. onStart checks whether the configured area or language has
 * changed and then requests either the full vendor list or only metadata. Both request listeners
 * feed updateVendors, which stores the response, re-sorts it into the adapter, passes events and
 * the banner along and can rebuild the shared VendorFilterHandler. Filter changes arrive as
 * EventBus events between onViewCreated and onDestroyView, and a scroll listener pins an open or
 * closed header whose counts come from adapter callbacks.
 */
package com.global.foodpanda.android.fragments.restaurant;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.adapters.SearchViewAdapter;
import com.global.foodpanda.android.adapters.VendorsListAdapter;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.analytics.TrackingMaster;
import com.global.foodpanda.android.callbacks.CustomRecyclerListener;
import com.global.foodpanda.android.callbacks.VendorsListAdapterListener;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.filters.CuisineChangedEvent;
import com.global.foodpanda.android.callbacks.filters.FiltersClearedEvent;
import com.global.foodpanda.android.callbacks.filters.QuickFilterChangedEvent;
import com.global.foodpanda.android.callbacks.filters.SortChangedEvent;
import com.global.foodpanda.android.custom.fragments.HomePageFragment;
import com.global.foodpanda.android.custom.views.DividerItemDecoration;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.RestaurantSuggestion;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.fragments.tutorial.HelpDialogFragment;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetVendorsMetaData;
import com.global.foodpanda.android.net.requests.GetVendorsRequest;
import com.global.foodpanda.android.utils.AddressUtils;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.NavigationUtils;
import com.global.foodpanda.android.utils.RateAppUtils;
import com.global.foodpanda.android.utils.TranslationUtils;
import com.global.foodpanda.android.utils.Utils;
import com.global.foodpanda.android.utils.VendorFilterHandler;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RestaurantsListFragment extends HomePageFragment implements SearchView.OnQueryTextListener, View.OnClickListener, AdapterView.OnItemClickListener, CustomRecyclerListener, VendorsListAdapterListener {

	//////////////
	// CONSTANTS
	//////////////
	
	public static final String TAG = "RestaurantsListFragment";

    /////////////
	// FIELDS
	//////////////

	// PERSISTED FIELDS
	
	private Area currentArea;
	/**
	 * A non-null value makes onPrepareOptionsMenu expand the search view, even when the value is
	 * an empty string. It is set from the "q" argument or captured in onStop, and collapseSearch
	 * clears it.
	 */
	private String searchQuery;
	/**
	 * The language code of the last vendor update, written in updateVendors; onStart reloads when
	 * the configured language code differs from it.
	 */
	private String initialLanguage;
    /**
     * The configured area as last seen by this fragment. onStart compares it with the
     * configuration's selected area to detect an area changed elsewhere, while currentArea may
     * come from the arguments instead.
     */
    private Area savedArea;
	
	// LIST
	
	private VendorsListAdapter vendorsAdapter;
	/**
	 * Holds the response's vendor list in received order, because applySort hands the adapter only
	 * a sorted copy.
	 */
	private SearchViewAdapter<Vendor> searchAdapter;
	/**
	 * The last response, or null after a reload or an area change; onStart uses it to choose
	 * between a metadata request and a full request.
	 */
	private VendorsResponse vendorsResponse;
	
	// SMART MENU STUFF
	
	private MenuItem searchMenuItem;
	/**
	 * The overlay that holds the search results list; it is shown only while the search action
	 * view is expanded, and a tap on it collapses the search.
	 */
	private View holderView;
	
	/**
	 * True from a restore out of saved state until the first full vendor response. That response
	 * then skips rebuilding the filters, so the restored VendorFilterHandler selections survive.
	 */
	private boolean restoringState;

	// VIEW
	
	private View closedRestaurantsView;
	/**
	 * Headers pinned over the list by ScrollListener; they start hidden and are toggled per
	 * scroll.
	 */
	private View openRestaurantsView;

	/**
	 * Last counts reported by the adapter, cached so that views created later by onCreateView show
	 * them at once.
	 */
	private int closedCount;
	private int openCount;

	
	/////////////////
	// FRAGMENT API
	/////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
		// Recreated fragment: restore the area, language and filters under the same keys that
		// onSaveInstanceState writes.
		if (savedInstanceState != null) {
			restoringState = true;
			currentArea = savedInstanceState.getParcelable("a");
			savedArea = savedInstanceState.getParcelable("saved_area");
			initialLanguage = savedInstanceState.getString("initial_language");
			// The parcelled filter handler is installed only when no singleton exists, so a live
			// instance takes precedence over the saved copy.
			if (VendorFilterHandler.isInstanceNull()) {
				VendorFilterHandler.setInstance((VendorFilterHandler) savedInstanceState.getParcelable("filter_handler"));
			}
		} else {
			if (!VendorFilterHandler.isInstanceNull()) {
				// force a complete reset of the filters every time we freshly create the fragment
				VendorFilterHandler.getInstance().updateFiltersList(null, null, false, false);
			}
			// Fresh creation: the caller may supply an area ("a") and an initial search query
			// ("q").
			if (getArguments() != null) {
				currentArea = getArguments().getParcelable("a");
				searchQuery = getArguments().getString("q");
			}
		}

		// Fall back to the configured area wherever saved state or arguments gave none.
		if (ConfigurationStore.getConfiguration() != null) {
			if (currentArea == null) {
				currentArea = ConfigurationStore.getConfiguration().getSelectedArea();
			}
			if (savedArea == null) {
				savedArea = ConfigurationStore.getConfiguration().getSelectedArea();
			}
		}

		// The adapters are built here rather than in onCreateView, so they outlive view recreation
		// and keep their data when the fragment is shown again.
		vendorsAdapter = new VendorsListAdapter(null, this, this);
		searchAdapter = new SearchViewAdapter<>(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_with_searchview, container, false);

		View rootView = inflater.inflate(R.layout.vendor_list_fragment, root, false);
		// Inserting the list at index 0 draws it beneath the search overlay that the outer layout
		// already holds.
		root.addView(rootView, 0);

		holderView = root.findViewById(R.id.holderView);
		holderView.setOnClickListener(this);
		ListView searchList = (ListView) root.findViewById(R.id.searchList);
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(this);
		// The overlay starts hidden; the expand listener set in onCreateOptionsMenu shows it.
		holderView.setVisibility(View.GONE);

		initClosedRestaurantsView(rootView);
		initOpenRestaurantsView(rootView);

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);

		recyclerView.setLayoutManager(new LinearLayoutManager(FoodpandaApplication.getAppContext()));
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getResources().getDrawable(R.drawable.grey_color_separator)));

		recyclerView.setAdapter(vendorsAdapter);
		recyclerView.addOnScrollListener(new ScrollListener());

		Utils.checkClosed(this);

		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        // Sync the adapter with the shared handler's current filters, because events fired while
        // no view existed were not received.
        vendorsAdapter.setCuisineFilters(VendorFilterHandler.getInstance().getCurrentCuisines());
        vendorsAdapter.setQuickFilters(VendorFilterHandler.getInstance().getCurrentQuickFilters());
        vendorsAdapter.setGlobalDealsFilter(VendorFilterHandler.getInstance().getCurrentGlobalDealFilter());

		// The guard is needed because EventBus throws if the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		RestaurantRatingPopup.showDisplayPopupIfNeeded("search", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GTMUtils.trackRestaurantListPage();

		// Two triggers force a reload. Example: savedArea is A and the configuration now holds B,
		// so currentArea and savedArea both become B and the vendors reload.
		boolean reloadVendors = false;
		CountryLocalData config = ConfigurationStore.getConfiguration();
		if (config != null && config.getSelectedArea() != null && !config.getSelectedArea().equals(savedArea)) {
			currentArea = config.getSelectedArea();
			savedArea = currentArea;
			reloadVendors = true;
			updateActionBarTitle();
		}
		// A language change also reloads, since vendor data depends on the language. When the
		// stored area equals currentArea, currentArea is swapped for the configured instance.
		if (config != null && config.getLanguage() != null && config.getLanguage().getLanCode() != null && !config.getLanguage().getLanCode().equals(initialLanguage)) {
			reloadVendors = true;
			savedArea = config.getSelectedArea();
			if (savedArea != null && savedArea.equals(currentArea)) {
				currentArea = savedArea;
			}
			updateActionBarTitle();
		}

		if (reloadVendors) {
			// updateVendors(null, …) empties the list and nulls vendorsResponse. Filters are
			// rebuilt with no vendors only if a list had been loaded before.
			boolean areaHasSameRestaurants = vendorsResponse != null && vendorsResponse.getVendors() != null;
			updateVendors(null, areaHasSameRestaurants);
		}

		// After a reload vendorsResponse is null, so the full request runs. Otherwise a non-empty
		// list only needs a metadata refresh built from the existing response.
		if (currentArea != null) {
			TrackingMaster.addTrackingParamArea(currentArea);

			// use metadata if vendors were already retrieved
			if (vendorsResponse != null && vendorsResponse.getVendors() != null && !vendorsResponse.getVendors().isEmpty()) {
				new GetVendorsMetaData(currentArea, vendorsResponse, this, metaDataListener).start();
			} else {
				new GetVendorsRequest(currentArea, this, vendorsListener).withLoadingForced().start();
			}
		}
	}
	
	private VolleyListener<VendorsResponse> vendorsListener = new VolleyListener<VendorsResponse>() {
		@Override
		public void onResponse(VendorsResponse response) {
			handleResponse(response);
		}

		private void handleResponse(final VendorsResponse response) {
			// Drop responses that arrive after the fragment left its activity.
			if (!isAdded() || isDetached() || response == null) {
				return;
			}

			if (response.getVendors().size() == 0) {
				GTMUtils.errorNoRestaurantInArea();
			}

			// Rebuild filters from the new vendors unless restoring. The flag is then cleared, so
			// only the first response after a restore skips the rebuild.
			updateVendors(response, !restoringState);
			restoringState = false;
			TrackingMaster.trackRestaurants(response.getVendors());
			HelpDialogFragment.showHelpDialogIfNeeded(HelpDialogFragment.FILTER_KEY, RestaurantsListFragment.this);

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			handleError(error);
		}
	};

	private VolleyListener<VendorsResponse> metaDataListener = new VolleyListener<VendorsResponse>() {
		@Override
		public void onResponse(VendorsResponse response) {
			handleResponse(response);
		}

		private void handleResponse(VendorsResponse response) {
			// Metadata responses never rebuild filters, which keeps the user's current selections.
			updateVendors(response, false);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			handleError(error);
		}
	};

	private void handleError(final VolleyError error) {
		// Only ApiErrors of type "ApiObjectDoesNotExistException" are acted on. A status
		// mentioning "area_id" clears the main area and sub-area, one mentioning "city_id" clears
		// the city, and every other error is ignored.
		if (error instanceof ApiError) {
			ApiError apiError = (ApiError) error;
			if ("ApiObjectDoesNotExistException".equals(apiError.getExceptionType())) {
				if (apiError.getStatus() != null && apiError.getStatus().contains("area_id")) {
					AddressUtils addressUtils = new AddressUtils(this, false);
					// call address utils to handle the error.
					addressUtils.setSelectedMainArea(null, true);
					addressUtils.setSelectedSubArea(null, true);
				} else if (apiError.getStatus() != null && apiError.getStatus().contains("city_id")) {
					AddressUtils addressUtils = new AddressUtils(this, false);
					addressUtils.setSelectedCity(null, true);
				}
			}
		}
	}
	
    public void onEvent(AreaChangedEvent ev) {
		CountryLocalData config = ConfigurationStore.getConfiguration();
		// With no selected area left there is nothing to list, so the screen is left via back.
		if (config == null || config.getSelectedArea() == null) {
			getActivity().onBackPressed();
		} else {
			// The stored areas are replaced with the configured instance only when they are equal.
			// A different area is left alone so that onStart can still detect the change against
			// savedArea.
			if (config.getSelectedArea().equals(savedArea)) {
				savedArea = config.getSelectedArea();
			}
			if (config.getSelectedArea().equals(currentArea)) {
				currentArea = config.getSelectedArea();
				updateActionBarTitle();
			}
		}
    }
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Remember the query of an expanded search so onPrepareOptionsMenu can re-expand it. A
		// collapsed search stores null, so it stays collapsed.
		if (searchMenuItem != null) {
			if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
				searchQuery = ((SearchView) MenuItemCompat.getActionView(searchMenuItem)).getQuery().toString();
			} else {
				searchQuery = null;
			}
		}
		
		Utils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys here must match those read in onCreate.
		outState.putParcelable("saved_area", savedArea);
		outState.putParcelable("a", currentArea);
		outState.putString("initial_language", initialLanguage);
		outState.putParcelable("filter_handler", VendorFilterHandler.getInstance());
		super.onSaveInstanceState(outState);
	}
	
	//////////////////
	// ACTION BAR API
	//////////////////

	class ScrollListener extends RecyclerView.OnScrollListener {

		/**
		 * True only while the user drags. Settling or idle states clear it, so the keyboard is
		 * hidden only for scrolls the user drives.
		 */
		private boolean scrolling = false;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				scrolling = true;
			} else {
				scrolling = false;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (scrolling) {
				recyclerView.requestFocus();
				Utils.hideKeyboard(getActivity(), recyclerView);
			}

			LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
			int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			// The branches below treat a negative header position as no such header.
			int position = vendorsAdapter.getClosedVendorsHeaderPosition();
			int openPosition = vendorsAdapter.getOpenVendorsHeaderPosition();
			int visiblePosition = firstCompletelyVisibleItemPosition;

			// When no row is fully visible (for example one tall row fills the screen), take the
			// first partly visible row. Step to the next row when more than one row shows.
			if (visiblePosition < 0) {
				visiblePosition = layoutManager.findFirstVisibleItemPosition();
				if (visiblePosition != layoutManager.findLastVisibleItemPosition()) {
					visiblePosition++;
				}
			}

			// Four cases. At or above the open header, hide both pinned views. Between the
			// headers, pin the open header. On the closed header row, push the open header up.
			// Past it, show the closed header with its animation.
			if (visiblePosition <= openPosition) {
				openRestaurantsView.setVisibility(View.GONE);
				closedRestaurantsView.setVisibility(View.GONE);
				((AnimationDrawable) closedRestaurantsView.findViewById(R.id.dreaming_panda).getBackground()).stop();
			} else if (visiblePosition < position) {
				// A banner hides the pinned open header.
				if (openPosition >= 0 && vendorsAdapter.getBanner() == null) {
					openRestaurantsView.setTranslationY(0);
					openRestaurantsView.setVisibility(View.VISIBLE);
				} else {
					openRestaurantsView.setVisibility(View.GONE);
				}
				closedRestaurantsView.setVisibility(View.GONE);
				((AnimationDrawable) closedRestaurantsView.findViewById(R.id.dreaming_panda).getBackground()).stop();
			} else if (visiblePosition == position) {

				if (openPosition >= 0 && vendorsAdapter.getBanner() == null) {
					openRestaurantsView.setVisibility(View.VISIBLE);

					View view = layoutManager.findViewByPosition(visiblePosition);
					if (null != view) {
						// Example: a 48px open header with the closed header row's top at 20 gives
						// translationY -28, so the pinned header slides off as the closed header
						// arrives.
						int top = view.getTop() - recyclerView.getScrollY();
						if (top < 0) {
							top = 0;
						}
						if (openRestaurantsView.getHeight() > top) {
							openRestaurantsView.setTranslationY(-(openRestaurantsView.getHeight() - top));
						} else {
							openRestaurantsView.setTranslationY(0);
						}
					}
				} else {
					openRestaurantsView.setVisibility(View.GONE);
				}
				closedRestaurantsView.setVisibility(View.GONE);
				((AnimationDrawable) closedRestaurantsView.findViewById(R.id.dreaming_panda).getBackground()).stop();
			} else if (position > -1) {
				((AnimationDrawable) closedRestaurantsView.findViewById(R.id.dreaming_panda).getBackground()).start();
				closedRestaurantsView.setVisibility(View.VISIBLE);
				openRestaurantsView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Menu work runs only while this fragment is visible.
		if (isVisible()) {
			boolean menuOpened = mHomeListener.isNavigationDrawerOpened();
			boolean filterOpened = mHomeListener.isFilterDrawerOpened();
			searchMenuItem = menu.findItem(R.id.action_search);
			MenuItem filterItem = menu.findItem(R.id.action_filter);
			if (filterItem != null) {
				filterItem.setVisible(!menuOpened);
			}

            // An open drawer collapses the search, which also clears searchQuery so it is not
            // re-expanded below.
            if (menuOpened || filterOpened) {
                collapseSearch();
            }

			if (searchMenuItem != null) {
				searchMenuItem.setVisible(!menuOpened && !filterOpened);
				// Expansion follows searchQuery being non-null, while the text is restored only
				// when it is non-empty.
				boolean shouldExpand = searchQuery != null;
				if (shouldExpand) {
					MenuItemCompat.expandActionView(searchMenuItem);
				}
				SearchView view = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
				if (view != null) {
					// The listener is reattached on every prepare because the action view may be a
					// new instance.
					view.setOnQueryTextListener(this);
					if (!TextUtils.isEmpty(searchQuery)) {
                        view.setQuery(searchQuery, false);
					}
				}
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isVisible()) {
			inflater.inflate(R.menu.restaurant_list_menu, menu);
			searchMenuItem = menu.findItem(R.id.action_search);
			
			// Expanding shows the results overlay and collapsing hides it; returning true lets the
			// expand or collapse go ahead.
			MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					holderView.setVisibility(View.VISIBLE);
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					holderView.setVisibility(View.GONE);
					return true;
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.action_filter) {
			//filter selected
			mHomeListener.toggleFilterState();//show filter
			// Opening the filter drawer collapses any search in progress.
			collapseSearch();
		}
		return super.onOptionsItemSelected(menuItem);
	}
	
	//////////////
	// PRIVATE
    //////////////

	private void initClosedRestaurantsView(View root) {
		closedRestaurantsView = root.findViewById(R.id.closed_restaurants_view);
		closedRestaurantsView.setVisibility(View.GONE);
		// Apply the count cached before this view existed.
		updateClosedCount(closedCount);
	}


	private void initOpenRestaurantsView(View root) {
		openRestaurantsView = root.findViewById(R.id.open_restaurants_view);
		openRestaurantsView.setVisibility(View.GONE);
		// Reuses the callback to write the cached open count into the new view.
		onResultOpenVendors(openCount);
	}

	/**
	 * A null list clears that filter in the adapter; the checks cover calls made before the
	 * adapter exists.
	 */
	private void applyCuisineFilters(ArrayList<String> cuisines) {
		if (vendorsAdapter != null) {
			vendorsAdapter.setCuisineFilters(cuisines);
		}
	}

	private void applyQuickFilters(ArrayList<FoodCharacteristic> quickFilters) {
		if (vendorsAdapter != null) {
			vendorsAdapter.setQuickFilters(quickFilters);
		}
	}

	private void applyGlobalDealsFilter(String filterId) {
		if (vendorsAdapter != null) {
			vendorsAdapter.setGlobalDealsFilter(filterId);
		}
	}
	
	private void updateVendors(final VendorsResponse response, final boolean updateFilters) {
		// Record the language this update used; onStart compares it later.
		if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getLanguage() != null) {
			initialLanguage = ConfigurationStore.getConfiguration().getLanguage().getLanCode();
		}
		
		vendorsResponse = response;
		ArrayList<Vendor> vendors = response != null ? response.getVendors() : null;
		// Sorting runs after vendorsResponse is stored, because applySort reads the list from
		// there. A null response leaves the adapter with no vendors.
		applySort(VendorFilterHandler.getInstance().getCurrentSort());
		if (vendorsAdapter != null) {
			if (response != null) {
				vendorsAdapter.setEvents(Utils.getEventMessages(response.getEvents()));
                vendorsAdapter.setBanner(response.getBanner());
                if (response.getBanner() != null) {
                    GTMUtils.trackDealsBannerDisplayed();
                }
            } else {
				vendorsAdapter.setEvents(null);
				vendorsAdapter.setBanner(null);
			}
		}
		if (searchAdapter != null) {
			searchAdapter.setObjects(vendors);
		}

		// "f", "op" and "fd" are one-shot arguments, removed after reading so that later rebuilds
		// don't reapply the same preselection.
		if (updateFilters) {
            ArrayList<String> selectedCuisines = null;
            boolean optimizedForSorting = false;
            boolean keepScrollPosition = false;
            if (getArguments() != null) {
                selectedCuisines = getArguments().getStringArrayList("f");
                getArguments().remove("f");
                optimizedForSorting = getArguments().getBoolean("op");
                getArguments().remove("op");
				keepScrollPosition = getArguments().getBoolean("fd");
				getArguments().remove("fd");
            }
            VendorFilterHandler.getInstance().updateFiltersList(vendors, selectedCuisines, optimizedForSorting, keepScrollPosition);
        }
	}
	
	//////////////
	// OVERRIDES
	//////////////

	@Override
	protected String getScreenName() {
		// The screen name this fragment reports.
		return "Restaurants List Screen";
	}
	
	//////////////
	// INTERFACE
	//////////////

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.holderView:
			collapseSearch();
			break;
		}
		
	}

	@Override
	public boolean onQueryTextChange(String query) {
		if (searchAdapter != null) {
			// Filtering runs through the adapter's Filter; returning false leaves the SearchView's
			// default handling in place.
			searchAdapter.getFilter().filter(query);
			TrackingMaster.addTrackingParamArea(currentArea);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting opens the first match of the current filtered results.
		Vendor vendor = searchAdapter.getItem(0);
		if (vendor != null) {
			openRestaurant(vendor);
			collapseSearch();
		}
		return false;
	}
	
    public void onEvent(CuisineChangedEvent ev) {
		applyCuisineFilters(VendorFilterHandler.getInstance().getCurrentCuisines());
    }

	public void onEvent(QuickFilterChangedEvent ev) {
		applyQuickFilters(VendorFilterHandler.getInstance().getCurrentQuickFilters());
	}

	public void onEvent(SortChangedEvent ev) {
		applySort(ev.newSort);
	}

	public void onEvent(FiltersClearedEvent ev) {
		// Type 0 clears cuisine, quick and deals filters, 1 only cuisines and 2 only quick
		// filters. Other values change nothing.
		switch (ev.type) {
			case 0:
				applyCuisineFilters(null);
				applyQuickFilters(null);
				applyGlobalDealsFilter(null);
				break;
			case 1:
				applyCuisineFilters(null);
				break;
			case 2:
				applyQuickFilters(null);
				break;
		}
	}

	private void applySort(int sort) {
		ArrayList<Vendor> vendors = null;
		if (vendorsResponse != null && vendorsResponse.getVendors() != null) {
			// The clone is shallow, so sorting reorders only the copy and leaves the response's
			// list, which the search adapter also holds, untouched.
			vendors = (ArrayList<Vendor>) vendorsResponse.getVendors().clone();
			Utils.sortVendors(vendors, sort);
		}
		if (vendorsAdapter != null) {
			vendorsAdapter.setVendors(vendors);
		}
	}

	@Override
	public String getTitle(Context context) {
		CountryLocalData config = ConfigurationStore.getConfiguration();
		Area configArea = config != null ? config.getSelectedArea() : null;
        
        // When the list shows an area other than the configured one, use that area's city, or the
        // translated fallback if the city is empty.
        if (currentArea != null && !currentArea.equals(configArea)) {
        	return TextUtils.isEmpty(currentArea.getCity()) ? 
        			TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_RESTAURANTS) :
        			currentArea.getCity();
        }
        
        // Otherwise use the configured city name, falling back to the same translated string.
        return config != null && config.getCity() != null ? 
        		config.getCity().getName() :
        			TranslationUtils.getInstance().loadString(context, null, mTitleListener, R.string.NEXTGEN_RESTAURANTS);
	}

	@Override
	public String getSubtitle(Context context) {
		String subtitle = null;
		if (currentArea == null) {
			CountryLocalData config = ConfigurationStore.getConfiguration();
			if (config != null && config.getSelectedArea() != null) {
				Area area = config.getSelectedArea();
				// Prefers the short address and falls back to toString when it is null.
				subtitle = area.getShortFormattedAddress() != null ? area.getShortFormattedAddress() : config.getSelectedArea().toString();
			}
		} else {
			subtitle = currentArea.getShortFormattedAddress() != null ? currentArea.getShortFormattedAddress() : currentArea.toString();
		}
		return subtitle;
	}
	
	//////////////
	// PRIVATE
	//////////////
	
	private void collapseSearch() {
		if (searchMenuItem != null) {
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
			// Empty the query before collapsing. Clearing searchQuery below stops the next
			// onPrepareOptionsMenu from expanding the search again.
			searchView.setQuery("", false);
			if (MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
				MenuItemCompat.collapseActionView(searchMenuItem);
			}
			if (holderView != null) {
				holderView.setVisibility(View.GONE);
			}
			searchQuery = null;
		}
	}

	private void openRestaurant(Vendor vendor) {
		Intent goToRestaurant = NavigationUtils.goToRestaurant(getActivity(), vendor, currentArea);
		// The activity starts only if the intent resolves, so a missing target does nothing.
		if (NavigationUtils.isIntentAvailable(getActivity().getPackageManager(), goToRestaurant)) {
			startActivity(goToRestaurant);
		}
	}

	@Override
	public void onRecyclerViewClick(int position) {
		Vendor vendor = vendorsAdapter.getItem(position);
		if (vendor != null) {
			openRestaurant(vendor);
			collapseSearch();
		}
	}

	@Override
	public void onRatingAndReviewsClick(int position) {
		Vendor vendor = vendorsAdapter.getItem(position);
		// Reviews open only for vendors with ratings. The dialog gets an empty list plus the
		// rating count and vendor id.
		if (vendor != null && vendor.ratingCount > 0) {
			FragmentManager fragManager = getChildFragmentManager();
			showDialogFragment(ReviewsDialogFragment.getInstance(new ArrayList<>(), vendor.ratingCount, vendor.id),
					"ReviewsDialogFragment", fragManager);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof Vendor) {
			openRestaurant((Vendor) item);
			collapseSearch();
		}
	}

	@Override
	public boolean isFilterDrawerEnabled() {
		return true;
	}

	@Override
	public boolean handleBackLocally() {
		// Back first collapses an expanded search. Next it pops this fragment's back stack, but
		// only before state is saved, because the fragment manager refuses to pop after that
		// point.
		if (searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
			MenuItemCompat.collapseActionView(searchMenuItem);
			return true;
		} else  if (getFragmentManager().getBackStackEntryCount() > 0 && !isSaveInstanceCalled()) {
			return getFragmentManager().popBackStackImmediate();
		}
		return false;
	}

	@Override
	public void suggestRestaurant(RestaurantSuggestion suggestion) {
		boolean hasData = true;
		String name = suggestion.getRestaurantName();
		// Both the restaurant name and the street are required. Either one missing shows the error
		// toast instead of composing the email.
		if (name == null || name.isEmpty()) {
			hasData = false;
		}
		String street = suggestion.getStreet();
		if (street == null || street.isEmpty()) {
			hasData = false;
		}
		if (hasData) {
			RateAppUtils.suggestRestaurantEmail(getActivity(), suggestion);
		} else {
			Utils.showToast(getActivity(), R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING);
		}
	}

	@Override
	public void onDeleteFiltersPressed() {
		// The adapter is cleared at once; the shared handler then drops its selections too.
		applyCuisineFilters(null);
		applyQuickFilters(null);
		applyGlobalDealsFilter(null);
		VendorFilterHandler.getInstance().clearAllFilters();
	}
	
	@Override
	public void onResultClosedVendors(int count) {
		// The view may not exist yet. The count is cached so initClosedRestaurantsView can show it
		// later.
		if (closedRestaurantsView != null) {
			updateClosedCount(count);

		}
		this.closedCount = count;
	}

	private void updateClosedCount(int count) {
		FoodPandaTextView numberClosedRestaurants = (FoodPandaTextView) closedRestaurantsView.findViewById(R.id.numberClosedRestaurants);
		// Formats with the default locale's grouping; for example 1234 becomes "1,234" in an
		// English locale.
		numberClosedRestaurants.setCustomText(R.string.NEXTGEN_CLOSED_RESTAURANTS_COUNT, NumberFormat.getNumberInstance().format(count));
	}

	@Override
	public void onResultOpenVendors(int count) {
		if (openRestaurantsView != null) {
			String countString = NumberFormat.getNumberInstance().format(count);
			FoodPandaTextView numberOpenRestaurants = (FoodPandaTextView) openRestaurantsView.findViewById(R.id.numberOpenRestaurants);
			numberOpenRestaurants.setCustomText(R.string.NEXTGEN_OPEN_RESTAURANTS_COUNT, countString);
		}

		this.openCount = count;
	}

	@Override
	public void onBannerClicked(Banner banner) {
		if(banner != null) {
			// The banner's deeplink is appended as the query of a fixed URI and routed through
			// DeepLinkActivity. The flags reuse an existing instance rather than stacking a new
			// one.
			Uri event = Uri.parse("http://app.example/push?" + banner.getDeeplink());
			GTMUtils.trackDealsBannerClicked();
			Intent i = new Intent(getActivity(), DeepLinkActivity.class);
			i.setData(event);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
	}

	@Override
	public void onArgumentsChanged(Bundle arguments) {
		super.onArgumentsChanged(arguments);

		if (arguments != null) {
			Area newArea = arguments.getParcelable("a");
			// Only a non-null area different from the current one resets the list. Because
			// vendorsResponse is then null, onStart's next run issues a full request for the new
			// area.
			if (newArea != null && !newArea.equals(currentArea)) {
				currentArea = newArea;
				boolean areaHasSameRestaurants = vendorsResponse != null && vendorsResponse.getVendors() != null;
				updateVendors(null, areaHasSameRestaurants);
			}
		}
	}
}
