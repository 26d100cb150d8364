// Stand-in for the Ad4Screen (Accengage) SDK's service class; only its ContextProvider callback type is used.
package com.ad4screen.sdk;

import android.content.Context;

public final class A4SService
{
    private A4SService()
    {
    }

    /**
     * Gives SDK modules the context they work in.
     */
    public interface ContextProvider
    {
        Context getContext();
    }
}
