// Stand-in for the Ad4Screen (Accengage) SDK's string helper.
package com.ad4screen.sdk.common;

public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Joins the parts with the separator, e.g. join("#", {"m", "0"}) is "m#0".
     */
    public static String join(String separator, String[] parts)
    {
        return TextUtil.join(separator, parts);
    }
}
