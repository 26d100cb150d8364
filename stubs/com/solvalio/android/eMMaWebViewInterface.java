// Stand-in for the eMMa SDK's web view interface: what an activity implements to hear a click
// inside an eMMa web view message.
package com.solvalio.android;

public interface eMMaWebViewInterface {

    void oneMMaWebviewClick(String url);
}
