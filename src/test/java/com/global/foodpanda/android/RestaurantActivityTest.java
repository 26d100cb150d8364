package com.global.foodpanda.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The com.global tree is joined: its restaurant screen opens on a vendor. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantActivityTest {

	@Test
	public void opensWithTheVendorsNameAsTitle() {
		Vendor vendor = new Gson().fromJson("{\"id\":7,\"name\":\"Pizza Roma\"}", Vendor.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantActivity.class).putExtra("v", vendor);
		try (ActivityController<RestaurantActivity> c = Robolectric.buildActivity(RestaurantActivity.class, intent).setup()) {
			assertEquals("Pizza Roma", c.get().getCustomTitle());
		}
	}
}
