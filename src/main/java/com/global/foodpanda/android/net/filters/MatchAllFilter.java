/*
 * Volley request filter that accepts every request, so passing it to RequestQueue.cancelAll
 * cancels all queued requests.
 */
package com.global.foodpanda.android.net.filters;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class MatchAllFilter implements RequestQueue.RequestFilter {
	@Override
	public boolean apply(Request<?> request) {
		return true;
	}
}
