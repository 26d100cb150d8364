// Stand-in for Google Tag Manager Container: the default container bundled as a raw resource
// (nothing is parsed or fetched).
package com.google.android.gms.tagmanager;

public class Container {

    Container() {
    }
}
