// Stand-in for the Ad4Screen (Accengage) SDK's display format that wraps one child format.
package com.ad4screen.sdk.model.displayformats;

public abstract class WrapperFormat extends DisplayFormat
{
    public DisplayFormat child;
}
