// Stand-in for Google Tag Manager ContainerHolder: holds the Container a load produced.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {

    Container getContainer();

    /** Asks for a newer version of the container. */
    void refresh();
}
