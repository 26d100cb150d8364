/*
 * Second step of loading the vendor list. GetVendorsRequest passes in the VendorsResponse it
 * received. This request fetches the area's list metadata and parses it as
 * VendorsMetadataResponse. It copies that metadata into the passed object, then delivers the same
 * object to the original listener. The merge mutates a shared object during parsing, so the
 * caller's vendors response is changed in place before delivery.
 */
package com.global.foodpanda.android.net.requests;

import android.util.SparseArray;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.R;
import com.global.foodpanda.android.custom.fragments.Listeners;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.VendorsMetadataResponse;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.data.models.vendors.MetaData;
import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.net.base.ApiError;
import com.global.foodpanda.android.net.base.ApiResponse;
import com.global.foodpanda.android.net.base.JsonRequest;
import com.global.foodpanda.android.net.base.VolleyListener;
import com.global.foodpanda.android.utils.serverUtils.APIUrls;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class GetVendorsMetaData extends JsonRequest<VendorsResponse> {

    private Area area;
    /**
     * The object that is filled in and then delivered. The caller handed it over and may still
     * hold a reference to it.
     */
    private VendorsResponse vendorsResponse;

    public GetVendorsMetaData(Area area, VendorsResponse vendorsResponse, Listeners.FPLoadingListener loadingListener, VolleyListener<VendorsResponse> volleyListener) {
        // Response type is VendorsMetadataResponse, but the delivered value is the passed vendors
        // response with each vendor's metadata, the events, the banner and the counts replaced.
        super(Request.Method.GET, APIUrls.getVendorsListMetaUrl(area), null, volleyListener, loadingListener, new TypeToken<VendorsMetadataResponse>() {
        }.getType());
        this.area = area;
        this.vendorsResponse = vendorsResponse;
    }

    @Override
    protected Response<VendorsResponse> parseResponse(NetworkResponse response) {

        Response<VendorsResponse> fpResponse;

        // A reply that ApiResponse rejects becomes an ApiError, and nothing is merged.
        if (!ApiResponse.isValid(response)) {
            fpResponse = Response.error(new ApiError(response));
        } else {
            try {
                // Decodes the body with the charset named in the response headers.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // getData parses with the VendorsMetadataResponse type given to the constructor,
                // hence the cast.
                VendorsMetadataResponse metadataResponse = (VendorsMetadataResponse) getData(jsonString);
                // If parsing gives nothing, the vendors are still delivered, without updated
                // metadata.
                if (metadataResponse != null && vendorsResponse != null) {
                    merge(metadataResponse);
                }
                // Cache headers come from the metadata reply, although the cached value is the
                // merged vendors response.
                fpResponse = Response.success(vendorsResponse, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                fpResponse = Response.error(new ParseError(e));
            }
        }

        return fpResponse;
    }

    /**
     * Vendors are matched by id; a vendor missing from the metadata keeps the metadata it had.
     */
    private void merge(VendorsMetadataResponse metadataResponse) {
        // Keyed by vendor id. When two entries share an id, put keeps the later one: entries for
        // vendor 5 with metadata A, then B, leave B.
        SparseArray<MetaData> metaDataByVendor = new SparseArray<>();
        if (metadataResponse.getMetaDatas() != null) {
            for (MetaDataParent parent : metadataResponse.getMetaDatas()) {
                if (parent != null && parent.getMetaData() != null) {
                    metaDataByVendor.put(parent.getVendorId(), parent.getMetaData());
                }
            }
        }
        if (vendorsResponse.getVendors() != null) {
            for (Vendor vendor : vendorsResponse.getVendors()) {
                // Vendors with an id missing from the map get null here, and their current
                // metadata is kept.
                MetaData metaData = metaDataByVendor.get(vendor.id);
                if (metaData != null) {
                    vendor.setMetaData(metaData);
                }
            }
        }
        // Unlike the per-vendor metadata, these four values are always overwritten, even when the
        // metadata reply leaves them empty.
        vendorsResponse.setEvents(metadataResponse.getEvents());
        vendorsResponse.setBanner(metadataResponse.getBanner());
        vendorsResponse.setAvailableCount(metadataResponse.getAvailableCount());
        vendorsResponse.setReturnedCount(metadataResponse.getReturnedCount());
    }

    /**
     * The copy shares the same vendors response, so metadata lands on it.
     */
    @Override
    protected JsonRequest<VendorsResponse> copy() {
        return new GetVendorsMetaData(area, vendorsResponse, mLoadingListener, mVolleyListener);
    }

    @Override
    protected int getLoadingMessageResource() {
        // Uses the same loading text as the vendors request, so the message does not change
        // between the two steps.
        return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
    }
}
