/*
 * Main navigation drawer: a ListView of fixed menu entries, each an ItemInfo with a title, an icon
 * and a fragment class, shown through SlidingMenuAdapter. Row clicks and setCurrentItem calls both
 * go through selectItem. selectItem asks the listener to show the entry, checks its row and keeps
 * the last page-backed entry in currentItem, which is saved and restored across recreation. Entry
 * visibility and the order-history badge are rebuilt from ConfigurationStore and
 * SharedPreferencesData on start and on country changes, and then the adapter is notified. The
 * indicator rule is also extended so that a first-time order hint shows a notification icon until
 * the drawer has been opened.
 */
package com.global.foodpanda.android.utils.drawerLayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.global.foodpanda.android.R;
import com.global.foodpanda.android.adapters.SlidingMenuAdapter;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.fragments.address.AddressSearchFragment;
import com.global.foodpanda.android.fragments.other.CMSFragment;
import com.global.foodpanda.android.fragments.other.SettingsFragment;
import com.global.foodpanda.android.fragments.pickers.grouporder.JoinGroupOrderFragment;
import com.global.foodpanda.android.fragments.restaurant.RestaurantsListFragment;
import com.global.foodpanda.android.fragments.user.AccountFragment;
import com.global.foodpanda.android.fragments.user.DealsFragment;
import com.global.foodpanda.android.fragments.user.reorder.ReorderMainFragment;
import com.global.foodpanda.android.utils.ConfigurationStore;

import java.util.ArrayList;

public class GeneralDrawerHandler extends DrawerLayoutHandler implements AdapterView.OnItemClickListener {
	
	/**
	 * These ids serve both as ItemInfo.position and as indexes into items, because loadItems
	 * inserts each entry at its own id; they must stay contiguous from 0.
	 */
	public static final int ADDRESS_ITEM = 0;
	public static final int RESTAURANTS_ITEM = ADDRESS_ITEM + 1;
	public static final int DEALS_ITEM = RESTAURANTS_ITEM + 1;
	public static final int ORDER_HISTORY_ITEM = DEALS_ITEM + 1;
	public static final int MORE_ITEM = ORDER_HISTORY_ITEM + 1;
	public static final int ACCOUNT_ITEM = MORE_ITEM + 1;
	public static final int SETTINGS_ITEM = ACCOUNT_ITEM + 1;
	public static final int GROUP_ORDER_ITEM = SETTINGS_ITEM + 1;
	public static final int HELP_ITEM = GROUP_ORDER_ITEM + 1;
	
	public static final int[] ITEMS = {
			ADDRESS_ITEM,
			RESTAURANTS_ITEM,
			DEALS_ITEM,
			ORDER_HISTORY_ITEM,
			MORE_ITEM,
			ACCOUNT_ITEM,
			SETTINGS_ITEM,
			GROUP_ORDER_ITEM,
			HELP_ITEM};
	private ArrayList<ItemInfo> items;
	/**
	 * The last selected entry that has its own page; dialog entries and entries without a fragment
	 * never become current. It stays null until the first selection or a restore.
	 */
	private ItemInfo currentItem = null;
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private ListView listView;
	private GeneralDrawerListener drawerListener;
	private SlidingMenuAdapter adapter;

    public GeneralDrawerHandler(final AppCompatActivity activity, final Toolbar toolbar, DrawerLayout drawerLayout, ListView listView, GeneralDrawerListener listener, Bundle savedInstanceState) {
		super(activity, toolbar, drawerLayout, listView, listener);

		this.activity = activity;
		this.toolbar = toolbar;
		this.listView = listView;


		// Items must exist before the adapter below is built; the refreshAdapter call inside
		// loadItems does nothing yet because adapter is still null.
		loadItems();

        drawerListener = listener;

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);
		
