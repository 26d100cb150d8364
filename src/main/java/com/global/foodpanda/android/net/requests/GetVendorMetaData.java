/*
 * Fetches metadata for a vendor in an area and merges it into the Vendor passed in, which is also
 * the result. The body is parsed as MetaDataParent through getData, and only its metadata is
 * copied onto the vendor. So the delivered value is the same instance the caller supplied, not a
 * new object.
 */
package com.global.foodpanda.android.net.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class GetVendorMetaData extends JsonRequest<Vendor> {

    private Area area;
    private Vendor vendor;

    public GetVendorMetaData(Vendor vendor, Area area, Listeners.FPLoadingListener loadingListener, VolleyListener<Vendor> volleyListener) {
        // vendor must be non-null here, because its id is read to build the URL.
        super(Request.Method.GET, APIUrls.getVendorMetaUrl(vendor.id, area), null, volleyListener, loadingListener, new TypeToken<MetaDataParent>() {
        }.getType());
        this.vendor = vendor;
        this.area = area;
    }

    @Override
    protected Response<Vendor> parseResponse(NetworkResponse response) {

        Response<Vendor> fpResponse;

        if (!ApiResponse.isValid(response)) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The cast relies on the constructor's TypeToken being MetaDataParent, not Vendor.
                MetaDataParent parent = (MetaDataParent) getData(jsonString);
                // If parsing gives null, the vendor is still delivered as a success without new
                // metadata.
                if (parent != null && vendor != null) {
                    // parseResponse runs on Volley's network thread, so the vendor is changed
                    // there before delivery on the main thread.
                    vendor.setMetaData(parent.getMetaData());
                }
                fpResponse = Response.success(vendor, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }

        return fpResponse;
    }

    @Override
    protected JsonRequest<Vendor> copy() {
        // The copy reuses the same Vendor instance, so a retry merges into the same object.
        return new GetVendorMetaData(vendor, area, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
    }
}
