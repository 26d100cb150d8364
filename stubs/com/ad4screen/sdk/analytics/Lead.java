// Stand-in for the Ad4Screen (Accengage) SDK's analytics lead: a label and a value.
package com.ad4screen.sdk.analytics;

public class Lead
{
    private final String label;
    private final String value;

    public Lead(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

    public String getLabel()
    {
        return label;
    }

    public String getValue()
    {
        return value;
    }
}
