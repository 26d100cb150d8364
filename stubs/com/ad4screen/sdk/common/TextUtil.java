// Stand-in for the Ad4Screen (Accengage) SDK's text helper.
package com.ad4screen.sdk.common;

public final class TextUtil
{
    private TextUtil()
    {
    }

    /**
     * Joins the parts with the separator, e.g. join("&", {"a=1", "b=2"}) is "a=1&b=2".
     */
    public static String join(String separator, String[] parts)
    {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
            {
                joined.append(separator);
            }
            joined.append(parts[i]);
        }
        return joined.toString();
    }
}
