// Stand-in for the Ad4Screen (Accengage) SDK's request parameter: a name and a value.
package com.ad4screen.sdk.common;

public class Parameter
{
    public final String name;
    public final String value;

    public Parameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
