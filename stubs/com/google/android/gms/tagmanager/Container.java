// Stand-in for Google Tag Manager Container: the default container bundled as a raw resource,
// kept by its id (nothing is parsed or fetched).
package com.google.android.gms.tagmanager;

public class Container {

    private final String containerId;
    private final int defaultContainerResId;

    Container(String containerId, int defaultContainerResId) {
        this.containerId = containerId;
        this.defaultContainerResId = defaultContainerResId;
    }
}
