/*
 * Feeds a RecyclerView with a restaurant list whose rows come in a fixed order: an optional filter
 * summary header, an open-restaurants header or banner, event rows, open vendors, a closed-vendors
 * header, closed vendors and a final suggestion form. The setters for the source list and for each
 * filter rerun the Android Filter with the last search text. performFiltering builds the matching
 * subset, and publishResults hands it to applyVendors. applyVendors splits that subset into open
 * and closed counts, records whether any filter is active and refreshes the list. The position
 * helpers derive every row's type and vendor index from those counts, the event list and the
 * filter flag, so all of them must be updated before notifyDataSetChanged runs.
 */
package com.global.foodpanda.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.callbacks.CustomRecyclerListener;
import com.global.foodpanda.android.callbacks.VendorsListAdapterListener;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.RestaurantSuggestion;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.TranslationUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public class VendorsListAdapter extends RecyclerView.Adapter<VendorsListAdapter.BaseHolder> implements Filterable {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private static final int vendorRowType = 2;
    private static final int eventRowType = 5;
    private static final int openHeaderRowType = 0;
    private static final int closedHeaderRowType = 1;
    private static final int suggestRowType = 4;
    private static final int filterRowType = 3;
    /**
     * Sizes of the listable first part and the remainder of filteredVendors, written only by
     * applyVendors; the closed header position and the vendor index arithmetic both depend on
     * them.
     */
    private int openVendorCount = 0;
    private int closedVendorCount = 0;
    /**
     * Recomputed in applyVendors from the three filter fields, so after a filter setter runs the
     * filter header appears or disappears only once the filtering pass has published.
     */
    private boolean hasFilters = false;
    private LayoutInflater inflater;
    private Filter filter;
    private ArrayList<Vendor> allVendors;
    /**
     * Result of the last filtering pass, open vendors first; null until a pass over a non-null
     * source list publishes, and while null getItemCount returns 0.
     */
    private ArrayList<Vendor> filteredVendors;
    private ArrayList<String> events;
    private Banner banner;
    private ArrayList<String> cuisineFilters;
    private ArrayList<FoodCharacteristic> quickFilters;
    private String globalDealsFilter;
    /**
     * Last query given to the filter, stored by performFiltering; the setters pass it back in so
     * changing a filter keeps the current search. A null query matches every vendor.
     */
    private String searchText;
    private VendorsListAdapterListener vendorListener;
    private CustomRecyclerListener recyclerListener;

    public VendorsListAdapter(ArrayList<Vendor> vendors, VendorsListAdapterListener listener, CustomRecyclerListener recyclerListener) {
        allVendors = vendors;
        this.vendorListener = listener;
        this.recyclerListener = recyclerListener;
        // Runs the first pass with a null query so filteredVendors and the counts get filled;
        // Filter.filter works asynchronously, so the list stays empty until results publish.
        getFilter().filter(searchText);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        Context context = parent.getContext();
        // Unknown types fall through to a bare View so the RecyclerView still receives a holder.
        switch (viewType) {
            case vendorRowType: // Vendor
                holder = createVendorRow(context, parent);
                break;
            case eventRowType: // Event
                holder = createEventRow(context, parent);
                break;
            case openHeaderRowType: // Open vendors header
                holder = createOpenHeader(context, parent);
                break;
            case closedHeaderRowType: // Closed vendors header
                holder = createClosedHeader(context, parent);
                break;
            case suggestRowType: // Suggest row
                holder = createSuggestRow(context, parent);
                break;
            case filterRowType: // Filter header
                holder = createFilterHeader(context, parent);
                break;
            default:
                holder = new BaseHolder(new View(context));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Dispatches on the holder's class rather than the view type; a plain BaseHolder from the
        // default case is left unbound.
        if (holder instanceof VendorHolder) {
            bindVendorRow(((VendorHolder) holder), position);
        } else if (holder instanceof EventHolder) {
            bindEventRow(((EventHolder) holder), position);
        } else if (holder instanceof FilterHolder) {
            bindFilterHeader(((FilterHolder) holder));
        } else if (holder instanceof ClosedHeaderHolder) {
            bindClosedHeader((ClosedHeaderHolder) holder);
        } else if (holder instanceof SuggestHolder) {
            bindSuggestRow(((SuggestHolder) holder));
        } else if (holder instanceof OpenHeaderHolder) {
            bindOpenHeader((OpenHeaderHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // Example: filters active, 1 event, 3 open and 2 closed vendors give a prefix of 3, plus 1
        // for the closed header, plus 5 vendors, plus the suggest row, for 10 rows.
        int count = 0;
        if (filteredVendors != null) {
            count = getPrefixCount();
            int closedHeader = getClosedVendorsHeaderPosition();
            if (closedHeader >= 0) {
                count += 1;
            }
            // The extra one is the suggest row, present whenever a pass has published, even with
            // zero vendors.
            count += filteredVendors.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: the open header at 0 or 1 also falls inside the prefix
        // range, so the header checks must come before the event test. Every remaining position
        // from the prefix end up to the suggest row is a vendor.
        if (position == getOpenVendorsHeaderPosition()) {
            return openHeaderRowType;
        } else if (position == getClosedVendorsHeaderPosition()) {
            return closedHeaderRowType;
        } else if (position == getFilterHeaderPosition()) {
            return filterRowType;
        } else if (position == getSuggestViewPosition()) {
            return suggestRowType;
        } else if (position < getPrefixCount()) {
            return eventRowType;
        } else {
            return vendorRowType;
        }
    }

    public int getOpenVendorsHeaderPosition() {
        // The open header exists only while some vendor is open and sits at 0, or at 1 when the
        // filter header takes 0.
        int pos = openVendorCount > 0 ? 0 : -1;
        if (pos == 0 && hasActiveFilters()) {
            pos++;
        }
        return pos;
    }

    /**
     * Rows placed before the events. An open header implies a non-empty filtered list, because
     * applyVendors sets both together, so the size test agrees with the open count.
     */
    private int getHeaderCount() {
        int count = 0;
        if (hasActiveFilters()) {
            count++;
        }
        if ((filteredVendors != null && filteredVendors.size() > 0) && getOpenVendorsHeaderPosition() >= 0) {
            count++;
        }

        return count;
    }

    /**
     * Index of the first open vendor row: all headers followed by every event row.
     */
    private int getPrefixCount() {
        int count = getHeaderCount();
        if (events != null) {
            count += events.size();
        }
        return count;
    }

    public int getClosedVendorsHeaderPosition() {
        // The closed header follows the last open vendor; in the 10-row example it is 3 + 3 = 6.
        if (closedVendorCount > 0) {
            return openVendorCount + getPrefixCount();
        } else {
            return -1;
        }
    }

    public int getSuggestViewPosition() {
        // Always the last row; it is -1 when there are no rows, which never equals a real
        // position.
        return getItemCount() - 1;
    }

    private int getFilterHeaderPosition() {
        return hasActiveFilters() ? 0 : -1;
    }

    /**
     * Maps an adapter position back into filteredVendors and returns null for any non-vendor row.
     * In the 10-row example, position 7 lies after the closed header at 6, so the shift is 3 + 1
     * and the index is 3, the first closed vendor.
     */
    public Vendor getItem(int position) {
        Vendor item = null;
        if (getItemViewType(position) == vendorRowType) {
            int closedVendorsHeaderPosition = getClosedVendorsHeaderPosition();
            int pos = getPrefixCount();
            // Rows after the closed vendors header are shifted by one more
            if (position >= closedVendorsHeaderPosition && closedVendorsHeaderPosition >= 0) {
                pos += 1;
            }
            pos = position - pos;
            item = filteredVendors.get(pos);
        }
        return item;
    }

    private BaseHolder createOpenHeader(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.open_vendor_list_header_row, parent, false);
        return new OpenHeaderHolder(view);
    }

    private void bindOpenHeader(OpenHeaderHolder holder) {
        // A banner replaces the open count inside the same header row; both branches set both
        // visibilities because recycled holders keep the previous state.
        if (banner != null) {
            holder.openVendorsLayout.setVisibility(View.GONE);
            holder.bannerView.setVisibility(View.VISIBLE);

            holder.bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vendorListener.onBannerClicked(banner);
                }
            });

            holder.bannerTitle.setText(banner.getTitle());
            holder.bannerSubtitle.setText(banner.getSubtitle());
            holder.bannerImage.loadUrl(banner.getUrl());
        } else {

            holder.openVendorsLayout.setVisibility(View.VISIBLE);
            holder.bannerView.setVisibility(View.GONE);

            // Formatted with the default locale's grouping, so 1234 reads as 1,234 under an
            // English locale.
            String openVendorCountString = NumberFormat.getNumberInstance().format(openVendorCount);
            holder.countText.setCustomText(R.string.NEXTGEN_OPEN_RESTAURANTS_COUNT, openVendorCountString);
        }
    }

    private FilterHolder createFilterHeader(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.restaurant_filter_layout, parent, false);
        return new FilterHolder(view);
    }

    private void bindFilterHeader(FilterHolder holder) {
        // The listener is reattached on every bind; this adapter does not reset its own filter
        // fields here and leaves that to the listener.
        holder.deleteFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vendorListener.onDeleteFiltersPressed();
            }
        });

        if (holder.filtersText != null) {
            // Set filter text
            String filterText = "";
            // Joins cuisines, quick filter labels and the deals text with a comma and space, in
            // that order; cuisine Thai and quick filter Halal give 'Thai, Halal, ' before
            // trimming.
            if (cuisineFilters != null) {
                for (String cuisine : cuisineFilters) {
                    filterText = filterText + cuisine + ", ";
                }
            }
            if (quickFilters != null) {
                for (FoodCharacteristic quickFilter : quickFilters) {
                    if (quickFilter != null) {
                        if (quickFilter.getName() != null) {
                            filterText = filterText + quickFilter.getName() + ", ";
                        } else {
                            // A quick filter without a name is labelled by loading the string
                            // resource its id refers to, the same ids that performFiltering
                            // compares with R.string constants.
                            filterText = filterText + TranslationUtils.getInstance().loadString(FoodpandaApplication.getAppContext(), null, null, quickFilter.getId()) + ", ";
                        }
                    }
                }
            }

            if (globalDealsFilter != null) {
                filterText = filterText + globalDealsFilter + ", ";
            }

            if (filterText.length() > 0) {
                // Drops the trailing comma and space; with no filters the text stays empty.
                filterText = filterText.substring(0, filterText.length() - 2);
            }
            holder.filtersText.setCustomText(R.string.NEXTGEN_FILTERS_SELECTED, filterText);
        }
    }

    private ClosedHeaderHolder createClosedHeader(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.closed_vendor_list_header_row, parent, false);
        return new ClosedHeaderHolder(view);
    }

    private void bindClosedHeader(ClosedHeaderHolder holder) {
        String closedVendorCountString = NumberFormat.getNumberInstance().format(closedVendorCount);
        holder.countText.setCustomText(R.string.NEXTGEN_CLOSED_RESTAURANTS_COUNT, closedVendorCountString);

        // The panda image's background in the layout must be an AnimationDrawable or this cast
        // throws; the animation is started again on every bind.
        AnimationDrawable animation = (AnimationDrawable) holder.pandaImage.getBackground();
        animation.start();
    }

    private EventHolder createEventRow(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.event_list_item, parent, false);
        return new EventHolder(view);
    }

    private void bindEventRow(EventHolder holder, int position) {
        // Event rows come straight after the headers, so subtracting the header count gives the
        // events index; with both headers present, position 2 is events.get(0).
        position = position - getHeaderCount();
        holder.eventText.setText(events.get(position));
    }

    private SuggestHolder createSuggestRow(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.restaurant_suggest_layout, parent, false);
        SuggestHolder holder = new SuggestHolder(view);

        // Set once at creation; the listener reads the holder's fields at click time, so rebinding
        // never needs to reattach it.
        setSuggestSubmitListener(holder);

        return holder;
    }

    private void setSuggestSubmitListener(final SuggestHolder holder) {
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RestaurantSuggestion suggestion = new RestaurantSuggestion();
                // Sends whatever was typed, including empty strings; no validation happens before
                // the listener call.
                suggestion.setRestaurantName(holder.restaurantName.getText().toString());
                suggestion.setStreet(holder.restaurantStreet.getText().toString());
                suggestion.setPhoneNumber(holder.restaurantPhone.getText().toString());
                suggestion.setComment(holder.suggestComment.getText().toString());

                vendorListener.suggestRestaurant(suggestion);
            }
        });
    }

    private void bindSuggestRow(SuggestHolder holder) {
        // The error text shows only when the unfiltered source list is empty, not when filters
        // hide every vendor; a null source list hides it too.
        holder.suggestContainer.setVisibility(View.VISIBLE);

        if (allVendors != null && allVendors.size() == 0) {
            holder.errorText.setVisibility(View.VISIBLE);
        } else {
            holder.errorText.setVisibility(View.GONE);
        }
    }

    private void setTextOrHide(TextView view, String text) {
        // Null or empty text hides the view; otherwise the text is parsed as HTML, so markup in
        // the value is rendered rather than shown literally.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(Html.fromHtml(text));
            view.setVisibility(View.VISIBLE);
        }
    }

    private VendorHolder createVendorRow(Context context, ViewGroup parent) {
        View view = getInflater(context).inflate(R.layout.vendor_list_row, parent, false);
        return new VendorHolder(view, recyclerListener);
    }

    private void bindVendorRow(VendorHolder holder, int position) {
        // getItem returns null for non-vendor positions; the fields then keep whatever a previous
        // bind set, and only the background is updated below.
        Vendor vendor = getItem(position);
        if (vendor != null) {
            // Rating
            holder.ratingBar.setRating((float) vendor.rating);
            holder.reviewCount.setText(String.valueOf(vendor.ratingCount));

            // Title
            setTextOrHide(holder.titleText, vendor.name);

            // Cuisine
            holder.cuisineText.setText(vendor.getCuisinesAsString());

            // Min Delivery
            holder.deliveryLabel.setCustomText(R.string.NEXTGEN_DELIVERY_LABEL);
            // The fee arrives preformatted from the vendor, while the minimum delivery time is
            // formatted here with the default locale.
            holder.deliveryValue.setCustomText(R.string.NEXTGEN_MIN_DELIVERY_FEE_TIME_VALUE,
                    vendor.getDeliveryFeeFormatted(),
                    NumberFormat.getNumberInstance().format(vendor.minDeliveryTime));

            // Min Order
            holder.minOrderLabel.setCustomText(R.string.NEXTGEN_MIN_ORDER);
            setTextOrHide(holder.minOrderValue, vendor.getMinOrderFormatted());

            // Image
            holder.logoImage.loadUrl(vendor.logo, R.drawable.placeholder);

            // Halal Icon
            if (vendor.hasHalal()) {
                holder.halalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.halalIcon.setVisibility(View.GONE);
            }

            // Deals Icon
            if (vendor.isHasDiscount()) {
                holder.dealsIcon.setVisibility(View.VISIBLE);
            } else {
                holder.dealsIcon.setVisibility(View.GONE);
            }

            // Online Payment
            if (vendor.hasOnlinePayment()) {
                holder.onlinePaymentText.setVisibility(View.VISIBLE);
            } else {
                holder.onlinePaymentText.setVisibility(View.GONE);
            }
        }

        // Striping counts from a header so each section alternates from its own start. Closed rows
        // count from the closed header, and rows before it count from the open header, clamped to
        // 0. With no closed header the offset stays -1, because -1 is never greater than a
        // position.
        int offset = getClosedVendorsHeaderPosition();
        if (offset > position) {
            // Open vendors, counted from the open vendors header
            offset = getOpenVendorsHeaderPosition();
            if (offset < 0) {
                offset = 0;
            }
        }

        // In the 10-row example, open rows 3, 4 and 5 give 2, 3 and 4 from offset 1, so rows 3 and
        // 5 are darkened; closed rows 7 and 8 give 1 and 2 from offset 6, so row 8 is darkened.
        boolean isDarken = (position - offset) % 2 == 0;
        if (isDarken) {
            holder.itemView.setBackgroundResource(R.drawable.selector_restaurant_darken_cell);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.selector_restaurant_list_normal_row);
        }
    }

    private boolean isListable(Vendor vendor) {
        // Defines open versus closed for the counts: a vendor is open only when it is non-null,
        // delivering and not a test vendor.
        return vendor != null && vendor.isDelivering() && !vendor.isTest;
    }

    private void applyVendors(ArrayList<Vendor> vendors) {
        int openVendorCount = 0;
        int closedVendorCount = 0;

        // Assume Open Vendors are listed first
        if (vendors != null && vendors.size() > 0) {
            int last = vendors.size() - 1;

            // If the first vendor is not listable, the whole list counts as closed; if the last
            // one is listable, it all counts as open. Only a mixed list reaches the search.
            if (!isListable(vendors.get(0))) {
                // All closed
                closedVendorCount = vendors.size();
            } else if (isListable(vendors.get(last))) {
                // All open
                openVendorCount = vendors.size();
            } else {
                // Some open then closed
                int start = 0;
                // Search
                while (start < last - 1) {
                    // A binary search that keeps vendors[start] listable and vendors[last] not
                    // listable, stopping when the two are adjacent. For O,O,O,C,C: start 0 and
                    // last 4; middle 2 is open, so start becomes 2; middle 3 is closed, so last
                    // becomes 3. The loop ends with 3 open and 2 closed.
                    int middle = (start + last) / 2;

                    if (isListable(vendors.get(middle))) {
                        // found openVendor
                        start = middle;
                    } else {
                        // found closedVendor
                        last = middle;
                    }
                }
                openVendorCount = start + 1;
                closedVendorCount = vendors.size() - openVendorCount;
            }
        }

        // Counts, list and filter flag are all stored before notifyDataSetChanged, since every
        // position helper reads them during the refresh.
        this.openVendorCount = openVendorCount;
        this.closedVendorCount = closedVendorCount;
        this.filteredVendors = vendors;

        // A non-null deals string counts as active even when it is empty, whereas empty filter
        // lists do not.
        hasFilters = (cuisineFilters != null &&
                cuisineFilters.size() > 0) ||
                (quickFilters != null && quickFilters.size() > 0) ||
                (globalDealsFilter != null);

        notifyDataSetChanged();
        // Listeners receive the counts after the refresh; a null or empty result reports 0 for
        // both.
        vendorListener.onResultClosedVendors(closedVendorCount);
        vendorListener.onResultOpenVendors(openVendorCount);
    }

    public void setVendors(ArrayList<Vendor> vendors) {
        allVendors = vendors;
        // Reruns filtering with the stored query; the new list appears only once results publish.
        getFilter().filter(searchText);
    }

    public void setCuisineFilters(ArrayList<String> cuisineFilters) {
        this.cuisineFilters = cuisineFilters;
        getFilter().filter(searchText);
    }

    public void setQuickFilters(ArrayList<FoodCharacteristic> quickFilters) {
        this.quickFilters = quickFilters;
        getFilter().filter(searchText);
    }

    public void setGlobalDealsFilter(String filterText) {
        this.globalDealsFilter = filterText;
        getFilter().filter(searchText);
    }

    private LayoutInflater getInflater(Context context) {
        // Built from the first context seen and reused for every later inflation.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater;
    }

    private boolean hasActiveFilters() {
        return hasFilters;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Created once and reused. Android runs performFiltering on a worker thread and
            // publishResults on the main thread, so the filter fields and allVendors are read off
            // the main thread.
            filter = new Filter() {
                @Override
                protected void publishResults(CharSequence ignored, FilterResults results) {
                    // Unchecked cast of the list built by performFiltering; a null value empties
                    // the adapter.
                    applyVendors((ArrayList<Vendor>) results.values);
                }

                @SuppressLint("DefaultLocale")
                private boolean matchesSearch(Vendor vendor, String text) {
                    boolean match = true;

                    // Case-insensitive substring test on the name. A null name counts as empty, so
                    // only an empty query matches it, since every string contains the empty
                    // string.
                    if (text != null) {
                        String name = vendor.name;
                        if (name == null) {
                            name = "";
                        }
                        name = name.toLowerCase();
                        text = text.toLowerCase();

                        match = name.contains(text);
                    }

                    return match;
                }

                private boolean matchesCharacteristics(Vendor vendor, ArrayList<FoodCharacteristic> quickFilters) {
                    boolean match = true;
                    // Every selected characteristic must hold. The online payment and free
                    // delivery ids are checked against vendor fields, and any named characteristic
                    // must also appear in the vendor's own list, found with contains. An unnamed
                    // characteristic with any other id restricts nothing.
                    if (quickFilters != null && quickFilters.size() > 0) {
                        for (FoodCharacteristic foodCharacteristic : quickFilters) {

                            if (R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE == foodCharacteristic.getId()) {
                                if (!vendor.hasOnlinePayment()) {
                                    match = false;
                                }
                            }

                            // Free delivery is checked against the vendor's minimum delivery fee
                            if (R.string.NEXTGEN_FREE_DELIVERY == foodCharacteristic.getId()) {
                                if (vendor.minDeliveryFee != 0) {
                                    match = false;
                                }
                            }

                            if (foodCharacteristic.getName() != null) {
                                if (!vendor.foodCharacteristics.contains(foodCharacteristic)) {
                                    match = false;
                                }
                            }
                        }
                    }
                    return match;
                }

                private boolean matchesDiscount(Vendor vendor, String globalDealsFilter) {
                    boolean match = true;
                    // Only whether the deals string is set matters; its text is never compared
                    // against the vendor.
                    if (globalDealsFilter != null) {
                        if (!vendor.isHasDiscount()) {
                            match = false;
                        }
                    }
                    return match;
                }

                private boolean matchesCuisines(Vendor vendor, ArrayList<String> cuisines) {
                    if (cuisines != null && cuisines.size() > 0) {
                        // Vendor must offer at least one of the selected cuisines
                        for (String cuisine : cuisines) {
                            // Names are compared case-insensitively; a vendor with no cuisines
                            // fails whenever at least one cuisine is selected.
                            if (vendor.cuisines != null) {
                                for (Cuisine vendorCuisine : vendor.cuisines) {
                                    if (cuisine.equalsIgnoreCase(vendorCuisine.getName())) {
                                        return true;
                                    }
                                }
                            }
                        }
                        return false;
                    }
                    return true;
                }

                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    // Stored here, during the filtering pass, so that later setter calls rerun
                    // with the same query.
                    searchText = (String) text;

                    ArrayList<Vendor> values = null;
                    // A null source list yields null rather than an empty list, which applyVendors
                    // turns into zero rows. The order of allVendors is kept, and applyVendors
                    // relies on that for its open-first split.
                    if (allVendors != null) {
                        values = new ArrayList<>();
                        for (Vendor vendor : allVendors) {
                            // All four tests must pass, and each one treats a missing filter as a
                            // match.
                            if (matchesSearch(vendor, searchText) &&
                                    matchesCharacteristics(vendor, quickFilters) &&
                                    matchesCuisines(vendor, cuisineFilters) &&
                                    matchesDiscount(vendor, globalDealsFilter)) {
                                values.add(vendor);
                            }
                        }
                    }

                    FilterResults results = new FilterResults();
                    results.values = values;
                    return results;
                }
            };
        }
        return filter;
    }

    public void setEvents(ArrayList<String> events) {
        // Events shift row positions but do not affect filtering, so a refresh is enough.
        this.events = events;
        notifyDataSetChanged();
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        // The banner only changes how the open header is drawn, so it is visible only while some
        // vendor is open.
        this.banner = banner;
        notifyDataSetChanged();
    }

    static class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }
    }

    static class VendorHolder extends BaseHolder implements View.OnClickListener {
        final FoodPandaTextView titleText;
        final FoodPandaTextView cuisineText;
        final RatingBar ratingBar;
        final FoodPandaTextView reviewCount;
        final FoodPandaTextView deliveryLabel;
        final FoodPandaTextView deliveryValue;
        final FoodPandaTextView minOrderLabel;
        final FoodPandaTextView minOrderValue;
        final FPImageView logoImage;
        final ImageView halalIcon;
        final ImageView dealsIcon;
        final FoodPandaTextView onlinePaymentText;
        final CustomRecyclerListener recyclerListener;

        /**
         * Clicks on the whole row and on the rating area both go to onClick, which tells them
         * apart by view id.
         */
        VendorHolder(View itemView, CustomRecyclerListener recyclerListener) {
            super(itemView);

            // Find views
            titleText = (FoodPandaTextView) itemView.findViewById(R.id.vendorTitleTextView);
            cuisineText = (FoodPandaTextView) itemView.findViewById(R.id.vendorCuisineTextView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.vendorRating);
            reviewCount = (FoodPandaTextView) itemView.findViewById(R.id.textViewNumberOfReviews);
            deliveryLabel = (FoodPandaTextView) itemView.findViewById(R.id.vendorDeliveryTextView);
            deliveryValue = (FoodPandaTextView) itemView.findViewById(R.id.vendorDeliveryValueTextView);
            minOrderLabel = (FoodPandaTextView) itemView.findViewById(R.id.vendorMinOrderTextView);
            minOrderValue = (FoodPandaTextView) itemView.findViewById(R.id.vendorMinOrderValueTextView);
            logoImage = (FPImageView) itemView.findViewById(R.id.vendorLogoImageView);
            halalIcon = (ImageView) itemView.findViewById(R.id.halalImageView);
            dealsIcon = (ImageView) itemView.findViewById(R.id.dealsImageView);
            onlinePaymentText = (FoodPandaTextView) itemView.findViewById(R.id.onlinePaymentView);

            this.recyclerListener = recyclerListener;

            itemView.findViewById(R.id.ratingAndReviewsContainer).setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Reports the raw adapter position, which also counts headers and events, so the
            // listener has to map it through getItem; getAdapterPosition may return
            // RecyclerView.NO_POSITION, which is passed on unchanged.
            int adapterPosition = getAdapterPosition();

            switch (id) {
                case R.id.ratingAndReviewsContainer:
                    recyclerListener.onRatingAndReviewsClick(adapterPosition);
                    break;
                default:
                    recyclerListener.onRecyclerViewClick(adapterPosition);
                    break;
            }
        }
    }

    static class EventHolder extends BaseHolder {
        final FoodPandaTextView eventText;

        EventHolder(View itemView) {
            super(itemView);

            // Find views
            eventText = (FoodPandaTextView) itemView.findViewById(android.R.id.text1);
        }
    }

    static class FilterHolder extends BaseHolder {
        final FoodPandaTextView filtersText;
        final ImageView deleteFiltersButton;

        FilterHolder(View itemView) {
            super(itemView);

            // Find views
            filtersText = (FoodPandaTextView) itemView.findViewById(R.id.filtersTextView);
            deleteFiltersButton = (ImageView) itemView.findViewById(R.id.deleteFiltersButton);
        }
    }

    static class OpenHeaderHolder extends BaseHolder {
        final FoodPandaTextView countText;
        final FoodPandaTextView bannerTitle;
        final FoodPandaTextView bannerSubtitle;
        final FPImageView bannerImage;
        final View bannerView;
        final View openVendorsLayout;

        OpenHeaderHolder(View itemView) {
            super(itemView);

            // Find views
            countText = (FoodPandaTextView) itemView.findViewById(R.id.numberOpenRestaurants);
            bannerTitle = (FoodPandaTextView) itemView.findViewById(R.id.banner_title);
            bannerSubtitle = (FoodPandaTextView) itemView.findViewById(R.id.banner_subtitle);
            bannerImage = (FPImageView) itemView.findViewById(R.id.baner_image);
            bannerView = itemView.findViewById(R.id.banner_view);
            openVendorsLayout = itemView.findViewById(R.id.open_vendors_layout);
        }
    }

    static class ClosedHeaderHolder extends BaseHolder {
        final FoodPandaTextView countText;
        final ImageView pandaImage;

        ClosedHeaderHolder(View itemView) {
            super(itemView);

            // Find views
            countText = (FoodPandaTextView) itemView.findViewById(R.id.numberClosedRestaurants);
            pandaImage = (ImageView) itemView.findViewById(R.id.dreaming_panda);
        }
    }

    static class SuggestHolder extends BaseHolder {

        final View suggestContainer;
        final FoodPandaTextView errorText;
        final FoodPandaEditText restaurantName;
        final FoodPandaEditText restaurantStreet;
        final FoodPandaEditText restaurantPhone;
        final FoodPandaEditText suggestComment;
        final FoodPandaButton submitButton;

        SuggestHolder(View itemView) {
            super(itemView);

            // Find views
            suggestContainer = itemView.findViewById(R.id.suggestFragment);
            errorText = (FoodPandaTextView) itemView.findViewById(R.id.errorTextView);
            restaurantName = (FoodPandaEditText) itemView.findViewById(R.id.restaurantName);
            restaurantStreet = (FoodPandaEditText) itemView.findViewById(R.id.restaurantStreet);
            restaurantPhone = (FoodPandaEditText) itemView.findViewById(R.id.restaurantPhone);
            suggestComment = (FoodPandaEditText) itemView.findViewById(R.id.suggest_comment);
            submitButton = (FoodPandaButton) itemView.findViewById(R.id.buttonSubmit);
        }
    }
}
