/*
 * Lets the user find a delivery area by typing free text and picking one of the server's results.
 * Each edit of two or more characters cancels the previous search and schedules a new one 500 ms
 * later on a one-thread executor. The timer task posts the query to SearchHandler, which builds
 * the request through getAreasRequest, tags it and starts it, and onResponse fills the list
 * adapter. A click either reports the item at once or first fetches its details, and both paths
 * end in notifyAreaSelected, which hands the area to the host listener. lastSearch, mCity and
 * selectedArea are shared by these paths and survive recreation through the saved-state bundle.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.ItemsPickerAdapter;
import com.global.foodpanda.android.analytics.GTMUtils;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.CityChangedEvent;
import com.global.foodpanda.android.callbacks.addressHandler.LanguageChangedEvent;
import com.global.foodpanda.android.custom.fragments.FoodpandaDialogWithHeader;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.ServerAnswer;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAreaByPolygon;
import com.global.foodpanda.android.net.requests.GetAreaByPolygonDetails;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.UrlUtils;
import com.global.foodpanda.android.utils.Utils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PolygonPickerFragment extends FoodpandaDialogWithHeader implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
      VolleyListener<ServerAnswer<Area>>
{
   /**
    * Keys shared by getParams and onSaveInstanceState, so onCreate reads arguments and saved state
    * the same way.
    */
   protected static final String AREA_BUNDLE = "area";
   protected static final String CITY_BUNDLE = "city";
   protected static final String CURRENT_SEARCH_BUNDLE = "currentSearch";

   /**
    * Set on every search and details request so that Utils.cancelAllRequests can drop them all at
    * once.
    */
   protected static final String REQUEST_TAG = "request_tag";
   /**
    * When true, getNormalView focuses the search field and shows the keyboard.
    */
   protected static final String IS_FIRST_BUNDLE = "is_first";

   /**
    * current used city in address
    */
   protected City mCity;

   protected FormElementEditText mSearchEditText;
   /**
    * Text last handled by afterTextChanged; a search is scheduled only when the field differs from
    * it. Before the view exists, setCurrentSearch stores the text here instead, and getNormalView
    * replays it.
    */
   private String lastSearch;
   /**
    * current used area in address
    */

   private Area selectedArea;
   /**
    * Last list item clicked; its short address is copied onto the details fetched for it.
    */
   private Area clickedArea;

   private ItemsPickerAdapter<Area> adapter;

   /**
    * Receives the details fetched in onItemClick; an error response reports nothing.
    */
   protected VolleyListener<Area> mAreaDetailsListener = new VolleyListener<Area>()
   {
      @Override
      public void onResponse(Area entity)
      {
         handleDetails(entity);
      }

      @Override
      public void onErrorResponse(VolleyError error)
      {
      }

      public void handleDetails(Area entity)
      {
         // A response that arrives after the fragment is detached is dropped.
         if (getActivity() == null)
            return;

         if (entity != null)
         {
            // keep the short address of the clicked item
            if (clickedArea != null)
            {
               entity.setShortFormattedAddress(clickedArea.getShortFormattedAddress());
            }

            notifyAreaSelected(entity);
         }

      }
   };

   /**
    * Single-thread scheduler for the delayed searches, created in onCreate and shut down in
    * onDestroy.
    */
   private ScheduledThreadPoolExecutor executor;

   /**
    * The executor thread only posts the query here, and the request is built and started in this
    * handler.
    */
   private Handler handler = new SearchHandler(this);

   /**
    * Future of the most recently scheduled search, kept so cancelPendingSearch can cancel it.
    */
   private ScheduledFuture<?> searchTask;
   private PolygonAreaPickerListener listener;

   /**
    * A null search, city or area is left out of the bundle, so onCreate reads it back as null;
    * isFirst is always stored.
    */
   protected static Bundle getParams(String currentSearch, City currentCity, Area currentArea, boolean isFirst)
   {
      Bundle bundle = new Bundle();
      if (currentSearch != null)
         bundle.putString(CURRENT_SEARCH_BUNDLE, currentSearch);
      if (currentCity != null)
         bundle.putParcelable(CITY_BUNDLE, currentCity);
      if (currentArea != null)
         bundle.putParcelable(AREA_BUNDLE, currentArea);
      bundle.putBoolean(IS_FIRST_BUNDLE, isFirst);

      return bundle;
   }

   public static PolygonPickerFragment getInstance(String currentSearch, City currentCity, Area currentArea, boolean isFirst)
   {
      PolygonPickerFragment t = new PolygonPickerFragment();
      t.setArguments(getParams(currentSearch, currentCity, currentArea, isFirst));
      return t;
   }

   /**
    * The parent fragment wins over the activity; if neither implements the interface, listener
    * stays null and selections are not reported.
    */
   @Override
   public void onAttach(Activity activity)
   {
      super.onAttach(activity);

      // Use parent first
      if (getParentFragment() instanceof PolygonAreaPickerListener)
      {
         try
         {
            listener = (PolygonAreaPickerListener) getParentFragment();
         }
         catch (ClassCastException e)
         {
            // should never happen
         }
      }
      // Finally try activity
      else if (activity instanceof PolygonAreaPickerListener)
      {
         try
         {
            listener = (PolygonAreaPickerListener) activity;
         }
         catch (ClassCastException e)
         {
            // should never happen
         }
      }
   }

   @Override
   public void onDetach()
   {
      super.onDetach();
      // Cleared so a late details response cannot call into a detached host.
      listener = null;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      executor = new ScheduledThreadPoolExecutor(1);

      // Saved state takes precedence over the creation arguments. setCurrentSearch only stores
      // lastSearch here, because the view does not exist yet.
      if (savedInstanceState != null)
      {
         setCurrentSearch(savedInstanceState.getString(CURRENT_SEARCH_BUNDLE));
         mCity = savedInstanceState.getParcelable(CITY_BUNDLE);
         selectedArea = savedInstanceState.getParcelable(AREA_BUNDLE);
      }
      else if (getArguments() != null)
      {
         setCurrentSearch(getArguments().getString(CURRENT_SEARCH_BUNDLE));
         mCity = getArguments().getParcelable(CITY_BUNDLE);
         selectedArea = getArguments().getParcelable(AREA_BUNDLE);
      }

      // Starts empty; results arrive through onNewAreas.
      adapter = new ItemsPickerAdapter<Area>(null);
   }

   @Override
   public View getNormalView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View v = inflater.inflate(R.layout.polygon_picker_layout, container, false);
      v.findViewById(R.id.cancelSearchButton).setOnClickListener(this);
      mSearchEditText = (FormElementEditText) v.findViewById(R.id.searchEditText);

      // Must run after mSearchEditText is assigned, since formatSearchField uses it without a null
      // check.
      formatSearchField();

      if (getArguments() != null && getArguments().getBoolean(IS_FIRST_BUNDLE, false))
      {
         // request focus
         mSearchEditText.requestFocus();
         showKeyboard();
      }

      // The watcher is added before the replay below, so the replayed text goes through
      // afterTextChanged.
      mSearchEditText.addTextChangedListener(this);
      // check current input with current search
      if (!TextUtils.equals(lastSearch, mSearchEditText.getText().toString()))
      {
         // Replays a search stored before the view existed. lastSearch is reset so
         // afterTextChanged sees a change: with lastSearch "ab12" and an empty field,
         // setText("ab12") runs afterTextChanged against "", and as the text has four characters a
         // search is scheduled.
         String query = lastSearch;
         lastSearch = "";
         this.setCurrentSearch(query);
      }

      ListView listView = (ListView) v.findViewById(android.R.id.list);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);

      return v;
   }

   /**
    * Reapplies the field format for the new language and, when a query is present, schedules it
    * again.
    */
   public void onEvent(LanguageChangedEvent event)
   {
      if (mSearchEditText != null)
         formatSearchField();

      if (!TextUtils.isEmpty(lastSearch))
      {
         onNewAreas(null);
         scheduleSearch(lastSearch);
      }
   }

   protected void formatSearchField()
   {
      // Each configured element whose picker type is address is applied to the field in list
      // order; without configuration the field keeps its layout formatting.
      if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null)
      {
         FormConfiguration formConfiguration = ConfigurationStore.getConfiguration().getApiConfiguration().getCustomerAddressConfiguration();
         if (formConfiguration != null)
         {
            for (FormElement element : formConfiguration.getFormElements())
            {
               if ("address".equalsIgnoreCase(element.getPickerType()))
               {
                  mSearchEditText.format(element);
               }
            }
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      // Events are handled only between onViewCreated and onDestroyView; the isRegistered check
      // avoids registering twice.
      if (!EventBus.getDefault().isRegistered(this))
         EventBus.getDefault().register(this);
   }

   @Override
   public void onDestroyView()
   {
      super.onDestroyView();
      if (EventBus.getDefault().isRegistered(this))
         EventBus.getDefault().unregister(this);
   }

   public void onEvent(CityChangedEvent event)
   {
      setCity(event.newCity);
   }

   /**
    * A polygon area event replaces the search text, which runs afterTextChanged when the view
    * exists; a sub-area event only changes the areaId sent with later searches.
    */
   public void onEvent(AreaChangedEvent event)
   {
      if (event.type == AreaChangedEvent.TYPE_POLYGON_AREA)
      {
         Area area = event.newArea;
         setCurrentSearch(area == null ? "" : area.toString());
      }
      else if (event.type == AreaChangedEvent.TYPE_SUB_AREA)
      {
         setArea(event.newArea);
      }
   }

   /**
    * Return relevant request for areas by the polygon
    * 
    * @param query
    *           search query
    */
   protected JsonRequest<?> getAreasRequest(String query)
   {
      // The search is reported to analytics only when a city is known.
      if (mCity != null)
         GTMUtils.pickersAddressSearch(mCity, query);

      // Stays 0 when no sub-area is selected.
      int areaId = 0;
      if (selectedArea != null)
         areaId = selectedArea.getId();
      String search = UrlUtils.encodeString(query);
      return new GetAreaByPolygon(search, mCity, areaId, this, this);
   }

   /**
    * Cancel tasks and requests
    */
   private void cancelPendingSearch()
   {
      // Cancels the delayed task if it has not finished, then every tagged request, including one
      // SearchHandler has already started.
      if (searchTask != null && !searchTask.isDone())
      {
         searchTask.cancel(true);
      }
      Utils.cancelAllRequests(REQUEST_TAG);
   }

   private void scheduleSearch(final String search)
   {
      // Empty queries schedule nothing. The 500 ms delay debounces typing: each edit cancels the
      // previous task first, so a request goes out only after half a second without changes.
      if (!TextUtils.isEmpty(search))
      {
         TimerTask task = new TimerTask()
         {
            @Override
            public void run()
            {
               handler.obtainMessage(0, search).sendToTarget();
            }
         };
         searchTask = executor.schedule(task, 500, TimeUnit.MILLISECONDS);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Stored under the same keys as getParams, so onCreate restores them like arguments.
      outState.putString(CURRENT_SEARCH_BUNDLE, lastSearch);
      outState.putParcelable(CITY_BUNDLE, mCity);
      outState.putParcelable(AREA_BUNDLE, selectedArea);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
   {
      // Items with an extended details id need a second request for the full area; others are
      // reported as they are.
      clickedArea = adapter.getItem(position);
      if (clickedArea != null)
      {
         if (clickedArea.getExtendedDetailsId() != null)
         {
            GetAreaByPolygonDetails request = new GetAreaByPolygonDetails(clickedArea.getExtendedDetailsId(),
                  this, mAreaDetailsListener);
            // Tagged so that further typing or a later selection cancels it.
            request.setTag(REQUEST_TAG);
            request.start();
         }
         else
         {
            notifyAreaSelected(clickedArea);
         }
      }
   }

   @Override
   public void afterTextChanged(Editable s)
   {
      // Every edit drops any in-flight tagged request, including a pending details fetch.
      Utils.cancelAllRequests(REQUEST_TAG);

      // Text shorter than two characters clears the list instead of searching: "a" clears, "ab"
      // searches. Text equal to lastSearch schedules nothing.
      if (!TextUtils.isEmpty(s) && s.length() >= 2)
      {
         if (!s.toString().equals(lastSearch))
         {
            cancelPendingSearch();
            scheduleSearch(s.toString());
         }
      }
      else
      {
         cancelPendingSearch();
         if (adapter != null)
         {
            adapter.setList(null);
         }
      }
      // Updated on every edit, short ones included, so shortening "abc" to "ab" still differs from
      // lastSearch and searches again.
      lastSearch = s.toString();
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
   }

   @Override
   public void onSearchTextChanged(String newTextFilter)
   {
      // not used
   }

   @Override
   public void onClick(View view)
   {
      switch (view.getId())
      {
      case R.id.cancelSearchButton:
         // Clearing the text empties the list through afterTextChanged.
         setCurrentSearch("");
         break;
      }
   }

   @Override
   protected boolean isSearchAllowed()
   {
      return false;
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      Utils.cancelAllRequests(REQUEST_TAG);
      // Interrupts a running timer task and drops the queued ones.
      executor.shutdownNow();
   }

   /**
    * Null areas are ignored. Tagged requests are cancelled before the host is told, so no later
    * search result refills the list.
    */
   private void notifyAreaSelected(Area area)
   {
      if (area != null)
      {
         Utils.cancelAllRequests(REQUEST_TAG);
         if (listener != null)
         {
            listener.onItemSelected(area);
         }
      }
   }

   public void setCity(City city)
   {
      this.mCity = city;
   }

   public void setArea(Area area)
   {
      this.selectedArea = area;
   }

   /**
    * Null becomes an empty string. With a view, the text goes through the watcher and the cursor
    * moves to the end; without one, only lastSearch is stored for getNormalView to replay.
    */
   public void setCurrentSearch(String searchString)
   {
      if (searchString == null)
      {
         searchString = "";
      }

      if (mSearchEditText != null)
      {
         mSearchEditText.setText(searchString);
         mSearchEditText.setSelection(searchString.length());
      }
      else
      {
         lastSearch = searchString;
      }
   }

   protected void onNewAreas(ArrayList<Area> areas)
   {
      // A null list leaves the current entries in place.
      if (adapter != null && areas != null)
      {
         adapter.setList(areas);
      }
   }

   @Override
   public void onResponse(ServerAnswer<Area> entity)
   {
      if (entity != null)
      {
         onNewAreas(entity.getDataList());
      }
   }

   @Override
   public void onErrorResponse(VolleyError error)
   {
      if (error instanceof ApiError)
      {
         ApiError apiError = (ApiError) error;
         // When the server no longer knows the selected sub-area, it is dropped from this picker
         // and from the stored configuration, and the search is rerun with areaId 0. As
         // selectedArea is then null, a repeat of the error does not start another retry.
         if ("ApiObjectDoesNotExistException".equals(apiError.getExceptionType()) && selectedArea != null)
         {
            selectedArea = null; // subarea is no longer used
            ConfigurationStore.getConfiguration().setSubArea(null); // clear header info
            scheduleSearch(lastSearch); // re-start search with current search query
         }
      }

      onNewAreas(null);
   }

   /**
    * Holds the fragment weakly; a message for a fragment that was collected or is no longer added
    * is dropped.
    */
   static class SearchHandler extends Handler
   {
      private final WeakReference<PolygonPickerFragment> fragment;

      public SearchHandler(PolygonPickerFragment fragment)
      {
         this.fragment = new WeakReference<PolygonPickerFragment>(fragment);
      }

      @Override
      public void handleMessage(Message msg)
      {
         PolygonPickerFragment fragment = this.fragment.get();
         if (fragment == null || !fragment.isAdded())
            return;
         String query = (String) msg.obj;
         final JsonRequest<?> areasRequest = fragment.getAreasRequest(query);
         areasRequest.setTag(REQUEST_TAG);
         areasRequest.start();
      }
   };

   public interface PolygonAreaPickerListener
   {
      /**
       * callback on area selected
       * 
       * @param area
       *           selected area
       */
      void onItemSelected(Area area);
   }

   public void showKeyboard()
   {
      if (mSearchEditText != null)
      {
         // Posted to the field's message queue so it runs after the current work on the UI thread.
         mSearchEditText.post(new Runnable()
         {
            @Override
            public void run()
            {
               Utils.showKeyboard(getActivity(), mSearchEditText);
            }
         });
      }
   }

   @Override
   public int getType()
   {
      return CountryDataPickerFragment.ADDRESS_PICKER;
   }

   @Override
   protected String getScreenName()
   {
      return "Address Selection Screen";
   }

   @Override
   protected String getTitleAsString()
   {
      // Returns null when no address element is configured.
      FormElement addressElement = FormElement.getElementForType("address");
      return addressElement != null ? addressElement.getLabel() : null;
   }

   @Override
   protected int getTitleAsIntResource()
   {
      return R.string.NEXTGEN_ADDRESS;
   }
}
