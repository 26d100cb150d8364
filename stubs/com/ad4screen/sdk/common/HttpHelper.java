// Stand-in for the Ad4Screen (Accengage) SDK's HTTP helper. It sends nothing: every request is logged
// and answered with null, which callers take as "no answer from the server".
package com.ad4screen.sdk.common;

import com.ad4screen.sdk.Log;

public final class HttpHelper
{
    private HttpHelper()
    {
    }

    public static String get(String url)
    {
        Log.internal("HttpHelper|GET not sent: " + url);
        return null;
    }

    public static String post(String url, byte[] body)
    {
        Log.internal("HttpHelper|POST not sent: " + url + " (" + (body != null ? body.length : 0) + " bytes)");
        return null;
    }
}
