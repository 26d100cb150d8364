/*
 * Static helpers for URL query strings: parsing a URI's query into maps, cutting off the query,
 * UTF-8 encoding of parameters with spaces as %20, and turning integer method codes into HTTP verb
 * names.
 */
package com.global.foodpanda.android.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlUtils {

	/**
	 * URLEncodedUtils returns values already decoded, and they are encoded again here; the TreeMap
	 * sorts names, a repeated name keeps its last value, and an unparsable URI yields an empty
	 * map.
	 */
	public static TreeMap<String, String> getQueryMapEncode(String uriString) {
		TreeMap<String, String> queriesMap = new TreeMap<String, String>();
		try {
			URI uri = new URI(uriString);
			List<NameValuePair> queries = URLEncodedUtils.parse(uri, "utf-8");
			for (NameValuePair queryPair : queries) {
				String str = queryPair.getValue();
				queriesMap.put(queryPair.getName(), encodeString(str));
			}
		} catch (Exception ignore) {
		}
		return queriesMap;
	}

	public static HashMap<String, String> getQueryMap(String uriString) {
		HashMap<String, String> queriesMap = new HashMap<String, String>();
		try {
			URI uri = new URI(uriString);
			List<NameValuePair> queries = URLEncodedUtils.parse(uri, "utf-8");
			for (NameValuePair queryPair : queries) {
				String str = queryPair.getValue();
				queriesMap.put(queryPair.getName(), str);
			}
		} catch (Exception ignore) {
		}
		return queriesMap;
	}

	/**
	 * get base url without query
	 */
	public static String getQBaseUrl(String fullUrl) {
		String url = fullUrl;
		// Cuts at the first '?', so "a/b?x=1?y" gives "a/b"; a null argument throws
		// NullPointerException.
		if (fullUrl.contains("?")) {
			url = fullUrl.substring(0, fullUrl.indexOf("?"));
		}
		return url;
	}

	/**
	 * Codes 0 to 4 map to GET, POST, PUT, DELETE and HEAD; any other value gives an empty string.
	 */
	public static String getRequestMethod(int requestMethod) {
		String request = "";
		switch (requestMethod) {
			case 0:
				request = "GET";
				break;
			case 1:
				request = "POST";
				break;
			case 2:
				request = "PUT";
				break;
			case 3:
				request = "DELETE";
				break;
			case 4:
				request = "HEAD";
				break;
			default:
				break;
		}
		return request;
	}

	/**
	 * Keys are encoded but values are appended as given, so values must already be encoded, for
	 * example by encodeMap; pairs follow the map's iteration order.
	 */
	public static String encodeParameters(Map<String, String> params) {
		StringBuilder encodedParams = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (i != 0) {
				encodedParams.append('&');
			}
			encodedParams.append(encodeString(param.getKey()));
			encodedParams.append('=');
			encodedParams.append(param.getValue());
			i++;
		}
		return encodedParams.toString();
	}

	public static TreeMap<String, String> encodeMap(TreeMap<String, String> params) {
		TreeMap<String, String> encodedParams = new TreeMap<String, String>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			encodedParams.put(param.getKey(), encodeString(param.getValue()));
		}
		return encodedParams;
	}

	/**
	 * Null becomes an empty string; URLEncoder writes spaces as '+', which is replaced by %20, so
	 * "a b" becomes "a%20b", while a literal '+' is already %2B and is left alone.
	 */
	public static String encodeString(String param) {
		try {
			if (param == null) {
				param = "";
			} else {
				param = URLEncoder.encode(param, "utf-8").replaceAll("\\+", "%20");
			}
		} catch (UnsupportedEncodingException e) {
			param = null;
		}
		return param;
	}

	/**
	 * Null passes through, and '+' decodes to a space.
	 */
	public static String decodeString(String param) {
		try {
			if (param != null)
				param = URLDecoder.decode(param, "utf-8");
		} catch (UnsupportedEncodingException ignored) {
		}
		return param;
	}

	/**
	 * Keys are not encoded and values keep '+' for spaces, unlike encodeString; the isEmpty test
	 * leaves the '&' off the first pair.
	 */
	public static String paramsFormatter(HashMap<String, String> params) {
		String result = "";
		try {
			for (String key : params.keySet()) {
				if (TextUtils.isEmpty(result)) {
					result = result + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				} else {
					result = result + "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
