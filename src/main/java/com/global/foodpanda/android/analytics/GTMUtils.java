/*
 * Sends app analytics events to the Google Tag Manager data layer through static helpers, and
 * keeps the tag container loaded and periodically refreshed. load must run first. It opens the
 * container asynchronously, stores the holder in ContainerHolderSingleton once loading succeeds,
 * and starts an hourly task that asks for a refresh. Most event methods build a string-keyed map,
 * often seeded by buildBaseParams or addDeviceInfo with location, country and device fields. They
 * push that map under an event name and then call refreshContainer, which refreshes at most once
 * per 30 minutes using the shared sRefreshTime.
 */
package com.global.foodpanda.android.analytics;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.ContainerHolderSingleton;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.prefs.SharedPreferencesData;
import com.global.foodpanda.android.utils.ConfigurationStore;
import com.global.foodpanda.android.utils.ConnectivityUtil;
import com.global.foodpanda.android.utils.DeviceUtils;
import com.global.foodpanda.android.utils.PreinstallStore;
import com.global.foodpanda.android.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static state and static methods, so every field is process-wide and shared by all
 * callers, including the executor thread started in load.
 */
public class GTMUtils {

	/**
	 * Attribution values that sendOpenAppEvent copies into the openApp event. sSource starts as
	 * "organic" and load replaces it when a preinstall key exists. sCampaign and sMedium stay null
	 * until assigned, and the event omits them while they are null.
	 */
	public static String sCampaign, sSource = "organic", sMedium;

	/**
	 * Wall-clock time in milliseconds of the last container refresh. Because it starts at 0, the
	 * first refreshContainer call made after a holder is stored passes the 30-minute check.
	 */
	public static long sRefreshTime;

	/**
	 * Created during class initialization, so it binds to the Looper of the thread that first
	 * touches this class. That thread must have a Looper, and openAppTask runs on it.
	 */
	private static Handler mainHandler = new Handler();

	/**
	 * Kept as one shared instance so that callOpen can cancel a pending run with removeCallbacks
	 * before it schedules a new one.
	 */
	private static Runnable openAppTask = new Runnable() {
		@Override
		public void run() {
			sendOpenAppEvent();
		}
	};

	/**
	 * Call once at startup; the result callback keeps this context for the Analytics dispatch
	 * setting. A preinstall key, when present, replaces the organic attribution. For example, key
	 * "abc" makes sSource "preinstall_abc" and sCampaign "abc".
	 */
	public static void load(final Context context) {
		TagManager tm = TagManager.getInstance(context);
		if (PreinstallStore.getPreinstalationKey() != null) {
			sSource = "preinstall_" + PreinstallStore.getPreinstalationKey();
			sCampaign = PreinstallStore.getPreinstalationKey();
		}


		tm.setVerboseLoggingEnabled(true);

		// Open the container, falling back to the bundled default container.
		PendingResult<ContainerHolder> pending =
				tm.loadContainerPreferFresh("GTM-5NJXJQ", R.raw.default_container);

		// The callback waits at most 4 seconds. If loading times out, onResult still runs, but
		// with a status that is not success, so nothing is stored.
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				onContainerHolderReady(containerHolder);
			}

