/*
 * Reuses the polygon picker's debounced search, result list and selection flow but searches by
 * postcode. getAreasRequest sends the query to the postcode endpoint with its own listener, whose
 * results feed onNewAreas and whose errors go through the inherited onErrorResponse. The search
 * field takes numeric input with a postcode hint, and only sub-area events change the search text.
 */
package com.global.foodpanda.android.fragments.pickers.area;

import android.text.InputType;

import com.android.volley.VolleyError;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.addressHandler.AreaChangedEvent;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.net.requests.GetAreasByPostCode;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.UrlUtils;

import java.util.ArrayList;

public class PostcodePickerFragment extends PolygonPickerFragment
{
   /**
    * Separate listener because the postcode request delivers a plain list of areas rather than a
    * ServerAnswer.
    */
   private VolleyListener<ArrayList<Area>> postcodeListener = new VolleyListener<ArrayList<Area>>()
   {
      @Override
      public void onResponse(ArrayList<Area> areas)
      {
         handleAreas(areas);
      }

      @Override
      public void onErrorResponse(VolleyError error)
      {
         // Errors take the inherited path, including its sub-area reset and retry.
         PostcodePickerFragment.this.onErrorResponse(error);
      }

      public void handleAreas(ArrayList<Area> areas)
      {
         onNewAreas(areas);
      }
   };

   public static PostcodePickerFragment getInstance(String currentSearch, City currentCity, Area currentArea, boolean isFirst)
   {
      PostcodePickerFragment t = new PostcodePickerFragment();
      t.setArguments(getParams(currentSearch, currentCity, currentArea, isFirst));
      return t;
   }

   @Override
   protected JsonRequest<?> getAreasRequest(String query)
   {
      // Unlike the polygon request, no analytics event is sent and the selected sub-area is not
      // passed.
      String search = UrlUtils.encodeString(query);
      return new GetAreasByPostCode(mCity, search, this, postcodeListener);
   }

   @Override
   protected void formatSearchField()
   {
      // Replaces the configured address format with a postcode hint and numeric input, then moves
      // the cursor to the end again after the input type changes.
      if (ConfigurationStore.getConfiguration() != null && ConfigurationStore.getConfiguration().getApiConfiguration() != null && mSearchEditText != null)
      {
        mSearchEditText.setCustomHint(R.string.NEXTGEN_ENTER_POSTCODE);
        mSearchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mSearchEditText.setSelection(mSearchEditText.getText().length());
      }
   }

   /**
    * Polygon area events are ignored; a sub-area event replaces the search text instead of setting
    * selectedArea.
    */
   @Override
   public void onEvent(AreaChangedEvent event)
   {
      if (event.type == AreaChangedEvent.TYPE_SUB_AREA)
      {
         Area area = event.newArea;
         setCurrentSearch(area == null ? "" : area.toString());
      }
   }

   @Override
   protected String getScreenName()
   {
      return "Postcode Selection Screen";
   }

   @Override
   public int getType()
   {
      return CountryDataPickerFragment.SUB_AREA_PICKER;
   }
}