		adapter = new SlidingMenuAdapter(items);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);

		if(savedInstanceState != null) {
			// The default of -1 means nothing was saved; the key matches onSavedState. Restoring
			// only sets currentItem, and the listener is not called here.
			int item = savedInstanceState.getInt("initial_page", -1);
			if(item >= 0) {
				for (ItemInfo itemInfo : items) {
					if(itemInfo.position == item) {
						currentItem = itemInfo; // the current item should be restored!
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Here the lookup goes by the adapter's row position, while setCurrentItem looks entries
		// up by ItemInfo.position through getItemWithRealPosition.
		ItemInfo itemInfo = adapter.getItem(position);
		selectItem(itemInfo, false, null);
		closeDrawer();
	}

	private void loadItems() {
		items = new ArrayList<>();
		
		final ItemInfo address = new ItemInfo(R.string.NEXTGEN_ADDRESS, R.drawable.restaurants_image_selector, null, AddressSearchFragment.class, ADDRESS_ITEM);
		// ArrayList.add(index, …) only works because each id equals the list size at that moment,
		// e.g. DEALS_ITEM (2) is added when two entries exist. A larger index would throw
		// IndexOutOfBoundsException.
		items.add(ADDRESS_ITEM, address);
		
		final ItemInfo restaurants = new ItemInfo(R.string.NEXTGEN_RESTAURANTS, R.drawable.restaurants_image_selector, null, RestaurantsListFragment.class, RESTAURANTS_ITEM);
		items.add(RESTAURANTS_ITEM, restaurants);
		
		final ItemInfo deals = new ItemInfo(R.string.NEXTGEN_DEALS, R.drawable.deals_image_selector, null, DealsFragment.class, DEALS_ITEM);
		items.add(DEALS_ITEM, deals);
		
		final ItemInfo orderHistory = new ItemInfo(R.string.NEXTGEN_ORDER_HISTORY, R.drawable.reorder_image_selector, ItemInfo.S_REORDER_TAG, ReorderMainFragment.class, ORDER_HISTORY_ITEM);
		items.add(ORDER_HISTORY_ITEM, orderHistory);
		
		// "More" has no icon (0) and no fragment class, so selecting it reaches the listener but
		// never becomes currentItem.
		final ItemInfo more = new ItemInfo(R.string.NEXTGEN_MORE, 0, null, null, MORE_ITEM);
		items.add(MORE_ITEM, more);
		
		final ItemInfo account = new ItemInfo(R.string.NEXTGEN_ACCOUNT, R.drawable.account_image_selector, null, AccountFragment.class, ACCOUNT_ITEM);
		items.add(ACCOUNT_ITEM, account);
		
		final ItemInfo settings = new ItemInfo(R.string.NEXTGEN_SETTINGS, R.drawable.settings_image_selector, null, SettingsFragment.class, SETTINGS_ITEM);
		items.add(SETTINGS_ITEM, settings);

		// isDialog is true, so selecting this entry leaves the previous entry checked.
		final ItemInfo joinGroupOrder = new ItemInfo(R.string.NEXTGEN_JOIN_GROUP_ORDER_PARAM, R.drawable.group_order_image_selector, null, JoinGroupOrderFragment.class, GROUP_ORDER_ITEM, true);
		items.add(GROUP_ORDER_ITEM, joinGroupOrder);
		
		final ItemInfo help = new ItemInfo(R.string.NEXTGEN_HELP, R.drawable.help_image_selector, null, CMSFragment.class, HELP_ITEM);
		items.add(HELP_ITEM, help);

		refreshItemVisibility();
	}

	private boolean shouldShowOrderHint() {
		// The hint applies while the preference marks the order feature as unseen and the drawer
		// is neither in any non-closed state nor locked.
		return SharedPreferencesData.isOrderFirstTimeVisible() && !isOpened() && !isLockedExternally();
	}

    @Override
    protected boolean isDrawerButtonEnabled() {
        // Hides the drawer indicator while the hint applies, so the toolbar's own navigation icon
        // is shown instead.
        return !shouldShowOrderHint() && super.isDrawerButtonEnabled();
    }

	@Override
	protected void updateDrawerButtonEnabled(boolean enabled) {
	    super.updateDrawerButtonEnabled(enabled);
	    // After the base call, the notification icon replaces the navigation icon while the hint
	    // applies, and home is enabled on the action bar when one exists.
	    if(shouldShowOrderHint()) {
            if(activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setHomeButtonEnabled(true);
            }
	        toolbar.setNavigationIcon(R.drawable.icon_navigation_drawer_notification);
		}
	}

	public void onCountryDataChanged() {
		refreshItemVisibility();
	}

	
	private void updateOrdersBadge(ItemInfo itemInfo) {
		int ordersMade = SharedPreferencesData.getOrdersMade();
		// Guests see at most 1: three orders made while logged out show "1", while logged in they
		// show "3"; a count of 0 or less clears the badge.
		if (ordersMade > 1 && !ConfigurationStore.isUserLoggedIn())
			ordersMade = 1;
		if (ordersMade > 0)
			itemInfo.rightNotification = String.valueOf(ordersMade);
		else
			itemInfo.rightNotification = null;
	}

	private void refreshItemVisibility() {
		if (items != null) {
			CountryLocalData country = ConfigurationStore.getConfiguration();
			
			for (ItemInfo itemInfo : items) {
				// With no country configuration, only the address entry is visible and the badge
				// is left as it is.
				if (country == null || country.getApiConfiguration() == null) {
					itemInfo.visible = (itemInfo.position == ADDRESS_ITEM);
				} else {
					ApiConfiguration apiConfiguration = country.getApiConfiguration();
					
					// With configuration, every entry is visible except group order, which follows
					// the country's flag.
					itemInfo.visible = itemInfo.position != GROUP_ORDER_ITEM || apiConfiguration.isGroupOrderEnabled();
					
					if(itemInfo.position == ORDER_HISTORY_ITEM)
						updateOrdersBadge(itemInfo);
				}
			}
			
			// This runs after the loop because it overrides the restaurants entry using the
			// selected area; refresh is false because refreshAdapter follows.
			updateRestaurantTabVisibility(false, null);
			
			refreshAdapter();
		}
	}

	public void updateRestaurantTabVisibility(boolean refresh, Bundle extras) {
		if (items != null) {
			// Reading by RESTAURANTS_ITEM relies on the list order matching the ids.
			ItemInfo restaurantTab = items.get(RESTAURANTS_ITEM);

			restaurantTab.visible = ConfigurationStore.getConfiguration() != null
					&& ConfigurationStore.getConfiguration().getSelectedArea() != null;

			// Extras can only switch the tab on, never off.
			if (!restaurantTab.visible && extras != null)
				restaurantTab.visible = extras.getParcelable("a") != null; // an area passed in the extras also enables the restaurants tab
			
			if(refresh)
				refreshAdapter();
		}
	}

	public ItemInfo getDefaultItem() {
		// The address entry is the fallback when selectItem receives null.
		return items.get(ADDRESS_ITEM);
	}

	public void onLanguageChanged() {
		refreshAdapter();
	}

	private void refreshAdapter() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs after super has re-applied the indicator, so visibility and the badge reflect
		// current configuration and preferences.
		refreshItemVisibility();
	}

    @Override
    protected void trackDrawerOpened() {

    }

    @Override
    protected void onStateChange(int state) {
        // isOpened is checked before super stores the new state, so it sees the previous state.
        // CLOSED→SLIDING does not mark the hint as seen, but the next change (SLIDING→OPENED, or
        // SLIDING→CLOSED after a partial slide) does.
        if(isOpened())
            SharedPreferencesData.setOrderFirstTimeWasOpened();
        super.onStateChange(state);
    }

    /**
     * One drawer entry. position is its fixed id, while visible, rightNotification and
     * imageResource can change after creation.
     */
    public static class ItemInfo {
        public static final String S_REORDER_TAG = "REORDER_FRAGMENT";
        
        public final int nameResource;
        public int imageResource;
        public final String tag;
        public final Class<? extends Fragment> fragmentClass;
        public final Object[] nameParams;
        public String rightNotification;
        public boolean visible;
        public final int position;

        public final boolean isDialog;
        
		public ItemInfo(int name, int image, String tag, Class<? extends Fragment> fragmentClazz, int pos, String... nameParams) {
			// Passing no name parameters leaves nameParams as an empty array, not null.
			this(name, image, tag, fragmentClazz, pos, false, nameParams);
		}

        public ItemInfo(int name, int image, String tag, Class<? extends Fragment> fragmentClazz, int pos, boolean isDialog, String... nameParams) {
            nameResource = name;
            imageResource = image;
            this.tag = tag;
            this.fragmentClass = fragmentClazz;
            this.position = pos;
            this.nameParams = nameParams;
            this.isDialog = isDialog;
        }
	}

	public interface GeneralDrawerListener extends DrawerHandlerListener {
		void setCurrentItem(ItemInfo itemInfo, boolean smoothScroll, Bundle extras);
	}

	public void onSavedState(Bundle outState) {
		// Saves only when a current entry exists; the constructor reads the same key.
		if(currentItem != null)
			outState.putInt("initial_page", currentItem.position);
	}

	public void setCurrentItem(int itemId, Bundle extras) {
		setCurrentItem(itemId, false, extras);
	}

	public void setCurrentItem(int itemId, boolean smoothScroll, Bundle extras) {
		// Looks the entry up by ItemInfo.position; a null result makes selectItem fall back to the
		// address entry.
		ItemInfo item = adapter.getItemWithRealPosition(itemId);
		selectItem(item, smoothScroll, extras);
	}

	private void selectItem(ItemInfo item, boolean smoothScroll, Bundle extras) {
		if(item == null) {
			item = getDefaultItem();
		}
		// Selecting the current entry again does nothing, and the listener is not called.
		if(currentItem == null || currentItem.position != item.position) {
			drawerListener.setCurrentItem(item, smoothScroll, extras);
			if(item.fragmentClass == null || item.isDialog) {
				// items without their own page keep the previous item checked
				listView.setItemChecked(adapter.getItemPosition(currentItem), true);
			} else {
				// The row index is asked of the adapter rather than taken from item.position.
				final int position = adapter.getItemPosition(item);
				currentItem = item;
				listView.setItemChecked(position, true);
			}
			// Opening order history resets the stored count and clears its badge straight away.
			if(item.position == ORDER_HISTORY_ITEM && SharedPreferencesData.getOrdersMade() > 0) {
				SharedPreferencesData.setOrdersMade(0);
				item.rightNotification = null;
				refreshAdapter();
			}
		}
	}
}
