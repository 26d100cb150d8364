/*
 * Joins Volley's success and error callbacks so that one object can serve as both listeners of a
 * request.
 */
package com.global.foodpanda.android.net.base;

import com.android.volley.Response;

public interface VolleyListener<T> extends Response.ErrorListener, Response.Listener<T> {

}