			public void onContainerHolderReady(ContainerHolder containerHolder) {
				if (containerHolder.getStatus().isSuccess()) {

					// Runs before the new holder is stored. It therefore acts only if a holder
					// from an earlier load is already in ContainerHolderSingleton and 30 minutes
					// have passed.
					refreshContainer();

					ContainerHolderSingleton.setContainerHolder(containerHolder);

					ContainerHolderSingleton.getContainerHolder().getContainer();
					// Once a container has loaded, Analytics hits are batched locally and
					// dispatched every 120 seconds.
					GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(120);
				}
			}
		}, 4, TimeUnit.SECONDS);

		// Scheduled with no initial delay and a one-hour period. Each tick still goes through the
		// throttle in refreshContainer, so nothing happens until a holder has been stored.
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				refreshContainer();
			}
		}, 0, 1, TimeUnit.HOURS);

	}

	/**
	 * Proceeds only when more than 1,800,000 ms (30 * 60 * 1000) have passed since sRefreshTime
	 * and a holder exists. A call 20 minutes after the last refresh does nothing. A call at 31
	 * minutes refreshes, records the new time and pushes a "refresh" event with an empty map. It
	 * is reached from the executor thread and from event methods on their callers' threads, and
	 * all of them read and write sRefreshTime.
	 */
	private static void refreshContainer() {
		if (System.currentTimeMillis() - sRefreshTime > 30 * 60 * 1000 && ContainerHolderSingleton.getContainerHolder() != null) {
			// The time is stamped before the refresh is requested, so calls that arrive in the
			// meantime are already throttled.
			sRefreshTime = System.currentTimeMillis();
			ContainerHolderSingleton.getContainerHolder().refresh(); // Loads new resources if newer are available
			ContainerHolderSingleton.getContainerHolder().getContainer();
			TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer().pushEvent("refresh", DataLayer.mapOf());
		}
	}

	/**
	 * Debounces the openApp event. Each call cancels any pending run and reschedules it 4,000 ms
	 * later, so calls at 0, 1 and 2 seconds produce a single event at about 6 seconds.
	 */
	public static void callOpen() {
		mainHandler.removeCallbacks(openAppTask);
		mainHandler.postDelayed(openAppTask, 4 * 1000);
	}

	/**
	 * Adds device and user fields to the caller's map in place and skips any identifier that comes
	 * back null. Existing keys with the same names, especially "userId", are overwritten. Callers
	 * that need their own userId therefore put it after this call, as login and xOAlreadyLoggedIn
	 * do.
	 */
	public static void addDeviceInfo(Map<String, Object> eventDataMap) {
		String mac = DeviceUtils.getMacAddress(FoodpandaApplication.getAppContext());
		String androidID = DeviceUtils.getAndroidId(FoodpandaApplication.getAppContext());
		String adID = DeviceUtils.getAdvertisingId();
		if (mac != null)
			eventDataMap.put("mac", mac);
		if (androidID != null)
			eventDataMap.put("androidId", androidID);
		if (adID != null)
			eventDataMap.put("gpsAdid", adID);

		// userId comes from the stored customer data only when that data has an "id" key. A
		// missing map or key leaves any existing userId untouched.
		TreeMap map = ConfigurationStore.getCustomerData();
		if (map != null && map.containsKey("id")) {
			eventDataMap.put("userId", map.get("id"));
		}
		// Only a non-empty version is added, under "applicationVersion". sendOpenAppEvent also
		// writes the version under "appVersion", so the openApp event carries both keys.
		String verison = Utils.getAppVersion();
		if (!TextUtils.isEmpty(verison)) {
			eventDataMap.put("applicationVersion", verison);
		}
	}

	// Sends the install attribution only once per installation.
	public static void appinstall(String network, String adgroup, String campaignName, String creative) {
		if (!ConfigurationStore.isAppInstalled()) {
			// The flag is set before the event is built or pushed, so a later call never tries the
			// install event again, whatever happens to this push.
			ConfigurationStore.setAppInstalled(true);

			final DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
			Map<String, Object> eventDataMap = new HashMap<>();
			// A null attribution argument is left out of the event rather than sent as a null
			// value.
			if (network != null)
				eventDataMap.put("installNetwork", network);
			if (adgroup != null)
				eventDataMap.put("installAdgroup", adgroup);
			if (campaignName != null)
				eventDataMap.put("installCampaign", campaignName);
			if (creative != null)
				eventDataMap.put("installCreative", creative);

			addDeviceInfo(eventDataMap);
			eventDataMap.put("connection", ConnectivityUtil.getConnectivityType(FoodpandaApplication.getAppContext()));
			dataLayer.pushEvent("appInstall", eventDataMap);
		}
	}

	/**
	 * Runs on the main handler's thread through openAppTask. It reads the attribution fields when
	 * it fires, so values assigned during the 4-second delay are included.
	 */
	private static void sendOpenAppEvent() {
		final DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		if (sCampaign != null)
			eventDataMap.put("campaign", sCampaign);
		if (sMedium != null)
			eventDataMap.put("medium", sMedium);
		// Unlike campaign and medium, source is put without a null check; it starts as "organic".
		eventDataMap.put("source", sSource);

		String version = Utils.getAppVersion();
		if (!TextUtils.isEmpty(version)) {
			eventDataMap.put("appVersion", version);
		}
		// shopCountry is added only when a country code is stored. Many other events instead send
		// the text "null" through string concatenation.
		if (SharedPreferencesData.getCountryCode() != null) {
			eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode());
		}
		addDeviceInfo(eventDataMap);
		eventDataMap.put("connection", ConnectivityUtil.getConnectivityType(FoodpandaApplication.getAppContext()));
		dataLayer.pushEvent("openApp", eventDataMap);
		refreshContainer();
	}

	/**
	 * Starts from buildBaseParams and maps the arguments to data-layer keys: sku to dishId,
	 * listName to menuCategoryId, category to menuId, brand to currency and vendor to vendorId.
	 * The event name is the caller's action. Concatenation turns a null sku, listName or category
	 * into the text "null", while price and quantity stay numeric.
	 */
	public static void addToCart(String action, String sku, String listName, String category, final double price, String brand, int quantity, int vendor) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("dishId", "" + sku);
		eventDataMap.put("menuCategoryId", "" + listName);
		eventDataMap.put("menuId", "" + category);
		eventDataMap.put("price", price);
		eventDataMap.put("currency", brand);
		eventDataMap.put("quantity", quantity);
		eventDataMap.put("vendorId", "" + vendor);
		dataLayer.pushEvent(action, eventDataMap);
		refreshContainer();
	}

	/**
	 * Device info goes in first so that the userID argument replaces any userId taken from stored
	 * customer data.
	 */
	public static void login(String loginMethod, String loginLocation, String userID) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		addDeviceInfo(eventDataMap);
		eventDataMap.put("loginMethod", loginMethod);
		eventDataMap.put("loginLocation", loginLocation);
		eventDataMap.put("userId", userID);
		dataLayer.pushEvent("login", eventDataMap);
		refreshContainer();
	}

	/**
	 * No user id is passed in, so the userId in this event is the stored customer id, if there is
	 * one.
	 */
	public static void loginFailed(String loginMethod, String loginLocation) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("loginMethod", loginMethod);
		eventDataMap.put("loginLocation", loginLocation);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("loginFailed", eventDataMap);
		refreshContainer();
	}

	public static void logout(String customerID) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("customerId", customerID);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("logout", eventDataMap);
		refreshContainer();
	}

	/**
	 * addDeviceInfo runs before userId is put, so the userId argument wins over the stored
	 * customer id.
	 */
	public static void register(String userId, String registrationMethod) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		addDeviceInfo(eventDataMap);
		eventDataMap.put("userId", userId);
		eventDataMap.put("registrationMethod", registrationMethod);
		// Concatenating with "" sends the text "null" when no country code is stored, whereas
		// clickOnGPS leaves the key out.
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		dataLayer.pushEvent("signUpSuccess", eventDataMap);
		refreshContainer();
	}

	public static void registerFailed(String registrationLocation, String error) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("error", error);
		eventDataMap.put("registrationLocation", registrationLocation);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("signUpError", eventDataMap);
		refreshContainer();
	}

	public static void registerStart(String registrationLocation) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("registrationLocation", registrationLocation);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("signUpStart", eventDataMap);
		refreshContainer();
	}

	/**
	 * These three variants carry only country and device fields; the outcome is encoded in the
	 * event name alone.
	 */
	public static void registerFB() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		addDeviceInfo(eventDataMap);
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		dataLayer.pushEvent("signUpSuccess_FB", eventDataMap);
		refreshContainer();
	}

	public static void registerFailedFB() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("signUpError_FB", eventDataMap);
		refreshContainer();
	}

	public static void registerStartFB() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("signUpStart_FB", eventDataMap);
		refreshContainer();
	}

	/**
	 * Uses the country passed in rather than the stored code, so the event reports the new choice.
	 */
	public static void countryChange(String countryCode) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("shopCountry", countryCode);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("changeCountry", eventDataMap);
		refreshContainer();
	}

	/**
	 * The result count is sent as a string; for example, 12 becomes "12".
	 */
	public static void search(String searchTerms, int numberOfResults) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("searchTermsWithRestaurants", searchTerms);
		eventDataMap.put("resultsNumber", numberOfResults + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("search", eventDataMap);
		refreshContainer();
	}

	/**
	 * Sends only the base location, country and device fields, under the event name "RLP
	 * Location".
	 */
	public static void trackRestaurantListPage() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		dataLayer.pushEvent("RLP Location", buildBaseParams());
		refreshContainer();
	}

	/**
	 * The stored id is cast to String and sent as "customerId". addDeviceInfo may already have put
	 * the same id under "userId".
	 */
	public static void customer() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		addDeviceInfo(eventDataMap);
		String id = null;
		if (ConfigurationStore.getCustomerData() != null) {
			id = (String) ConfigurationStore.getCustomerData().get("id");
		}
		if (id != null)
			eventDataMap.put("customerId", id);
		dataLayer.pushEvent("customer", (eventDataMap));
		refreshContainer();
	}

	/**
	 * vendorId is added only when the cart has a current vendor with a non-zero id. It is sent as
	 * a number, whereas most other events send vendorId as a string.
	 */
	public static void screen(String screenName) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		eventDataMap.put("screenName", screenName);

		addDeviceInfo(eventDataMap);
		ShoppingCart cart = ShoppingCart.getInstance();
		if (cart != null && cart.getCurrentVendor() != null && cart.getCurrentVendor().id != 0)
			eventDataMap.put("vendorId", cart.getCurrentVendor().id);
		dataLayer.pushEvent("openScreen", eventDataMap);
		refreshContainer();
	}


	//checkout confirmation call
	public static void transaction(ShoppingCart cart, VendorCartResult result, final String txId, final double transactionTotal, final int previousOrders, final boolean guestCheckOut, final double tax, double shippingCost) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();
		if (result != null && cart != null) {

			List<Object> products = DataLayer.listOf();
			String currencyCode = Utils.getCurrencyCode(SharedPreferencesData.getCountryCode());
			if (result.products != null) {
				// Each product becomes a map of strings. Price is the line total divided by
				// quantity, so a line total of 12 for quantity 3 gives a unit price of 4.
				for (VendorCartProductResult i : result.products) {
					Map<String, String> item = new HashMap<>();
					item.put("name", i.getName());
					item.put("sku", i.getProductVariationId() + "");
					item.put("price", "" + i.getTotalPrice() / i.getQuantity());
					item.put("currency", currencyCode);
					item.put("quantity", i.getQuantity() + "");
					products.add(item);
				}
			}
			eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
			eventDataMap.put("guestCheckout", guestCheckOut + "");
			// groupCheckout is "true" only when a group order exists and this user owns it. Group
			// participants and solo orders both report "false".
			if (cart.getGroupOrder() != null && cart.getGroupOrder().isGroupOwner()) {
				eventDataMap.put("groupCheckout", "true");
			} else {
				eventDataMap.put("groupCheckout", "false");
			}
			// A recorded card type takes precedence over the selected payment's type code.
			eventDataMap.put("paymentMethod", cart.getCardTypeUsed() != null ? cart.getCardTypeUsed() : cart.getSelectedPayment().getTypeCode());
			eventDataMap.put("transactionId", txId);
			eventDataMap.put("transactionTotal", transactionTotal + "");
			eventDataMap.put("transactionCurrency", Utils.getCurrencyCode(SharedPreferencesData.getCountryCode()));
			eventDataMap.put("transactionProducts", products);
			eventDataMap.put("previousPurchases", previousOrders + "");
			eventDataMap.put("vendorId", result.vendorId + "");
			eventDataMap.put("transactionShipping", shippingCost + "");
			eventDataMap.put("transactionTax", tax + "");
			// voucherAmount appears only when a voucher is applied, and it keeps the type of the
			// voucher's value.
			if (cart.getVoucher() != null) {
				eventDataMap.put("voucherAmount", cart.getVoucher().getValue());
			}

			addDeviceInfo(eventDataMap);
			dataLayer.pushEvent("transaction", eventDataMap);
			refreshContainer();
		}
		TrackingMaster.trackScreen("Checkout Confirmation Screen");
	}

	public static void pickersCityListDisplay() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersCityListDisplay", eventDataMap);
		refreshContainer();
	}

	/**
	 * The picker events that take a city dereference it, so the city must be non-null. Its name
	 * goes in as cityName, and its id goes in as a string under cityId.
	 */
	public static void pickersCityListSelection(City city) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("cityName", city.getName());
		eventDataMap.put("cityId", city.getId() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersCityListSelection", eventDataMap);
		refreshContainer();
	}

	public static void pickersAreaListDisplay(City city) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("cityName", city.getName());
		eventDataMap.put("cityId", city.getId() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersAreaListDisplay", eventDataMap);
		refreshContainer();
	}

	/**
	 * areaName comes from the area's string form through concatenation, while areaId uses getId.
	 */
	public static void pickersAreaListSelection(City city, Area area) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("cityName", city.getName());
		eventDataMap.put("cityId", city.getId() + "");
		eventDataMap.put("areaName", area + "");
		eventDataMap.put("areaId", area.getId() + "");
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersAreaListSelection", eventDataMap);
		refreshContainer();
	}

	public static void pickersAddressSearch(City city, String search) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("cityName", city.getName());
		eventDataMap.put("cityId", city.getId() + "");
		eventDataMap.put("search", search);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersAddressSearch", eventDataMap);
		refreshContainer();
	}

	public static void pickersAddressSelection(City city, String address) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = new HashMap<>();

		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
		eventDataMap.put("cityName", city.getName());
		eventDataMap.put("cityId", city.getId() + "");
		eventDataMap.put("selectedAddress", address);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("pickersAddressSelection", eventDataMap);
		refreshContainer();
	}

	/**
	 * Unlike the picker events, this one leaves shopCountry out when no code is stored.
	 */
	public static void clickOnGPS() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		String countryCode = SharedPreferencesData.getCountryCode();

		Map<String, Object> eventDataMap = new HashMap<>();
		if (countryCode != null)
			eventDataMap.put("shopCountry", countryCode);
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("clickOnGPS", eventDataMap);
		refreshContainer();
	}

	public static void gpsError() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		HashMap<String, Object> eventDataMap = new HashMap<>();
		addDeviceInfo(eventDataMap);
		dataLayer.pushEvent("gpsError", eventDataMap);
		refreshContainer();
	}

	/**
	 * A null city sends nothing and skips the refresh check. Coordinates are sent as decimal
	 * strings; for example, 52.5 becomes "52.5".
	 */
	public static void gpsSuccess(City city, double lat, double lng) {
		if (city != null) {
			DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
			Map<String, Object> eventDataMap = new HashMap<>();
			eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode() + "");
			eventDataMap.put("cityName", city.getName());
			eventDataMap.put("cityId", city.getId() + "");
			eventDataMap.put("lat", lat+"");
			eventDataMap.put("lng", lng+"");
			addDeviceInfo(eventDataMap);
			dataLayer.pushEvent("gpsSuccess", eventDataMap);
			refreshContainer();
		}
	}

	/**
	 * Builds the shared location, country and device fields. City fields are added only when the
	 * configured city has a name, and area fields only when the selected area has one. shopCountry
	 * is always put and is null when no code is stored. Device fields come last, so a stored
	 * customer id also ends up in userId.
	 */
	private static Map<String, Object> buildBaseParams() {
		Map<String, Object> eventDataMap = new HashMap<>();
		CountryLocalData data = ConfigurationStore.getConfiguration();
		if (data != null) {
			if (data.getCity() != null) {
				if (data.getCity().getName() != null) {
					eventDataMap.put("cityName", data.getCity().getName());
					eventDataMap.put("cityId", data.getCity().getId() + "");
				}
			}

			if (data.getSelectedArea() != null) {
				if (data.getSelectedArea().getName() != null) {
					eventDataMap.put("areaName", data.getSelectedArea().getName());
					eventDataMap.put("areaId", data.getSelectedArea().getId() + "");
				}
				// Coordinates are sent when either one is non-zero. An area at exactly 0,0 counts
				// as having no position, while latitude 0 with longitude 5 is still sent.
				if (data.getSelectedArea().getLatitudeAsPrimitive() != 0 || data.getSelectedArea().getLongitudeAsPrimitive() != 0) {
					eventDataMap.put("lat", data.getSelectedArea().getLatitude() + "");
					eventDataMap.put("lng", data.getSelectedArea().getLongitude() + "");
				}
			}
		}
		// HashMap accepts a null value here, so the key is present even without a stored country.
		eventDataMap.put("shopCountry", SharedPreferencesData.getCountryCode());
		addDeviceInfo(eventDataMap);

		return eventDataMap;
	}

	public static void errorNoRestaurantInArea() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		dataLayer.pushEvent("errorNoRestaurantInArea", buildBaseParams());
		refreshContainer();
	}

	/**
	 * vendorId is stringified; for example, 42 becomes "42".
	 */
	public static void reorderLastRestaurantSelection(int vendorId) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("vendorId", vendorId + "");
		dataLayer.pushEvent("reorderLastRestaurantSelection", baseParams);
		refreshContainer();
	}

	public static void pickersToppingsDisplay(String vendorId, String sku) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("vendorId", vendorId + "");
		baseParams.put("dishId", sku);
		dataLayer.pushEvent("pickersToppingsDisplay", baseParams);
		refreshContainer();
	}

	/**
	 * Concatenating with "" sends the text "null" when the return code is null.
	 */
	public static void xOFailed(String returnCode) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("error", "" + returnCode);
		dataLayer.pushEvent("xoFailed", baseParams);
		refreshContainer();
	}

	public static void xORestaurantDoesntDeliver(String returnCode) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("error", "" + returnCode);
		dataLayer.pushEvent("xoRestaurantDoesntDeliver", baseParams);
		refreshContainer();
	}

	/**
	 * Both the error and the voucher code are stored as strings, and a null of either becomes
	 * "null".
	 */
	public static void xOVoucherError(String code, String error) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("error", "" + error);
		baseParams.put("voucher", "" + code);
		dataLayer.pushEvent("xoVoucherError", baseParams);
		refreshContainer();
	}

	public static void xOVoucherEntered(String code) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("voucher", "" + code);
		dataLayer.pushEvent("xoVoucherEntered", baseParams);
		refreshContainer();
	}

	public static void paymentOption(String code) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("paymentOption", code + "");
		dataLayer.pushEvent("paymentOption", baseParams);
		refreshContainer();
	}

	/**
	 * userId is put after buildBaseParams, so the argument replaces the stored customer id.
	 */
	public static void xOAlreadyLoggedIn(String userID) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("userId", userID + "");
		dataLayer.pushEvent("xoAlreadyLoggedIn", baseParams);
		refreshContainer();
	}

	/**
	 * minValue is sent as a decimal string, for example "15.0". cartMinValueReached sends the same
	 * keys and differs only in its event name.
	 */
	public static void cartMinValueCalled(String vendorID, double minValue) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("vendorId", vendorID + "");
		baseParams.put("minValue", minValue + "");
		dataLayer.pushEvent("cartMinValueCalled", baseParams);
		refreshContainer();
	}

	public static void cartMinValueReached(String vendorID, double minValue) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> baseParams = buildBaseParams();
		baseParams.put("vendorId", vendorID + "");
		baseParams.put("minValue", minValue + "");
		dataLayer.pushEvent("cartMinValueReached", baseParams);
		refreshContainer();
	}

	/**
	 * vendorId is put as given, so a null is sent as null, unlike pickersToppingsDisplay, which
	 * stringifies it.
	 */
	public static void pickersToppingsError(String vendorId) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("vendorId", vendorId);
		dataLayer.pushEvent("pickersToppingsError", (eventDataMap));
		refreshContainer();
	}

	/**
	 * The sku goes under "dish" here, while pickersToppingsDisplay uses "dishId".
	 */
	public static void pickersToppingsSuccess(String vendorId, String sku) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("vendorId", vendorId);
		eventDataMap.put("dish", sku);
		dataLayer.pushEvent("pickersToppingsSuccess", (eventDataMap));
		refreshContainer();
	}

	/**
	 * Neither this method nor any below it calls refreshContainer, so these events never trigger a
	 * refresh themselves. Arguments are put unchanged, and nulls go in as null values.
	 */
	public static void trackInAppMessages(String action, String type, String campaignId, String campaignName, String messageId, String timestamp, String buttonSelected) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("action", action);
		eventDataMap.put("type", type);
		eventDataMap.put("campaignId", campaignId);
		eventDataMap.put("campaignName", campaignName);
		eventDataMap.put("messageId", messageId);
		eventDataMap.put("timeStamp", timestamp);
		eventDataMap.put("buttonSelected", buttonSelected);
		dataLayer.pushEvent("inAppMessage", (eventDataMap));
	}

	/**
	 * quantity stays an int in the map rather than being converted to a string.
	 */
	public static void trackRestaurantsQuantity(int quantity) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("qty_displayed_restaurants", quantity);
		dataLayer.pushEvent("quantityRestaurants", (eventDataMap));
	}

	public static void trackAddVoucherFromList(int quantityVouchers) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("qty_vouchers_displayed", quantityVouchers);
		dataLayer.pushEvent("voucherDisplayed", (eventDataMap));
	}

	public static void trackSelectVoucherFromList(String voucherNameSelected, int voucherPosition) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("voucher_selected", voucherNameSelected);
		eventDataMap.put("voucher_selected_position", voucherPosition);
		dataLayer.pushEvent("voucherSelected", (eventDataMap));
	}

	/**
	 * The vendor id stays numeric, while the order id, action and rating are passed through as
	 * strings.
	 */
	public static void trackReview(String reviewScreen, int vendorID, String orderID, String action, String rating) {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("review_screen", reviewScreen);
		eventDataMap.put("review_vendor", vendorID);
		eventDataMap.put("review_order", orderID);
		eventDataMap.put("review_action", action);
		eventDataMap.put("review_stars", rating);
		dataLayer.pushEvent("vendorReview", ( eventDataMap ));
	}

	/**
	 * Each deals event sends the constant string "1" under its own key: deals_displayed here and
	 * deals_clicked below.
	 */
	public static void trackDealsBannerDisplayed() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("deals_displayed", "1");
		dataLayer.pushEvent("dealsDisplayed", ( eventDataMap ));
	}
	public static void trackDealsBannerClicked() {
		DataLayer dataLayer = TagManager.getInstance(FoodpandaApplication.getAppContext()).getDataLayer();
		Map<String, Object> eventDataMap = buildBaseParams();
		eventDataMap.put("deals_clicked", "1");
		dataLayer.pushEvent("dealsClicked", ( eventDataMap ));
	}
}
